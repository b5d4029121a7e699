// Stand-in for Minecraft's Text (class_2561), 1.21.1: only what the mod calls; content + style + siblings as vanilla.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public interface class_2561 extends class_5348 {
    class_2583 method_10866();         // getStyle
    class_7417 method_10851();         // getContent
    List<class_2561> method_10855();   // getSiblings

    static class_5250 method_43470(String s) { return new class_5250(new class_8828(s)); }
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key, new Object[0])); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }
    static class_5250 method_43473() { return new class_5250(class_7417.field_39004); }

    /** copy: same content and style, siblings list copied (the siblings themselves shared, as vanilla). */
    default class_5250 method_27661() {
        class_5250 t = new class_5250(method_10851());
        t.method_10862(method_10866());
        method_10855().forEach(t::method_10852);
        return t;
    }

    @Override default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 style) {
        class_2583 s = method_10866().method_27702(style);
        Optional<T> r = method_10851().method_27660(visitor, s);
        if (r.isPresent()) return r;
        for (class_2561 t : method_10855()) {
            r = t.method_27658(visitor, s);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    /** Text.Serialization: JSON as vanilla writes it (text/translate/with, colour, bold, italic, font, extra). */
    final class class_2562 {
        private class_2562() {}

        /**
         * The registries argument is unused here, and even plain text with no style or siblings
         * becomes a JSON object; vanilla encodes through registry-aware ops and writes such text
         * as a bare JSON string.
         */
        public static String method_10867(class_2561 text, class_7225.class_7874 registries) { return json(text).toString(); }

        private static JsonElement json(class_2561 t) {
            JsonObject o = new JsonObject();
            class_7417 c = t.method_10851();
            if (c instanceof class_2588 tr) {
                o.addProperty("translate", tr.method_11022());
                if (tr.method_11023().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : tr.method_11023()) {
                        if (a instanceof class_2561 at) with.add(json(at));
                        else if (a instanceof Number n) with.add(new JsonPrimitive(n));
                        else if (a instanceof Boolean b) with.add(new JsonPrimitive(b));
                        else with.add(String.valueOf(a));
                    }
                    o.add("with", with);
                }
            } else {
                o.addProperty("text", c instanceof class_8828 p ? p.comp_737() : "");
            }
            class_2583 s = t.method_10866();
            if (s.method_10973() != null) o.addProperty("color", s.method_10973().toString());
            if (s.bold() != null) o.addProperty("bold", s.bold());
            if (s.italic() != null) o.addProperty("italic", s.italic());
            if (s.method_27708() != null) o.addProperty("font", s.method_27708().toString());
            if (!t.method_10855().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (class_2561 e : t.method_10855()) extra.add(json(e));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
