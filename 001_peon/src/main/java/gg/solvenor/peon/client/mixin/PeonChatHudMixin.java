/*
 * Rebuilds how class_338 draws and stores chat lines, and supports copying them. When
 * method_1819() is true and field_2064 has entries, peon$panelPush draws the whole panel and
 * cancels the vanilla draw. Otherwise it opens a method_22903 offset on the pose stack that
 * peon$panelPop closes at RETURN, and the pair is linked through peon$pousse. Tab rectangles
 * written into PeonChat.RECTS during drawing are what PeonChatScreenMixin reads to switch
 * PeonChat.onglet. peon$slide folds a repeated message into a copy with a counter by re-entering
 * method_44811, and peon$reentre keeps the nested call from folding again.
 */
package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.PeonRangs;
import gg.solvenor.peon.client.PeonChat;
import gg.solvenor.peon.client.PeonCopieur;
import gg.solvenor.peon.client.PeonKit;
import gg.solvenor.peon.client.PeonUi;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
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
 * La chronique : panneau redessiné avec onglets, étiquettes de rang sous
 * les libellés, glissement de la dernière ligne, ligne « écrit… »,
 * regroupement des messages répétés et copie du texte.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class PeonChatHudMixin implements PeonCopieur {

    @Shadow @Final private class_310 field_2062;
    @Shadow @Final private List<class_303.class_7590> field_2064;
    @Shadow @Final private List<class_303> field_2061;
    @Shadow private int field_2066;
    @Shadow public abstract boolean method_1819();
    @Shadow public abstract int method_1813();
    @Shadow public abstract int method_1811();
    @Shadow public abstract double method_1814();
    @Shadow public abstract int method_44752();

    @Shadow protected abstract int method_44725(double mouseX, double mouseY);

    @Shadow private void method_44813() { throw new AssertionError(); }
    @Shadow public abstract void method_44811(class_2561 message, class_7469 signature, class_7591 indicator);

    /**
     * Set only around the nested method_44811 call, so that call passes straight through to
     * vanilla.
     */
    @Unique private boolean peon$reentre = false;
    /**
     * True only between the closed-case method_22903 in peon$panelPush and the method_22909 in
     * peon$panelPop, so the stack is popped exactly once and only when it was pushed.
     */
    @Unique private boolean peon$pousse = false;

    /**
     * Chat ouvert : dessine tout le panneau (cadre, onglets, lignes) et
     * annule le rendu vanilla. Chat fermé : décale le rendu vanilla, que
     * {@link #peon$panelPop} referme.
     */
    @Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
    private void peon$panelPush(class_332 ctx, int currentTick, int mouseX, int mouseY, boolean focused,
            CallbackInfo ci) {
        float scale = (float) method_1814();
        // An open chat with no lines falls through to vanilla, where peon$lineFills still drops
        // the line fills.
        boolean ouvert = method_1819() && !field_2064.isEmpty();
        int lh = (int) (method_44752() * scale);
        int bottom = field_2062.method_22683().method_4502() - 40;
        // The visible row count is capped by the number of stored lines, so an empty history gives
        // zero rows and a box height of 8.
        int lignes = Math.min(method_1813(), field_2064.size());
        // Panel width is the scaled chat width plus 12 of margin, e.g. method_1811() 320 at scale
        // 1.0 gives 332.
        int w = (int) (method_1811() * scale) + 8 + 0 + 4;
        int bh = lignes * lh + 8;
        if (!ouvert) {
            // Chat fermé : les onglets ne sont plus cliquables.
            for (int[] r : PeonChat.RECTS) {
                r[2] = 0;
            }
            // Le décalage reste poussé jusqu'au retour de la méthode vanilla.
            ctx.method_51448().method_22903();
            peon$pousse = true;
            ctx.method_51448().method_46416(0, PeonChat.slideOffset(method_44752() * scale), 0);
            peon$etiquettesFermees(ctx, lignes, bottom, lh, scale);
            // Places the typing line above at most three rows, e.g. with lh 9: bottom - 4 - 27 -
            // 12.
            peon$ecrit(ctx, bottom - 4 - Math.min(lignes, 3) * lh - 12);
            return;
        }
        // The header band of PeonChat.ENTETE sits above the line box, so the panel top is that far
        // above the lines.
        int top = bottom - bh - PeonChat.ENTETE;

        PeonKit.panneau(ctx, 2, top, w, bh + PeonChat.ENTETE + 2);

        class_2561 titre = PeonUi.bold(class_2561.method_43471("peon.chat.titre"));
        ctx.method_51439(field_2062.field_1772, titre, 14, top + 7, -4675, false);
        // Unread counts per tab only tally entries whose comp_898() is true, so a message wrapped
        // over several lines counts once.
        int[] totaux = new int[3];
        for (class_303.class_7590 v : field_2064) {
            if (v.comp_898()) totaux[PeonChat.categorie(v.comp_896(), v.comp_897())]++;
        }
        // Les onglets commencent après le titre.
        int ox = 14 + field_2062.field_1772.method_27525(titre) + 10, oy = top + 4, ol = 46, oh = 14;
        for (int i = 0; i < 3; i++) {
            // Tabs are 46 wide with a 3-pixel gap, so each one starts 49 pixels after the
            // previous.
            int x = ox + i * (ol + 3);
            peon$onglet(ctx, PeonChat.ONGLETS[i], i, x, oy, ol, oh, PeonChat.RECTS[i]);
            int nonLus = PeonChat.nonLus(i, totaux[i]);
            if (nonLus > 0) peon$pastille(ctx, x + ol - 6, oy - 3, Integer.toString(nonLus));
        }

        // Lignes de l'onglet actif.
        List<class_303.class_7590> pile = new ArrayList<>();
        // Only lines whose category matches the active tab are kept, in the same order as
        // field_2064.
        for (class_303.class_7590 v : field_2064) {
            if (PeonChat.categorie(v.comp_896(), v.comp_897()) == PeonChat.onglet) pile.add(v);
        }
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, PeonChat.slideOffset(method_44752() * scale), 0);

        // With no field_1724 this stays empty, and the mention check below is skipped.
        String moi = field_2062.field_1724 == null ? "" : field_2062.field_1724.method_5477().getString();
        float fondu = PeonChat.fondu();
        // The scroll field_2066 is clamped so the last page is always full, e.g. scroll 5, 8 lines
        // and 6 rows gives min(5, 8-6) = 2.
        int decal = Math.max(0, Math.min(field_2066, Math.max(0, pile.size() - lignes)));
        for (int k = 0; k < lignes; k++) {
            int n = k + decal;
            if (n >= pile.size()) break;
            class_303.class_7590 v = pile.get(n);
            // Row k = 0 is drawn lowest, so pile index 0 sits at the bottom, and each further row
            // rises by lh.
            int y = bottom - 4 - (k + 1) * lh;

            // Dans l'onglet global : le nom du joueur après le chevron est une mention.
            String txt = PeonChat.texte(v.comp_896());
            // A mention means the player's name appears after the first '›' but not before it, so
            // for "[Chef] Ana › salut Bob" and player Bob this is true, while a line sent by Bob
            // is not flagged.
            boolean mention = false;
            if (PeonChat.onglet == PeonChat.GLOBAL && !moi.isEmpty()) {
                int chevron = txt.indexOf('›');
                mention = chevron >= 0
                        && txt.indexOf(moi, chevron) >= 0
                        && !txt.substring(0, chevron).contains(moi);
            }
            // Seule la ligne la plus récente fond en apparaissant.
            float a = (n == 0 && decal == 0) ? fondu : 1.0f;
            // Alpha never drops below 16, so a line that has just arrived is still faintly
            // visible, e.g. a fade of 0.03 gives 7, raised to 16.
            int alpha = Math.max(16, (int) (a * 255.0f));

            // Fond de ligne selon l'onglet.
            if (PeonChat.onglet == PeonChat.SYSTEME) {
                ctx.method_25294(4, y, w - 2, y + lh, PeonChat.FOND_SYSTEME);
            } else if (PeonChat.onglet == PeonChat.PRIVE) {
                ctx.method_25294(4, y, w - 2, y + lh, PeonChat.FOND_PRIVE);
                ctx.method_25294(4, y, 6, y + lh, 0xFF7FA3E0);
            } else if (mention) {
                ctx.method_25294(4, y, w - 2, y + lh, PeonChat.FOND_MENTION);
                ctx.method_25294(4, y, 6, y + lh, 0xFFF7BD57);
            }

            peon$etiquette(ctx, txt, 4, y, lh, scale, alpha);

            ctx.method_51448().method_22903();
            // Centres the text vertically in the row, offsetting by half of lh minus 8 times the
            // scale.
            ctx.method_51448().method_46416(4, y + (lh - 8 * scale) / 2f, 0);
            ctx.method_51448().method_22905(scale, scale, 1);
            ctx.method_35720(field_2062.field_1772, v.comp_896(), 0, 0, (alpha << 24) | 0x00FFFFFF);
            ctx.method_51448().method_22909();
        }
        // Closes the slide offset opened before the rows, so the typing line drawn next at top -
        // 11 does not slide.
        ctx.method_51448().method_22909();
        peon$ecrit(ctx, top - 11);
        ci.cancel();
    }

    /** Retire le décalage poussé par {@link #peon$panelPush} quand le chat est fermé. */
    @Inject(method = "method_1805", at = @At("RETURN"))
    private void peon$panelPop(class_332 ctx, int currentTick, int mouseX, int mouseY, boolean focused,
            CallbackInfo ci) {
        if (peon$pousse) {
            ctx.method_51448().method_22909();
            peon$pousse = false;
        }
    }

    /** Ligne « écrit… » en italique, suivie de points animés. */
    @Unique
    private void peon$ecrit(class_332 ctx, int y) {
        class_2561 t = PeonChat.ligneEcrit();
        if (t == null) return;
        String s = t.getString() + PeonChat.points();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(6, y, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_27535(field_2062.field_1772,
                class_2561.method_43470(s).method_10862(class_2583.field_24360.method_10978(true)),
                0, 0, 0xFF9A8FB0);
        ctx.method_51448().method_22909();
    }

    /**
     * Plaque sous le premier libellé {@code [...]} d'une ligne : teintée
     * selon le rang reconnu, sinon plaque neutre avec un filet.
     */
    @Unique
    private void peon$etiquette(class_332 ctx, String txt, int x0, int y, int lh, float scale, int alpha) {
        if (txt == null || txt.isEmpty()) return;
        int d = txt.indexOf('['), f = d < 0 ? -1 : txt.indexOf(']', d);
        // Only bracketed labels 1 to 27 characters wide are plated: "[]" gives f - d = 1 and is
        // skipped, as is a line with no '[' or no ']' after it.
        if (d < 0 || f < 0 || f - d < 2 || f - d > 28) return;

        // Text widths are multiplied by the chat scale so the plate lines up with the scaled text,
        // and the plate starts one pixel left of the '['.
        int gauche = (int) (field_2062.field_1772.method_1727(txt.substring(0, d)) * scale);
        int large = (int) (field_2062.field_1772.method_1727(txt.substring(d, f + 1)) * scale) + 2;
        // The plate height is lh - 1 but never under 9.
        int h = Math.max(lh - 1, 9);

        int x = x0 + gauche - 1;

        int rang = PeonChat.rangParLibelle(txt.substring(d + 1, f).trim());
        if (rang >= 0) {
            PeonKit.plaqueTeintee(ctx, x, y, large, h, PeonRangs.teinte(rang), alpha / 255f);
        } else {
            PeonKit.etiquette(ctx, x, y, large, h);
            ctx.method_25294(x + 1, y, x + large - 1, y + 1, 0xFFF7BD57);
        }
    }

    /** Chat fermé : plaques sous les lignes non système de moins de 200 ticks. */
    @Unique
    private void peon$etiquettesFermees(class_332 ctx, int lignes, int bottom, int lh, float scale) {
        for (int k = 0; k < lignes; k++) {
            // Rows follow the vanilla scroll field_2066 directly, with no per-tab filtering,
            // because the vanilla draw is not cancelled when the chat is closed.
            int n = k + field_2066;
            if (n < 0 || n >= field_2064.size()) break;
            class_303.class_7590 v = field_2064.get(n);
            if (PeonChat.estSysteme(v.comp_897())) continue;
            // Age is the current tick from field_1705 minus the line's comp_895(), so plates
            // vanish at 200.
            int age = field_2062.field_1705.method_1738() - v.comp_895();
            if (age >= 200) continue;
            peon$etiquette(ctx, PeonChat.texte(v.comp_896()), 4, bottom - 4 - (k + 1) * lh, lh, scale, 255);
        }
    }

    /** Pastille du nombre de messages non lus sur un onglet. */
    @Unique
    private void peon$pastille(class_332 ctx, int bx, int by, String n) {
        // The badge is the text width at 0.8 scale plus 7, leaving 3.5 of padding on each side of
        // the number.
        int bw = (int) (field_2062.field_1772.method_1727(n) * 0.8f) + 7;
        ctx.method_25294(bx, by, bx + bw, by + 10, 0xFF9E2F35);
        ctx.method_25294(bx, by, bx + bw, by + 1, 0x50FFFFFF);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(bx + 3.5f, by + 1.5f, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51433(field_2062.field_1772, n, 0, 0, 0xFFFFF3D6, false);
        ctx.method_51448().method_22909();
    }

    /** Dessine un onglet et enregistre sa zone cliquable dans {@code rect}. */
    @Unique
    private void peon$onglet(class_332 ctx, String canal, int id, int x, int y, int l, int h, int[] rect) {
        boolean actif = PeonChat.onglet == id;
        PeonKit.onglet(ctx, x, y, l, h, actif, false);
        class_2561 t = PeonUi.bold(class_2561.method_43471("peon.chat." + canal));
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + (l - field_2062.field_1772.method_27525(t) * 0.8f) / 2f, y + (h - 6.4f) / 2f, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(field_2062.field_1772, t, 0, 0, actif ? 0xFFF4FBF5 : 0xFF9A8FB0, false);
        ctx.method_51448().method_22909();
        // The rectangle is refreshed every open frame as x, y, width, height, and peon$clics in
        // the screen mixin tests it.
        rect[0] = x;
        rect[1] = y;
        rect[2] = l;
        rect[3] = h;
    }

    // Chat ouvert : au plus 12 lignes visibles.
    @Inject(method = "method_1813", at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$plafond(CallbackInfoReturnable<Integer> cir) {
        // The row count is class_338.method_1818 of the option value divided by 9 and capped at
        // 12, e.g. 180 gives 20, capped to 12, and 90 gives 10.
        if (method_1819()) cir.setReturnValue(Math.min(12, class_338.method_1818(field_2062.field_1690.method_41803().method_41753()) / 9));
    }

    // Chat ouvert : colonne de survol calée sur la marge du panneau.
    @Inject(method = "method_44722", at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$colonne(double x, CallbackInfoReturnable<Double> cir) {
        // Drops the 4-pixel left margin and divides by the chat scale, e.g. x 104 at scale 0.5
        // gives 200.
        if (method_1819()) cir.setReturnValue((x - 0 - 4) / method_1814());
    }

    // Chat ouvert : les fonds vanilla des lignes ne sont pas dessinés.
    @Redirect(method = "method_1805",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"))
    private void peon$lineFills(class_332 ctx, int x1, int y1, int x2, int y2, int color) {
        if (!method_1819()) ctx.method_25294(x1, y1, x2, y2, color);
    }

    /**
     * Un message identique au précédent dans la minute remplace la dernière
     * ligne par une copie suivie du compteur de répétitions.
     */
    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
            at = @At("HEAD"), cancellable = true)
    private void peon$slide(class_2561 message, class_7469 signature, class_7591 indicator, CallbackInfo ci) {
        PeonChat.onMessage();
        if (peon$reentre) return;
        String brut = message.getString();
        long now = System.currentTimeMillis();
        // A message repeats only if its text equals the last recorded one within 60000 ms and
        // field_2061 is not empty, since its first entry is removed.
        if (brut.equals(PeonChat.dernierBrut) && now - PeonChat.dernierBrutMs < 60000L && !field_2061.isEmpty()) {
            PeonChat.repetitions++;
            // The older copy is dropped from field_2061 before method_44813, which is called right
            // after its removal.
            field_2061.remove(0);
            method_44813();
            peon$reentre = true;
            // The nested call re-enters this injector, which returns early because of the flag, so
            // vanilla stores the suffixed copy and the flag is reset even if that call throws.
            try {
                method_44811(message.method_27661().method_10852(PeonChat.suffixe(PeonChat.repetitions)),
                        signature, indicator);
            } finally {
                peon$reentre = false;
            }
            // Only the time is refreshed, so dernierBrut keeps the unsuffixed text and a third
            // identical message still matches, and each repeat restarts the 60 s window.
            PeonChat.dernierBrutMs = now;
            ci.cancel();
            return;
        }
        PeonChat.dernierBrut = brut;
        // A new distinct message resets the counter to 1, so the first repeat makes it 2.
        PeonChat.repetitions = 1;
        PeonChat.dernierBrutMs = now;
    }

    /** Copie dans le presse-papiers le message sous la souris. */
    @Override
    public String peon$copieSurvol(double sourisX, double sourisY) {
        // The index is extended to a whole message: forward while the next entry has comp_898()
        // false, and back until an entry with comp_898() true. It is then appended from the last
        // index down to the first.
        int i = method_44725(sourisX, sourisY);
        // Returns null when no line is under the cursor or the index is out of range, and in that
        // case nothing is copied.
        if (i < 0 || i >= field_2064.size()) return null;
        int fin = i;
        while (fin < field_2064.size() - 1 && !field_2064.get(fin + 1).comp_898()) fin++;
        int debut = i;
        while (debut > 0 && !field_2064.get(debut).comp_898()) debut--;
        StringBuilder sb = new StringBuilder();
        for (int k = fin; k >= debut; k--) peon$texte(field_2064.get(k), sb);
        String t = sb.toString().trim();
        if (t.isEmpty()) return null;
        field_2062.field_1774.method_1455(t);
        return t;
    }

    /** Copie tout l'historique visible, du plus ancien au plus récent ; rend le nombre de messages. */
    @Override
    public int peon$copieTout() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        // Walks from the highest index down to 0 and adds a line separator after each entry whose
        // comp_898() is true. Those entries are the ones counted in the returned number.
        for (int k = field_2064.size() - 1; k >= 0; k--) {
            peon$texte(field_2064.get(k), sb);
            if (field_2064.get(k).comp_898()) {
                sb.append(System.lineSeparator());
                n++;
            }
        }
        String t = sb.toString().trim();
        // An all-blank history returns 0 without touching the clipboard.
        if (t.isEmpty()) return 0;
        field_2062.field_1774.method_1455(t);
        return n;
    }

    private static void peon$texte(class_303.class_7590 v, StringBuilder sb) {
        // Keeps only the code points and drops all styling; the visitor returns true so the walk
        // covers the whole text.
        v.comp_896().accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
    }
}
