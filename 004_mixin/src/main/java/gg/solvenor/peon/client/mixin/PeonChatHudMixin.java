package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.PeonGrades;
import gg.solvenor.peon.client.PeonChat;
import gg.solvenor.peon.client.PeonClientState;
import gg.solvenor.peon.client.PeonCopieur;
import gg.solvenor.peon.client.PeonKit;
import gg.solvenor.peon.client.PeonSobre;
import gg.solvenor.peon.client.PeonUi;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * L'UI de chat Echelon : un panneau avec en-tête d'onglets (global / système),
 * un badge de messages système non lus, des bandes de mise en évidence, des
 * étiquettes teintées selon le grade, l'animation glissée et la copie du chat.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class PeonChatHudMixin implements PeonCopieur {

    @Shadow
    @Final
    private class_310 field_2062;
    @Shadow
    @Final
    private List<class_303.class_7590> field_2064;
    @Shadow
    private int field_2066;

    @Shadow
    public abstract boolean method_1819();

    @Shadow
    public abstract int method_1813();

    @Shadow
    public abstract int method_1811();

    @Shadow
    public abstract double method_1814();

    @Shadow
    public abstract int method_44752();

    @Shadow
    protected abstract int method_44725(double x, double y);

    @Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
    private void peon$panelPush(class_332 ctx, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        float s = (float) method_1814();
        boolean ouvert = method_1819() && !field_2064.isEmpty();
        int lh = (int) (method_44752() * s);
        int bottom = field_2062.method_22683().method_4502() - 40;
        int lignes = Math.min(method_1813(), field_2064.size());
        // The panel width is the scaled chat width plus 12 px of padding. For example, 200 at s=1
        // gives 212.
        int w = (int) (method_1811() * s) + 8 + 0 + 4;
        int bh = lignes * lh + 8;
        if (ouvert) {
            // top reserves 20 px above the lines for the title and tabs.
            int top = bottom - bh - 20;
            PeonKit.panneau(ctx, 2, top, w, bh + 20 + 2);
            class_2561 titre = PeonUi.bold(class_2561.method_43471("peon.chat.titre"));
            ctx.method_51439(field_2062.field_1772, titre, 14, top + 7, 0xFFFFEDBD, false);
            int ox = 14 + field_2062.field_1772.method_27525(titre) + 10;
            int oy = top + 4;
            int ol = 50, oh = 14;
            peon$onglet(ctx, "global", 0, ox, oy, ol, oh, PeonChat.RECT_GLOBAL);
            peon$onglet(ctx, "systeme", 1, ox + ol + 3, oy, ol, oh, PeonChat.RECT_SYSTEME);
            int totalSysteme = 0;
            for (class_303.class_7590 v : field_2064) {
                // This counts system entries across the whole buffer, not just the visible lines.
                if (PeonChat.estSysteme(v.comp_897())) totalSysteme++;
            }
            // Badge du nombre de messages système non lus, sur l'onglet système.
            int nonLus = PeonChat.nonLus(totalSysteme);
            if (nonLus > 0) {
                String n = Integer.toString(nonLus);
                // The badge sits 6 px inside the right edge of the system tab.
                int bx = ox + ol + 3 + ol - 6;
                int by = oy - 3;
                // Digits are measured at 0.8 scale, plus 7 px of padding. For example, a 6 px wide
                // "3" gives 4 + 7 = 11.
                int bw = (int) (field_2062.field_1772.method_1727(n) * 0.8f) + 7;
                ctx.method_25294(bx, by, bx + bw, by + 10, 0xFF9E2F35);
                ctx.method_25294(bx, by, bx + bw, by + 1, 0x50FFFFFF);
                ctx.method_51448().method_22903();
                ctx.method_51448().method_46416(bx + 3.5f, by + 1.5f, 0f);
                ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
                ctx.method_51433(field_2062.field_1772, n, 0, 0, 0xFFFFF3D6, false);
                ctx.method_51448().method_22909();
            }
        } else {
            // Index 2 holds the width that peon$onglet writes, so while the chat is closed both
            // stored tab areas have zero width.
            PeonChat.RECT_GLOBAL[2] = 0;
            PeonChat.RECT_SYSTEME[2] = 0;
        }
        if (ouvert && PeonChat.onglet == 1) {
            // Onglet Système : seuls les messages système, un par ligne ; le rendu vanilla est coupé.
            int y = bottom - 4 - lh;
            int n = 0;
            for (class_303.class_7590 v : field_2064) {
                if (!PeonChat.estSysteme(v.comp_897())) continue;
                // At most lignes system messages are drawn, from the bottom up.
                if (n++ >= lignes) break;
                ctx.method_25294(4, y, w - 2, y + lh, 0x58000000);
                ctx.method_51448().method_22903();
                // Texte centré verticalement sur la ligne.
                ctx.method_51448().method_46416(4f, y + (lh - 8.0f * s) / 2f, 0f);
                ctx.method_51448().method_22905(s, s, 1f);
                ctx.method_35720(field_2062.field_1772, v.comp_896(), 0, 0, 0xFFFFFFFF);
                ctx.method_51448().method_22909();
                y -= lh;
            }
            // Cancelling here happens before the push, so the RETURN pop is not paired with
            // anything on this path.
            ci.cancel();
            return;
        }
        // On pousse notre matrice (pop au RETURN) pour décaler le chat selon le slide.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(ouvert ? 0f : 0f, PeonChat.slideOffset(method_44752() * s), 0f);
        peon$etiquettes(ctx, lignes, bottom, lh, s);
        // This returns from the handler only: vanilla rendering still runs under the pushed,
        // slide-shifted matrix.
        if (!ouvert) return;
        // Bandes de mise en évidence : messages système et mentions de soi.
        String moi = field_2062.field_1724 == null ? "" : field_2062.field_1724.method_5477().getString();
        for (int k = 0; k < lignes; k++) {
            // Each visible row k maps to buffer index k + field_2066; the loop stops as soon as
            // that index falls outside the list.
            int n = k + field_2066;
            if (n < 0 || n >= field_2064.size()) break;
            class_303.class_7590 v = field_2064.get(n);
            int y = bottom - 4 - (k + 1) * lh;
            String txt = PeonChat.texte(v.comp_896());
            boolean systeme = PeonChat.estSysteme(v.comp_897());
            // Son propre message (<Pseudo>) n'est pas une mention.
            boolean mention = !moi.isEmpty() && !systeme && txt.contains(moi)
                    && !txt.trim().startsWith("<" + moi + ">");
            if (systeme || mention) {
                ctx.method_25294(4, y, w - 2 - 0, y + lh, mention ? 0x66F7BD57 : 0x58000000);
                ctx.method_25294(4, y, 6, y + lh, mention ? 0xFFF7BD57 : 0xFFF7BD57);
            }
        }
    }

    /** Étiquettes sous les préfixes « [...] » des messages hors système, teintées selon
     *  le grade du joueur Plot trouvé dans la ligne. */
    @Unique
    private void peon$etiquettes(class_332 ctx, int lignes, int bottom, int lh, float s) {
        for (int k = 0; k < lignes; k++) {
            int n = k + field_2066;
            if (n < 0 || n >= field_2064.size()) break;
            class_303.class_7590 v = field_2064.get(n);
            if (PeonChat.estSysteme(v.comp_897())) continue;
            String txt = PeonChat.texte(v.comp_896());
            if (txt == null || txt.isEmpty()) continue;
            int d = txt.indexOf('[');
            int f = d < 0 ? -1 : txt.indexOf(']', d);
            // This needs a bracket pair with 1 to 23 characters inside. For "[VIP]", d=0 and f=4,
            // so f-d=4 is accepted; "[]" gives 1 and is skipped.
            if (d < 0 || f < 0 || f - d < 2 || f - d > 24) continue;
            int gauche = (int) (field_2062.field_1772.method_1727(txt.substring(0, d)) * s);
            int large = (int) (field_2062.field_1772.method_1727(txt.substring(d, f + 1)) * s) + 2;
            int y = bottom - 4 - (k + 1) * lh;
            // Labels are at least 9 px tall even when the scaled line height is smaller.
            int h = Math.max(9, lh - 1);
            int x = 4 + gauche - 1;
            int grade = -1;
            // The first name found in the line decides the grade, so the order of plotNoms matters
            // when a line holds several names.
            for (String nom : PeonClientState.plotNoms) {
                if (nom != null && !nom.isEmpty() && txt.contains(nom)) {
                    grade = PeonClientState.gradeDe(nom);
                    break;
                }
            }
            // Without a matching name the label keeps the default gold tint.
            int teinte = grade >= 0 ? PeonSobre.opaque(PeonGrades.teinte(grade)) : 0xFFF7BD57;
            PeonKit.etiquette(ctx, x, y, large, h);
            ctx.method_25294(x + 1, y, x + large - 1, y + 1, teinte);
            ctx.method_25294(x, y, x + 2, y + h, teinte);
        }
    }

    /**
     * Onglet : fond via PeonKit, libellé en gras mis à l'échelle 0,8 ; enregistre sa zone dans {@code rect}.
     */
    private void peon$onglet(class_332 ctx, String canal, int id, int x, int y, int l, int h, int[] rect) {
        boolean actif = PeonChat.onglet == id;
        PeonKit.onglet(ctx, x, y, l, h, actif, false);
        class_2561 t = PeonUi.bold(class_2561.method_43471("peon.chat." + canal));
        ctx.method_51448().method_22903();
        // 6.4 is 8 × 0.8, the scaled text height used to center the label vertically.
        ctx.method_51448().method_46416(x + (l - field_2062.field_1772.method_27525(t) * 0.8f) / 2f, y + (h - 6.4f) / 2f, 0f);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(field_2062.field_1772, t, 0, 0, actif ? 0xFFF4FBF5 : 0xFF9A8FB0, false);
        ctx.method_51448().method_22909();
        rect[0] = x;
        rect[1] = y;
        rect[2] = l;
        rect[3] = h;
    }

    /**
     * Chat ouvert : plafonne le nombre de lignes visibles à 12.
     */
    @Inject(method = "method_1813", at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$plafond(CallbackInfoReturnable<Integer> cir) {
        if (method_1819()) {
            // The cap only applies while method_1819 holds. For example, a value of 180 gives 180
            // / 9 = 20, which is capped to 12.
            cir.setReturnValue(Math.min(12, class_338.method_1818(field_2062.field_1690.method_41803().method_41753()) / 9));
        }
    }

    /**
     * Chat ouvert : colonne de la souris relative au bord gauche du panneau.
     */
    @Inject(method = "method_44722", at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$colonne(double x, CallbackInfoReturnable<Double> cir) {
        if (method_1819()) {
            // This subtracts the 4 px panel padding, then divides by the chat scale. For example,
            // x=104 at scale 0.5 gives 200.
            cir.setReturnValue((x - 0.0 - 4.0) / method_1814());
        }
    }

    @Inject(method = "method_1805", at = @At("RETURN"))
    private void peon$panelPop(class_332 ctx, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        ctx.method_51448().method_22909();
    }

    /**
     * Chat ouvert : le fond vanilla de chaque ligne est coupé, le panneau le remplace.
     */
    @Redirect(
            method = "method_1805",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V")
    )
    private void peon$lineFills(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        // This drops every fill call made by the vanilla method_1805 body while open. Fills issued
        // by these handlers are separate calls and are not redirected.
        if (method_1819()) return;
        ctx.method_25294(x1, y1, x2, y2, color);
    }

    /**
     * Copie dans le presse-papiers l'entrée entière (toutes ses lignes) sous la souris.
     */
    @Override
    public String peon$copieSurvol(double sourisX, double sourisY) {
        int i = method_44725(sourisX, sourisY);
        if (i < 0 || i >= field_2064.size()) return null;
        int fin = i;
        while (fin < field_2064.size() - 1 && !field_2064.get(fin + 1).comp_898()) fin++;
        int debut = i;
        while (debut > 0 && !field_2064.get(debut).comp_898()) debut--;
        StringBuilder sb = new StringBuilder();
        for (int k = fin; k >= debut; k--) peon$texte(field_2064.get(k), sb);
        String t = sb.toString().trim();
        // When nothing but whitespace is found, the clipboard is left untouched and null is
        // returned.
        if (t.isEmpty()) return null;
        field_2062.field_1774.method_1455(t);
        return t;
    }

    /**
     * Copie tout le tampon du chat, avec un saut de ligne à chaque fin d'entrée ;
     * renvoie le nombre d'entrées copiées.
     */
    @Override
    public int peon$copieTout() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        // The buffer is walked from the highest index down. A line separator follows each line
        // whose comp_898 is set, and only those lines are counted.
        for (int k = field_2064.size() - 1; k >= 0; k--) {
            var v = field_2064.get(k);
            peon$texte(v, sb);
            if (v.comp_898()) {
                sb.append(System.lineSeparator());
                n++;
            }
        }
        String t = sb.toString().trim();
        // An all-whitespace buffer copies nothing and reports 0.
        if (t.isEmpty()) return 0;
        field_2062.field_1774.method_1455(t);
        return n;
    }

    private static void peon$texte(class_303.class_7590 v, StringBuilder sb) {
        // Only code points are kept; styling is dropped.
        v.comp_896().accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
    }

    /**
     * Déclenche l'animation glissée à chaque message ajouté.
     */
    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"))
    private void peon$slide(class_2561 message, class_7469 signature, class_7591 indicator, CallbackInfo ci) {
        PeonChat.onMessage();
    }
}
