/*
 * Draws a three-column panel for buying tool upgrades and sends the player's choices to the server
 * as numbered actions. The left column lists five tool families, the centre shows the chosen
 * family's three paths of five ranks, and the right column shows the level code and a buy row for
 * each path. Each frame rebuilds a list of clickable rectangles, and the click and key handlers
 * later resolve against that list. All levels, cash and unlocks are read from PeonClientState. A
 * snapshot of the synced levels is compared each frame so that newly gained ranks flash and play a
 * sound, whichever screen or source raised them.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonOutils;
import gg.solvenor.peon.PeonPioches;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2477;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_7923;

/**
 * Only the family index and the unlock button's timer persist between frames; everything else is
 * recomputed from PeonClientState on each draw.
 */
@Environment(EnvType.CLIENT)
public class PeonArsenalScreen extends class_437 {

    /** Famille affichée. */
    static int vue = -1;
    /** Chemin et rang choisis. */
    private int selC = -1;
    /**
     * Only ever reset to -1, together with selC, when the shown family changes.
     */
    private int selN = -1;
    /**
     * True while the left button is held; passed to PeonSobre.etat so buttons under the cursor
     * draw pressed.
     */
    private boolean presse = false;
    /**
     * Each entry is {code, x, y, width, height}, added in draw order and cleared at the start of
     * every frame.
     */
    private final List<int[]> zones = new ArrayList<>();

    /** Encodage des zones cliquables. */
    private static final int Z_NOEUD = 100; // 100 + chemin*10 + rang(1-5)
    /**
     * Codes below 5 are family rows, so every other code is chosen above that range and the path
     * codes 100 to 125 stay clear of 200 and up.
     */
    private static final int Z_ACHAT = 200;
    private static final int Z_EQUIPE = 201;
    private static final int Z_OUVRE = 202;
    private static final int Z_REMISE = 203;
    /**
     * For example, the buy row of the third path is 212, and the click handler subtracts 210 to
     * recover path 2.
     */
    private static final int Z_CHEMIN = 210; // 210 + chemin (achat du prochain rang)
    private static final int Z_CODE = 220;
    private static final int Z_RACINE = 221;
    /** Moment de la première pression sur la remise ; une seconde dans les 3 s la confirme. */
    private long remiseArmee = 0;

    /** Teinte des chemins. */
    private static final int[] TEINTE = {0xFFE8743B, 0xFF4FA3E0, 0xFF5CC27A};
    private static final int[] TEINTE_SOMBRE = {0xFF6B3218, 0xFF1F4C6E, 0xFF22573A};
    private static final String[] CHIFFRES = {"I", "II", "III", "IV", "V"};

    /**
     * vue is static, so a reopened screen keeps the last family viewed; only the first opening
     * starts on the family currently in hand.
     */
    public PeonArsenalScreen() {
        super(class_2561.method_43471("peon.arsenal.titre"));
        if (vue < 0) vue = PeonClientState.outil;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Pas de fond : le jeu reste visible derrière.
    }

    /**
     * Income per second from the synced state; every price on this screen is scaled by it, so
     * prices move whenever the mine's levels change.
     */
    private static double cps() {
        return PeonEconomy.cashPerSec(PeonClientState.shafts, PeonClientState.pickTier,
                PeonClientState.speedLvl, PeonClientState.elevatorLvl, PeonClientState.warehouseLvl,
                PeonClientState.prestige);
    }

    /**
     * Family 0 is always open; any other family f is open when bit f of the mask is set, so a mask
     * of 0b0100 opens family 2.
     */
    private static boolean ouverte(int f) {
        return f == 0 || (PeonClientState.familles & (1 << f)) != 0;
    }

    /**
     * The levels array stores three consecutive entries per family, so family 2 reads indices 6, 7
     * and 8.
     */
    private static int[] niveaux(int f) {
        int[] a = PeonClientState.arbre;
        return new int[]{a[f * 3], a[f * 3 + 1], a[f * 3 + 2]};
    }

    /** L'objet signature d'un chemin au rang V, sinon le modèle de la famille. */
    private static class_1792 objet(int f) {
        // The first path, in order 0 to 2, that has reached rank V supplies its signature item;
        // with none at V, the family model chosen by indiceModele from the current pick is used.
        int[] n = niveaux(f);
        for (int c = 0; c < 3; c++)
            if (n[c] >= 5) return PeonOutils.SIG[f * 3 + c];
        return PeonOutils.MODELES[f][PeonOutils.indiceModele(f, PeonClientState.pioche)];
    }

    /**
     * Later calls sit on top: survol searches from the end, so a rectangle added after an
     * overlapping one wins.
     */
    private void zone(int code, int x, int y, int w, int h) {
        zones.add(new int[]{code, x, y, w, h});
    }

    /**
     * Returns the code of the topmost rectangle containing the point, or -1 when none does; right
     * and bottom edges are excluded.
     */
    private int survol(int mx, int my) {
        for (int i = zones.size() - 1; i >= 0; i--) {
            int[] z = zones.get(i);
            if (mx >= z[1] && mx < z[1] + z[3] && my >= z[2] && my < z[2] + z[4]) return z[0];
        }
        return -1;
    }

    /** Position de souris imposée, prioritaire sur la vraie si renseignée. */
    static int[] souris = null;

    /**
     * Draws every frame. Hover is resolved against the previous frame's rectangles before the list
     * is rebuilt, so a layout change shows its hover one frame late.
     */
    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // The override replaces the cursor for drawing and hover only; clicks still use the real
        // coordinates passed to the click handler.
        if (souris != null) {
            mx = souris[0];
            my = souris[1];
        }
        // Brings the client-side estimate up to date before any cash or level is read below.
        PeonClientState.predict();
        // vue is clamped to 0..4 because it also indexes the family tables.
        int f = Math.max(0, Math.min(4, vue));
        int t = PeonClientState.pioche;

