package gg.solvenor.peon.client.mixin;

import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.client.PeonChat;
import gg.solvenor.peon.client.PeonKit;
import gg.solvenor.peon.client.PeonUi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * L'écran de saisie du chat : champ sur une carte, bouton « Envoyer »,
 * clics sur les onglets et signal « en train d'écrire » au serveur.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class PeonChatScreenMixin extends class_437 {

    @Shadow protected class_342 field_2382;

    private static final int ENVOYER_L = 64, ENVOYER_H = 16;

    @Shadow public abstract void method_44056(String text, boolean sendImmediately);

    /**
     * Time of the last "typing" signal, used to throttle resends.
     */
    private long peon$ditA = 0;
    private boolean peon$ditQuOnEcrit = false;

    /**
     * Signale au serveur qu'on écrit (au plus toutes les 1,5 s), puis qu'on
     * a arrêté. Les commandes ne comptent pas.
     */
    private void peon$signale() {
        String t = field_2382 == null ? "" : field_2382.method_1882();
        // A blank field or a slash command does not count as typing.
        boolean tape = !t.isBlank() && !t.startsWith("/");
        long now = System.currentTimeMillis();
        // Resent at most every 1.5 s while typing; the stop signal is sent only once after a
        // start.
        if (tape && now - peon$ditA > 1500L) {
            ClientPlayNetworking.send(new PeonNet.Action(28, 1));
            peon$ditA = now;
            peon$ditQuOnEcrit = true;
        } else if (!tape && peon$ditQuOnEcrit) {
            ClientPlayNetworking.send(new PeonNet.Action(28, 0));
            peon$ditQuOnEcrit = false;
        }
    }

    // À la fermeture de l'écran, on retire le signal de frappe.
    @Inject(method = "method_25432", at = @At("HEAD"), require = 0)
    private void peon$fini(CallbackInfo ci) {
        // Closing the screen mid-typing would otherwise leave the server with the typing state
        // still set.
        if (peon$ditQuOnEcrit) {
            ClientPlayNetworking.send(new PeonNet.Action(28, 0));
            peon$ditQuOnEcrit = false;
        }
    }

    protected PeonChatScreenMixin(class_2561 title) { super(title); }

    // TAIL : après la mise en page vanilla du champ, on lui laisse la place du bouton.
    @Inject(method = "method_25426", at = @At("TAIL"), require = 0)
    private void peon$champ(CallbackInfo ci) {
        field_2382.method_46421(10);
        // Leaves room for the button: a 400 px screen gives a field 314 px wide starting at x =
        // 10.
        field_2382.method_25358(field_22789 - 10 - ENVOYER_L - 12);
    }

    /** Supprime les fonds pleins vanilla ; la carte de {@link #peon$plaque} les remplace. */
    @Redirect(method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"), require = 0)
    private void peon$sansFond(class_332 ctx, int x1, int y1, int x2, int y2, int color) { }

    /** Carte derrière le champ et bouton « Envoyer », dont la zone est retenue pour les clics. */
    @Inject(method = "method_25394", at = @At("HEAD"), require = 0)
    private void peon$plaque(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        // Called on every frame, since rendering is the only place the field is polled.
        peon$signale();
        int h = field_22790, lw = field_22789 - 4 - ENVOYER_L - 6;
        PeonKit.carte(ctx, "encre", 2, h - 18, lw, 16);
        // The button is right-aligned with a 2 px margin.
        int bx = field_22789 - 2 - ENVOYER_L, by = h - ENVOYER_H - 2;
        boolean hov = mx >= bx && mx < bx + ENVOYER_L && my >= by && my < by + ENVOYER_H;
        boolean vide = field_2382 == null || field_2382.method_1882().isBlank();
        PeonKit.bouton(ctx, "or",
                vide ? "disabled" : hov ? "hover" : "normal",
                bx, by,
                ENVOYER_L, ENVOYER_H);
        // Recorded on every frame; a click uses the rectangle from the latest render.
        PeonChat.RECT_ENVOYER[0] = bx; PeonChat.RECT_ENVOYER[1] = by;
        PeonChat.RECT_ENVOYER[2] = ENVOYER_L; PeonChat.RECT_ENVOYER[3] = ENVOYER_H;
    }

    /** Libellé « Envoyer » centré sur le bouton, grisé si le champ est vide. */
    @Inject(method = "method_25394", at = @At("RETURN"), require = 0)
    private void peon$libelle(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        // Reads the rectangle written by the HEAD hook in the same frame.
        int bx = PeonChat.RECT_ENVOYER[0], by = PeonChat.RECT_ENVOYER[1];
        class_2561 t = PeonUi.bold(class_2561.method_43471("peon.chat.envoyer"));
        boolean vide = field_2382 == null || field_2382.method_1882().isBlank();
        ctx.method_51448().method_22903();
        // 4.8 = (16 - 6.4) / 2 centres the 0.8-scaled text vertically.
        ctx.method_51448().method_46416(bx + (ENVOYER_L - field_22793.method_27525(t) * 0.8f) / 2f, by + 4.8f, 0);
        ctx.method_51448().method_22905(0.8f, 0.8f, 1f);
        ctx.method_51439(field_22793, t, 0, 0, vide ? 0xFF9A8FB0 : 0xFF171413, false);
        ctx.method_51448().method_22909();
    }

    /** Clic gauche : bouton « Envoyer » puis onglets de la chronique. */
    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true, require = 0)
    private void peon$clics(double mx, double my, int button, CallbackInfoReturnable<Boolean> cir) {
        // Only the left button is handled; other buttons fall through to vanilla.
        if (button != 0) return;
        if (PeonChat.dans(PeonChat.RECT_ENVOYER, mx, my)) {
            String t = field_2382 == null ? "" : field_2382.method_1882();
            if (!t.isBlank()) {
                method_44056(t, true);
                // The screen closes only after a send. A click on an empty field is still
                // consumed.
                if (field_22787 != null) field_22787.method_1507(null);
            }
            cir.setReturnValue(true);
            return;
        }

        for (int i = 0; i < PeonChat.RECTS.length; i++) {
            // While the chat is closed, the tab rectangles have zero width and never match.
            if (PeonChat.dans(PeonChat.RECTS[i], mx, my)) { PeonChat.onglet = i; cir.setReturnValue(true); return; }
        }
    }
}
