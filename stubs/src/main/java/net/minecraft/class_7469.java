// Stand-in for Minecraft's MessageSignatureData (class_7469), 1.21.1: a type only.
package net.minecraft;

public record class_7469(byte[] comp_925) {
}
