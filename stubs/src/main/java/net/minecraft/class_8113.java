// Stand-in for Minecraft's DisplayEntity (class_8113), 1.21.1: the settings the mod writes through NBT are kept
// as they are and written back; the text display parses its "text" JSON for getText.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class class_8113 extends class_1297 {
    /** The display's own NBT keys (billboard, brightness, transformation, text, item…), kept verbatim. */
    protected final class_2487 proprietes = new class_2487();

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}

    @Override
    protected void method_5749(class_2487 nbt) {
        for (String k : nbt.method_10541()) if (!k.equals("UUID")) proprietes.method_10566(k, nbt.method_10580(k));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        for (String k : proprietes.method_10541()) nbt.method_10566(k, proprietes.method_10580(k));
    }

    /** ItemDisplayEntity */
    public static class class_8122 extends class_8113 {
        public class_8122(class_1299<?> type, class_1937 world) {
            super(type, world);
        }
    }

    /** TextDisplayEntity */
    public static class class_8123 extends class_8113 {
        private String json;
        private class_2561 text = class_2561.method_43470("");

        public class_8123(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        /** getText */
        public class_2561 method_48915() {
            String j = proprietes.method_10545("text") ? proprietes.method_10558("text") : null;
            if (j != null && !j.equals(json)) {
                json = j;
                text = lire(j);
            }
            return text;
        }

        // JSON text → Text: literals, translation keys with their args, and "extra" parts; styles are dropped.
        private static class_2561 lire(String j) {
            try {
                return depuis(JsonParser.parseString(j));
            } catch (RuntimeException e) {
                // Bad JSON shows as its raw string, unlike Minecraft, which logs a warning and
                // leaves the text unchanged.
                return class_2561.method_43470(j);
            }
        }

        private static class_5250 depuis(JsonElement e) {
            if (e.isJsonPrimitive()) return class_2561.method_43470(e.getAsString());
            if (e.isJsonArray()) {
                class_5250 t = class_2561.method_43470("");
                for (JsonElement p : e.getAsJsonArray()) t.method_10852(depuis(p));
                return t;
            }
            var o = e.getAsJsonObject();
            class_5250 t;
            if (o.has("translate")) {
                Object[] args = new Object[0];
                if (o.has("with")) {
                    var w = o.getAsJsonArray("with");
                    args = new Object[w.size()];
                    for (int i = 0; i < args.length; i++) args[i] = depuis(w.get(i));
                }
                t = class_2561.method_43469(o.get("translate").getAsString(), args);
            } else {
                // Score, selector, keybind and nbt objects become an empty literal here, unlike
                // Minecraft, which parses each into its own content type.
                t = class_2561.method_43470(o.has("text") ? o.get("text").getAsString() : "");
            }
            if (o.has("extra")) for (JsonElement p : o.getAsJsonArray("extra")) t.method_10852(depuis(p));
            return t;
        }
    }
}
