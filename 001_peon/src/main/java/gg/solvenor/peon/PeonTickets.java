/*
 * Receives help tickets that the client sends as a registered payload. Each ticket first passes
 * the rate limit in PeonGarde. The text is cleaned, written to the log with the sender's name and
 * UUID, and sent to every online team member except the sender. The sender then gets a sound and a
 * confirmation.
 */
package gg.solvenor.peon;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Les tickets d'aide (écran ticket du client) : au plus un toutes les 30 s par joueuse
 * (PeonGarde.ticket, une faute sinon), écrits au journal « peon-tickets » et relayés aux
 * membres de l'équipe en ligne.
 */
public final class PeonTickets {
    private PeonTickets() {}

    private static final Logger LOG = LoggerFactory.getLogger("peon-tickets");

    public static void init() {
        PayloadTypeRegistry.playC2S().register(PeonNet.Ticket.ID, PeonNet.Ticket.CODEC);
        // The payload type must be registered before the receiver so the server can decode
        // incoming tickets.
        ServerPlayNetworking.registerGlobalReceiver(PeonNet.Ticket.ID, (payload, ctx) -> recoit(ctx.player(), payload.texte()));
    }

    private static void recoit(class_3222 p, String brut) {
        // The limit is checked first: a flood of empty tickets costs faults too.
        if (!PeonGarde.ticket(p)) {
            PeonSons.refus(p);
            p.method_7353(class_2561.method_43471("peon.ticket.trop_tot").method_27692(class_124.field_1061), true);
            return;
        }
        // Control characters (line breaks, formatting) are flattened to spaces.
        String texte = brut == null ? "" : brut.replaceAll("[\\p{Cntrl}\u00a7]", " ").trim();
        // A ticket that is empty after cleaning is dropped silently, but it has already counted
        // against the limit.
        if (texte.isEmpty()) return;
        String nom = p.method_7334().getName();
        LOG.info("[ticket] {} ({}) : {}", nom, p.method_5667(), texte);
        class_2561 relais = class_2561.method_43469("peon.ticket.relais", nom, texte).method_27692(class_124.field_1065);
        // Every team member is looked up among the online players; a member who is offline, or the
        // sender herself, gets nothing.
        for (UUID u : PeonEquipe.tout().keySet()) {
            class_3222 membre = p.field_13995.method_3760().method_14602(u);
            if (membre != null && membre != p) membre.method_7353(relais, false);
        }
        PeonSons.reglage(p);
        p.method_7353(class_2561.method_43471("peon.ticket.recu").method_27692(class_124.field_1065), true);
    }
}