        // Draws the page frame and returns the y at which the body starts.
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790, class_2561.method_43471("peon.arsenal.titre"),
                class_2561.method_43469("peon.arsenal.sous", t + 1, PeonPioches.NB,
                        PeonEconomy.fmt(PeonEconomy.piocheJoueurMult(t))),
                PeonClientState.cash, class_2561.method_43471("peon.arsenal.aide"));
        // Example: a 1000-pixel window gives L = 720 and x0 = 140, centring the three columns.
        int L = Math.min(field_22789 - 16, 720);
        int x0 = (field_22789 - L) / 2;
        int h = field_22790 - corps - 14 - 8;
        // Must run before zones.clear(), which wipes the rectangles it reads.
        int survole = survol(mx, my);
        // Tooltip is rebuilt from scratch; each hover check below overwrites it, so the right-hand
        // card, drawn last, wins over the tree.
        zones.clear();
        infobulle = null;

        // Runs before drawing so a rank gained since the last frame already has its flash time
        // when its node is drawn.
        guetteAchats();

        // Left column is at least 96 pixels, right at least 130, and the centre takes the rest
        // minus two 4-pixel gaps; with L = 720 this gives 180, 216 and 316.
        int gw = Math.max(96, L / 4);
        int dw = Math.max(130, L * 3 / 10);
        int aw = L - gw - dw - 8;
        familles(ctx, x0, corps, gw, h, mx, my, f, survole);
        int ax = x0 + gw + 4;
        arbre(ctx, ax, corps, aw, h, mx, my, f, survole, delta);
        fiche(ctx, ax + aw + 4, corps, dw, h, mx, my, f, survole);

        // The tooltip is drawn after the superclass pass so it covers every other element.
        super.method_25394(ctx, mx, my, delta);
        if (infobulle != null) {
            ctx.method_51434(field_22793, infobulle, mx, my);
        }
    }

    // --- Gauche : les familles ----------------------------------------------------------------

    private void familles(class_332 ctx, int x, int y, int w, int h, int mx, int my, int f, int survole) {
        // Returns the y just under the card's heading.
        int cy = PeonCadre.carte(ctx, field_22793, x, y, w, h, class_2561.method_43471("peon.arsenal.familles"));
        // Five rows share the remaining height with 3-pixel gaps, each capped at 40 pixels.
        int ch = Math.min(40, (y + h - cy - 6) / 5 - 3);
        for (int i = 0; i < 5; i++) {
            int ry = cy + i * (ch + 3);
            boolean choisie = i == f;
            boolean main = i == PeonClientState.outil;
            boolean ok = ouverte(i);
            // The chosen row is not drawn as hovered even while the cursor is on it.
            PeonSobre.rangee(ctx, x + 6, ry, w - 12, ch, survole == i && !choisie, choisie);
            int s = Math.min(32, ch - 6);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x + 10, ry + (ch - s) / 2.0f, 0.0f);
            ctx.method_51448().method_22905(s / 16.0f, s / 16.0f, 1.0f);
            ctx.method_51427(new class_1799(objet(i)), 0, 0);
            ctx.method_51448().method_22909();
            // A dark square over the icon marks a family not yet opened.
            if (!ok) {
                ctx.method_25294(x + 10, ry + (ch - s) / 2, x + 10 + s, ry + (ch - s) / 2 + s, 0xA0101014);
            }
            int tx = x + 14 + s;
            var nomT = PeonUi.bold(class_2561.method_43471("peon.outil.famille." + PeonOutils.FAMILLES[i]));
            int placeNom = x + w - 8 - tx;
            // Scale shrinks a long name down to 0.7 at most; the truncation width is divided by
            // the same scale so the clipped text still fills the space once drawn smaller.
            float en = Math.max(0.7f, Math.min(1.0f, (float) placeNom / Math.max(1, field_22793.method_27525(nomT))));
            var nom = field_22793.method_1714(nomT, (int) (placeNom / en));
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(tx, ry + ch / 2 - 9 + (1 - en) * 4, 0.0f);
            ctx.method_51448().method_22905(en, en, 1.0f);
            ctx.method_51430(field_22793, class_2477.method_10517().method_30934(nom), 0, 0,
                    ok ? 0xFFFFEDBD : 0xFF9A8FB0, false);
            ctx.method_51448().method_22909();
            // The tool in hand takes priority over the open label; a closed family shows its
            // opening price instead.
            class_2561 etat = main ? class_2561.method_43471("peon.arsenal.en_main")
                    : ok ? class_2561.method_43471("peon.arsenal.ouverte")
                    : class_2561.method_43470(PeonEconomy.fmt(PeonOutils.prixOuverture(i, cps())) + " \ud83d\udcb0");
            ctx.method_51439(field_22793, etat, tx, ry + ch / 2 + 2,
                    main ? 0xFFF7BD57 : ok ? 0xFFB7A7C8 : 0xFFB8862E, false);
            // The row code is simply the family index 0..4.
            zone(i, x + 6, ry, w - 12, ch);
        }
    }

    // --- Centre : le nœud, la racine, les trois chemins ---------------------------------------

    private void arbre(class_332 ctx, int x, int y, int w, int h, int mx, int my, int f, int survole, float delta) {
        // Heading is the family name, followed by its wrapped description; cy ends two pixels
        // under the last description line.
        int cy = PeonCadre.carte(ctx, field_22793, x, y, w, h, class_2561.method_43471("peon.outil.famille." + PeonOutils.FAMILLES[f]));
        cy = ecrit(ctx, class_2561.method_43471("peon.outil.famille." + PeonOutils.FAMILLES[f] + ".desc"),
                x + 10, cy, w - 20, 0xFFB7A7C8) + 2;

        int bas = y + h - 8;
        int[] niv = niveaux(f);
        boolean ok = ouverte(f);

        // La racine : l'objet lui-même, qui flotte doucement.
        int racine = Math.min(64, (bas - cy) / 4);
        // Item size is a quarter of the free height, capped at 64, and sits centred 14 pixels
        // above the bottom so the item name fits below it.
        int rx = x + w / 2;
        int ry = bas - racine / 2 - 14;
        ctx.method_25294(rx - racine / 2 - 6, ry - racine / 2 - 6, rx + racine / 2 + 6, ry + racine / 2 + 6,
                0xFF20232B);
        PeonSobre.creux(ctx, rx - racine / 2 - 6, ry - racine / 2 - 6, racine + 12, racine + 12,
                0xFF20232B);
        // A sine with a period of about 4.4 seconds moves the item up to 2 pixels up and down.
        float bob = (float) Math.sin(System.currentTimeMillis() / 700.0) * 2.0f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(rx - racine / 2.0f, ry - racine / 2.0f + bob, 0.0f);
        ctx.method_51448().method_22905(racine / 16.0f, racine / 16.0f, 1.0f);
        ctx.method_51427(new class_1799(objet(f)), 0, 0);
        ctx.method_51448().method_22909();
        // Hovering the root shows the stat profile, but only for an opened family.
        zone(Z_RACINE, rx - racine / 2 - 6, ry - racine / 2 - 6, racine + 12, racine + 12);
        if (survole == Z_RACINE && ok) infobulle = profilTexte(f, niv);

        var nomOutil = PeonUi.bold(class_2561.method_43471(objet(f).method_7876()));
        ctx.method_51439(field_22793, nomOutil,
                rx - field_22793.method_27525(nomOutil) / 2, bas - 10, 0xFFF7BD57, false);
        // Les trois chemins.
        int haut = cy + 14;
        // Top of the root's frame, minus a gap; the five ranks are spread between haut and this
        // line.
        int piedBranche = ry - racine / 2 - 12;
        // Node size is a fifth of the branch height minus 8, clamped to 18..30.
        int noeud = Math.max(18, Math.min(30, (piedBranche - haut) / 5 - 8));
        // Four steps separate five nodes, so rank V lands at the top: its y is piedBranche - noeud
        // - 4*pas, which is about haut.
        int pas = (piedBranche - haut - noeud) / 4;
        int col = w / 3;
        // A vertical stub from the root and a horizontal bar spanning the three column centres
        // join the paths to the root.
        int barre = piedBranche + 2;
        ctx.method_25294(rx - 1, barre, rx + 2, ry - racine / 2 - 6, 0xFF5A5F6E);
        ctx.method_25294(x + col / 2, barre, x + col * 2 + col / 2 + 1, barre + 3, 0xFF5A5F6E);

        // Each path is centred in its third of the card.
        for (int c = 0; c < 3; c++) {
            int nx = x + col * c + col / 2;
            var titre = PeonUi.bold(class_2561.method_43471("peon.outil.chemin." + PeonOutils.CHEMINS[f][c]));
            float e = Math.min(1.0f, (float) (col - 6) / Math.max(1, field_22793.method_27525(titre)));
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(nx - field_22793.method_27525(titre) * e / 2.0f, haut - 12, 0.0f);
            ctx.method_51448().method_22905(e, e, 1.0f);
            ctx.method_51439(field_22793, titre, 0, 0, TEINTE[c], false);
            ctx.method_51448().method_22909();
            // The lock state from PeonOutils.verrou decides the drawing: 0 lets the next rank be
            // bought, 2 draws the remaining ranks barred.
            int v = PeonOutils.verrou(niv, c);
            for (int n = 1; n <= 5; n++) {
                int ny = piedBranche - noeud - (n - 1) * pas;
                // Rank I's connector runs down to the horizontal bar; higher ranks' connectors run
                // down to the top of the rank below.
                int fin = n == 1 ? barre + 1 : ny + pas;
                boolean acquis = niv[c] >= n;
                // Le trait qui relie au rang précédent.
                ctx.method_25294(nx - 1, ny + noeud, nx + 2, fin, acquis ? TEINTE[c] : 0xFF3A3E49);
                // Only the single rank directly after the current level pulses, and only when the
                // family is open and the path is free.
                boolean prochain = ok && niv[c] == n - 1 && v == 0;
                // Ranks already owned are never barred; every unowned rank above the current level
                // is barred once the path is closed.
                boolean barre2 = !acquis && v == 2 && n > niv[c];
                boolean vise = survole == (Z_NOEUD + c * 10 + n);
                noeud(ctx, nx - noeud / 2, ny, noeud, f, c, n, acquis, prochain, barre2, vise);
                if (vise && ok) infobulle = infoNoeud(f, c, n, niv);
                zone(Z_NOEUD + c * 10 + n, nx - noeud / 2, ny, noeud, noeud);
            }
        }

        // La remise à zéro, à confirmer d'un second clic.
        if (ok && niv[0] + niv[1] + niv[2] > 0) {
            // Label and style switch to the confirm form for 3000 ms after the first press.
            boolean armee = System.currentTimeMillis() - remiseArmee < 3000;
            var lib = class_2561.method_43471(armee ? "peon.arsenal.remise_sur" : "peon.arsenal.remise");
            int bw = Math.min(w / 3, field_22793.method_27525(lib) + 12);
            int bh = 16;
            int bx = x + w - bw - 8, by = y + 7;
            PeonSobre.bouton(ctx, field_22793, bx, by, bw, bh, lib,
                    armee ? PeonSobre.Genre.DANGER : PeonSobre.Genre.SECONDAIRE,
                    PeonSobre.etat(mx, my, bx, by, bw, bh, presse));
            zone(Z_REMISE, bx, by, bw, bh);
        }

        if (!ok) {
            ctx.method_25294(x + 4, haut - 14, x + w - 4, piedBranche + 6, 0x90101014);
            var m = PeonUi.bold(class_2561.method_43471("peon.arsenal.fermee"));
            ctx.method_51439(field_22793, m,
                    x + w / 2 - field_22793.method_27525(m) / 2, (haut + piedBranche) / 2, 0xFFF7BD57, false);
        }
    }

    /** Un nœud : sa case, son icône, son chiffre, et son éclair quand on vient de l'acheter. */
    private void noeud(class_332 ctx, int x, int y, int s, int f, int c, int n,
                       boolean acquis, boolean prochain, boolean barre, boolean vise) {
        // Fill is the path colour when owned, darker when barred, neutral otherwise.
        int fond = acquis ? TEINTE[c] : barre ? 0xFF1A1B20 : 0xFF2A2D36;
        // Pulsing halo for the next buyable rank: the sine maps to p in 0..1, so alpha swings
        // between 90 and 210 about every 1.6 seconds.
        if (prochain) {
            float p = (float) (0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 260.0));
            int a = (int) (90 + 120 * p);
            ctx.method_25294(x - 3, y - 3, x + s + 3, y + s + 3, (a << 24) | 0xF7BD57);
        }
        ctx.method_25294(x - 1, y - 1, x + s + 1, y + s + 1, vise ? 0xFFFFEDBD : acquis ? 0xFF171413 : 0xFF3F4452);
        ctx.method_25294(x, y, x + s, y + s, fond);
        if (acquis) ctx.method_25294(x, y, x + s, y + 2, 0x40FFFFFF);

        // Rank V shows the path's signature item at nearly the full box instead of a material and
        // a numeral.
        if (n == 5) {
            int is = s - 6;
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x + 3, y + 3, 0.0f);
            ctx.method_51448().method_22905(is / 16.0f, is / 16.0f, 1.0f);
            ctx.method_51427(new class_1799(PeonOutils.SIG[f * 3 + c]), 0, 0);
            ctx.method_51448().method_22909();
            if (!acquis) ctx.method_25294(x, y, x + s, y + s, barre ? 0xC0101014 : 0x80101014);
        } else {
            // Le matériau du rang.
            int is = Math.min(16, s - 6);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(x + (s - is) / 2.0f, y + (s - is) / 2.0f - 1f, 0.0f);
            ctx.method_51448().method_22905(is / 16.0f, is / 16.0f, 1.0f);
            ctx.method_51427(icone(f, c, n), 0, 0);
            ctx.method_51448().method_22909();
            // Unowned ranks are dimmed: the next buyable rank only lightly, barred ranks the most.
            if (!acquis) ctx.method_25294(x, y, x + s, y + s, barre ? 0xC0101014 : prochain ? 0x30101014 : 0x90101014);
            // Le chiffre du rang.
            var ch = PeonUi.bold(class_2561.method_43470(CHIFFRES[n - 1]));
            ctx.method_51448().method_22903();
            // The numeral is drawn at 0.6 scale in the bottom-right corner, with a black copy
            // offset by one pixel as a shadow, and is raised on the z axis so it lands in front of
            // the icon drawn just before.
            ctx.method_51448().method_46416(x + s - 1 - field_22793.method_27525(ch) * 0.6f, y + s - 6, 200.0f);
            ctx.method_51448().method_22905(0.6f, 0.6f, 1.0f);
            ctx.method_51439(field_22793, ch, 1, 1, 0xFF000000, false);
            ctx.method_51439(field_22793, ch, 0, 0,
                    acquis ? 0xFFFFFFFF : barre ? 0xFF4A4E5A : 0xFFFFEDBD, false);
            ctx.method_51448().method_22909();
        }

        // L'éclair d'un rang qui vient d'être acquis.
        long age = System.currentTimeMillis() - flash[f * 15 + c * 5 + (n - 1)];
        // flash starts at 0, so ranks never gained are far older than 650 ms and skip this block.
        if (age >= 0 && age < 650) {
            // Example: at age 325 ms, t = 0.5, the white overlay alpha is 110 and the outline sits
            // 6 pixels outside the box.
            float t = age / 650.0f;
            int a = (int) ((1 - t) * 220);
            ctx.method_51448().method_22903();
            ctx.method_51448().method_46416(0.0f, 0.0f, 250.0f);
            ctx.method_25294(x, y, x + s, y + s, (a << 24) | 0xFFFFFF);
            // The coloured outline grows from 2 to 11 pixels out while fading with the same (1 -
            // t).
            int o = 2 + (int) (t * 9);
            int ac = ((int) ((1 - t) * 255) << 24) | (TEINTE[c] & 0xFFFFFF);
            ctx.method_25294(x - o, y - o, x + s + o, y - o + 2, ac);
            ctx.method_25294(x - o, y + s + o - 2, x + s + o, y + s + o, ac);
            ctx.method_25294(x - o, y - o, x - o + 2, y + s + o, ac);
            ctx.method_25294(x + s + o - 2, y - o, x + s + o, y + s + o, ac);
            ctx.method_51448().method_22909();
        }
        if (barre) {
            // Barré en diagonale : chemin fermé par le croisement.
            for (int i = 2; i < s - 2; i++) {
                ctx.method_25294(x + i, y + i, x + i + 1, y + i + 1, 0xFFB05A48);
                ctx.method_25294(x + s - 1 - i, y + i, x + s - i, y + i + 1, 0xFFB05A48);
            }
        }
    }

    // --- Droite : la fiche et l'achat ----------------------------------------------------------

    private void fiche(class_332 ctx, int x, int y, int w, int h, int mx, int my, int f, int survole) {
        // Returns the y just under the card's heading.
        int cy = PeonCadre.carte(ctx, field_22793, x, y, w, h, class_2561.method_43471("peon.arsenal.fiche"));
        int[] niv = niveaux(f);
        boolean ok = ouverte(f);
        int tx = x + 10;
        int tw = w - 20;
        // Top of a 22-pixel action button kept 8 pixels above the card's bottom.
        int yb = y + h - 8 - 22;

        // A closed family shows only its description, the opening price and an open button; the
        // button is inactive, and so gets no rectangle, while cash is short.
        if (!ok) {
            ecrit(ctx, class_2561.method_43471("peon.outil.famille." + PeonOutils.FAMILLES[f] + ".desc"),
                    tx, cy, tw, 0xFFFFEDBD);
            double prix = PeonOutils.prixOuverture(f, cps());
            ecrit(ctx, class_2561.method_43469("peon.arsenal.ouvrir_prix", PeonEconomy.fmt(prix)),
                    tx, yb - 14, tw, 0xFFF7BD57);
            bouton(ctx, Z_OUVRE, tx, yb, tw, class_2561.method_43471("peon.arsenal.ouvrir"),
                    PeonClientState.cash >= prix ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF, mx, my);
            return;
        }

        // Le bilan : les trois niveaux.
        float ec = 2.0f;
        // Total width of the five pieces of the code, such as 3-0-1, at normal scale, used to
        // centre it at double size.
        int lc = 0;
        class_2561[] morceaux = new class_2561[5];
        for (int c = 0; c < 3; c++) {
            morceaux[c * 2] = PeonUi.bold(class_2561.method_43470(String.valueOf(niv[c])));
            if (c < 2) morceaux[c * 2 + 1] = PeonUi.bold(class_2561.method_43470("-"));
        }
        // Pieces at even indices are the three levels and odd ones the dashes; a level of 0 is
        // drawn grey, others in their path colour.
        for (class_2561 t : morceaux) lc += field_22793.method_27525(t);
        float cx0 = x + w / 2.0f - lc * ec / 2.0f;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx0, cy, 0.0f);
        ctx.method_51448().method_22905(ec, ec, 1.0f);
        int ox = 0;
        for (int i = 0; i < 5; i++) {
            int coul = i % 2 == 1 ? 0xFFB7A7C8
                    : niv[i / 2] > 0 ? TEINTE[i / 2] : 0xFF5A5F6E;
            ctx.method_51439(field_22793, morceaux[i],
                    ox + 1, 1, 0xFF000000, false);
            ctx.method_51439(field_22793, morceaux[i],
                    ox, 0, coul, false);
            ox += field_22793.method_27525(morceaux[i]);
        }
        ctx.method_51448().method_22909();
        // The hover rectangle is 16 high because the 8-pixel-high text is drawn at scale 2.
        zone(Z_CODE, (int) cx0, cy, (int) (lc * ec), 16);
        if (survole == Z_CODE) infobulle = profilTexte(f, niv);
        cy += 22;

        // True when this family is not the one in hand; only then is the equip button shown, and
        // the path rows make room above it.
        boolean equipe = PeonClientState.outil != f;
        int bas = equipe ? yb - 4 : y + h - 8;
        // The three rows split the space left, each clamped to 34..62 pixels tall with 4-pixel
        // gaps.
        int rh = Math.max(34, Math.min(62, (bas - cy - 8) / 3));
        for (int c = 0; c < 3; c++) {
            rangeeChemin(ctx, tx, cy + c * (rh + 4), tw, rh, f, c, niv, mx, my, survole);
        }
        if (equipe) {
            bouton(ctx, Z_EQUIPE, tx, yb, tw, class_2561.method_43471("peon.arsenal.equiper"),
                    PeonSobre.Genre.SECONDAIRE, mx, my);
        }
    }

    /** Une ligne de chemin : son rang suivant, son prix, et ses cinq points pour se voir construit. */
    private void rangeeChemin(class_332 ctx, int x, int y, int w, int h, int f, int c, int[] niv,
                              int mx, int my, int survole) {
        // A path is shown closed only while it is still below rank V; one that reached V is shown
        // as maxed even if verrou reports 2.
        int v = PeonOutils.verrou(niv, c);
        // ferme and max can't both be true, so the branches below pick one label set.
        boolean ferme = v == 2 && niv[c] < 5;
        boolean max = niv[c] >= 5;
        // Le fond, et un trait de la teinte à gauche.
        ctx.method_25294(x, y, x + w, y + h, 0xFF1C1F27);
        ctx.method_25294(x, y, x + 3, y + h, ferme ? 0xFF4A3030 : TEINTE[c]);

        // Ses cinq points, et le nom du chemin à côté.
        int pw = 5, pg = 2, pl = 5 * pw + 4 * pg;
        // Five 5-pixel squares with 2-pixel gaps take 33 pixels, right-aligned 5 pixels from the
        // row's edge.
        int px = x + w - 5 - pl, py = y + 5;
        for (int n = 1; n <= 5; n++) {
            int qx = px + (n - 1) * (pw + pg);
            boolean a = niv[c] >= n;
            ctx.method_25294(qx - 1, py - 1, qx + pw + 1, py + pw + 1, 0xFF0E0F13);
            ctx.method_25294(qx, py, qx + pw, py + pw, a ? TEINTE[c]
                    : ferme && n > niv[c] ? 0xFF3A2020 : 0xFF3A3E49);
        }
        var nomC = PeonUi.bold(class_2561.method_43471("peon.outil.chemin." + PeonOutils.CHEMINS[f][c]));
        // The path name shrinks to fit between the left bar and the squares, without ever growing
        // above scale 1.
        float en = Math.min(1.0f, (float) (px - x - 12) / Math.max(1, field_22793.method_27525(nomC)));
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + 7, y + 4 + (1 - en) * 4, 0.0f);
        ctx.method_51448().method_22905(en, en, 1.0f);
        ctx.method_51439(field_22793, nomC, 0, 0,
                ferme ? 0xFF8A6A6A : TEINTE[c], false);
        ctx.method_51448().method_22909();

        // L'achat : son icône, son nom, son prix. Cliquable s'il est payable.
        int bx = x + 6, by = y + 15, bw = w - 10, bh = Math.max(18, h - 19);
        // Next rank to buy, capped at V so a maxed path still indexes valid tables.
        int n = Math.min(5, niv[c] + 1);
        double prix = PeonOutils.prix(n, cps());
        // Payable requires not maxed, not closed and enough cash; only then is the row hoverable
        // as a button and registered as a click target.
        boolean payable = !max && !ferme && PeonClientState.cash >= prix;
        PeonSobre.Genre g = payable ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF;
        // Unpayable rows always draw at rest, whatever the cursor does.
        PeonSobre.Etat e = payable ? PeonSobre.etat(mx, my, bx, by, bw, bh, presse) : PeonSobre.Etat.REPOS;
        // Le moteur d'états de PeonSobre, pour le même relief qu'ailleurs.
        PeonSobre.bouton(ctx, field_22793, bx, by, bw, bh, class_2561.method_43473(), g, e);
        // When pressed, the icon and labels move down 2 pixels with the button face.
        int dy = e == PeonSobre.Etat.ENFONCE ? 2 : 0;
        int is = Math.min(16, bh - 4);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx + 4, by + (bh - is) / 2.0f + dy, 0.0f);
        ctx.method_51448().method_22905(is / 16.0f, is / 16.0f, 1.0f);
        ctx.method_51427(icone(f, c, max ? 5 : n), 0, 0);
        ctx.method_51448().method_22909();
        int txt = bx + 8 + is, place = bx + bw - 6 - txt;
        class_2561 l1, l2;
        int c1, c2;
        if (max) {
            l1 = PeonUi.bold(class_2561.method_43471("peon.arsenal.max"));
            l2 = class_2561.method_43471(PeonOutils.SIG[f * 3 + c].method_7876());
            c1 = c2 = 0xFF2A2A30;
        } else if (ferme) {
            l1 = PeonUi.bold(class_2561.method_43471("peon.arsenal.bloque"));
            l2 = class_2561.method_43471("peon.arsenal.bloque_court");
            c1 = 0xFF6A2A20;
            c2 = 0xFF3A2A2A;
        } else {
            l1 = PeonUi.bold(class_2561.method_43471("peon.outil.am." + PeonOutils.ARBRE[f][c][n - 1].slug()));
            l2 = class_2561.method_43470(PeonEconomy.fmt(prix) + " \ud83d\udcb0  \u00b7  " + (c + 1));
            c1 = payable ? 0xFFF4FBF5 : 0xFF2A2A30;
            c2 = payable ? 0xFFFFE9A8 : 0xFF8A2A1E;
        }
        // Le titre occupe la place : deux lignes si la case est haute, une sinon.
        boolean deux = bh >= 24;
        // The title scales down to fit but never below 0.55; the second line is capped at 0.8 and
        // never goes below 0.5.
        float e1 = Math.min(1.0f, (float) place / Math.max(1, field_22793.method_27525(l1)));
        float e2 = Math.min(0.8f, (float) place / Math.max(1, field_22793.method_27525(l2)));
        // Two lines are centred as a 17-pixel block, one line as an 8-pixel block.
        int ly = deux ? by + (bh - 17) / 2 + dy : by + (bh - 8) / 2 + dy;
        texteEch(ctx, l1, txt, ly, c1, Math.max(0.55f, e1));
        if (deux) texteEch(ctx, l2, txt, ly + 10, c2, Math.max(0.5f, e2));
        // Path c gets code 210 + c, which the click handler turns straight into a purchase.
        if (payable) zone(Z_CHEMIN + c, bx, by, bw, bh);

        // The tooltip uses the whole row, not the zone list, so it also appears over closed or
        // unaffordable rows.
        boolean dessus = mx >= x && mx < x + w && my >= y && my < y + h;
        if (dessus) infobulle = infoNoeud(f, c, max ? 5 : n, niv);
    }

    /**
     * Draws text scaled by e about its top-left corner.
     */
    private void texteEch(class_332 ctx, class_2561 t, int x, int y, int couleur, float e) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0.0f);
        ctx.method_51448().method_22905(e, e, 1.0f);
        ctx.method_51439(field_22793, t, 0, 0, couleur, false);
        ctx.method_51448().method_22909();
    }

    // --- Textes ---------------------------------------------------------------------------------

    private List<class_2561> infoNoeud(int f, int c, int n, int[] niv) {
        // Lines are, in order: upgrade name, path name with rank numeral, one line per effect, the
        // signature item for rank V, and a status line.
        List<class_2561> l = new ArrayList<>();
        PeonOutils.Amelioration am = PeonOutils.ARBRE[f][c][n - 1];
        l.add(class_2561.method_43471("peon.outil.am." + am.slug()).method_27661()
                .method_27694(st -> st.method_36139(TEINTE[c] & 0xFFFFFF).method_10982(true)));
        l.add(class_2561.method_43471("peon.outil.chemin." + PeonOutils.CHEMINS[f][c]).method_27661()
                .method_27693(" \u00b7 " + CHIFFRES[n - 1]).method_27694(st -> st.method_36139(0x9A8FB0)));
        for (PeonOutils.Effet e : am.effets()) {
            l.add(class_2561.method_43470("\u25AA ").method_10852(phrase(e)).method_27694(st -> st.method_36139(0xFFEDBD)));
        }
        if (n == 5) {
            l.add(class_2561.method_43469("peon.arsenal.signature",
                    class_2561.method_43471(PeonOutils.SIG[f * 3 + c].method_7876())).method_27694(st -> st.method_36139(0xF7BD57)));
        }
        // Status checks go in order: owned, closed by the crossing, an earlier rank still missing,
        // otherwise the price with its key number.
        int v = PeonOutils.verrou(niv, c);
        if (niv[c] >= n) {
            l.add(class_2561.method_43471("peon.arsenal.acquis").method_27694(st -> st.method_36139(0x5CC27A)));
        } else if (v == 2) {
            l.add(class_2561.method_43471("peon.outil.refus.croisement").method_27694(st -> st.method_36139(0xE77E66)));
        } else if (niv[c] < n - 1) {
            // Shows the numeral of the next rank to buy: with level 1 it shows II; the min keeps
            // the index inside the five numerals.
            l.add(class_2561.method_43469("peon.arsenal.avant", CHIFFRES[Math.min(4, niv[c])])
                    .method_27694(st -> st.method_36139(0x9A8FB0)));
        } else {
            l.add(class_2561.method_43470(PeonEconomy.fmt(PeonOutils.prix(n, cps())) + " \ud83d\udcb0  \u2014  "
                    + class_2561.method_43469("peon.arsenal.touche", c + 1).getString())
                    .method_27694(st -> st.method_36139(PeonClientState.cash >= PeonOutils.prix(n, cps()) ? 0xFFE9A8 : 0xE77E66)));
        }
        return l;
    }

    /**
     * Lists each stat of the family's combined profile for these levels, in the enum's order.
     */
    private List<class_2561> profilTexte(int f, int[] niv) {
        List<class_2561> l = new ArrayList<>();
        l.add(class_2561.method_43471("peon.arsenal.profil").method_27694(st -> st.method_36139(0xF7BD57).method_10982(true)));
        double[] p = PeonOutils.profil(f, niv);
        for (PeonOutils.Stat s : PeonOutils.Stat.values()) {
            double v = p[s.ordinal()];
            // Stats within 1e-9 of zero are left out, so a fresh family lists only its nonzero
            // base stats.
            if (Math.abs(v) < 1e-9) continue;
            l.add(phrase(new PeonOutils.Effet(s, v)).method_27661().method_27694(st -> st.method_36139(0xCFC3DD)));
        }
        return l;
    }

    /**
     * Tooltip lines for this frame, or null for none; set by the hover checks during drawing.
     */
    private List<class_2561> infobulle = null;

    // --- Les rangs qui viennent d'être acquis ---------------------------------------------------

    private int[] vu = null; // état vu à la dernière image
    /**
     * Time of the last gain for each rank, indexed f*15 + c*5 + (n - 1), which gives 5 families
     * times 15 slots.
     */
    private final long[] flash = new long[75];

    /** Le matériau de chaque rang, par identifiant d'objet ; le rang V prend la signature. */
    private static final String[] ICONES = {
            "stick", "iron_ingot", "anvil", "netherite_ingot", "",
            "leather", "clock", "chain", "blaze_powder", "",
            "ender_eye", "spyglass", "gold_nugget", "compass", "",
            "lightning_rod", "pointed_dripstone", "hopper", "diamond", "",
            "piston", "blue_ice", "redstone", "sticky_piston", "",
            "brush", "observer", "glass_bottle", "amethyst_shard", "",
            "cobblestone", "iron_block", "tnt", "blast_furnace", "",
            "echo_shard", "sculk_sensor", "cracked_deepslate_bricks", "sculk_shrieker", "",
            "rabbit_hide", "feather", "mace", "blaze_rod", "",
            "flint", "target", "emerald", "gold_ingot", "",
            "prismarine_shard", "shears", "chiseled_stone_bricks", "smithing_table", "",
            "barrel", "chest", "raw_gold", "rabbit_foot", "",
            "wooden_shovel", "gravel", "iron_shovel", "golden_apple", "",
            "scaffolding", "bowl", "gold_block", "raw_gold_block", "",
            "coarse_dirt", "rail", "minecart", "deepslate", ""
    };
    /**
     * Item stacks for ICONES, built on first use and then reused; it shares the f*15 + c*5 + (n -
     * 1) index.
     */
    private static final class_1799[] ICONES_PILE = new class_1799[ICONES.length];

    static class_1799 icone(int f, int c, int n) {
        // Rank V returns a fresh signature stack and never touches the cache, so the fifth entry
        // of each family's group is never read.
        if (n >= 5) return new class_1799(PeonOutils.SIG[f * 3 + c]);
        int i = f * 15 + c * 5 + (n - 1);
        // Example: family 1, path 2, rank 3 is index 15 + 10 + 2 = 27.
        if (ICONES_PILE[i] == null)
            ICONES_PILE[i] = new class_1799(
                    class_7923.field_41178.method_10223(class_2960.method_60656(ICONES[i])));
        return ICONES_PILE[i];
    }

    /**
     * Repeats the screen's own checks before sending, so a blocked or unaffordable purchase only
     * plays the inactive sound; the final word is the server's.
     */
    private boolean achete(int f, int c) {
        if (!ouverte(f)) return false;
        int[] niv = niveaux(f);
        // A maxed path or any nonzero lock refuses; a closed family returns silently.
        if (niv[c] >= 5 || PeonOutils.verrou(niv, c) != 0) {
            PeonSonsUi.inactif();
            return false;
        }
        // The price of rank n is PeonOutils.prix(n, cps()), the same figure the row and tooltip
        // show.
        if (PeonClientState.cash < PeonOutils.prix(niv[c] + 1, cps())) {
            PeonSonsUi.inactif();
            return false;
        }
        PeonSonsUi.clicPrincipal();
        // The argument is the flat index f*3 + c, so family 2, path 1 sends 7.
        ClientPlayNetworking.send(new PeonNet.Action(42, f * 3 + c)); // achat d'un rang
        return true;
    }

    /** Voit les rangs monter dans la liste synchronisée, d'où qu'ils viennent. */
    private void guetteAchats() {
        // The first call, or a call after the array changed length, only records a snapshot, so
        // ranks already owned when the screen opens don't flash.
        int[] arbre = PeonClientState.arbre;
        if (vu == null || vu.length != arbre.length) {
            vu = arbre.clone();
            return;
        }
        // Each entry that rose to a rank from 1 to 5 since the last frame counts as newly gained.
        long now = System.currentTimeMillis();
        for (int i = 0; i < arbre.length; i++) {
            // A jump of several ranks in one sync flashes only the highest, as the stamp below is
            // taken at arbre[i].
            if (arbre[i] <= vu[i] || arbre[i] < 1 || arbre[i] > 5) continue;
            // Turns the flat index back into family and path, the inverse of f*3 + c.
            int f = i / 3, c = i % 3;
            flash[f * 15 + c * 5 + arbre[i] - 1] = now;
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                // Pitch climbs with rank, e.g. 1.2 + 0.08*3 = 1.44 for rank III, while rank V
                // drops to 0.8 and adds a second sound.
                mc.field_1724.method_5783(class_3417.field_14709, 0.5f, arbre[i] >= 5 ? 0.8f : 1.2f + 0.08f * arbre[i]);
                if (arbre[i] >= 5) {
                    mc.field_1724.method_5783(class_3417.field_15195, 0.6f, 1.0f);
                }
            }
        }
        // A cloned snapshot is kept, so a later change to the synced array is still seen as a
        // difference.
        vu = arbre.clone();
    }

    /**
     * Buttons made by this helper are always 22 pixels tall.
     */
    private void bouton(class_332 ctx, int code, int x, int y, int w, class_2561 t,
                        PeonSobre.Genre g, int mx, int my) {
        PeonSobre.bouton(ctx, field_22793, x, y, w, 22, t, g, PeonSobre.etat(mx, my, x, y, w, 22, presse));
        // An inactive button gets no rectangle, so clicks on it fall through to the superclass.
        if (code >= 0 && g != PeonSobre.Genre.INACTIF) zone(code, x, y, w, 22);
    }

    /**
     * Wraps the text to width w, advances 10 pixels per line, and returns the y after the last
     * line so callers can stack text.
     */
    private int ecrit(class_332 ctx, class_2561 t, int x, int y, int w, int couleur) {
        for (var l : field_22793.method_1728(t, w)) {
            ctx.method_51430(field_22793, l, x, y, couleur, false);
            y += 10;
        }
        return y;
    }

    // --- Ce que la stat dit ---------------------------------------------------------------------

    static class_2561 phrase(PeonOutils.Effet e) {
        // The sign is added by hand only for values of zero or more; negatives keep their own
        // minus.
        double v = e.valeur();
        // Translation key is peon.stat. plus the lowercase enum name, with Locale.ROOT so the
        // lowercase form doesn't depend on the user's language.
        String cle = "peon.stat." + e.stat().name().toLowerCase(Locale.ROOT);
        return switch (e.stat()) {
            case GAIN, CRIT, BUTIN, VEINE, ECHO, PEPITE, SEISME, DEBIT ->
                    class_2561.method_43469(cle, ((v >= 0 ? "+" : "") + Math.round(v * 100)) + " %");
            case FENETRE -> class_2561.method_43469(cle, ((v >= 0 ? "+" : "") + trim(v)) + " s");
            // Multipliers put an x before the number, as in "+x1.5".
            case FAILLE, CRIT_MULT ->
                    class_2561.method_43469(cle, ((v >= 0 ? "+" : "") + "x") + trim(v));
            // ZONE shows a shape instead of a number: 2 or more reads as the square, anything less
            // as the cross.
            case ZONE -> class_2561.method_43471(v >= 2 ? "peon.stat.zone.carre" : "peon.stat.zone.croix");
            default -> class_2561.method_43469(cle, ((v >= 0 ? "+" : "") + trim(v)));
        };
    }

    /**
     * Whole numbers lose their decimals (2.0 gives "2"); others keep one decimal (1.5 gives
     * "1.5").
     */
    private static String trim(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    // --- Interaction ---------------------------------------------------------------------------

    @Override
    public boolean method_25402(double mx, double my, int b) {
        // Only the left button marks the pressed state, but every button is resolved against the
        // zones below.
        if (b == 0) presse = true;
        // Uses the rectangles of the last drawn frame.
        int z = survol((int) mx, (int) my);
        // Outside every zone the superclass handles the click; inside one the event is always
        // consumed.
        if (z < 0) return super.method_25402(mx, my, b);
        int f = Math.max(0, Math.min(4, vue));
        // Switching family clears the selection and clicks once; clicking the shown family does
        // nothing.
        if (z < 5) {
            if (vue != z) {
                vue = z;
                selC = -1;
                selN = -1;
                PeonSonsUi.clic();
            }
        } else if (z >= Z_NOEUD && z < Z_NOEUD + 60) {
            // Example: code 123 decodes to path 2, rank 3.
            int c = (z - Z_NOEUD) / 10;
            int n = (z - Z_NOEUD) % 10;
            // A node buys only when it is the very next rank; clicks on owned or distant nodes are
            // ignored.
            if (niveaux(f)[c] == n - 1) achete(f, c);
        } else if (z >= Z_CHEMIN && z < Z_CHEMIN + 3) {
            achete(f, z - Z_CHEMIN);
        } else if (z == Z_EQUIPE) {
            PeonSonsUi.clicPrincipal();
            ClientPlayNetworking.send(new PeonNet.Action(41, f)); // équiper l'outil
        } else if (z == Z_REMISE) {
            // A second press within 3000 ms of the first sends the reset and disarms; a later
            // press just re-arms.
            if (System.currentTimeMillis() - remiseArmee < 3000) {
                PeonSonsUi.clicPrincipal();
                ClientPlayNetworking.send(new PeonNet.Action(43, f)); // remise à zéro
                remiseArmee = 0;
            } else {
                PeonSonsUi.clic();
                remiseArmee = System.currentTimeMillis();
            }
        } else if (z == Z_OUVRE) {
            PeonSonsUi.clicPrincipal();
            ClientPlayNetworking.send(new PeonNet.Action(40, f)); // ouverture de la famille
        }
        return true;
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        // Clears the pressed state before the superclass sees the release.
        if (b == 0) presse = false;
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25404(int code, int scan, int mods) {
        // Key code 256 closes the screen through method_25419 and is consumed.
        if (code == 256) {
            method_25419();
            return true;
        }
        // 1/2/3 (ou , . /) : achat du rang suivant dans le chemin correspondant.
        int ch = code == 49 || code == 44 ? 0
                : code == 50 || code == 46 ? 1
                : code == 51 || code == 47 ? 2 : -1;
        // A purchase key always applies to the family being viewed, clamped to 0..4, and is
        // consumed even when achete refuses.
        if (ch >= 0) {
            achete(Math.max(0, Math.min(4, vue)), ch);
            return true;
        }
        return super.method_25404(code, scan, mods);
    }
}
