// Stand-in for Minecraft's Item (class_1792), 1.21.1: only what the mod calls; the translation key comes from the item registry.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    /** BLOCK_ITEMS: filled by BlockItem, read by Block.asItem. */
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    /**
     * Settings are ignored here, so no item keeps a max count or components.
     */
    public class_1792(class_1793 settings) { }

    @Override
    public class_1792 method_8389() { return this; }

    public String method_7876() { // getTranslationKey
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832();
    }

    @Override
    public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    /** Item.Settings. */
    public static class class_1793 {
        public class_1793 method_7889(int maxCount) { return this; } // maxCount
    }
}
