// Stand-in for Minecraft's RenderLayer (class_1921), 1.21.1: only what the mod calls; layers carry a name and set no GL state.
package net.minecraft;

public class class_1921 extends class_4668 {
    private static final class_1921 CUTOUT = new class_1921("cutout");
    private static final class_1921 TEXT_BACKGROUND = new class_1921("text_background");

    protected class_1921(String nom) { super(nom); }

    public static class_1921 method_23581() { return CUTOUT; }            // getCutout
    public static class_1921 method_49045() { return TEXT_BACKGROUND; }   // getTextBackground
    /**
     * Ignores the texture and builds a new layer on each call; vanilla memoizes one layer per
     * texture, so equal calls give the same instance.
     */
    public static class_1921 method_23576(class_2960 texture) { return new class_1921("entity_cutout"); }   // getEntityCutout

    /**
     * Keeps only the name; format, draw mode, buffer size, the two flags and the parameters are
     * dropped.
     */
    public static class_4687 method_24049(String nom, class_293 format, class_293.class_5596 mode, int taille,
                                          boolean fissures, boolean translucide, class_4688 parametres) {   // of
        return new class_4687(nom);
    }

    /** MultiPhase. */
    public static final class class_4687 extends class_1921 {
        class_4687(String nom) { super(nom); }
    }

    /** MultiPhaseParameters. */
    public static final class class_4688 {
        public static class_4689 method_23598() { return new class_4689(); }   // builder

        /** Builder: accepts every phase and keeps none. */
        public static final class class_4689 {
            public class_4689 method_34578(class_4668.class_5942 p) { return this; }   // program
            public class_4689 method_34577(class_4668.class_5939 p) { return this; }   // texture
            public class_4689 method_23615(class_4668.class_4685 p) { return this; }   // transparency
            public class_4689 method_23604(class_4668.class_4672 p) { return this; }   // depthTest
            public class_4689 method_23603(class_4668.class_4671 p) { return this; }   // cull
            public class_4689 method_23608(class_4668.class_4676 p) { return this; }   // lightmap
            public class_4689 method_23611(class_4668.class_4679 p) { return this; }   // overlay
            public class_4689 method_23607(class_4668.class_4675 p) { return this; }   // layering
            public class_4689 method_23616(class_4668.class_4686 p) { return this; }   // writeMaskState
            public class_4688 method_23617(boolean contour) { return new class_4688(); }   // build
        }
    }
}
