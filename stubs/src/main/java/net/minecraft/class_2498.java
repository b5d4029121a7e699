// Stand-in for Minecraft's BlockSoundGroup (class_2498), 1.21.1: only the groups the mod names, each with its break sound.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11529 = of("gravel");        // GRAVEL
    public static final class_2498 field_11544 = of("stone");         // STONE
    public static final class_2498 field_11535 = of("grass");         // GRASS
    public static final class_2498 field_11526 = of("sand");          // SAND
    public static final class_2498 field_28702 = of("azalea_leaves"); // AZALEA_LEAVES
    public static final class_2498 field_29033 = of("deepslate");     // DEEPSLATE
    public static final class_2498 field_27202 = of("tuff");          // TUFF
    public static final class_2498 field_28697 = of("moss");          // MOSS_BLOCK

    private final class_3414 breakSound;

    /**
     * Only a break sound is held; Minecraft's BlockSoundGroup also has volume, pitch, and step,
     * place, hit and fall sounds.
     */
    public class_2498(class_3414 breakSound) { this.breakSound = breakSound; }

    private static class_2498 of(String name) {
        return new class_2498(class_3414.method_47908(class_2960.method_60656("block." + name + ".break")));
    }

    public class_3414 method_10595() { return breakSound; } // getBreakSound
}
