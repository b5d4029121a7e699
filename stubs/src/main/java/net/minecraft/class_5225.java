// Stand-in for Minecraft's TextHandler (class_5225), 1.21.1: measuring and wrapping for the fixed-width font of the
// TextRenderer stand-in.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5225 {
    /** wrapLines(String, int, Style) */
    public List<class_5348> method_27498(String text, int maxWidth, class_2583 style) {
        List<class_5348> r = new ArrayList<>();
        for (String l : lignes(text, maxWidth)) r.add(class_2561.method_43470(l).method_10862(style));
        return r;
    }

    /** Width in pixels: 6 per character, none for a section sign and the code after it. */
    static int largeur(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\u00a7') { i++; continue; }
            if (!Character.isLowSurrogate(s.charAt(i))) n++;
        }
        return n * class_327.LARGEUR;
    }

    /** Length of the longest prefix of s no wider than max. */
    static int coupe(String s, int max) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\u00a7') { i++; continue; }
            if (Character.isLowSurrogate(s.charAt(i))) continue;
            if (w + class_327.LARGEUR > max) return i;
            w += class_327.LARGEUR;
        }
        return s.length();
    }

    /** Lines of at most max pixels: breaks at newlines, then at the last space that fits, else inside the word. */
    static List<String> lignes(String text, int max) {
        List<String> r = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String reste = para;
            while (largeur(reste) > max) {
                int n = Math.max(1, coupe(reste, max));
                int sp = reste.lastIndexOf(' ', n);
                int fin = sp > 0 ? sp : n;
                r.add(reste.substring(0, fin));
                reste = reste.substring(sp > 0 ? sp + 1 : fin);
            }
            r.add(reste);
        }
        return r;
    }

    /** The characters of an ordered text. */
    static String texte(class_5481 t) {
        StringBuilder sb = new StringBuilder();
        t.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
}
