// Stand-in for Minecraft's Language (class_2477), 1.21.1: a key->text map (empty by default; a test or the client
// stand-in may install one with method_10519), used by translatable texts' getString.
package net.minecraft;

import java.util.Map;
import java.util.Optional;

public class class_2477 {
    private static volatile class_2477 instance = new class_2477(Map.of());
    private final Map<String, String> entries;

    public class_2477(Map<String, String> entries) { this.entries = entries; }

    public static class_2477 method_10517() { return instance; }
    public static void method_10519(class_2477 l) { instance = l; } // setInstance

    public String method_4679(String key, String fallback) { return entries.getOrDefault(key, fallback); } // get
    public boolean method_4678(String key) { return entries.containsKey(key); }                          // hasTranslation

    /** reorder: left-to-right walk of the styled code points (no bidi). */
    public class_5481 method_30934(class_5348 text) {
        return v -> text.method_27658((style, s) -> {
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                if (!v.accept(i, style, cp)) return Optional.of(Boolean.FALSE);
                i += Character.charCount(cp);
            }
            return Optional.empty();
        }, class_2583.field_24360).isEmpty();
    }
}
