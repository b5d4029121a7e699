// Stand-in for Minecraft's EntityType (class_1299), 1.21.1: only what the mod calls, plus the vanilla types it creates.
package net.minecraft;

public class class_1299<T extends class_1297> {
    /** TEXT_DISPLAY */
    public static final class_1299<class_8113.class_8123> field_42457 =
            class_1300.method_5903(class_8113.class_8123::new, class_1311.field_17715).method_17687(0f, 0f).method_5905("text_display");
    /** ITEM_DISPLAY */
    public static final class_1299<class_8113.class_8122> field_42456 =
            class_1300.method_5903(class_8113.class_8122::new, class_1311.field_17715).method_17687(0f, 0f).method_5905("item_display");
    /** INTERACTION */
    public static final class_1299<class_8150> field_42623 =
            class_1300.method_5903(class_8150::new, class_1311.field_17715).method_17687(0f, 0f).method_5905("interaction");
    /** PLAYER (players are built by their constructors, never by create) */
    public static final class_1299<class_1657> field_6097 =
            class_1300.<class_1657>method_5903((t, w) -> null, class_1311.field_17715).method_17687(0.6f, 1.8f).eyeHeight(1.62f).method_5905("player");

    private final class_4049<T> factory;
    private final class_4048 dimensions;
    private final String name;

    private class_1299(class_4049<T> factory, class_4048 dimensions, String name) {
        this.factory = factory;
        this.dimensions = dimensions;
        this.name = name;
    }

    /** create */
    public T method_5883(class_1937 world) {
        // Calls the factory directly, without the feature-flag check vanilla makes; vanilla gives
        // null for a type the world has not enabled.
        return factory.create(this, world);
    }

    /** getUntranslatedName: the name given to build, which is the registry path for all the mod's types */
    public String method_35050() {
        return name;
    }

    /** getDimensions */
    public class_4048 method_18386() {
        return dimensions;
    }

    @Override public String toString() { return "entity type " + name; }

    /** EntityFactory */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Builder */
    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;
        private float width = 0.6f, height = 1.8f;
        private Float eyeHeight;

        private class_1300(class_4049<T> factory) {
            this.factory = factory;
        }

        /** create */
        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) {
            // The spawn group is dropped in this stub; vanilla's builder keeps it for the built
            // type.
            return new class_1300<>(factory);
        }

        /** dimensions */
        public class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** eyeHeight (method_55687 in vanilla; only the stand-in's player type uses it) */
        class_1300<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /** maxTrackingRange, trackingTickInterval, disableSummon: no tracking or summoning here */
        public class_1300<T> method_27299(int range) { return this; }
        public class_1300<T> method_27300(int interval) { return this; }
        public class_1300<T> method_5901() { return this; }

        /** build */
        public class_1299<T> method_5905(String id) {
            class_4048 d = class_4048.method_18385(width, height);
            if (eyeHeight != null) d = new class_4048(width, height, eyeHeight);
            return new class_1299<>(factory, d, id);
        }
    }
}
