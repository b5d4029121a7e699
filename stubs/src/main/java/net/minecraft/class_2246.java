// Stand-in for Minecraft's Blocks (class_2246), 1.21.1: one distinct block per constant the mod names, registered under its vanilla id.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_2246 {
    private class_2246() {}

    /** Blocks are made first and registered at the end of class init, so a registry bootstrap started from here sees them all. */
    private static final List<Object[]> A_ENREGISTRER = new ArrayList<>();

    /**
     * Several constants are plain Block instances where vanilla uses a dedicated subclass (water,
     * ores, cobweb, dead bush, fence, stained glass), so type checks against those vanilla classes
     * do not match here.
     */
    public static final class_2248 field_10124 = b("air", new class_2248(s().air()));
    public static final class_2248 field_10340 = b("stone", new class_2248(s().method_9629(1.5f, 6f)));
    public static final class_2248 field_10115 = b("andesite", new class_2248(s().method_9629(1.5f, 6f)));
    public static final class_2248 field_27165 = b("tuff", new class_2248(s().method_9629(1.5f, 6f).method_9626(class_2498.field_27202)));
    public static final class_2248 field_28888 = b("deepslate", pilier(s().method_9629(3f, 6f).method_9626(class_2498.field_29033)));
    public static final class_2248 field_9987 = b("bedrock", new class_2248(s().method_9629(-1f, 3600000f).method_42327()));
    /**
     * Water has no fluid state or LEVEL property here, unlike vanilla's water block.
     */
    public static final class_2248 field_10382 = b("water", new class_2248(s().method_9634().replaceable().method_9632(100f).method_42327()));
    public static final class_2248 field_10418 = b("coal_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_27120 = b("copper_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_10212 = b("iron_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_10080 = b("redstone_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_10090 = b("lapis_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_10571 = b("gold_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_10442 = b("diamond_ore", new class_2248(s().method_9629(3f, 3f)));
    public static final class_2248 field_16541 = b("lantern", new class_3749(s().method_9632(3.5f).method_22488()));
    public static final class_2248 field_10214 = b("tall_grass", new class_2320(s().method_9634().replaceable().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10343 = b("cobweb", new class_2248(s().method_9634().method_9632(4f)));
    public static final class_2248 field_10428 = b("dead_bush", new class_2248(s().method_9634().replaceable().method_9626(class_2498.field_11535)));
    public static final class_2248 field_10161 = b("oak_planks", new class_2248(s().method_9629(2f, 3f)));
    public static final class_2248 field_9975 = b("spruce_planks", new class_2248(s().method_9629(2f, 3f)));
    public static final class_2248 field_10037 = b("spruce_log", pilier(s().method_9632(2f)));
    public static final class_2248 field_10569 = b("spruce_stairs", new class_2510(s().method_9629(2f, 3f)));
    public static final class_2248 field_10323 = b("spruce_trapdoor", new class_2533(s().method_9632(3f).method_22488()));
    public static final class_2248 field_10020 = b("spruce_fence", new class_2248(s().method_9629(2f, 3f).method_22488()));
    public static final class_2248 field_10167 = b("rail", new class_2443(s().method_9634().method_9632(0.7f)));
    public static final class_2248 field_9983 = b("ladder", new class_2399(s().method_9632(0.4f).method_22488()));
    public static final class_2248 field_31037 = b("light", new class_6089(s().method_9634().replaceable().method_9629(-1f, 3600000.8f).method_42327()));
    public static final class_2248 field_10087 = b("white_stained_glass", verre());
    public static final class_2248 field_10227 = b("orange_stained_glass", verre());
    public static final class_2248 field_10574 = b("magenta_stained_glass", verre());
    public static final class_2248 field_10271 = b("light_blue_stained_glass", verre());
    public static final class_2248 field_10157 = b("lime_stained_glass", verre());
    public static final class_2248 field_10399 = b("purple_stained_glass", verre());
    public static final class_2248 field_10272 = b("red_stained_glass", verre());

    private static class_4970.class_2251 s() { return class_4970.class_2251.method_9637(); }

    private static class_2248 verre() { return new class_2248(s().method_9632(0.3f).method_22488()); }

    /** A block with the AXIS property, as vanilla's PillarBlock (logs, deepslate). */
    private static class_2248 pilier(class_4970.class_2251 settings) {
        // Deepslate and spruce log are an anonymous Block subclass with the AXIS states, not
        // vanilla's PillarBlock type.
        class_2248 b = new class_2248(settings) {
            @Override
            protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12496); }
        };
        b.method_9590(b.method_9564().method_11657(class_2741.field_12496, class_2350.class_2351.field_11052));
        return b;
    }

    private static class_2248 b(String id, class_2248 block) {
        A_ENREGISTRER.add(new Object[]{id, block});
        return block;
    }

    static {
        for (Object[] e : A_ENREGISTRER) r((String) e[0], (class_2248) e[1]);
        A_ENREGISTRER.clear();
    }

    static class_2248 r(String id, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
    }
}
