// Stand-in for Minecraft's VertexFormats (class_290), 1.21.1: only the formats the mod names.
package net.minecraft;

public class class_290 {
    public static final class_293 field_1576 = new class_293("POSITION_COLOR");
    public static final class_293 field_1575 = new class_293("POSITION_TEXTURE_COLOR");
    public static final class_293 field_1580 = new class_293("POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL");
}
