package gg.solvenor.peon.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_5348;
import net.minecraft.class_7833;

import org.lwjgl.glfw.GLFW;

/**
 * Plein écran de l'intro : bandeaux cinéma, carton-titre, bulle de Kee qui s'écrit à la
 * machine, onomatopées et dessins qui sautent. Tout ce qui bouge se cale sur
 * {@link PeonIntro#t()}, sans compteur par image.
 */
@Environment(EnvType.CLIENT)
public class PeonIntroScreen extends class_437 {

    /**
     * Full-alpha ARGB colours. NUIT's RGB is the same 0x17121e that the title card combines with a
     * computed alpha.
     */
    private static final int ENCRE = 0xFF2A2238, CREME = 0xFFFFF3D6, OR = 0xFFF7BD57,
            NUIT = 0xFF17121E;

    /** Glyphes par seconde. */
    private static final double FRAPPE = 46.0;

    /**
     * Static, so it outlives the screen object and is only reset by nouveau(). A value left over
     * from an earlier run would show that line finished at once.
     */
    private static int finie = -1; // index de la réplique aboutie à l'écran
    /**
     * Glyph count at the last crackle. It goes back to 0 whenever the line index changes.
     */
    private static int voix = 0;   // dernier palier sonore (une crépitation tous les 3 glyphes)
    private static int derniereReplique = -1;

    /**
     * Counts ticks while space is held. Reaching 20 skips the scene, and the same count sizes the
     * gauge under the help text.
     */
    private int espace; // ticks d'espace maintenu
    private boolean espaceTenu;
    /**
     * Time in milliseconds of the last Escape press. It starts at 0, so the first press can never
     * count as a double press.
     */
    private long echap;

    public PeonIntroScreen() {
        super(class_2561.method_43471("peon.intro.chapitre"));
    }

    /** Remet la machine à écrire à zéro. */
    static void nouveau() {
        // All three are static and shared, so they must be cleared before a new intro starts
        // typing.
        finie = -1;
        voix = 0;
        derniereReplique = -1;
    }

