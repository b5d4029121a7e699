package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonCarrieres;
import gg.solvenor.peon.PeonClans;
import gg.solvenor.peon.PeonClassement;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonGeants;
import gg.solvenor.peon.PeonGrades;
import gg.solvenor.peon.PeonMineBuilder;
import gg.solvenor.peon.PeonPlots;
import gg.solvenor.peon.PeonWorlds;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Les panneaux peints dans le monde : bulles d'achat et caisse du fond de mine, podium du
 * classement, panneaux de parcelle, enseignes de domaine, cartels de chantier et pancartes de baie.
 */
@Environment(EnvType.CLIENT)
public final class PeonPanneau {

    /** Portée de rendu des panneaux de la mine. */
    private static final double PORTEE = 26.0;
    /** Pleine luminosité. */
    private static final int PLEIN_JOUR = 0xF000F0;

    private static final float ECH = 0.025F;          // échelle monde
    private static final int T_PETIT = 1;             // capitales — titres, états, micro-labels
    private static final int T_GROS = 2;              // grosses capitales — titres de section, prix

    // ─── palette ───
    private static final int NOIR = 0xFF000000;
    private static final int FACE = 0xFF242424;       // fond de plaque
    private static final int HAUT = 0xFF3C3C3C;       // liseré haut
    private static final int BAS = 0xFF111111;        // liseré bas
    private static final int PLAQUE = 0xFF3A3A3A;     // plaque des titres
    private static final int PLAQUE_HAUT = 0xFF555555;
    private static final int PLAQUE_BAS = 0xFF1E1E1E;
    private static final int OR = 0xFFD9A12A;         // or principal
    private static final int OR_CLAIR = 0xFFF4C75A;   // or vif
    private static final int OR_SOMBRE = 0xFF8A610F;  // or sombre
    private static final int OR_ENCRE = 0xFF2E1F04;   // encre sur l'or vif
    private static final int GRIS = 0xFF8D8D8D;
    private static final int BLANC = 0xFFFFFFFF;
    private static final int ENCRE = 0xFF141414;      // fond des plaques du podium

    private PeonPanneau() {
    }

    /** Dessine tous les panneaux visibles par le joueur ; sort tout de suite s'il n'y a rien. */
    public static void rendre(WorldRenderContext ctx) {
        class_310 mc = class_310.method_1551();
        // Until both client fields are set there is nothing to draw.
        if (mc.field_1724 == null || mc.field_1687 == null) {
            return;
        }
        class_4597 consumers = ctx.consumers();
        // Without buffers for this frame, no sign can be drawn.
        if (consumers == null) {
            return;
        }
        // Panneaux de parcelle, enseignes de domaine, cartels, pancartes et podium : indépendants
        // du fond de mine — dessinés d'abord, puis les panneaux du fond de mine, s'il y en a un.
        panneauxDeParcelle(ctx, consumers);
        enseignesDeDomaine(ctx, consumers);
        panneauxDeChantier(ctx, consumers);
        pancartesDeBaie(ctx, consumers);
        podium(ctx, consumers);
        // 0 means no mine. The other signs are drawn before this test so the early return doesn't
        // skip them.
        if (PeonClientState.minePos == 0L) {
            return;
        }
        class_2338 origine = class_2338.method_10092(PeonClientState.minePos);

        // Galeries ouvertes : les premiers puits de niveau non nul.
        int elev = PeonClientState.elevatorLvl;
        int ware = PeonClientState.warehouseLvl;
        int ouverts = 0;
        // Counts only the leading run of non-zero levels. With levels {3, 1, 0, 2}, ouverts is 2
        // and the level after the gap is ignored. The result is always between 0 and
        // shafts.length.
        while (ouverts < PeonClientState.shafts.length && PeonClientState.shafts[ouverts] > 0) {
            ouverts++;
        }

        // Bulle de l'entrepôt.
        bulle(ctx, consumers, origine.method_10081(PeonMineBuilder.WAREHOUSE_PANEL),
                class_2561.method_43471("peon.up.warehouse"), ware, ware <= 0,
                PeonEconomy.warehouseUpCost(ware));

        // ─── La caisse, au-dessus du vendeur ───
        caisse(ctx, consumers, origine.method_10081(PeonMineBuilder.VENDEUR).method_10069(0, 1, 0));

        // Bulle de l'ascenseur.
        bulle(ctx, consumers, origine.method_10081(PeonMineBuilder.ELEVATOR_PANEL),
                class_2561.method_43471("peon.up.elevator"), elev, elev <= 0,
                PeonEconomy.elevatorUpCost(elev));
        // Bulle de chaque galerie ouverte, à partir de la deuxième.
        for (int i = 1; i < ouverts; i++) {
            bulle(ctx, consumers, origine.method_10081(PeonMineBuilder.galleryPanel(i)),
                    class_2561.method_43469("peon.up.shaft", new Object[]{i + 1}), PeonClientState.shafts[i],
                    false, PeonEconomy.shaftUpCost(i, PeonClientState.shafts[i]));
        }
        // Bulle de perçage du prochain niveau...
        if (ouverts < 8) {
            // Passes level -1 with neuf true. neuf is tested first in bulle, so the state line
            // shows the "achete" text, not the "creuser" one. The cost takes the next shaft's
            // 0-based index and the label shows it 1-based.
            bulle(ctx, consumers, origine.method_10081(PeonMineBuilder.NEW_SHAFT_PANEL),
                    class_2561.method_43469("peon.up.new_shaft", new Object[]{ouverts + 1}), -1, true,
                    PeonEconomy.newShaftCost(ouverts));
        } else {
            // ...ou bulle "max" quand les 8 sont ouverts.
            plaqueSeule(ctx, consumers, origine.method_10081(PeonMineBuilder.NEW_SHAFT_PANEL),
                    class_2561.method_43471("peon.up.new_shaft_max"),
                    class_2561.method_43471("peon.up.new_shaft_max_d2"));
        }
    }

