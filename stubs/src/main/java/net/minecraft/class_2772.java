// Stand-in for Minecraft's PlayerListHeaderS2CPacket (class_2772), 1.21.1: header and footer.
package net.minecraft;

public record class_2772(class_2561 header, class_2561 footer) implements class_2596<class_2602> {
}
