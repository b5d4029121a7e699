// Stand-in for Minecraft's ParticleTypes (class_2398), 1.21.1: only the types the mod names, inert.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    /**
     * Each type here is a bare object registered nowhere; Minecraft's ParticleTypes registers
     * every type in the particle-type registry.
     */
    public static final class_2400 field_17430 = new class_2400(false);
    public static final class_2400 field_11207 = new class_2400(false);
    public static final class_2400 field_11205 = new class_2400(false);
    public static final class_2400 field_11211 = new class_2400(false);
    public static final class_2400 field_11220 = new class_2400(false);
    public static final class_2400 field_11251 = new class_2400(false);
    public static final class_2400 field_29644 = new class_2400(false);
    public static final class_2400 field_17909 = new class_2400(false);
    public static final class_2400 field_46763 = new class_2400(false);
    public static final class_2400 field_11204 = new class_2400(false);
    public static final class_2400 field_18306 = new class_2400(false);
    public static final class_2400 field_11203 = new class_2400(false);
    public static final class_2396<class_2388> field_11217 = new class_2396<>(false) {};
    public static final class_2396<class_2388> field_11206 = new class_2396<>(false) {};
}
