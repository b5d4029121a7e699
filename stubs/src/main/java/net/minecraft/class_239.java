// Stand-in for Minecraft's HitResult (class_239), 1.21.1: only what the mod calls.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329; // pos

    protected class_239(class_243 pos) { field_1329 = pos; }

    public abstract class_240 method_17783();
    public class_243 method_17784() { return field_1329; }

    /** HitResult.Type */
    public enum class_240 {
        field_1333, // MISS
        field_1332, // BLOCK
        field_1331  // ENTITY
    }
}