    @Override
    protected void method_25426() {
        // Curseur caché : ce plein écran se regarde.
        if (field_22787 != null) {
            // Paired with method_25432, which sets the cursor back to normal.
            GLFW.glfwSetInputMode(field_22787.method_22683().method_4490(),
                    GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
        }
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Escape is handled in method_25404 as a double press, so a single press must not close the
     * screen.
     */
    @Override
    public boolean method_25422() { return false; }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Pas de fond : le monde reste visible derrière l'intro.
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Espace/Entrée = finir la réplique en cours ; espace maintenu = passer la scène.
        if (key == 32 || key == 257) {
            // Held-key repeats arrive with espaceTenu already set, so only the first space press
            // finishes the line.
            if (!espaceTenu) finitLaLigne();
            // Only space arms hold-to-skip. Enter always disarms it.
            espaceTenu = key == 32;
            return true;
        }
        if (key == 256) { // échap ×2 = passer
            long now = System.currentTimeMillis();
            // Two presses less than 2.5 s apart skip. The stamp is refreshed on every press, so
            // each further quick press also counts.
            if (now - echap < 2500) PeonIntro.passe();
            echap = now;
            return true;
        }
        // Every other key is swallowed too.
        return true;
    }

    @Override
    public boolean method_16803(int key, int scan, int mods) {
        // Releasing space cancels the hold and empties the gauge.
        if (key == 32) {
            espaceTenu = false;
            espace = 0;
        }
        return true;
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        // Un clic finit la réplique en cours.
        finitLaLigne();
        return true;
    }

    private void finitLaLigne() {
        // From here lettres() reports MAX_VALUE for this index, so the whole text shows and the
        // crackle stops.
        finie = replique(PeonIntro.t());
    }

    @Override
    public void method_25393() {
        // At 20 ticks per second, 20 ticks is about one second of holding.
        if (espaceTenu && ++espace >= 20) { // ~1 s maintenu : la scène se passe
            espaceTenu = false;
            espace = 0;
            PeonIntro.passe();
        }
        double t = PeonIntro.t();
        int i = replique(t);
        // A new line restarts the glyph count for the crackle.
        if (i != derniereReplique) {
            derniereReplique = i;
            voix = 0;
        }
        // Crépitation de bulle tous les 3 glyphes qui tombent — jamais pour une phrase déjà réglée.
        if (i >= 1 && finie != i) {
            int n = lettres(i, t);
            int total = texte(i).length();
            // One sound per 3 new glyphs, with none after the last. At 46 glyphs/s that is about
            // 15 per second.
            if (n < total && n - voix >= 3) {
                voix = n;
                // The first float varies from 1.45 to 1.85, so successive clicks differ.
                float h = 1.45f + (float) Math.random() * 0.4f;
                class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
                        class_3417.field_18311.comp_349(), h, 0.18f));
            }
        }
    }

    /** Index de la réplique en cours dans le storyboard (-1 = avant la première). */
    private static int replique(double t) {
        int i = -1;
        for (int k = 0; k < PeonIntro.REPLIQUES.length; k++) {
            // Keeps the last entry whose start has passed, which relies on REPLIQUES being in
            // ascending time order. An empty array or an early t gives -1.
            if (t >= PeonIntro.quand(PeonIntro.REPLIQUES[k])) i = k;
        }
        return i;
    }

    private static String texte(int i) {
        // Translated on every call, so lengths match the text in the current language.
        return class_2561.method_43471(PeonIntro.REPLIQUES[i].cle()).getString();
    }

    /** Glyphes de la réplique déjà tombés à l'instant {@code t} (machine à écrire). */
    private static int lettres(int i, double t) {
        // A finished line reports MAX_VALUE. Callers clamp it with substring or the
        // remaining-glyph count.
        if (i == finie) return Integer.MAX_VALUE;
        // At 0.5 s after the start this is 23 glyphs. A slightly negative time truncates to 0, and
        // earlier times go negative.
        return (int) ((t - PeonIntro.quand(PeonIntro.REPLIQUES[i])) * FRAPPE);
    }

    /** Les lignes de la bulle, tronquées au nombre de glyphes tombés (mots coupés OK). */
    private static List<String> lignes(class_327 tr, String s, int largeur, int n) {
        List<String> out = new ArrayList<>();
        int reste = n;
        for (class_5348 v : tr.method_27527().method_27498(s, largeur, class_2583.field_24360)) {
            String l = v.getString();
            // Zero or negative n gives an empty list. MAX_VALUE gives every wrapped line whole.
            if (reste <= 0) break;
            out.add(l.length() <= reste ? l : l.substring(0, reste));
            reste -= l.length();
        }
        return out;
    }

    @Override
    public void method_25394(class_332 c, int mx, int my, float delta) {
        if (!PeonIntro.actif()) return;
        class_327 tr = this.field_22793;
        int W = this.field_22789, H = this.field_22790;
        double t = PeonIntro.t();
        double ta = PeonIntro.arrivee();
        double fin = PeonIntro.fin();
        int i = replique(t);

        // Bandeaux cinéma : entrent en 0,6 s, sortent dans les 1,2 dernières secondes.
        double entree = class_3532.method_15350(t / 0.6, 0, 1);
        double sortie = class_3532.method_15350((fin - t) / 1.2, 0, 1);
        // Bars are 8.5% of the height, scaled by the slower of the entry and exit ramps. For
        // example, H = 480 gives 41 px at full size.
        int hb = (int) Math.round(H * 0.085 * Math.min(entree, sortie));

        // Les onomatopées, au point d'impact à l'écran.
        onomatopee(c, tr, "BOING !", t, 19.6, 1.1, 0xFFFFD84A, -9f);
        onomatopee(c, tr, "PFFT...", t, ta + 0.5, 1.0, 0xFFD8D2E6, +6f);
        onomatopee(c, tr, "POC !", t, ta + 1.3, 1.3, 0xFFFF7A4A, -7f);

        // Le dessin de la réplique saute en haut à droite et reste jusqu'à la suivante.
        if (i >= 1) {
            PeonIntro.Replique r = PeonIntro.REPLIQUES[i];
            double depuis = t - PeonIntro.quand(r);
            // The last line's drawing lasts until 3.2 s before the end.
            double suivante = i + 1 < PeonIntro.REPLIQUES.length
                    ? PeonIntro.quand(PeonIntro.REPLIQUES[i + 1]) : fin - 3.2;
            // The drawing disappears 0.05 s before the next line. Its shrink starts 0.2 s before
            // that line.
            if (r.dessin() != null && t < suivante - 0.05) {
                dessinSaute(c, r.dessin(), W, hb, depuis, suivante - t, i);
            }
        }

        // The bubble leaves 2.6 s before the end, before the bars start closing.
        if (i >= 1 && t < fin - 2.6) {
            bulle(c, tr, W, H, hb, i, t);
        }

        // Bandeaux : chapitre en haut, aide pour passer en bas, jauge d'espace maintenu.
        if (hb > 0) {
            c.method_25294(0, 0, W, hb, NUIT);
            c.method_25294(0, H - hb, W, H, NUIT);
            // Labels only appear once a bar is at least 14 px tall.
            if (hb >= 14) {
                petit(c, tr, class_2561.method_43471("peon.intro.chapitre"), 10,
                        (hb - 6) / 2, OR, 0.75f);
                // The hint switches for the same 2.5 s window that counts a second Escape.
                class_2561 aide = System.currentTimeMillis() - echap < 2500
                        ? class_2561.method_43471("peon.intro.echap")
                        : class_2561.method_43471("peon.intro.passer");
                int aw = (int) (tr.method_27525(aide) * 0.75f);
                petit(c, tr, aide, W - 10 - aw, H - hb + (hb - 6) / 2, 0xFF9A8FB0, 0.75f);
                if (espace > 0) {
                    // The gauge fills the hint's width over 20 ticks, so 10 ticks gives half the
                    // width.
                    int bw = (int) (aw * espace / 20f);
                    c.method_25294(W - 10 - aw, H - hb + (hb - 6) / 2 + 8,
                            W - 10 - aw + bw, H - hb + (hb - 6) / 2 + 9, OR);
                }
            }
        }

        // Le carton-titre : par-dessus tout le reste, jusqu'à 4,3 s.
        if (t < 4.3) carton(c, tr, W, H, t);
    }

    /** Le carton-titre plein écran : fond nuit, dessin qui saute, frappe en direct, fondu. */
    private void carton(class_332 c, class_327 tr, int W, int H, double t) {
        // Opaque until 3.6 s, then fading over 0.7 s to nothing at 4.3 s, which is the cutoff in
        // method_25394.
        double opacite = t < 3.6 ? 1.0 : 1.0 - (t - 3.6) / 0.7;
        // For example, t = 3.95 gives opacity 0.5 and alpha 127.
        int alpha = (int) (255 * class_3532.method_15350(opacite, 0, 1));
        if (alpha <= 0) return;

        c.method_51448().method_22903();
        // z 200 is above the bursts (120), the bubble (60) and the drawings (50).
        c.method_51448().method_46416(0, 0, 200);
        c.method_25294(0, 0, W, H, (alpha << 24) | 0x17121e); // le monde s'efface derrière la page

        // A 4:3 box capped at 300 px wide. For example, W = 400 gives 200×150.
        int dw = Math.min((int) (W * 0.5), 300), dh = dw * 3 / 4;
        double pop = saut(t - 0.15);
        RenderSystem.enableBlend();
        // This alpha fades the image and must be reset to 1 after the draw, or later draws inherit
        // it.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha / 255f);
        c.method_51448().method_22903();
        c.method_51448().method_46416(W / 2f, H / 2f - 16, 0);
        c.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-2.5f)); // à peine penché
        c.method_51448().method_22905((float) pop, (float) pop, 1f);
        c.method_25293(dessin("route"), -dw / 2, -dh / 2, dw, dh, 0, 0, 384, 288, 384, 288);
        c.method_51448().method_22909();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        String s = texte(0);
        // Clamps the typed count to [0, length], covering both a negative count before the start
        // and MAX_VALUE.
        String vu = s.substring(0, Math.min(s.length(), Math.max(0, lettres(0, t))));
        int y = H / 2 - 16 + dh / 2 + 12;
        // Centred on the full string, so the text does not drift as it types.
        int x = (W - tr.method_1727(s)) / 2;
        c.method_51439(tr, class_2561.method_43470(vu), x, y, (alpha << 24) | 0xFFF3D6, false);
        c.method_51448().method_22909();
    }

    /** Rebond de 0,6 à 1 (avec dépassement) en 0,34 s, puis 1. */
    private static double saut(double depuis) {
        // Before 0 the scale stays at 0.6. u = 0.5 (0.17 s) gives about 1.07, the overshoot, and u
        // = 1 gives exactly 1.
        double u = class_3532.method_15350(depuis / 0.34, 0, 1);
        if (u >= 1) return 1;
        double c = 2.382212, v = u - 1;
        return 0.6 + 0.4 * (1 + (c + 1) * v * v * v + c * v * v);
    }

    private static class_2960 dessin(String nom) {
        return class_2960.method_60655("peon", "textures/gui/dessin/" + nom + ".png");
    }

    /** La planche de la réplique, en haut à droite : saute à l'entrée, rétrécit juste avant la suivante. */
    private void dessinSaute(class_332 c, String nom, int W, int hb, double depuis, double reste, int i) {
        int dw = Math.min((int) (W * 0.34), 220), dh = dw * 3 / 4;
        double k = saut(depuis);
        // Shrinks linearly over the last 0.2 s. With 0.1 s left the scale is halved.
        if (reste < 0.2) k *= reste / 0.2; // la réplique suivante approche, la feuille rétrécit
        // A near-zero scale is not drawn at all.
        if (k <= 0.02) return;
        float angle = i % 2 == 0 ? 3.5f : -3.0f; // de travers, d'un côté ou de l'autre
        float cx = W - dw / 2f - 16, cy = hb + dh / 2f + 10;
        c.method_51448().method_22903();
        c.method_51448().method_46416(cx, cy, 50);
        c.method_51448().method_22907(class_7833.field_40718.rotationDegrees(angle));
        c.method_51448().method_22905((float) k, (float) k, 1f);
        // The shadow is drawn first so the image covers it, and it scales and tilts with the
        // image.
        c.method_25294(-dw / 2 + 4, -dh / 2 + 5, dw / 2 + 4, dh / 2 + 5, 0x55000000); // l'ombre portée
        RenderSystem.enableBlend();
        c.method_25293(dessin(nom), -dw / 2, -dh / 2, dw, dh, 0, 0, 384, 288, 384, 288);
        c.method_51448().method_22909();
    }

    /** La bulle de Kee : cartouche crème, portrait selon l'humeur, nom et texte tapé. */
    private void bulle(class_332 c, class_327 tr, int W, int H, int hb, int i, double t) {
        PeonIntro.Replique r = PeonIntro.REPLIQUES[i];
        double depuis = t - PeonIntro.quand(r);
        // At most 430 px wide with 20 px margins. Text starts 70 px in and keeps 12 px on the
        // right.
        int w = Math.min(430, W - 40), x = (W - w) / 2, tx = x + 70, tw = w - 70 - 12;
        String s = texte(i);
        // Height comes from the full wrap, so the bubble does not grow while typing.
        List<String> tout = lignes(tr, s, tw, Integer.MAX_VALUE);
        List<String> vues = lignes(tr, s, tw, lettres(i, t));
        // At least 54 px so the 53 px portrait fits. For example, 3 lines give 26 + 33 + 8 = 67.
        int h = Math.max(54, 26 + tout.size() * 11 + 8), y = H - hb - h - 8;
        float k = (float) (0.94 + 0.06 * Math.min(1, depuis / 0.12)); // la bulle se forme
        c.method_51448().method_22903();
        // Scaling about the bottom centre makes the bubble grow from its base, from 0.94 to 1 over
        // 0.12 s.
        c.method_51448().method_46416(x + w / 2f, y + h, 60);
        c.method_51448().method_22905(k, k, 1);
        c.method_51448().method_46416(-(x + w / 2f), -(y + h), 0);
        arrondi(c, x + 64 + 3, y + 3, w - 64, h, 0x66000000); // l'ombre portée
        // Ink drawn 1 px larger under the cream gives the outline.
        arrondi(c, x + 64 - 1, y - 1, w - 64 + 2, h + 2, ENCRE);
        arrondi(c, x + 64, y, w - 64, h, CREME);
        for (int q = 0; q < 6; q++) { // la queue qui pointe vers Kee
            c.method_25294(x + 64 - 1 - q, y + 22 + q, x + 64, y + 23 + q, ENCRE);
            c.method_25294(x + 64 - q, y + 22 + q + 1, x + 65, y + 23 + q, CREME);
        }
        // A line without a mood uses the "repos" portrait.
        String humeur = r.humeur() == null ? "repos" : r.humeur();
        boolean parle = lettres(i, t) < s.length();
        int sautille = parle ? (int) (Math.abs(Math.sin(t * 14)) * 2) : 0; // qui parle remue
        RenderSystem.enableBlend();
        c.method_25293(class_2960.method_60655("peon", "textures/gui/kee/" + humeur + ".png"),
                x + 6, y + h - 56 - sautille, 48, 53, 0, 0, 48, 53, 48, 53);
        c.method_51448().method_22903();
        c.method_51448().method_46416(tx, y + 7, 0);
        c.method_51448().method_22905(1.25f, 1.25f, 1);
        c.method_51439(tr, PeonUi.bold(class_2561.method_43470("Kee")), 0, 0, 0xFFC24A2A, false);
        c.method_51448().method_22909();
        petit(c, tr, class_2561.method_43471("peon.intro.qui"), tx + 30, y + 10, 0xFF8A7EA0, 0.75f);
        int ly = y + 24;
        for (String l : vues) {
            c.method_51439(tr, class_2561.method_43470(l), tx, ly, ENCRE, false);
            ly += 11;
        }
        // Blinks 400 ms on and 400 ms off once the line is fully shown.
        if (!parle && (System.currentTimeMillis() / 400) % 2 == 0) // le curseur de machine
            c.method_25294(x + w - 14, y + h - 8, x + w - 8, y + h - 6, ENCRE);
        c.method_51448().method_22909();
    }

    /** Cartouche aux coins arrondis : trois rectangles et quatre pixels de coin. */
    private static void arrondi(class_332 c, int x, int y, int w, int h, int couleur) {
        // The full-height middle, two inset side strips and one pixel per corner leave the
        // outermost corner pixels empty.
        c.method_25294(x + 2, y, x + w - 2, y + h, couleur);
        c.method_25294(x, y + 2, x + 2, y + h - 2, couleur);
        c.method_25294(x + w - 2, y + 2, x + w, y + h - 2, couleur);
        c.method_25294(x + 1, y + 1, x + 2, y + 2, couleur);
        c.method_25294(x + w - 2, y + 1, x + w - 1, y + 2, couleur);
        c.method_25294(x + 1, y + h - 2, x + 2, y + h - 1, couleur);
        c.method_25294(x + w - 2, y + h - 2, x + w - 1, y + h - 1, couleur);
    }

    /**
     * Une onomatopée qui saute près du point d'impact à l'écran (au centre, un peu en haut,
     * sans impact), sur un éclat, avec un contour à l'encre ; elle rétrécit en fin de durée.
     */
    private void onomatopee(class_332 c, class_327 tr, String mot, double t, double t0,
            double duree, int couleur, float angle) {
        double u = t - t0;
        if (u < 0 || u > duree) return;
        float x = PeonIntro.ecranX, y = PeonIntro.ecranY;
        // A negative ecranX means there was no impact.
        if (x < 0) { x = field_22789 * 0.5f; y = field_22790 * 0.4f; } // pas d'impact
        // Shifted 30 px right and up, then clamped so the burst stays fully on screen.
        x = class_3532.method_15363(x + 30, 60, field_22789 - 60);    // qu'elle tombe entière à l'écran
        y = class_3532.method_15363(y - 30, 40, field_22790 - 60);
        // Shrinks linearly to nothing over the last 0.15 s.
        double k = saut(u) * (u > duree - 0.15 ? (duree - u) / 0.15 : 1.0);
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 120);
        c.method_51448().method_22907(class_7833.field_40718.rotationDegrees(angle));
        c.method_51448().method_22905((float) k * 2.6f, (float) k * 2.6f, 1f);
        RenderSystem.enableBlend();
        int ew = tr.method_1727(mot) + 18;
        c.method_25293(dessin("eclat"), -ew / 2, -14, ew, 28, 0, 0, 128, 64, 128, 64);
        int mw = tr.method_1727(mot);
        class_2561 m = PeonUi.bold(class_2561.method_43470(mot));
        // Eight copies offset by 1 px in ink form the outline, and the coloured copy is drawn on
        // top.
        for (int dx = -1; dx <= 1; dx++) { for (int dy = -1; dy <= 1; dy++) {
            if (dx != 0 || dy != 0)
                c.method_51439(tr, m, -mw / 2 + dx, -4 + dy, ENCRE, false); // le contour à l'encre
        } }
        c.method_51439(tr, m, -mw / 2, -4, couleur, false);
        c.method_51448().method_22909();
    }

    /** Texte réduit à l'échelle {@code k}. */
    private static void petit(class_332 c, class_327 tr, class_2561 t, int x, int y, int couleur, float k) {
        c.method_51448().method_22903();
        c.method_51448().method_46416(x, y, 0);
        c.method_51448().method_22905(k, k, 1);
        c.method_51439(tr, t, 0, 0, couleur, false);
        c.method_51448().method_22909();
    }

    @Override
    public void method_25432() {
        if (field_22787 != null) {
            // Restores the cursor hidden in method_25426.
            GLFW.glfwSetInputMode(field_22787.method_22683().method_4490(),
                    GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_NORMAL);
        }
    }
}
