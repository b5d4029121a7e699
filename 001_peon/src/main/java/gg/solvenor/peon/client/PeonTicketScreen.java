/*
 * Lets the player type a help message and send it once the 30 s delay since the last send has
 * passed. Typed characters build texte up to 256. Each frame draws the wrapped text, a counter and
 * a send button whose label shows the wait in seconds, then records the button's rectangle. A
 * click on that rectangle or Enter calls envoie(), which checks the delay and the text again,
 * sends, stamps the time and closes the screen.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Un ticket d'aide : un texte libre (256 caractères au plus, la borne du payload Ticket) envoyé à
 * l'équipe. Le serveur n'en prend qu'un toutes les 30 s et compte une faute au-delà : le bouton
 * attend donc la fin du délai. Échap ferme ; la touche d'ouverture, elle, s'écrit.
 */
@Environment(EnvType.CLIENT)
public class PeonTicketScreen extends class_437 {
    private static final int MAX = 256;
    private static final long DELAI = 30_000;
    /** Moment du dernier envoi, pour toute la session. */
    private static long dernier;
    private String texte = "";
    private boolean presse;
    /** Zone du bouton d'envoi (x, y, w, h) ; w < 0 tant qu'il ne peut rien. */
    private final int[] envoi = new int[4];

    public PeonTicketScreen() { super(class_2561.method_43471("peon.ticket.titre")); }

    @Override public boolean method_25421() { return false; }
    @Override public void method_25420(class_332 ctx, int mx, int my, float delta) {}

    /** Secondes avant le prochain envoi permis (0 = permis). */
    private static long attente() { return Math.max(0, (dernier + DELAI - System.currentTimeMillis() + 999) / 1000); }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        int corps = PeonCadre.page(ctx, field_22793, field_22789, field_22790,
                class_2561.method_43471("peon.ticket.titre"), class_2561.method_43471("peon.ticket.sous"),
                -1, class_2561.method_43471("peon.ticket.aide"));
        int w = PeonCadre.largeur(field_22789, 260, 440), x = (field_22789 - w) / 2, sx = x + 10, sw = w - 20;
        // h is at most 180, and hc leaves 76 px under the field for the counter and the button.
        // Example: h = 180 gives hc = 104.
        int h = Math.min(field_22790 - corps - 14 - 8, 180), hc = h - 26 - 50;
        int y = PeonCadre.carte(ctx, field_22793, x, corps, w, h, class_2561.method_43471("peon.ticket.section"));
        PeonSobre.champ(ctx, sx, y, sw, hc, true);
        if (texte.isEmpty()) {
            ctx.method_51439(field_22793, class_2561.method_43471("peon.ticket.vide"), sx + 6, y + 5, 0xFF8A8296, false);
        } else {
            // Le curseur clignote au bout du texte ; les lignes qui ne tiennent pas sont celles du début.
            String vu = texte + (System.currentTimeMillis() / 500 % 2 == 0 ? "_" : "");
            List<class_5481> lignes = field_22793.method_1728(class_2561.method_43470(vu), sw - 12);
            // Example: hc = 104 fits 9 lines of 10 px; with 12 lines, d = 3 and the first three
            // are skipped. At least one line always shows.
            int tient = Math.max(1, (hc - 8) / 10), d = Math.max(0, lignes.size() - tient);
            for (int i = d; i < lignes.size(); i++)
                ctx.method_51430(field_22793, lignes.get(i), sx + 6, y + 5 + (i - d) * 10, 0xFFFFEDBD, false);
        }
        y += hc + 4;
        class_2561 compte = class_2561.method_43470(texte.length() + " / " + MAX);
        ctx.method_51439(field_22793, compte, sx + sw - field_22793.method_27525(compte), y, 0xFFB7A7C8, false);
        y += 14;
        long reste = attente();
        // Blank text disables the button even with no wait left.
        boolean peut = reste == 0 && !texte.isBlank();
        int bw = Math.min(sw, 160), bx = sx + sw - bw;
        PeonSobre.bouton(ctx, field_22793, bx, y, bw, 22, reste > 0
                ? class_2561.method_43469("peon.ticket.attends", reste) : class_2561.method_43471("peon.ticket.envoyer"),
                peut ? PeonSobre.Genre.PRIMAIRE : PeonSobre.Genre.INACTIF, PeonSobre.etat(mx, my, bx, y, bw, 22, presse));
        // The sign of the width records whether sending is possible. The click test uses the
        // absolute value, so a disabled button still reaches envoie(), which plays the dull sound.
        envoi[0] = bx; envoi[1] = y; envoi[2] = peut ? bw : -bw; envoi[3] = 22;
        super.method_25394(ctx, mx, my, delta);
    }

    private void envoie() {
        // Checked again here because Enter reaches this method without passing through the button
        // state.
        if (attente() > 0 || texte.isBlank()) { PeonSonsUi.inactif(); return; }
        PeonSonsUi.clicPrincipal();
        // The text is trimmed before sending, while the 256 cap applies to the untrimmed text.
        ClientPlayNetworking.send(new PeonNet.Ticket(texte.trim()));
        dernier = System.currentTimeMillis();
        // La réponse du serveur (reçu ou trop tôt) s'affiche au-dessus de la barre, écran fermé.
        method_25419();
    }

    @Override
    public boolean method_25402(double mx, double my, int b) {
        if (b != 0) return super.method_25402(mx, my, b);
        presse = true;
        int w = Math.abs(envoi[2]);
        if (mx >= envoi[0] && mx < envoi[0] + w && my >= envoi[1] && my < envoi[1] + envoi[3]) { envoie(); return true; }
        return super.method_25402(mx, my, b);
    }

    @Override
    public boolean method_25406(double mx, double my, int b) {
        if (b == 0) presse = false;
        return super.method_25406(mx, my, b);
    }

    @Override
    public boolean method_25400(char chr, int mods) {
        // Ni caractères de contrôle ni codes de mise en forme (§) : le serveur les aplatirait.
        if (chr < ' ' || chr == '\u007f' || chr == '\u00a7') return super.method_25400(chr, mods);
        // At 256 characters further input is swallowed: it returns true and adds nothing.
        if (texte.length() < MAX) texte += chr;
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        if (key == 256) { method_25419(); return true; }
        if (key == 259) {           // Retour arrière
            if (!texte.isEmpty()) texte = texte.substring(0, texte.length() - 1);
            return true;
        }
        if (key == 257 || key == 335) { envoie(); return true; }   // Entrée, pavé compris
        return super.method_25404(key, scan, mods);
    }
}
