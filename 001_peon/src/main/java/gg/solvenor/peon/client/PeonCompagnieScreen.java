/*
 * Renders the company screen from static arrays, filled from the Compagnie and Quetes payloads,
 * and from PeonClientState. It sends numbered ops through PeonScreen.envoie. Each frame lays out
 * two half-width cards, contracts and quests, above a full-width comfort card. While drawing it
 * refreshes the hit boxes (zones, zoneLots, zoneAuto) that method_25402 then checks in that order.
 * Array lengths are not assumed to match: a() reads missing entries as 0, and enum codes are
 * wrapped with floorMod before indexing.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonContrats;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonQuetes;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * La compagnie (touche N) : les trois contrats du jour à prendre (op 22, argument = le contrat), les quêtes
 * ouvertes par parchemin, et le confort : taille du lot d'achat (op 23) et vente automatique (op 24).
 */
@Environment(EnvType.CLIENT)
public class PeonCompagnieScreen extends class_437 {
    /** Contrats du jour (payload Compagnie) : forme, avancée, objectif, pris ; points de grade ; prime du premier. */
    public static int[] formes = new int[0], faits = new int[0], buts = new int[0];
    /**
     * Parallel to formes; a shorter array reads as not taken.
     */
    public static boolean[] pris = new boolean[0];
    public static long points;
    /**
     * Base payout from which each contract's displayed pay is derived; e.g. 50 shows 50, 100 and
     * 150 for the three contracts.
     */
    public static double prime;
    /** Quêtes ouvertes (payload Quetes) : but, avancée, objectif, rareté ; quêtes faites en tout. */
    public static int[] qButs = new int[0], qFaits = new int[0], qObjectifs = new int[0], qRaretes = new int[0];
    public static int qTotal;

    /** Les tailles de lot proposées. */
    private static final int[] LOTS = {1, 10, 100};
    private static final int[] RARETES = {PeonCadre.COMMUN, PeonCadre.RARE, PeonCadre.UNIQUE};
    /**
     * One five-int box per contract row, filled by PeonScreen.ligne while drawing.
     */
    private final int[][] zones = new int[3][5];
    private final int[] zoneLots = new int[4], zoneAuto = new int[4];
    private boolean presse;

