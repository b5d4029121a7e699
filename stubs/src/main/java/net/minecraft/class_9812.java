// Stand-in for Minecraft's DisconnectionInfo (class_9812), 1.21.1: the reason only.
package net.minecraft;

public record class_9812(class_2561 reason) {
}
