package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonRangs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5251;
import net.minecraft.class_5481;
import net.minecraft.class_7591;

/** Outils du chat : onglets, classement des messages, animations et « X écrit… ». */
@Environment(EnvType.CLIENT)
public final class PeonChat {
    private PeonChat() {
    }

    /** Horodatage du dernier message reçu (0 = aucun) ; sert au glissement et au fondu. */
    private static long lastMessageMs = 0L;

    /** Durée du glissement à l'arrivée d'un message. */
    private static final long SLIDE_MS = 170;

    /** Durée du fondu du texte. */
    private static final long FONDU_MS = 220;

    /** Index des onglets. */
    public static final int GLOBAL = 0;
    public static final int PRIVE = 1;
    public static final int SYSTEME = 2;

    /** À appeler à chaque message entrant : déclenche le glissement et le fondu. */
    public static void onMessage() {
        lastMessageMs = System.currentTimeMillis();
    }

    /** Décalage, en pixels, qui décroît vers zéro après un message ; nul une fois le glissement
     * fini. */
    public static float slideOffset(float lineHeight) {
        // With no message yet, lastMessageMs is 0, so dt is huge and the offset is 0 at once.
        long dt = System.currentTimeMillis() - lastMessageMs;
        if (dt >= SLIDE_MS) return 0f;
        float t = dt / (float) SLIDE_MS;
        // Cubic ease-out. At t = 0.5, ease = 0.875, leaving 0.125 of a line.
        float ease = 1f - (1f - t) * (1f - t) * (1f - t); // glissement amorti, pas une rampe
        return lineHeight * (1f - ease);
    }

    /** Opacité du texte, de 0 à 1 après un message. */
    public static float fondu() {
        long dt = System.currentTimeMillis() - lastMessageMs;
        if (dt >= FONDU_MS) return 1f;
        float t = dt / (float) FONDU_MS;
        // Quadratic ease-out. At t = 0.5 the opacity is 0.75.
        return t * (2f - t); // ease-out, entre en douceur
    }

    /** Les noms techniques des onglets. */
    public static final String[] ONGLETS = { "global", "prive", "systeme" };
    /** L'onglet affiché. */
    public static int onglet = 0;

    /** Les rectangles cliquables des onglets, dans l'ordre d'ONGLETS. */
    public static final int[][] RECTS = { new int[4], new int[4], new int[4] };
    /**
     * These alias the arrays inside RECTS. Filling either one updates the same rectangle.
     */
    public static final int[] RECT_GLOBAL = RECTS[0];
    public static final int[] RECT_PRIVE = RECTS[1];
    public static final int[] RECT_SYSTEME = RECTS[2];
    public static final int[] RECT_ENVOYER = new int[4];
    /** Messages déjà vus par onglet, pour la pastille des non-lus. */
    private static final int[] vus = new int[3];
    public static final int MARGE = 0;
    public static final int ENTETE = 20;
    public static final int LIGNES_MAX = 12;

    // Couleurs de fond (ARGB).
    public static final int FOND_MENTION = 1727511895;
    public static final int FOND_SYSTEME = 1476395008;
    public static final int FOND_PRIVE = 1283433440;

    /** Messages non lus d'un onglet depuis qu'on l'a regardé ; regarder l'onglet remet le compte à
     * zéro. Plafonné à 99. */
    public static int nonLus(int quel, int total) {
        // Reading the shown tab marks all its messages as seen. Calling this each frame keeps its
        // badge at zero.
        if (onglet == quel) {
            vus[quel] = total;
            return 0;
        }
        // A shrinking total lowers the baseline so the count never goes negative. Otherwise, total
        // 150 with 20 seen shows 99.
        if (total < vus[quel])
            vus[quel] = total; // historique effacé
        return Math.min(99, total - vus[quel]);
    }

    public static boolean dans(int[] r, double x, double y) {
        return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
    }

    /** Texture d'interface du chat. */
    public static class_2960 tex(String nom) {
        return class_2960.method_60655("peon", "textures/gui/chat/" + nom + ".png");
    }

    /** Un message est système quand son indicateur n'a pas de comp_900. */
    public static boolean estSysteme(class_7591 ind) {
        // A null indicator is never treated as system.
        return ind != null && ind.comp_900() == null;
    }

    /** Un message privé se reconnaît à la couleur de son premier segment. */
    public static boolean estPrive(class_5481 t) {
        // A one-slot array lets the lambda hand back the style. Returning false stops the walk
        // after the first segment.
        class_2583[] premier = { null };
        t.accept((i, style, cp) -> {
            premier[0] = style;
            return false;
        });
        class_2583 s = premier[0];
        // A first segment with no style or no colour means not private.
        return s != null && s.method_10966() && s.method_10973() != null
                && s.method_10973().method_27716() == class_124.field_1080.method_532().intValue();
    }

