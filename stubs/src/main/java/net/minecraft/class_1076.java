// Stand-in for Minecraft's LanguageManager (class_1076), 1.21.1: the language code comes from the options; setting it
// installs as Language the mod's lang files read from the class path (assets/<ns>/lang/en_us.json, then <code>.json
// over it, as vanilla layers them), so translatable texts read as the player would see them (else their keys).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_1076 {
    /** Namespaces whose lang files are read. */
    public static final String[] ESPACES = {"peon", "minecraft"};
    private final class_310 client;

    public class_1076(class_310 client) {
        this.client = client;
        method_4667(client.field_1690.field_1883);
    }

    public String method_4669() { return client.field_1690.field_1883; }   // getLanguage

    /** setLanguage: the code goes to the options and its translations are installed. */
    public void method_4667(String code) {
        // Here the options change and the translations are installed at once;
        // LanguageManager.setLanguage only records the code, and translations change at the next
        // resource reload.
        client.field_1690.field_1883 = code;
        Map<String, String> m = new HashMap<>();
        for (String ns : ESPACES) {
            lis(m, "assets/" + ns + "/lang/en_us.json");
            if (!code.equals("en_us")) lis(m, "assets/" + ns + "/lang/" + code + ".json");
        }
        class_2477.method_10519(new class_2477(m));
    }

    private static void lis(Map<String, String> m, String chemin) {
        InputStream in = class_1076.class.getClassLoader().getResourceAsStream(chemin);
        if (in == null) return;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                if (e.getValue().isJsonPrimitive()) m.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            throw new IllegalStateException("lang file " + chemin + " unreadable", e);
        }
    }
}
