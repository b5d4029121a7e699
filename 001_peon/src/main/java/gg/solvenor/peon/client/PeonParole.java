/*
 * Queues character speech cards from the network and shows one at a time above the hotbar. recois
 * adds a card and starts it if none is showing. tick counts the current card down and moves on,
 * passe skips at once, and render draws the current card with a bar for the time left. All state
 * is static and shared by these calls.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import java.util.ArrayDeque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * Les cartes de parole des personnages : une à la fois, au-dessus de la barre d'action. Chacune
 * reste le nombre de ticks reçu, puis laisse la place à la suivante ; ESPACE la passe.
 */
@Environment(EnvType.CLIENT)
public final class PeonParole {
    private PeonParole() {}

    /** Au-delà, les plus anciennes cartes en attente sont oubliées. */
    private static final int ATTENTE_MAX = 6;
    private static final ArrayDeque<PeonNet.Parole> FILE = new ArrayDeque<>();
    private static PeonNet.Parole courante;
    /**
     * Ticks left and the starting duration of the current card; their ratio sets the length of the
     * time bar.
     */
    private static int restant, total;

    public static void recois(PeonNet.Parole p) {
        // With six cards already waiting, the oldest waiting card is dropped. The card on screen
        // is no longer in the queue, so it is never dropped.
        if (FILE.size() >= ATTENTE_MAX) FILE.pollFirst();
        FILE.addLast(p);
        // A card starts at once only when none is showing; otherwise it waits its turn.
        if (courante == null) suivante();
    }

    public static void tick() {
        // A card given 1 tick leaves on the next tick. If the queue is then empty, courante
        // becomes null.
        if (courante != null && --restant <= 0) suivante();
    }

    /** ESPACE : la carte affichée s'en va, la suivante vient tout de suite. */
    public static void passe() {
        if (courante != null) suivante();
    }

    private static void suivante() {
        courante = FILE.pollFirst();
        // A card without a duration stays 5 s.
        total = restant = courante == null ? 0 : courante.ticks() > 0 ? courante.ticks() : 100;
    }

    public static void render(class_332 ctx, class_310 mc) {
        // Nothing is drawn with no player, with field_1842 set, or while a screen is open.
        if (courante == null || mc.field_1724 == null || mc.field_1690.field_1842 || mc.field_1755 != null) return;
        class_327 tr = mc.field_1772;
        int teinte = PeonSobre.opaque(courante.teinte());
        int w = Math.min(260, ctx.method_51421() - 20);
        List<class_5481> lignes = tr.method_1728(class_2561.method_43471(courante.cle()), w - 20);
        // The height grows by 10 px for each wrapped line: three lines give 56 px.
        int h = 26 + lignes.size() * 10;
        // Bottom edge 126 px above the screen's, clear of the hotbar and of the felling panel.
        int x = (ctx.method_51421() - w) / 2, y = ctx.method_51443() - 126 - h;
        PeonSobre.panneau(ctx, x, y, w, h);
        ctx.method_25294(x + 1, y + 1, x + 4, y + h - 1, teinte);
        class_2561 nom = PeonUi.bold(class_2561.method_43470(courante.nom()));
        ctx.method_51439(tr, nom, x + 10, y + 7, teinte, false);
        // The role text starts 6 px after the bold name.
        petit(ctx, tr, class_2561.method_43471(courante.role()), x + 16 + tr.method_27525(nom), y + 8, 0xFFB7A7C8);
        // The skip hint is the jump key as bound, in the player's language.
        class_2561 aide = mc.field_1690.field_1903.method_16007();
        // Right-aligned using the text width at the 0.8 drawing scale.
        petit(ctx, tr, aide, x + w - 8 - (int) (tr.method_27525(aide) * 0.8f), y + 8, 0xFF9A8FB0);
        int ly = y + 20;
        for (class_5481 l : lignes) { ctx.method_51430(tr, l, x + 10, ly, 0xFFFFEDBD, false); ly += 10; }
        // Le temps qui reste, en fil sous le texte.
        int fil = (int) ((w - 8) * (restant / (float) total));
        ctx.method_25294(x + 4, y + h - 3, x + 4 + fil, y + h - 2, teinte);
    }

    /** Texte à l'échelle 0,8, sans ombre. */
    private static void petit(class_332 ctx, class_327 tr, class_2561 t, int x, int y, int c) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(tr, t, 0, 0, c, false);
        ctx.method_51448().method_22909();
    }
}
