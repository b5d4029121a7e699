package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Mini-jeu d'abattage : une navette va et vient sur un rail ; un clic gauche pendant qu'elle
 *  traverse la zone claire envoie un coup au serveur. Panneau centré en bas de l'écran. */
@Environment(EnvType.CLIENT)
public final class PeonAbattageHud {
    private PeonAbattageHud() {}

    private static boolean ouvert = false;
    private static int serie, periode, centre, demi;
    private static int combo, avance;
    /** Sens de la navette pour la passe en cours. */
    private static boolean versDroite = true;
    private static long depart = 0, ouvertA = 0;
    /** Issue affichée : positive = coup réussi, négative = raté, 0 = aucune. */
    private static int issue = 0;
    private static long issueA = 0;
    /**
     * The series a hit was last sent for. Starting at -1 lets series 0 be hit.
     */
    private static int frappee = -1;
    /**
     * The key state on the previous tick, used to detect the press edge.
     */
    private static boolean tenu = false;
    /* Géométrie du panneau, en pixels d'interface. */
    private static final int LARGEUR = 182, HAUTEUR = 38, Y_TITRE = 6, Y_PUCE = 4, Y_RAIL = 20, H_RAIL = 9, Y_FIL = 33;
    private static final int AU_DESSUS = 110;
    /** Durées (ms) de l'éclat d'issue et de l'aide affichée à l'ouverture. */
    private static final long ECLAT = 320L, AIDE = 15_000L;

    public static void recois(PeonNet.Cadence c) {
        long now = System.currentTimeMillis();
        // A new series (or a reopened panel) restarts the shuttle; a combo update keeps its pass.
        if (!ouvert || c.serie() != serie) depart = now;
        // A new session numbers its series from 1 again, so the last hit series is forgotten.
        if (c.ouvre() && !ouvert) { ouvertA = now; frappee = -1; }
        ouvert = c.ouvre(); serie = c.serie(); periode = Math.max(1, c.periode());
        centre = c.centre(); demi = c.demi(); versDroite = c.versDroite(); combo = c.combo(); avance = c.avance();
        if (c.issue() != 0) { issue = c.issue(); issueA = now; }
    }

    /** Frappe via la touche d'attaque : un front montant = un coup, au plus un par série. */
    public static void tick(class_310 mc) {
        if (!ouvert || mc.field_1724 == null || mc.field_1755 != null) {
            // Resetting here means a key still held when the panel reopens counts as a fresh
            // press.
            tenu = false;
            return;
        }
        boolean maintenu = mc.field_1690.field_1886.method_1434();
        // A hit is sent only on a press edge, and at most once per series, however often the key
        // is pressed again.
        if (maintenu && !tenu && frappee != serie) {
            frappee = serie;
            ClientPlayNetworking.send(new PeonNet.Coup(serie));
        }
        tenu = maintenu;
    }