    public PeonCompagnieScreen() { super(class_2561.method_43471("peon.compagnie.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    /**
     * Bounds-checked read: an index past the end gives 0, so a short payload shows zeros instead
     * of throwing.
     */
    private static int a(int[] t, int i) { return i < t.length ? t[i] : 0; }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790, field_22785,
                class_2561.method_43469("peon.compagnie.points", points), PeonClientState.cash,
                class_2561.method_43471("peon.compagnie.aide"));
        int w = PeonCadre.largeur(field_22789, 320, 680), x0 = (field_22789 - w) / 2;
        // The card height leaves 56 px below for the comfort card and is capped at 180. The two
        // cards split w minus a 4 px gutter.
        int h = Math.min(field_22790 - corps - 22 - 56, 180), gw = (w - 4) / 2, dx = x0 + gw + 4, dw = w - gw - 4;

        // --- Les contrats du jour : le contrat i paie (i + 1) fois la prime. ---
        int y = PeonCadre.carte(ctx, field_22793, x0, corps, gw, h, class_2561.method_43471("peon.compagnie.contrats"));
        // Widths reset so rows not drawn this frame, when there are fewer than three contracts,
        // keep zero-width boxes.
        for (int i = 0; i < 3; i++) zones[i][2] = 0;
        // Row pitch splits the remaining height in three, clamped to 20..42, and leaves 8 px under
        // each row for the gauge; e.g. 99 px gives a pitch of 33 and rows of 25.
        int pas = Math.max(20, Math.min(42, (corps + h - 6 - y) / 3)), rh = pas - 8;
        for (int i = 0; i < Math.min(3, formes.length); i++, y += pas) {
            // floorMod keeps a negative or too large form code inside the enum instead of
            // throwing.
            int f = Math.floorMod(formes[i], PeonContrats.Forme.values().length), fait = a(faits, i), but = a(buts, i);
            // A zero objective never counts as filled.
            boolean pri = i < pris.length && pris[i], fini = but > 0 && fait >= but;
            // Filled takes precedence over taken, which takes precedence over the offer to take.
            String cle = fini ? "peon.contrat.rempli" : pri ? "peon.contrat.en_cours" : "peon.contrat.prendre";
            PeonScreen.ligne(ctx, field_22793, x0 + 8, y, gw - 16, rh, i % 2 == 1,
                    class_2561.method_43469("peon.contrat.forme." + PeonContrats.Forme.values()[f].name().toLowerCase(Locale.ROOT), but),
                    class_2561.method_43469("peon.contrat.avance", fait, but, PeonEconomy.fmt(prime * (i + 1))),
                    class_2561.method_43471(cle), pri ? PeonScreen.ETEINT : PeonScreen.PAYABLE, mx, my, presse, zones[i]);
            // A zero objective shows an empty gauge rather than dividing by zero.
            PeonSobre.jauge(ctx, x0 + 8, y + rh + 1, gw - 16, 4, but > 0 ? fait / (double) but : 0);
        }

        // --- Les quêtes : rareté en liseré, avancée en jauge. ---
        y = PeonCadre.carte(ctx, field_22793, dx, corps, dw, h, class_2561.method_43471("peon.compagnie.quetes"));
        if (qButs.length == 0)
            ctx.method_51439(field_22793, class_2561.method_43471("peon.compagnie.aucune"), dx + 10, y + 4, 0xFFB7A7C8, false);
        // Quests stop at the first one whose 36 px row would not leave 34 px above the card
        // bottom.
        for (int i = 0; i < qButs.length && y + 34 < corps + h; i++, y += 36) {
            PeonQuetes.But[] tous = PeonQuetes.But.values();
            String nom = tous[Math.floorMod(qButs[i], tous.length)].name().toLowerCase(Locale.ROOT);
            int fait = a(qFaits, i), obj = a(qObjectifs, i);
            // Rarity is clamped to 0..2 to index RARETES. The slot shows as filled once fait >=
            // obj, which a zero objective meets at once.
            PeonCadre.logement(ctx, dx + 10, y + 2, 22, RARETES[Math.max(0, Math.min(2, a(qRaretes, i)))], fait >= obj);
            ctx.method_51439(field_22793, PeonUi.bold(class_2561.method_43469("peon.quete.but." + nom, obj)), dx + 38, y + 3, 0xFFFFEDBD, false);
            ctx.method_51439(field_22793, class_2561.method_43470(fait + " / " + obj), dx + 38, y + 15, 0xFFB7A7C8, false);
            PeonSobre.jauge(ctx, dx + 38, y + 26, dw - 48, 4, obj > 0 ? fait / (double) obj : 0);
        }
        ctx.method_51439(field_22793, class_2561.method_43469("peon.compagnie.faites", qTotal), dx + 10, corps + h - 14, 0xFFB7A7C8, false);

        // --- Le confort : lot d'achat et vente automatique. ---
        int cy = PeonCadre.carte(ctx, field_22793, x0, corps + h + 4, w, 50, class_2561.method_43471("peon.compagnie.confort"));
        class_2561 titreLot = class_2561.method_43471("peon.compagnie.lot");
        // Le libellé du lot s'efface quand la moitié gauche ne le loge pas avec le sélecteur.
        boolean place = 26 + field_22793.method_27525(titreLot) + 90 <= w / 2;
        // The selector starts after the label, or at the margin without it, and is at most 180 px
        // wide, ending 6 px before the middle.
        int sx = place ? x0 + 16 + field_22793.method_27525(titreLot) : x0 + 10, sw = Math.min(180, x0 + w / 2 - 6 - sx);
        int ax = x0 + w / 2 + 6, aw = w / 2 - 16;
        class_2561[] libs = new class_2561[LOTS.length];
        int actif = -1, survole = -1;
        for (int i = 0; i < LOTS.length; i++) {
            libs[i] = class_2561.method_43470("x" + LOTS[i]);
            // If the current lot matches none of LOTS, actif stays -1.
            if (LOTS[i] == PeonClientState.lot) actif = i;
        }
        PeonScreen.zone(zoneLots, sx, cy, sw, 18);
        // The hovered segment is computed only when the mouse is inside the selector box.
        if (PeonScreen.dans(zoneLots, mx, my)) survole = lot(mx);
        if (place) ctx.method_51439(field_22793, titreLot, x0 + 10, cy + 5, 0xFFB7A7C8, false);
        PeonSobre.segments(ctx, field_22793, sx, cy, sw, 18, libs, actif, survole);
        class_2561 auto = class_2561.method_43469("peon.auto.regle", class_2561.method_43471("peon.auto." + PeonClientState.autoVente));
        PeonSobre.bouton(ctx, field_22793, ax, cy - 2, aw, 22, auto, PeonSobre.Genre.SECONDAIRE, PeonSobre.etat(mx, my, ax, cy - 2, aw, 22, presse));
        PeonScreen.zone(zoneAuto, ax, cy - 2, aw, 22);
        super.method_25394(ctx, mx, my, delta);
    }

    /** Segment du lot sous la souris : pas = w / n, le dernier prend le reste (le découpage de PeonSobre.segments). */
    private int lot(double mx) {
        // Same split as the drawing. Each segment is w / 3 px in integer division, and the last
        // absorbs the remainder. E.g. w = 100 gives 33 px segments: offset 70 gives index 2, and
        // offset 99 gives min(2, 3) = 2.
        return Math.min(LOTS.length - 1, (int) ((mx - zoneLots[0]) / (zoneLots[2] / LOTS.length)));
    }

    @Override
    public boolean method_25402(double mx, double my, int bouton) {
        if (bouton != 0) return super.method_25402(mx, my, bouton);
        presse = true;
        // Contract rows are checked first, then the lot selector, then the auto-sale button; the
        // first hit consumes the click.
        for (int i = 0; i < 3; i++) {
            if (!PeonScreen.dans(zones[i], mx, my)) continue;
            PeonSonsUi.clicPrincipal();
            PeonScreen.envoie(22, i);
            return true;
        }
        if (PeonScreen.dans(zoneLots, mx, my)) {
            PeonSonsUi.clic();
            // The lot size itself (1, 10 or 100) is sent, not the segment index.
            PeonScreen.envoie(23, LOTS[lot(mx)]);
            return true;
        }
        if (PeonScreen.dans(zoneAuto, mx, my)) {
            PeonSonsUi.clic();
            PeonScreen.envoie(24, 0);
            // Le serveur fait tourner 0 → 1 → 2 sans renvoyer le confort : on le suit ici.
            PeonClientState.autoVente = Math.floorMod(PeonClientState.autoVente + 1, 3);
            return true;
        }
        return super.method_25402(mx, my, bouton);
    }

    @Override
    public boolean method_25406(double mx, double my, int bouton) {
        // Cleared on release of any button, so the pressed look never sticks.
        presse = false;
        return super.method_25406(mx, my, bouton);
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        return PeonScreen.ferme(this, key, scan, PeonClient.toucheCompagnie) || super.method_25404(key, scan, mods);
    }
}
