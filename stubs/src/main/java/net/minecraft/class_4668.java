// Stand-in for Minecraft's RenderPhase (class_4668), 1.21.1: only what the mod uses; the phases set no GL state.
package net.minecraft;

import java.util.function.Supplier;

public class class_4668 {
    protected final String nom;

    protected class_4668(String nom) { this.nom = nom; }

    /**
     * Does nothing in this stub, while Minecraft's RenderPhase runs the phase's setup action,
     * which changes render state; method_23518 is likewise empty here, where Minecraft runs the
     * matching teardown.
     */
    public void method_23516() {}   // startDrawing
    public void method_23518() {}   // endDrawing
    @Override public String toString() { return nom; }

    public static final class_4685 field_21364 = new class_4685("no_transparency");          // NO_TRANSPARENCY
    public static final class_4685 field_21367 = new class_4685("lightning_transparency");   // LIGHTNING_TRANSPARENCY
    public static final class_4685 field_21369 = new class_4685("crumbling_transparency");   // CRUMBLING_TRANSPARENCY
    public static final class_4685 field_21370 = new class_4685("translucent_transparency");  // TRANSLUCENT_TRANSPARENCY
    public static final class_4672 field_21348 = new class_4672("lequal");                   // LEQUAL_DEPTH_TEST
    public static final class_4671 field_21345 = new class_4671("disable_culling");          // DISABLE_CULLING
    public static final class_4676 field_21383 = new class_4676("enable_lightmap");          // ENABLE_LIGHTMAP
    public static final class_4679 field_21385 = new class_4679("enable_overlay_color");     // ENABLE_OVERLAY_COLOR
    public static final class_4675 field_22241 = new class_4675("view_offset_z_layering");   // VIEW_OFFSET_Z_LAYERING
    public static final class_4686 field_21350 = new class_4686("color_mask");               // COLOR_MASK

    /** Transparency. */
    public static class class_4685 extends class_4668 { class_4685(String n) { super(n); } }
    /** DepthTest. */
    public static class class_4672 extends class_4668 { class_4672(String n) { super(n); } }
    /** Cull. */
    public static class class_4671 extends class_4668 { class_4671(String n) { super(n); } }
    /** Lightmap. */
    public static class class_4676 extends class_4668 { class_4676(String n) { super(n); } }
    /** Overlay. */
    public static class class_4679 extends class_4668 { class_4679(String n) { super(n); } }
    /** Layering. */
    public static class class_4675 extends class_4668 { class_4675(String n) { super(n); } }
    /** WriteMaskState. */
    public static class class_4686 extends class_4668 { class_4686(String n) { super(n); } }

    /** TextureBase. */
    public static class class_5939 extends class_4668 { class_5939(String n) { super(n); } }

    /** Texture. */
    public static class class_4683 extends class_5939 {
        /**
         * The id, blur and mipmap arguments are ignored here, while Minecraft's Texture phase
         * keeps the id and binds that texture when drawing begins.
         */
        public class_4683(class_2960 id, boolean flou, boolean mipmap) { super("texture"); }
    }

    /** ShaderProgram: keeps the supplier of its program. */
    public static class class_5942 extends class_4668 {
        /**
         * The supplier is ignored in this stub, while Minecraft's ShaderProgram phase keeps it and
         * installs its program when drawing begins.
         */
        public class_5942(Supplier<class_5944> programme) { super("shader"); }
    }
}
