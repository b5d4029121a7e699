// Stand-in for Minecraft's Tessellator (class_289), 1.21.1: only what the mod calls; hands out inert buffers.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();

    public static class_289 method_1348() { return INSTANCE; }   // getInstance

    public class_287 method_60827(class_293.class_5596 mode, class_293 format) {   // begin
        return new class_287(null, mode, format);
    }
}
