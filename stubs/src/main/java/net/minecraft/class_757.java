// Stand-in for Minecraft's GameRenderer (class_757), 1.21.1: only what the mod and its mixins use; inert.
// The shader programs are absent (null), as before any shader has loaded.
package net.minecraft;

public class class_757 {
    private final class_4184 camera = new class_4184();
    class_279 field_4024;            // postProcessor
    boolean field_4013;              // postProcessorEnabled (package access: the accessor, Accesseurs)

    void method_3168(class_2960 id) { field_4024 = new class_279(id.toString()); field_4013 = true; }   // loadPostProcessor

    public class_4184 method_19418() { return camera; }   // getCamera
    /**
     * Always 0 here, unlike Minecraft, which returns four times the view distance in blocks.
     */
    public float method_32796() { return 0f; }            // getFarPlaneDistance
    public void method_3167(class_1297 entite) {}   // onCameraEntitySet
    /**
     * Leaves field_4024 and field_4013 as they are, unlike Minecraft, which closes and drops the
     * current post-processor.
     */
    public void method_3207() {}                    // disablePostProcessor

    public static class_5944 method_34540() { return null; }   // getPositionColorProgram
    public static class_5944 method_34495() { return null; }   // getRenderTypeSolidProgram
    public static class_5944 method_34497() { return null; }   // getRenderTypeCutoutProgram
    public static class_5944 method_34496() { return null; }   // getRenderTypeCutoutMippedProgram
    public static class_5944 method_34498() { return null; }   // getRenderTypeTranslucentProgram
    public static class_5944 method_34502() { return null; }   // getRenderTypeEntitySolidProgram
    public static class_5944 method_34503() { return null; }   // getRenderTypeEntityCutoutProgram
    public static class_5944 method_34504() { return null; }   // getRenderTypeEntityCutoutNoNullProgram
    public static class_5944 method_34508() { return null; }   // getRenderTypeEntityTranslucentProgram
    public static class_5944 method_34506() { return null; }   // getRenderTypeItemEntityTranslucentCullProgram
    public static class_5944 method_34507() { return null; }   // getRenderTypeEntityTranslucentCullProgram
}