    // ───────────────────────────────────── la caisse ─────────────────────────────────────

    // État d'animation de la caisse (rendu client, par frame) — détecte le bond de cash et la série.
    private static double dernierCash = -1;
    private static int serie = 0;
    private static long derniereVente = 0L;
    /** Début de l'envol de la pièce d'or au-dessus de la caisse (ms). */
    private static long piece = 0L;

    /**
     * Colour of the domain sign text.
     */
    private static final int ENSEIGNE = 0xFF4A2A14;

    /** Enseigne du vendeur : titre ou série de ventes, gain par seconde, pièce d'or à chaque vente. */
    private static void caisse(WorldRenderContext ctx, class_4597 consumers, class_2338 bloc) {
        class_243 cam = ctx.camera().method_19326();
        double cx = bloc.method_10263() + 0.5;
        double cy = bloc.method_10264() + 1.75;
        double cz = bloc.method_10260() + 0.5;
        if (Math.sqrt(sq(cx - cam.field_1352) + sq(cy - cam.field_1351) + sq(cz - cam.field_1350)) > PORTEE) {
            return;
        }

        // Bond de cash depuis la dernière frame rendue ⇒ une vente vient de créditer la caisse.
        long now = System.currentTimeMillis();
        double cash = PeonClientState.cash;
        // A rise of more than 0.5 since the last drawn frame counts as a sale. Smaller rises and
        // any drop, such as spending, don't. The -1 start value makes the first frame only record
        // the cash, with no coin or streak.
        if (dernierCash >= 0 && cash > dernierCash + 0.5) {
            // The streak grows only when sales are less than 1500 ms apart. Sales at 0, 1000 and
            // 2000 ms give 1, 2, 3, and a sale at 4000 ms starts again at 1.
            serie = (now - derniereVente < 1500) ? serie + 1 : 1;
            derniereVente = now;
            piece = now;
        }
        dernierCash = cash;
        // Only runs while the register is within range, since the distance test above returns
        // first. Money earned while the player is away shows up on the first frame back as one
        // sale.
        if (now - derniereVente > 1500) {
            // After 1500 ms without a sale the streak drops to 0, so the "xN" line goes away and
            // the title comes back.
            serie = 0;
        }

        double parSec = PeonClientState.cashPerSec();
        String sTitre = MicroFonte.capitales(class_2561.method_43471("peon.caisse.titre").getString());
        String sDebit = MicroFonte.capitales("+" + PeonEconomy.fmt(parSec) + "/S");
        // The streak is shown only from the second sale in a row. The line then replaces the title
        // in the banner.
        String sSerie = serie > 1 ? MicroFonte.capitales("x" + serie) : null;

        int wTitre = MicroFonte.largeur(sTitre, T_PETIT);
        int wDebit = MicroFonte.largeur(sDebit, T_GROS);
        int wSerie = sSerie == null ? 0 : MicroFonte.largeur(sSerie, T_PETIT);
        // At least 64 wide. Otherwise 16 of margin plus the wider of the title and the rate, with
        // the streak and an 8-pixel gap added to the rate when it is shown.
        int w = Math.max(64, 16 + Math.max(wTitre, wDebit + (sSerie == null ? 0 : wSerie + 8)));
        MicroFonte.hauteur(T_PETIT);
        int hG = MicroFonte.hauteur(T_GROS);
        // Height is 4 margin, banner hG + 6, 4 gap, rate line hG + 8 and 4 bottom. The banner uses
        // the large height because the streak shown there is written large.
        int h = 4 + (hG + 6) + 4 + (hG + 8) + 4;

        class_4587 pose = ctx.matrixStack();
        pose.method_22903();
        pose.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350);
        pose.method_22907(ctx.camera().method_23767());
        // 1.45 times the ECH scale of the other bubbles. The negative Y scale makes y grow
        // downward, like screen coordinates, in all the panels here.
        pose.method_22905(0.036250003F, -0.036250003F, 0.036250003F);
        Matrix4f matrix = pose.method_23760().method_23761();
        class_4588 buffer = consumers.getBuffer(class_1921.method_49045());

        int x = -w / 2;
        // Centred on x and placed entirely above the anchor point, with its bottom edge on it.
        int y = -h;
        piece(matrix, buffer, x, y, w, h, 0.0f, FACE, HAUT, BAS);
        // A small tab under the panel, centred, pointing at the vendor.
        rect(matrix, buffer, x + w / 2 - 3, y + h, 6, 3, 0.05f, FACE); // languette vers le vendeur

        // Bandeau : la série de ventes si elle dépasse 1, sinon le titre ; puis le gain par seconde.
        piece(matrix, buffer, x + 4, y + 4, w - 8, hG + 6, 0.3f, PLAQUE, PLAQUE_HAUT, PLAQUE_BAS);
        // The diamond sits at the left of the banner; the text starts 16 in, clear of it.
        losange(matrix, buffer, x + 8, y + 8, 0.6f, OR);
        if (sSerie != null) {
            // Streak colours: 2 to 9 in grey, 10 to 19 in gold, 20 and above in bright gold.
            int teinte = serie >= 20 ? OR_CLAIR : (serie >= 10 ? OR : 0xFFB9B9B9);
            MicroFonte.ecrit(matrix, buffer, sSerie, x + 16, y + 6, 0.6f, T_GROS, teinte);
        } else {
            MicroFonte.ecrit(matrix, buffer, sTitre, x + 16, y + 7, 0.6f, T_PETIT, BLANC);
        }
        // First line below the banner: banner top 4, banner hG + 6, then a 4-pixel gap.
        int yD = y + 4 + hG + 6 + 4;
        MicroFonte.ecrit(matrix, buffer, sDebit, x + 8, yD, 0.6f, T_GROS, OR);

