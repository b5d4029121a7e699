// Stand-in for Minecraft's Items (class_1802), 1.21.1: the items the mod names, under their vanilla ids; block items carry a
// block of the right kind (slab, stairs, trapdoor, tall plant) so instanceof checks and state properties hold.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    /**
     * A plain item here; vanilla's air item is a block item of the air block, so instanceof
     * BlockItem differs.
     */
    public static final class_1792 field_8162 = item("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8118 = bloc("oak_planks", class_2246.field_10161);
    public static final class_1792 field_8113 = bloc("spruce_planks", class_2246.field_9975);
    public static final class_1792 field_8191 = neuf("birch_planks", plein());
    public static final class_1792 field_8212 = neuf("oak_stairs", new class_2510(s()));
    public static final class_1792 field_8320 = neuf("oak_slab", new class_2482(s()));
    public static final class_1792 field_8122 = bloc("spruce_stairs", class_2246.field_10569);
    public static final class_1792 field_8189 = neuf("spruce_slab", new class_2482(s()));
    /**
     * A plain block, not a fence block, as are the gate, pane, pot and azaleas below, so
     * instanceof checks and those classes' properties fail.
     */
    public static final class_1792 field_8792 = neuf("oak_fence", new class_2248(s().method_22488()));
    public static final class_1792 field_8874 = neuf("oak_fence_gate", new class_2248(s().method_22488()));
    public static final class_1792 field_8701 = bloc("spruce_fence", class_2246.field_10020);
    public static final class_1792 field_8691 = haut("oak_door", porte());
    public static final class_1792 field_8376 = neuf("oak_trapdoor", new class_2533(s().method_22488()));
    public static final class_1792 field_20390 = neuf("bricks", plein());
    public static final class_1792 field_20395 = neuf("stone_bricks", plein());
    public static final class_1792 field_20412 = neuf("cobblestone", plein());
    public static final class_1792 field_20392 = neuf("mossy_cobblestone", plein());
    public static final class_1792 field_20389 = neuf("smooth_stone", plein());
    public static final class_1792 field_8481 = neuf("stone_brick_stairs", new class_2510(s()));
    public static final class_1792 field_8524 = neuf("stone_brick_slab", new class_2482(s()));
    public static final class_1792 field_20388 = neuf("smooth_sandstone", plein());
    public static final class_1792 field_8280 = neuf("glass", new class_2248(s().method_22488()));
    public static final class_1792 field_8141 = neuf("glass_pane", new class_2248(s().method_22488()));
    public static final class_1792 field_19044 = neuf("white_wool", plein());
    public static final class_1792 field_8260 = neuf("terracotta", plein());
    public static final class_1792 field_8156 = neuf("white_terracotta", plein());
    /**
     * Plain blocks, where vanilla carpets are CarpetBlocks.
     */
    public static final class_1792 field_8482 = neuf("red_carpet", tapis());
    public static final class_1792 field_8850 = neuf("white_carpet", tapis());
    public static final class_1792 field_8078 = neuf("light_blue_carpet", tapis());
    public static final class_1792 field_8142 = neuf("yellow_carpet", tapis());
    public static final class_1792 field_8074 = neuf("flower_pot", new class_2248(s().method_22488()));
    public static final class_1792 field_16539 = bloc("lantern", class_2246.field_16541);
    public static final class_1792 field_28650 = neuf("azalea", new class_2248(s().method_22488()));
    public static final class_1792 field_28651 = neuf("flowering_azalea", new class_2248(s().method_22488()));
    public static final class_1792 field_17525 = haut("sunflower", fleur());
    public static final class_1792 field_17526 = haut("lilac", fleur());
    public static final class_1792 field_17527 = haut("rose_bush", fleur());
    public static final class_1792 field_17529 = haut("peony", fleur());
    public static final class_1792 field_8647 = outil("wooden_pickaxe");
    public static final class_1792 field_8387 = outil("stone_pickaxe");
    public static final class_1792 field_8403 = outil("iron_pickaxe");
    public static final class_1792 field_8335 = outil("golden_pickaxe");
    public static final class_1792 field_8377 = outil("diamond_pickaxe");
    public static final class_1792 field_22024 = outil("netherite_pickaxe");

    private static class_4970.class_2251 s() { return class_4970.class_2251.method_9637(); }
    private static class_2248 plein() { return new class_2248(s()); }
    private static class_2248 tapis() { return new class_2248(s().method_22488()); }
    private static class_2248 fleur() { return new class_2320(s().method_9634().replaceable()); }

    /** A door: a two-high block carrying Properties.DOUBLE_BLOCK_HALF, LOWER by default. */
    private static class_2248 porte() {
        // Only the half property; vanilla doors are DoorBlocks and also carry facing, open, hinge
        // and powered.
        class_2248 b = new class_2248(s().method_22488()) {
            @Override
            protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12533); }
        };
        b.method_9590(b.method_9564().method_11657(class_2741.field_12533, class_2756.field_12607));
        return b;
    }

    private static class_1792 item(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }
    /**
     * Plain items here, not pickaxe items, so they carry no tool or mining data.
     */
    private static class_1792 outil(String id) { return item(id, new class_1792(new class_1792.class_1793().method_7889(1))); }
    /** The item of a vanilla block (Blocks registers the block itself). */
    private static class_1792 bloc(String id, class_2248 block) { return item(id, new class_1747(block, new class_1792.class_1793())); }
    /** A block only the item needs: registered here, then its item. */
    private static class_1792 neuf(String id, class_2248 block) { return bloc(id, class_2246.r(id, block)); }
    private static class_1792 haut(String id, class_2248 block) {
        return item(id, new class_1765(class_2246.r(id, block), new class_1792.class_1793()));
    }
}
