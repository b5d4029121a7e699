// Stand-in for Minecraft's GameRules (class_1928), 1.21.1: boolean rules, one value set per world.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    public static final class_4313<class_4310> field_19390 = new class_4313<>("doMobSpawning", true);        // DO_MOB_SPAWNING
    public static final class_4313<class_4310> field_19409 = new class_4313<>("announceAdvancements", true); // ANNOUNCE_ADVANCEMENTS
    public static final class_4313<class_4310> field_19396 = new class_4313<>("doDaylightCycle", true);      // DO_DAYLIGHT_CYCLE
    public static final class_4313<class_4310> field_19406 = new class_4313<>("doWeatherCycle", true);       // DO_WEATHER_CYCLE

    private final Map<class_4313<?>, class_4315<?>> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_4315<T>> T method_20746(class_4313<T> key) { // get
        return (T) rules.computeIfAbsent(key, k -> new class_4310(((class_4313<?>) k).defaultValue));
    }

    public boolean method_8355(class_4313<class_4310> key) { return method_20746(key).method_20753(); } // getBoolean

    /** GameRules.Key */
    public static final class class_4313<T extends class_4315<T>> {
        private final String name;
        final boolean defaultValue;

        class_4313(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() { return name; }
    }

    /** GameRules.Rule */
    public abstract static class class_4315<T extends class_4315<T>> {}

    /** GameRules.BooleanRule */
    public static class class_4310 extends class_4315<class_4310> {
        private boolean value;

        class_4310(boolean value) { this.value = value; }

        public boolean method_20753() { return value; } // get
        /**
         * The server is ignored; vanilla's set also runs the rule's change callback with it.
         */
        public void method_20758(boolean value, MinecraftServer server) { this.value = value; } // set
    }
}