        // Une pièce d'or qui saute en arc au-dessus de la caisse à chaque vente.
        long age = now - piece;
        // The coin lives 600 ms. sin(u·π) rises from 0 to a 22-pixel peak at 300 ms and falls back
        // to 0. piece starts at 0, so no coin shows before the first sale.
        if (age < 600) {
            double u = age / 600.0;
            int py = (int) (y - 6 - Math.sin(u * Math.PI) * 22);
            int px = x + w - 14;
            rect(matrix, buffer, px, py, 5, 5, 0.7f, OR_SOMBRE);
            rect(matrix, buffer, px + 1, py + 1, 3, 3, 0.8f, OR);
            rect(matrix, buffer, px + 1, py + 1, 1, 1, 0.9f, OR_CLAIR);
        }
        pose.method_22909();
    }

    // ──────────────── chrome de panneau minimal (titre + état, sans prix ni bouton clic) ────────────────
    // Sert quand il n'y a plus rien à acheter : pas de prix, pas de bouton.

    /** Panneau à deux lignes (titre sur plaque + état doré), au-dessus du bloc, face caméra. */
    private static void plaqueSeule(WorldRenderContext ctx, class_4597 consumers, class_2338 bloc,
                                      class_2561 titre, class_2561 etat) {
        class_243 cam = ctx.camera().method_19326();
        double cx = bloc.method_10263() + 0.5;
        double cy = bloc.method_10264() + 1.55;
        double cz = bloc.method_10260() + 0.5;
        if (Math.sqrt(sq(cx - cam.field_1352) + sq(cy - cam.field_1351) + sq(cz - cam.field_1350)) > PORTEE) {
            return;
        }
        String sTitre = MicroFonte.capitales(titre.getString());
        String sEtat = MicroFonte.capitales(etat.getString());

        int wTitre = MicroFonte.largeur(sTitre, T_PETIT);
        int wEtat = MicroFonte.largeur(sEtat, T_PETIT);
        int w = Math.max(72, 16 + Math.max(wTitre, wEtat));
        int hL = MicroFonte.hauteur(T_PETIT);
        // Height is margin, title banner hL + 6, gap, state line and an 8-pixel bottom.
        int h = 4 + (hL + 6) + 4 + hL + 8;

        class_4587 pose = ctx.matrixStack();
        pose.method_22903();
        pose.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350);
        pose.method_22907(ctx.camera().method_23767());
        pose.method_22905(ECH, -ECH, ECH);
        Matrix4f matrix = pose.method_23760().method_23761();
        class_4588 buffer = consumers.getBuffer(class_1921.method_49045());

        int x = -w / 2;
        int y = -h;
        piece(matrix, buffer, x, y, w, h, 0.0f, FACE, HAUT, BAS);
        for (int i = 0; i < 4; i++) {
            // Same pointing arrow as the bubbles: rows 8, 6, 4 and 2 wide under the panel.
            rect(matrix, buffer, -4 + i, y + h + i, 8 - i * 2, 1, 0.0f, NOIR);
        }
        piece(matrix, buffer, x + 4, y + 4, w - 8, hL + 6, 0.3f, PLAQUE, PLAQUE_HAUT, PLAQUE_BAS);
        MicroFonte.ecrit(matrix, buffer, sTitre, x + 8, y + 7, 0.6f, T_PETIT, BLANC);
        MicroFonte.ecrit(matrix, buffer, sEtat, x + 8, y + 4 + hL + 6 + 4, 0.6f, T_PETIT, OR);
        pose.method_22909();
    }

    // ───────────────────────────────────── les bulles ─────────────────────────────────────

    /** Bulle d'achat : titre, état, prix et bouton de clic à droite. */
    private static void bulle(WorldRenderContext ctx, class_4597 consumers, class_2338 bloc,
                              class_2561 titre, int niveau, boolean neuf, double prix) {
        class_243 cam = ctx.camera().method_19326();
        double cx = bloc.method_10263() + 0.5;
        double cy = bloc.method_10264() + 1.55;
        double cz = bloc.method_10260() + 0.5;
        if (Math.sqrt(sq(cx - cam.field_1352) + sq(cy - cam.field_1351) + sq(cz - cam.field_1350)) > PORTEE) {
            return;
        }
        // Compares raw cash to the price. It only chooses colours, gold or grey.
        boolean payable = PeonClientState.cash >= prix;
        String sTitre = MicroFonte.capitales(titre.getString());
        String sEtat = neuf ? MicroFonte.capitales(class_2561.method_43471("peon.panneau.achete").getString())
                : niveau < 0 ? MicroFonte.capitales(class_2561.method_43471("peon.panneau.creuser").getString())
                : MicroFonte.capitales(class_2561.method_43469("peon.niv", new Object[]{niveau}).getString());
        String sPrix = MicroFonte.capitales(PeonEconomy.fmt(prix));
        String sClic = MicroFonte.capitales(class_2561.method_43471("peon.panneau.clic").getString());

        int wTitre = MicroFonte.largeur(sTitre, T_PETIT);
        int wEtat = MicroFonte.largeur(sEtat, T_PETIT);
        int wPrix = MicroFonte.largeur(sPrix, T_GROS);
        int wClic = MicroFonte.largeur(sClic, T_PETIT);
        // Price area is the price, 12 of space, the button text and 12 more.
        int pw = wPrix + 12 + wClic + 12; // largeur de la zone de prix : valeur + bouton
        int w = Math.max(72, 16 + Math.max(Math.max(wTitre, wEtat), pw));
        int hL = MicroFonte.hauteur(T_PETIT);
        int hG = MicroFonte.hauteur(T_GROS);
        // Height is margin, title banner, gap, state line with 6 below, price area hG + 8, and
        // margin.
        int h = 4 + (hL + 6) + 4 + hL + 6 + (hG + 8) + 4;

        class_4587 pose = ctx.matrixStack();
        pose.method_22903();
        pose.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350);
        pose.method_22907(ctx.camera().method_23767());
        pose.method_22905(ECH, -ECH, ECH);
        Matrix4f matrix = pose.method_23760().method_23761();
        class_4588 buffer = consumers.getBuffer(class_1921.method_49045());

        int x = -w / 2;
        int y = -h;
        piece(matrix, buffer, x, y, w, h, 0.0f, FACE, HAUT, BAS);
        // flèche qui pointe vers le bloc
        for (int i = 0; i < 4; i++) {
            // Four rows 8, 6, 4 and 2 wide, centred on x = 0, narrowing toward the block below.
            rect(matrix, buffer, -4 + i, y + h + i, 8 - i * 2, 1, 0.0f, NOIR);
        }

        // Bandeau du haut : titre sur sa plaque, état dessous
        int yT = y + 4;
        piece(matrix, buffer, x + 4, yT, w - 8, hL + 6, 0.3f, PLAQUE, PLAQUE_HAUT, PLAQUE_BAS);
        MicroFonte.ecrit(matrix, buffer, sTitre, x + 8, yT + 3, 0.6f, T_PETIT, BLANC);
        int yE = yT + hL + 6 + 4;
        MicroFonte.ecrit(matrix, buffer, sEtat, x + 8, yE, 0.6f, T_PETIT, neuf ? OR_CLAIR : GRIS);

        // Zone du prix — valeur à gauche, bouton à droite (or si payable, gris si non)
        int yP = yE + hL + 6;
        // The top and bottom edge colours are swapped compared with the other plates.
        piece(matrix, buffer, x + 4, yP, w - 8, hG + 8, 0.3f, 0xFF2B2B2B, BAS, 0xFF4C4C4C);
        MicroFonte.ecrit(matrix, buffer, sPrix, x + 8, yP + 4, 0.6f, T_GROS,
                payable ? OR_CLAIR : GRIS);
        int bw = wClic + 8;
        int bx = x + w - 6 - bw;
        int by = yP + 2;
        if (payable) {
            piece(matrix, buffer, bx, by, bw, hG + 4, 0.5f, OR, OR_CLAIR, OR_SOMBRE);
            // Centres the small button text vertically in the hG + 4 button.
            MicroFonte.ecrit(matrix, buffer, sClic, bx + 4, by + (hG + 4 - hL) / 2.0f, 0.8f, T_PETIT, OR_ENCRE);
        } else {
            piece(matrix, buffer, bx, by, bw, hG + 4, 0.5f, 0xFF6F6F6F, 0xFF828282, 0xFF4E4E4E);
            MicroFonte.ecrit(matrix, buffer, sClic, bx + 4, by + (hG + 4 - hL) / 2.0f, 0.8f, T_PETIT, PLAQUE);
        }
        pose.method_22909();
    }

    // ─────────────────────────────────── le podium du classement ───────────────────────────────────

    /**
     * Le podium du classement : une plaque au-dessus de chacune des trois premières marches
     * ({@link PeonClassement}), à la couleur or/argent/bronze de la place, et un panneau-titre au fond.
     */
    private static void podium(WorldRenderContext ctx, class_4597 consumers) {
        class_243 cam = ctx.camera().method_19326();
        String[] noms = PeonClientState.plotNoms;
        double[] tot = PeonClientState.plotTotaux;
        // The names and totals arrays are read in parallel. If either is empty or their lengths
        // differ, nothing is drawn, not even the title panel.
        if (noms.length == 0 || tot.length != noms.length) {
            return;
        }
        // Le classement, recalculé à chaque frame.
        Integer[] ordre = new Integer[noms.length];
        for (int i = 0; i < ordre.length; i++) {
            ordre[i] = i;
        }
        // Sorts plot indices by descending total. Arrays.sort on objects is stable, so tied totals
        // keep their plot order.
        Arrays.sort(ordre, (a, b) -> Double.compare(tot[b], tot[a]));
        // Le panneau-titre, au fond du podium.
        panneauTitre(ctx, consumers, cam, PeonClassement.CENTRE.method_10069(0, 6, -6));
        for (int place = 1; place <= 3 && place <= ordre.length; place++) {
            int i = ordre[place - 1];
            // break rather than continue: the order is sorted by descending total, so once one
            // total is 0 or less, every later one is too.
            if (tot[i] <= 0) {
                break; // pas de plaque pour un total nul
            }
            class_2338 marche = PeonClassement.marcheDe(place);
            double cx = marche.method_10263() + 0.5;
            double cy = marche.method_10264() + PeonClassement.hauteurDe(place) + 1.6;
            double cz = marche.method_10260() + 0.5;
            // Seen from 80 blocks away, further than the 26 used for the mine signs.
            if (Math.sqrt(sq(cx - cam.field_1352) + sq(cy - cam.field_1351) + sq(cz - cam.field_1350)) > PORTEE + 54.0) {
                continue;
            }
            // La teinte or/argent/bronze : l'ordre se lit avant même le nom.
            int accent = switch (place) {
                case 1 -> OR;
                case 2 -> 0xFFC8D2DC; // argent
                default -> 0xFFCD7F32; // bronze
            };
            String sRang = String.valueOf(place);
            String sNom = MicroFonte.capitales(noms[i]);
            String sTot = MicroFonte.capitales(PeonEconomy.fmt(tot[i]));
            int wNom = MicroFonte.largeur(sNom, T_GROS);
            int wTot = MicroFonte.largeur(sTot, T_PETIT);
            // The rank digit uses size 3, larger than the name.
            int wRang = MicroFonte.largeur(sRang, 3);
            int hG = MicroFonte.hauteur(T_GROS);
            int hL = MicroFonte.hauteur(T_PETIT);
            // Rank on the left, 8 of gap, then the wider of the name and the total, with 10 of
            // margin on each side.
            int w = 10 + wRang + 8 + Math.max(wNom, wTot) + 10;
            int h = 10 + hG + 3 + hL + 6;

            class_4587 pose = ctx.matrixStack();
            pose.method_22903();
            pose.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350);
            pose.method_22907(ctx.camera().method_23767());
            pose.method_22905(0.040000003F, -0.040000003F, 0.040000003F);
            Matrix4f matrix = pose.method_23760().method_23761();
            class_4588 buffer = consumers.getBuffer(class_1921.method_49045());

            int x = -w / 2;
            int y = -h;
            piece(matrix, buffer, x, y, w, h, 0.0f, ENCRE, 0xFF2C2C2C, NOIR);
            rect(matrix, buffer, x + 2, y + 2, 3, h - 4, 0.3f, accent); // bande de la place
            for (int i2 = 0; i2 < 4; i2++) {
                rect(matrix, buffer, -4 + i2, y + h + i2, 8 - i2 * 2, 1, 0.0f, NOIR);
            }
            MicroFonte.ecrit(matrix, buffer, sRang, x + 10, y + 6, 0.6f, 3, accent);
            MicroFonte.ecrit(matrix, buffer, sNom, x + 18 + wRang, y + 5, 0.6f, T_GROS, BLANC);
            MicroFonte.ecrit(matrix, buffer, sTot, x + 18 + wRang, y + 5 + hG + 3, 0.6f, T_PETIT, OR);
            pose.method_22909();
        }
    }

    /** Le titre du podium : une plaque avec un losange d'or de chaque côté. */
    private static void panneauTitre(WorldRenderContext ctx, class_4597 consumers, class_243 cam, class_2338 p) {
        double cx = p.method_10263() + 0.5;
        double cy = p.method_10264() + 0.5;
        double cz = p.method_10260() + 0.5;
        if (Math.sqrt(sq(cx - cam.field_1352) + sq(cy - cam.field_1351) + sq(cz - cam.field_1350)) > PORTEE + 64.0) {
            return;
        }
        String t = MicroFonte.capitales(class_2561.method_43471("peon.tab.section").getString());
        int wt = MicroFonte.largeur(t, T_GROS);
        int ht = MicroFonte.hauteur(T_GROS);
        // The text starts at 25: a 12-pixel margin, the 5-wide diamond and gaps. The right side is
        // mirrored by the diamond at w - 17.
        int w = 25 + wt + 9 + 16; // marges et losanges de part et d'autre du titre
        int h = ht + 14;

        class_4587 pose = ctx.matrixStack();
        pose.method_22903();
        pose.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350);
        pose.method_22907(ctx.camera().method_23767());
        pose.method_22905(0.060000002F, -0.060000002F, 0.060000002F);
        Matrix4f matrix = pose.method_23760().method_23761();
        class_4588 buffer = consumers.getBuffer(class_1921.method_49045());
        int x = -w / 2;
        int y = -h;
        piece(matrix, buffer, x, y, w, h, 0.0f, PLAQUE, PLAQUE_HAUT, PLAQUE_BAS);
        // (h - 5) / 2 centres the 5-pixel diamond vertically.
        losange(matrix, buffer, x + 12, y + (h - 5) / 2, 0.3f, OR);
        losange(matrix, buffer, x + w - 17, y + (h - 5) / 2, 0.3f, OR);
        MicroFonte.ecrit(matrix, buffer, t, x + 16 + 9, y + 7, 0.6f, T_GROS, OR_CLAIR);
        pose.method_22909();
    }

    // ──────────────────────────────── panneaux de parcelle ────────────────────────────────

    /**
     * Les panneaux de parcelle : sur la pancarte du hub de chaque parcelle ({@link PeonPlots#panneauCoin},
     * orientée selon {@link PeonPlots#panneauQuart}), le nom, le total et le grade. Rien n'est dessiné
     * si le bloc du coin n'est pas une ancre.
     */
    private static void panneauxDeParcelle(WorldRenderContext ctx, class_4597 consumers) {
        class_243 cam = ctx.camera().method_19326();
        int[] idx = PeonClientState.plotIndex;
        String[] noms = PeonClientState.plotNoms;
        double[] tot = PeonClientState.plotTotaux;
        int[] grades = PeonClientState.plotGrades;
        if (idx.length == 0 || noms.length != idx.length) {
            return;
        }
        // Position du texte dans le modèle de la pancarte, tournée selon son quart.
        PeonGeants.Coque coque = PeonGeants.coque("panneau_hub");
        if (coque == null) {
            return;
        }
        // Text anchor in the sign model, in sixteenths of a block: 2.375, 2.5 and 0.375 blocks
        // from the corner.
        double mx = 38.0 / 16.0, my = 40.0 / 16.0, mz = 6.0 / 16.0;
        for (int i = 0; i < idx.length; i++) {
            class_2338 coin = PeonPlots.panneauCoin(idx[i]);
            if (ctx.world() == null
                    || !ctx.world().method_8320(coin).method_27852(PeonGeants.ANCRE)) {
                continue; // pas d'ancre : pas de panneau
            }
            int q = PeonPlots.panneauQuart(idx[i]);
            double wx;
            double wz;
            // Moves the text point with the model when it is turned in quarter turns. x and z swap
            // and are mirrored against the shell size sx/sz. floorMod keeps a negative quarter in
            // 0..3, so -1 acts like 3.
            switch (Math.floorMod(q, 4)) {
                case 1 -> { wx = coque.sz() - mz; wz = mx; }
                case 2 -> { wx = coque.sx() - mx; wz = coque.sz() - mz; }
                case 3 -> { wx = mz; wz = coque.sx() - mx; }
                default -> { wx = mx; wz = mz; }
            }
            double px = coin.method_10263() + wx;
            double py = coin.method_10264() + my;
            double pz = coin.method_10260() + wz;
            if (Math.sqrt(sq(px - cam.field_1352) + sq(py - cam.field_1351) + sq(pz - cam.field_1350)) > PORTEE + 84.0) {
                continue;
            }
            String sNom = MicroFonte.capitales(noms[i]);
            String sTot = MicroFonte.capitales(PeonEconomy.fmt(tot[i]));
            // A plot with no grade entry takes grade 0. The clamp keeps the CLES index inside
            // 0..NB-1 even for out-of-range values.
            int g = grades.length > i ? grades[i] : 0;
            g = Math.max(0, Math.min(PeonGrades.NB - 1, g));
            String sGrade = MicroFonte.capitales(
                    class_2561.method_43471("peon.grade." + PeonGrades.CLES[g]).getString());

            int wNom = MicroFonte.largeur(sNom, T_GROS);
            int wTot = MicroFonte.largeur(sTot, T_GROS) + 9; // + médaillon d'or
            int wGrade = MicroFonte.largeur(sGrade, T_PETIT);
            int hG = MicroFonte.hauteur(T_GROS);
            int hL = MicroFonte.hauteur(T_PETIT);
            int wMax = Math.max(wNom, Math.max(wTot, wGrade));
            int hTot = hG + 6 + hG + 6 + hL;
            // tient dans la pancarte, en hauteur comme en largeur
            float s = (float) Math.min(1.5 / hTot, 3.4 / Math.max(1, wMax));

            class_4587 pose = ctx.matrixStack();
            pose.method_22903();
            pose.method_22904(px - cam.field_1352, py - cam.field_1351, pz - cam.field_1350);
            // Turns the text with the sign. Quarter 0 turns 180°, 1 turns 90°, 2 turns 0° and 3
            // turns -90°.
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - 90f * q)); // tourné avec la pancarte
            pose.method_22905(s, -s, s);
            Matrix4f matrix = pose.method_23760().method_23761();
            class_4588 buffer = consumers.getBuffer(class_1921.method_49045());
            int y = -hTot / 2;
            MicroFonte.ecrit(matrix, buffer, sNom, -wNom / 2f, y, 0.0f, T_GROS, BLANC);
            y += hG + 6;
            losange(matrix, buffer, -wTot / 2, y + (hG - 5) / 2, 0.0f, OR); // médaillon
            MicroFonte.ecrit(matrix, buffer, sTot, -wTot / 2f + 9, y, 0.0f, T_GROS, OR);
            y += hG + 6;
            MicroFonte.ecrit(matrix, buffer, sGrade, -wGrade / 2f, y, 0.0f, T_PETIT, GRIS);
            pose.method_22909();
        }
    }

    // ─────────────────────────────── enseignes de domaine (le nom du clan) ───────────────────────────────

    /**
     * Les enseignes de domaine : devant la parcelle ({@link PeonPlots#origin}), le nom du clan en
     * capitales, sur les deux faces. Les noms arrivent par {@link PeonClientState#plotNoms} ;
     * l'enseigne n'est dessinée que si sa marque est une ancre.
     */
    private static void enseignesDeDomaine(WorldRenderContext ctx, class_4597 consumers) {
        class_243 cam = ctx.camera().method_19326();
        int[] idx = PeonClientState.plotIndex;
        String[] noms = PeonClientState.plotNoms;
        if (idx.length == 0 || noms.length != idx.length || ctx.world() == null) {
            return;
        }
        for (int i = 0; i < idx.length; i++) {
            class_2338 origine = PeonPlots.origin(idx[i]);
            // The sign's mark block sits at a fixed offset from the plot origin. The text takes x
            // from the origin and z from the mark.
            class_2338 ancre = origine.method_10069(-4, 0, 31); // la marque d'enseigne
            if (!ctx.world().method_8320(ancre).method_27852(PeonGeants.ANCRE)) {
                continue; // pas de marque → rien à lire
            }
            double px = origine.method_10263() + 0.5;
            double py = origine.method_10264() + 4.625;
            double pz = ancre.method_10260() + 1.5;
            if (Math.sqrt(sq(px - cam.field_1352) + sq(py - cam.field_1351) + sq(pz - cam.field_1350)) > PORTEE + 64.0) {
                continue;
            }
            String texte = MicroFonte.capitales(
                    class_2561.method_43469("peon.enseigne.chez", new Object[]{noms[i]}).getString());
            int w = MicroFonte.largeur(texte, T_GROS);
            int h = MicroFonte.hauteur(T_GROS);
            // tient dans l'enseigne, en hauteur comme en largeur
            float s = (float) Math.min(0.62 / h, 4.4 / Math.max(1, w));
            // Two copies 0.27 blocks apart on z. The second is turned 180° so each side of the
            // sign reads the right way.
            for (int face = 0; face < 2; face++) { // une pose par côté, dos à dos
                class_4587 pose = ctx.matrixStack();
                pose.method_22903();
                pose.method_22904(px - cam.field_1352, py - cam.field_1351,
                        pz - cam.field_1350 + (face == 0 ? 0.135 : -0.135));
                pose.method_22907(class_7833.field_40716.rotationDegrees(face == 0 ? 0f : 180f));
                pose.method_22905(s, -s, s);
                Matrix4f matrix = pose.method_23760().method_23761();
                class_4588 buffer = consumers.getBuffer(class_1921.method_49045());
                MicroFonte.ecrit(matrix, buffer, texte, -w / 2f, -h / 2f, 0.0f, T_GROS, ENSEIGNE);
                pose.method_22909();
            }
        }
    }

    // ─────────────────────────────────── cartels de chantier ───────────────────────────────────

    /** Chaque chantier réclamé par un nom de clan : {@code nom} vide → pas de cartel. */
    private static int[] chSites = new int[0];
    private static String[] chNoms = new String[0];
    private static int[] chTeintes = new int[0];

    /**
     * Reçoit de l'hôte chaque chantier, son nom de clan et sa teinte. Des tableaux absents ou de
     * longueurs différentes vident la liste.
     */
    public static void chantiers(int[] sites, String[] noms, int[] teintes) {
        // If any array is missing or the lengths differ, all three are emptied together, so the
        // parallel reads below stay in bounds.
        if (sites == null || noms == null || teintes == null
                || noms.length != sites.length || teintes.length != sites.length) {
            chSites = new int[0];
            chNoms = new String[0];
            chTeintes = new int[0];
            return;
        }
        // The arrays are kept as given, not copied. Later changes to them by the caller show up in
        // the drawing.
        chSites = sites;
        chNoms = noms;
        chTeintes = teintes;
    }

    /** Position du cartel dans le modèle de la pancarte. */
    private static final double CH_X = 0.723;
    private static final double CH_Y = 1.969;
    private static final double CH_Z = -0.053;
    private static final float CH_PENTE = 4f; // inclinaison du cartel, en degrés
    private static final double CH_L = 1.15; // largeur maximale du cartel
    private static final double CH_H = 0.8; // hauteur maximale du cartel

    private static final int CH_LABEL = 0xFF7A5A20; // couleur du libellé
    private static final int CH_PLAQUE_HAUT = 0xFF4A3410;
    private static final int CH_PLAQUE_BAS = 0xFF160E02;

    /** Le cartel de chantier : le nom du clan à sa teinte, sur une plaque, avec un libellé dessous. */
    private static void panneauxDeChantier(WorldRenderContext ctx, class_4597 consumers) {
        if (chSites.length == 0 || ctx.world() == null) {
            return;
        }
        // Les chantiers n'existent que dans la dimension des carrières.
        if (!ctx.world().method_27983().method_29177().equals(PeonWorlds.CARRIERES)) {
            return;
        }
        PeonGeants.Coque coque = PeonGeants.coque("car_panneau");
        if (coque == null) {
            return;
        }
        class_243 cam = ctx.camera().method_19326();
        for (int i = 0; i < chSites.length; i++) {
            // A null or blank name means no plaque for that site.
            if (chNoms[i] == null || chNoms[i].isBlank()) {
                continue; // chantier sans nom : pas de cartel
            }
            class_2338 coin = PeonCarrieres.panneauCoin(chSites[i]);
            int q = PeonCarrieres.panneauQuart(chSites[i]);
            double wx;
            double wz;
            switch (Math.floorMod(q, 4)) {
                case 1 -> { wx = coque.sz() - CH_Z; wz = CH_X; }
                case 2 -> { wx = coque.sx() - CH_X; wz = coque.sz() - CH_Z; }
                case 3 -> { wx = CH_Z; wz = coque.sx() - CH_X; }
                default -> { wx = CH_X; wz = CH_Z; }
            }
            double px = coin.method_10263() + wx;
            double py = coin.method_10264() + CH_Y;
            double pz = coin.method_10260() + wz;
            // The cheap distance filter runs before the block and block-entity lookups.
            if (Math.sqrt(sq(px - cam.field_1352) + sq(py - cam.field_1351) + sq(pz - cam.field_1350)) > PORTEE + 34.0) {
                continue;
            }
            // L'ancre doit porter le modèle de pancarte
            if (!ctx.world().method_8320(coin).method_27852(PeonGeants.ANCRE)
                    || !(ctx.world().method_8321(coin) instanceof PeonGeants.AncreEntity a)
                    || !"car_panneau".equals(a.modele())) {
                continue;
            }

            String sNom = MicroFonte.capitales(chNoms[i]);
            String sLabel = MicroFonte.capitales(class_2561.method_43471("peon.clan.chantier").getString());
            int wNom = MicroFonte.largeur(sNom, T_GROS);
            int wLabel = MicroFonte.largeur(sLabel, T_PETIT);
            int hG = MicroFonte.hauteur(T_GROS);
            int hL = MicroFonte.hauteur(T_PETIT);
            int wPlaque = wNom + 12;
            int hPlaque = hG + 6;
            int wMax = Math.max(wPlaque, wLabel);
            int hTot = hPlaque + 3 + hL;
            float s = (float) Math.min(CH_H / hTot, CH_L / Math.max(1, wMax));
            // Forces full alpha on the clan colour so the name is drawn opaque whatever teinteRgb
            // returns in its top byte.
            int teinte = 0xFF000000 | PeonClans.teinteRgb(chTeintes[i]);

            class_4587 pose = ctx.matrixStack();
            pose.method_22903();
            pose.method_22904(px - cam.field_1352, py - cam.field_1351, pz - cam.field_1350);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - 90f * q));
            // Adds a 4° tilt after the yaw, so the text lies along the slanted plaque.
            pose.method_22907(class_7833.field_40718.rotationDegrees(CH_PENTE));
            pose.method_22905(s, -s, s);
            Matrix4f matrix = pose.method_23760().method_23761();
            class_4588 buffer = consumers.getBuffer(class_1921.method_49045());

            int y = -hTot / 2;
            piece(matrix, buffer, -wPlaque / 2, y, wPlaque, hPlaque,
                    0.0f, OR_ENCRE, CH_PLAQUE_HAUT, CH_PLAQUE_BAS);
            MicroFonte.ecrit(matrix, buffer, sNom, -wNom / 2f, y + 3, 0.4f, T_GROS, teinte);
            y += hPlaque + 3;
            MicroFonte.ecrit(matrix, buffer, sLabel, -wLabel / 2f, y, 0.0f, T_PETIT, CH_LABEL);
            pose.method_22909();
        }
    }

    // ──────────────────────── pancartes de baie ────────────────────────

    /**
     * Les pancartes de baie : le nom de qui tient la baie (ou son numéro), et dessous « libre »,
     * « épuisée » ou la profondeur creusée.
     */
    private static void pancartesDeBaie(WorldRenderContext ctx, class_4597 consumers) {
        int site = PeonClientState.baiesSite;
        String[] noms = PeonClientState.baiesNoms;
        int[] creuses = PeonClientState.baiesCreuses;
        if (site < 0 || noms.length == 0 || creuses.length != noms.length
                || ctx.world() == null || !ctx.world().method_27983().method_29177().equals(PeonWorlds.CARRIERES)) {
            return;
        }
        PeonGeants.Coque coque = PeonGeants.coque("car_panneau");
        if (coque == null) {
            return;
        }
        class_243 cam = ctx.camera().method_19326();
        // All signs of a site share one orientation.
        int q = PeonCarrieres.baiePancarteQuart();
        int teinte = 0xFF000000 | PeonClans.teinteRgb(PeonClientState.baiesTeinte);
        for (int r = 0; r < noms.length; r++) {
            class_2338 coin = PeonCarrieres.baiePancarte(site, r);
            // Même placement que le cartel de chantier.
            double wx;
            double wz;
            switch (Math.floorMod(q, 4)) {
                case 1 -> { wx = coque.sz() - CH_Z; wz = CH_X; }
                case 2 -> { wx = coque.sx() - CH_X; wz = coque.sz() - CH_Z; }
                case 3 -> { wx = CH_Z; wz = coque.sx() - CH_X; }
                default -> { wx = CH_X; wz = CH_Z; }
            }
            double px = coin.method_10263() + wx;
            double py = coin.method_10264() + CH_Y;
            double pz = coin.method_10260() + wz;
            if (Math.sqrt(sq(px - cam.field_1352) + sq(py - cam.field_1351) + sq(pz - cam.field_1350)) > PORTEE + 14.0) {
                continue;
            }
            if (!ctx.world().method_8320(coin).method_27852(PeonGeants.ANCRE)
                    || !(ctx.world().method_8321(coin) instanceof PeonGeants.AncreEntity a)
                    || !"car_panneau".equals(a.modele())) {
                continue;
            }
            // A blank name means the bay is free. The number then replaces the name and "libre"
            // goes below.
            boolean tenue = !noms[r].isBlank();
            int prof = PeonCarrieres.profondeurDe(creuses[r]);
            // 16 is the full depth. At 16 or more the bay reads as exhausted. Otherwise the depth
            // shows as, for example, "7/16".
            boolean epuisee = prof >= 16;
            String sNom = MicroFonte.capitales(tenue ? noms[r]
                    : class_2561.method_43469("peon.clan.baie.n", new Object[]{r + 1}).getString());
            String sSous = MicroFonte.capitales(!tenue
                    ? class_2561.method_43471("peon.clan.baie.libre").getString()
                    : epuisee
                            ? class_2561.method_43471("peon.clan.baie.epuisee").getString()
                            : PeonEconomy.fmt(prof) + "/" + PeonEconomy.fmt(16.0));
            int wNom = MicroFonte.largeur(sNom, T_GROS);
            int wSous = MicroFonte.largeur(sSous, T_PETIT);
            int hG = MicroFonte.hauteur(T_GROS);
            int hL = MicroFonte.hauteur(T_PETIT);
            int wPlaque = wNom + 12;
            int hPlaque = hG + 6;
            int wMax = Math.max(wPlaque, wSous);
            int hTot = hPlaque + 3 + hL;
            float s = (float) Math.min(CH_H / hTot, CH_L / Math.max(1, wMax));

            class_4587 pose = ctx.matrixStack();
            pose.method_22903();
            pose.method_22904(px - cam.field_1352, py - cam.field_1351, pz - cam.field_1350);
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - 90f * q));
            pose.method_22907(class_7833.field_40718.rotationDegrees(CH_PENTE));
            pose.method_22905(s, -s, s);
            Matrix4f matrix = pose.method_23760().method_23761();
            class_4588 buffer = consumers.getBuffer(class_1921.method_49045());

            int y = -hTot / 2;
            piece(matrix, buffer, -wPlaque / 2, y, wPlaque, hPlaque,
                    0.0f, OR_ENCRE, CH_PLAQUE_HAUT, CH_PLAQUE_BAS);
            MicroFonte.ecrit(matrix, buffer, sNom, -wNom / 2f, y + 3, 0.4f, T_GROS, tenue ? teinte : GRIS);
            y += hPlaque + 3;
            MicroFonte.ecrit(matrix, buffer, sSous, -wSous / 2f, y, 0.0f, T_PETIT,
                    tenue && !epuisee ? OR : CH_LABEL);
            pose.method_22909();
        }
    }

    // ───────────────────────────────────── primitives de plaque ─────────────────────────────────────

    /** Plaque : contour noir, corps, liseré haut et liseré bas. */
    static void piece(Matrix4f matrix, class_4588 buffer, int x, int y, int w, int h, float z,
                               int face, int haut, int bas) {
        // Each layer has a higher z than the one under it, so the layers never share a plane. w
        // and h must be at least 4 for the body to have size.
        rect(matrix, buffer, x, y, w, h, z, NOIR);                       // cadre noir de contraste
        rect(matrix, buffer, x + 2, y + 2, w - 4, h - 4, z + 0.1f, face); // corps
        rect(matrix, buffer, x + 2, y + 2, w - 4, 2, z + 0.2f, haut);    // liseré haut
        rect(matrix, buffer, x + 2, y + h - 4, w - 4, 2, z + 0.2f, bas); // liseré bas
    }

    /** Un losange de 5x5. */
    static void losange(Matrix4f matrix, class_4588 buffer, int x, int y, float z, int c) {
        // Rows 1, 3, 5, 3 and 1 wide, each centred on x + 2.
        rect(matrix, buffer, x + 2, y, 1, 1, z, c);
        rect(matrix, buffer, x + 1, y + 1, 3, 1, z, c);
        rect(matrix, buffer, x, y + 2, 5, 1, z, c);
        rect(matrix, buffer, x + 1, y + 3, 3, 1, z, c);
        rect(matrix, buffer, x + 2, y + 4, 1, 1, z, c);
    }

    /** Un quad dans l'espace panneau, en pleine lumière. */
    static void rect(Matrix4f matrix, class_4588 buffer, float x, float y, float w, float h,
                              float z, int argb) {
        // All four corners get the full-light value, so the panels keep the same brightness
        // whatever the light of the place.
        buffer.method_22918(matrix, x, y + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
        buffer.method_22918(matrix, x + w, y + h, z).method_39415(argb).method_60803(PLEIN_JOUR);
        buffer.method_22918(matrix, x + w, y, z).method_39415(argb).method_60803(PLEIN_JOUR);
        buffer.method_22918(matrix, x, y, z).method_39415(argb).method_60803(PLEIN_JOUR);
    }

    private static double sq(double v) {
        return v * v;
    }
}
