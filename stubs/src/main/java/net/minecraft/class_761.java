// Stand-in for Minecraft's WorldRenderer (class_761), 1.21.1: only what the mod and its mixins use; inert.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

public class class_761 {
    private class_4604 field_27740;   // frustum
    private final ObjectArrayList<class_846.class_851> field_45616 = new ObjectArrayList<>();   // builtChunks
    private final class_846 constructeur = new class_846();

    /** getLightmapCoordinates: full sky and block light (0xF000F0), as no light is computed here. */
    public static int method_23794(class_1920 vue, class_2338 pos) { return 0xF000F0; }

    public boolean method_3281() { return true; }              // isTerrainRenderComplete
    public class_846 method_34810() { return constructeur; }   // getChunkBuilder
    public void method_3292() {}                               // scheduleTerrainUpdate
    public void method_3279() {}                               // reload
}
