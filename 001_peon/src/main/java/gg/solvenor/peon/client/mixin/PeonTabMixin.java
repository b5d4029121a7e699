/*
 * Replaces the vanilla Tab player list by cancelling the original draw and rendering its own.
 * Staff names and podium statues are filtered out, and the remaining players are sorted by plot
 * total from PeonClientState. They are laid out in one or two columns under a header plate, and
 * each row shows the head, team role icon, name, total and grade.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonEquipe;
import gg.solvenor.peon.PeonGrades;
import gg.solvenor.peon.PeonPodium;
import gg.solvenor.peon.client.PeonCadre;
import gg.solvenor.peon.client.PeonClientState;
import gg.solvenor.peon.client.PeonEquipeClient;
import gg.solvenor.peon.client.PeonSobre;
import gg.solvenor.peon.client.PeonUi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_4587;
import net.minecraft.class_640;
import net.minecraft.class_7532;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * La liste du Tab, entièrement redessinée : les joueurs sont triés par total de leurs plots,
 * avec leur rôle d'équipe, leur somme et leur grade.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_355.class)
public abstract class PeonTabMixin {

    @Shadow protected abstract List<class_640> method_48213();

    /** Les Peon ambulants et les autres figurants n'ont rien à faire au Tab. */
    private static boolean peon$estDuPersonnel(String nom) {
        // Exact, case-sensitive match for the two fixed names; any name beginning with Peon_ also
        // counts.
        return nom.startsWith("Peon_") || nom.equals("Liftier") || nom.equals("Vendeur");
    }

    @Inject(method = "method_1919", at = @At("HEAD"), cancellable = true)
    private void peon$tab(class_332 ctx, int largeur, class_269 sb, class_266 obj, CallbackInfo ci) {
        // Cancelled first, so the vanilla list is never drawn whatever follows.
        ci.cancel();

        class_310 mc = class_310.method_1551();
        class_327 tr = mc.field_1772;
        Map<String, Double> totaux = new HashMap<>();
        // plotNoms and plotTotaux are read as parallel arrays. A repeated name keeps the total at
        // its last index.
        for (int i = 0; i < PeonClientState.plotNoms.length; i++) {
            totaux.put(PeonClientState.plotNoms[i], PeonClientState.plotTotaux[i]);
        }
        // Le personnel et les statues du podium n'apparaissent pas
        List<class_640> joueurs = new ArrayList<>();
        for (class_640 e : method_48213()) {
            if (peon$estDuPersonnel(e.method_2966().getName())
                    || PeonPodium.estStatue(e.method_2966().getId())) continue;
            joueurs.add(e);
        }
        // Highest total comes first; a player with no total sorts as 0.0.
        joueurs.sort(Comparator
                .<class_640>comparingDouble(e -> totaux.getOrDefault(e.method_2966().getName(), 0.0))
                .reversed());

        // Une seconde colonne au-delà de 10 joueurs, si la largeur de l'écran le permet.
        int colonnes = Math.max(1, Math.min(joueurs.size() > 10 ? 2 : 1, (largeur - 32) / 154));
        // Ceiling division: 13 players in 2 columns give 7 rows. With no players this is 0, and
        // the draw loop never runs.
        int lignes = (joueurs.size() + colonnes - 1) / colonnes;
        int lw = 150;                       // largeur d'une colonne
        // Example: on a 400-wide screen (400 - 32) / 154 = 2 columns are allowed, so w = 16 + 300
        // + 4 = 320 and x = 40.
        int w = 16 + colonnes * lw + (colonnes - 1) * 4;
        // With 7 rows this gives 22 + 84 + 8 = 114. The max keeps room for one row when the list
        // is empty.
        int hListe = 22 + Math.max(1, lignes) * 12 + 8;
        int x = (largeur - w) / 2;
        int y = 10;

        PeonSobre.plaque(ctx, x, y, w, 26);
        PeonCadre.losange(ctx, x + 10, y + 10, 0xFFF7BD57);
        class_2561 titre = PeonUi.bold(class_2561.method_43470("PEON"));
        ctx.method_51439(tr, titre, x + 21, y + 10, 0xFF000000, false);
        // The title is first drawn in black, one pixel down and right, which gives it a shadow.
        ctx.method_51439(tr, titre, x + 20, y + 9, 0xFFFFF3D6, false);
        class_2561 nb = class_2561.method_43469("peon.tab.joueurs", String.valueOf(joueurs.size()));
        ctx.method_51439(tr, nb, x + w - 10 - tr.method_27525(nb), y + 9, 0xFFB7A7C8, false);

        // The list card starts 30 pixels lower, 4 pixels under the 26-tall header.
        y += 30;
        // carte returns the y where the first row goes.
        int cy = PeonCadre.carte(ctx, tr, x, y, w, hListe, class_2561.method_43471("peon.tab.section"));
        // With no local player, moi is empty, so no named row is highlighted.
        String moi = mc.field_1724 != null ? mc.field_1724.method_7334().getName() : "";

        for (int i = 0; i < joueurs.size(); i++) {
            class_640 e = joueurs.get(i);
            // With 7 rows, index 8 lands in column 1, row 1.
            int col = i / lignes;                // colonnes remplies l'une après l'autre, pas en damier
            int ligne = i % lignes;
            int ex = x + 8 + col * (lw + 4);
            int ey = cy + ligne * 12;
            String nom = e.method_2966().getName();
            boolean cestMoi = nom.equals(moi);

            class_7532.method_52722(ctx, e.method_52810(), ex, ey, 8);
            PeonCadre.losange(ctx, ex + 11, ey + 2, i == 0 ? 0xFFF7BD57 : 0xFFB7A7C8);

            PeonEquipe.Role role = PeonEquipeClient.roleDe(e.method_2966().getId());
            if (role != null) {
                class_2561 ic = class_2561.method_43470(role.icone);
                ctx.method_51439(tr, ic, ex - 11, ey, role.couleur, false);
            }
            ctx.method_51439(tr, cestMoi ? PeonUi.bold(class_2561.method_43470(nom))
                            : class_2561.method_43470(nom), ex + 19, ey,
                    cestMoi ? 0xFFFFD98A : 0xFFFFEDBD, false);
            Double t = totaux.get(nom);
            // A player absent from the totals shows no sum, even though the sort counted them as
            // 0.0.
            if (t != null) {
                class_2561 somme = class_2561.method_43470(PeonEconomy.fmt(t));
                ctx.method_51439(tr, somme, ex + lw - 4 - tr.method_27525(somme), ey, 0xFFF7BD57, false);
            }
            // Rang, en petit à droite du nom.
            int gr = PeonClientState.gradeDe(nom);
            if (gr >= 0) {
                // A negative grade draws nothing; other grades are clamped into the index range of
                // PeonGrades.CLES.
                class_2561 rang = class_2561.method_43471("peon.grade." + PeonGrades.CLES[Math.max(0, Math.min(gr, PeonGrades.NB - 1))]);
                class_4587 p = ctx.method_51448();
                p.method_22903();
                // The name width is stretched by 1.06 for the bold own name, then followed by a
                // 6-pixel gap.
                p.method_46416(ex + 19 + tr.method_1727(nom) * (cestMoi ? 1.06f : 1f) + 6, ey + 1, 0);
                // The scale holds only until the pop below, so later rows draw at normal size.
                p.method_22905(0.75f, 0.75f, 1f);
                ctx.method_51439(tr, rang, 0, 0, gr >= 9 ? 0xFFB8862E : 0xFFB7A7C8, false);
                p.method_22909();
            }
        }

        // Pied : adresse du serveur, en dur.
        class_2561 pied = class_2561.method_43470("203.0.113.10:25595");
        // The footer is centred on the list width, 4 pixels below the card.
        ctx.method_51439(tr, pied, x + (w - tr.method_27525(pied)) / 2, y + hListe + 4, 0xFFB7A7C8, false);
    }

}