    /** Le classement d'un message en onglet. */
    public static int categorie(class_5481 t, class_7591 ind) {
        // System is tested before private and maps to the last tab.
        if (estSysteme(ind))
            return ONGLETS.length - 1;
        if (estPrive(t))
            return PRIVE;
        return GLOBAL;
    }

    /** Le texte brut d'une ligne affichée. */
    public static String texte(class_5481 t) {
        StringBuilder sb = new StringBuilder();
        t.accept((i, style, cp) -> {
            // Whole code points are appended, so characters outside the BMP stay intact.
            sb.appendCodePoint(cp);
            return true;
        });
        return sb.toString();
    }

    /** L'expéditeur d'une ligne « <Nom> … » ou « Nom: … », ou null. */
    public static String expediteur(String ligne) {
        String s = ligne.trim();
        if (s.startsWith("<")) {
            // Requires '>' at index 2 to 23, so the name is not empty. "<Bob> hi" gives "Bob".
            int f = s.indexOf('>');
            if (f > 1 && f < 24)
                return s.substring(1, f).trim();
            return null;
        }
        int d = s.indexOf(':');
        // The colon must sit at index 2 to 19 with no space before it. "Bob: hi" gives "Bob",
        // while "a: x" gives null.
        if (d > 1 && d < 20 && s.substring(0, d).indexOf(' ') < 0)
            return s.substring(0, d);
        return null;
    }

    /** Les libellés des rangs, dans la langue pour laquelle ils ont été lus. */
    private static String[] libellesRangs = null;
    private static String langueDesLibelles = null;

    /** Le rang dont le libellé, dans la langue du client, vaut celui donné (sans tenir compte de la
     * casse), ou -1. */
    public static int rangParLibelle(String libelle) {
        String langue = class_310.method_1551().method_1526().method_4669();
        // Labels are re-read only when the client language code changes.
        if (libellesRangs == null || !langue.equals(langueDesLibelles)) {
            libellesRangs = new String[PeonRangs.NB];
            for (int i = 0; i < PeonRangs.NB; i++)
                libellesRangs[i] = PeonRangs.nom(i).getString();
            langueDesLibelles = langue;
        }
        for (int i = 0; i < libellesRangs.length; i++)
            if (libellesRangs[i].equalsIgnoreCase(libelle))
                return i;
        return -1;
    }

    // ----- "X écrit…" -----
    /** Délai après lequel on oublie qu'un joueur écrit. */
    private static final long OUBLI_MS = 4000;
    /** nom -> échéance. */
    private static final Map<String, Long> ECRIVENT = new LinkedHashMap<>();

    public static void ecrit(String nom, boolean actif) {
        synchronized (ECRIVENT) {
            if (actif)
                ECRIVENT.put(nom, System.currentTimeMillis() + OUBLI_MS);
            else
                ECRIVENT.remove(nom);
        }
    }

    /** Qui écrit en ce moment ; les échéances passées sont purgées. */
    public static List<String> quiEcrit() {
        long now = System.currentTimeMillis();
        List<String> l = new ArrayList<>();
        synchronized (ECRIVENT) {
            // Expired entries are removed here only, on read.
            ECRIVENT.entrySet().removeIf(e -> e.getValue() < now);
            l.addAll(ECRIVENT.keySet());
        }
        // A copy is returned so callers iterate without holding the lock.
        return l;
    }

    /** La ligne « X écrit… », ou null si personne n'écrit. */
    public static class_2561 ligneEcrit() {
        List<String> l = quiEcrit();
        if (l.isEmpty())
            return null;
        if (l.size() == 1)
            return class_2561.method_43469("peon.chat.ecrit", l.get(0));
        if (l.size() == 2)
            return class_2561.method_43469("peon.chat.ecrivent", l.get(0) + ", " + l.get(1));
        // Three or more writers show the first name and the count of the rest. Four writers give
        // the first one and 3.
        return class_2561.method_43469("peon.chat.ecrivent",
                class_2561.method_43469("peon.chat.et_autres", l.get(0), l.size() - 1).getString());
    }

    /** Les points qui s'égrènent, de zéro à trois, un pas toutes les 350 ms. */
    public static String points() {
        // Cycles 0, 1, 2, 3 dots, one full turn every 1400 ms.
        int n = (int) ((System.currentTimeMillis() / 350) % 4);
        return ".".repeat(n);
    }

    /** Dernière ligne brute, son nombre de répétitions et son heure. */
    public static String dernierBrut = null;
    public static int repetitions = 1;
    public static long dernierBrutMs = 0L;

    /** Le suffixe « ×n » d'un message répété. */
    public static class_2561 suffixe(int n) {
        return class_2561.method_43470("  \u00d7" + n)
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(16235863)).method_10982(true)
                        .method_10978(false));
    }
}