    public static void rendre(class_332 g, class_310 mc) {
        if (!ouvert || mc.field_1724 == null || mc.field_1690.field_1842) return;
        if (mc.field_1755 != null) return;
        long now = System.currentTimeMillis();
        // Centred horizontally; the top edge sits AU_DESSUS (110) px above the bottom of the
        // screen.
        int x = (g.method_51421() - LARGEUR) / 2;
        int y = g.method_51443() - AU_DESSUS;
        PeonSobre.panneau(g, x, y, LARGEUR, HAUTEUR);
        // Éclat bref du contour selon l'issue du dernier coup, qui s'estompe.
        long age = now - issueA;
        if (issue != 0 && age < ECLAT)
            PeonCadre.equerres(g, x - 1, y - 1, LARGEUR + 2, HAUTEUR + 2,
                    fondu(issue > 0 ? 0xFFFFD98A : 0xFFE77E66, 1f - age / (float) ECLAT));
        petit(g, mc, class_2561.method_43471("peon.abattage.titre"), x + 8, y + Y_TITRE, 0xFF9A8FB0);
        if (combo >= 2) {
            // Badge du combo, calé à droite et mesuré sur son texte.
            class_2561 nombre = class_2561.method_43470("x" + combo);
            // The badge is at least 15 px wide, with 10 px of padding around the text.
            int badgeLarge = Math.max(15, mc.field_1772.method_27525(nombre) + 10);
            PeonSobre.badge(g, mc.field_1772, x + LARGEUR - 8 - badgeLarge, y + Y_PUCE, nombre);
        }
        /* La jauge : un rail, la zone à viser (centre ± demi, sur 1000) et la navette qui le parcourt. */
        int rx = x + 8, ry = y + Y_RAIL, rw = LARGEUR - 16, rh = H_RAIL;
        g.method_25294(rx - 1, ry - 1, rx + rw + 1, ry + rh + 1, 0xFF171413);
        g.method_25294(rx, ry, rx + rw, ry + rh, 0xFF171413);
        // Thousandths are clamped to [0,1000]. With rw 166, centre 500 and demi 100, the zone runs
        // from rx+66 to rx+100.
        int zone0 = rx + (int) Math.round(rw * Math.max(0, centre - demi) / 1000.0);
        int zone1 = rx + (int) Math.round(rw * Math.min(1000, centre + demi) / 1000.0);
        boolean gagne = issue > 0 && age < ECLAT; // la zone s'éclaire après un coup réussi
        g.method_25294(zone0, ry, zone1, ry + rh, gagne ? 0xFFFFD98A : 0xFFF7BD57);
        g.method_25294(zone0, ry, zone1, ry + 2, 0xFFFFD98A);
        g.method_25294(zone0, ry + rh - 1, zone1, ry + rh, 0xFFB8862E);
        // t stops at 1, so the shuttle waits at the end until depart changes.
        float t = Math.min(1f, (now - depart) / (float) periode);
        float pos = versDroite ? t : 1f - t;
        navette(g, rx, ry, rw, rh, pos, issue < 0 && age < ECLAT);
        /* Fil d'avancement (2 px) sous la jauge. */
        int fy = y + Y_FIL;
        g.method_25294(rx, fy, rx + rw, fy + 2, 0xFF171413);
        int or = (int) Math.round(rw * Math.min(1000, Math.max(0, avance)) / 1000.0);
        if (or > 0) g.method_25294(rx, fy, rx + or, fy + 2, 0xFFB8862E);
        // Aide centrée au-dessus du panneau, tant qu'aucun combo n'est fait dans les 15 premières secondes.
        if (combo == 0 && now - ouvertA < AIDE) {
            class_2561 aide = class_2561.method_43471("peon.abattage.aide");
            // The width is scaled by 0.8 to match how petit draws the text.
            int larg = (int) (mc.field_1772.method_27525(aide) * 0.8f);
            int xa = x + (LARGEUR - larg) / 2;
            petit(g, mc, aide, xa, y - 11, 0xFF9A8FB0);
        }
    }

    /** La navette : un corps de 3 px dont les bords sont fondus selon la position sous-pixel,
     *  sur une ombre sombre ; rouge après un raté. */
    private static void navette(class_332 g, int rx, int ry, int rw, int rh, float p, boolean coulee) {
        // With a 3 px body, p = 1 puts x at rx + rw − 3.
        float x = rx + Math.max(0f, Math.min(1f, p)) * (rw - 3); // corps de 3 px : le bout droit reste dans le rail
        int ix = (int) Math.floor(x);
        // The fractional part splits the edge alpha: at x = 10.25, the left edge gets 0.75 and the
        // right edge 0.25.
        float b = x - ix;
        int top = ry - 3, bot = ry + rh + 3;
        int or = coulee ? 0xFFE77E66 : 0xFFFFF3D6;
        g.method_25294(ix - 1, top, ix + 4, bot, 0xB0000000);
        g.method_25294(ix, top, ix + 1, bot, fondu(or, 1f - b));
        g.method_25294(ix + 1, top, ix + 3, bot, or);
        g.method_25294(ix + 3, top, ix + 4, bot, fondu(or, b));
    }

    /** Couleur avec l'alpha remplacé par `alpha` dans [0,1]. */
    private static int fondu(int rgb, float alpha) {
        // Truncated, so alpha 0.5 gives 127. Values outside [0,1] are clamped first.
        int a = (int) (Math.max(0f, Math.min(1f, alpha)) * 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Texte à l'échelle 0,8×, sans ombre. */
    private static void petit(class_332 g, class_310 mc, class_2561 t, int x, int y, int col) {
        // The transform is pushed and popped around the scale, so the 0.8 doesn't carry over to
        // later drawing.
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(0.8f, 0.8f, 1f);
        g.method_51439(mc.field_1772, t, 0, 0, col, false);
        g.method_51448().method_22909();
    }
}
