// Stand-in for Minecraft's TextRenderer (class_327), 1.21.1: a plain fixed-width font (6 px a character, 9 px a line;
// section-sign formatting codes take no room). Texts are measured as they read (translated through Language).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_327 {
    /**
     * Vanilla's default font gives most characters 6 px, spacing included, but narrower ones such
     * as i or l less; here every character takes 6.
     */
    public static final int LARGEUR = 6;
    private final class_5225 handler = new class_5225();

    public int method_1727(String text) { return text == null ? 0 : class_5225.largeur(text); }   // getWidth(String)
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }            // getWidth(StringVisitable)

    /** trimToWidth(String, int): the longest prefix that fits. */
    public String method_27523(String text, int maxWidth) {
        return text.substring(0, class_5225.coupe(text, maxWidth));
    }

    /** trimToWidth(StringVisitable, int): the styled prefix that fits. */
    public class_5348 method_1714(class_5348 text, int maxWidth) {
        class_5250 r = class_2561.method_43473();
        int[] reste = {maxWidth};
        text.method_27658((style, s) -> {
            int n = class_5225.coupe(s, reste[0]);
            if (n > 0) r.method_10852(class_2561.method_43470(s.substring(0, n)).method_10862(style));
            reste[0] -= class_5225.largeur(s.substring(0, n));
            return n < s.length() ? Optional.of(Boolean.TRUE) : Optional.empty();
        }, class_2583.field_24360);
        return r;
    }

    /** wrapLines(StringVisitable, int): lines broken at spaces (or inside a word too long for a line). */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> lignes = new ArrayList<>();
        // Styles are lost here, since each line is rebuilt from plain text, where vanilla keeps
        // each span's style.
        for (String l : class_5225.lignes(text.getString(), maxWidth))
            lignes.add(class_2477.method_10517().method_30934(class_2561.method_43470(l)));
        return lignes;
    }

    public class_5225 method_27527() { return handler; }  // getTextHandler
}
