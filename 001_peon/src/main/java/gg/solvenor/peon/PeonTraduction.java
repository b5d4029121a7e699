/*
 * Records each player's language choice for the session and answers it. choisir checks the
 * received index against LANGUES and refuses anything out of range. It stores the code, then
 * confirms with a sound and a message. A disconnect listener removes the entry, so the map holds
 * only players who are connected.
 */
package gg.solvenor.peon;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Le choix de langue de l'écran des langues (op 13 SET_LANGUE, indice dans LANGUES). Le client
 * change lui-même de langue ; le serveur vérifie l'indice, en prend acte et le confirme.
 */
public final class PeonTraduction {
    private PeonTraduction() {}

    /** L'ordre des langues de l'écran (PeonLangueScreen), celles dont le mod a le fichier : l'indice envoyé est celui-ci. */
    static final String[] LANGUES = {"fr_fr", "en_us"};

    /** La langue choisie dans la session, par joueuse. */
    private static final Map<UUID, String> CHOIX = new ConcurrentHashMap<>();

    public static void init() {
        // The choice is dropped on disconnect, so a new session confirms again even if she picks
        // the same language.
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> CHOIX.remove(h.method_32311().method_5667()));
    }

    public static void choisir(class_3222 p, int i) {
        // Negative or too-large indices are refused with a sound, and nothing is stored.
        if (i < 0 || i >= LANGUES.length) { PeonSons.refus(p); return; }
        // Un même choix redit n'est pas reconfirmé.
        if (LANGUES[i].equals(CHOIX.put(p.method_5667(), LANGUES[i]))) return;
        PeonSons.reglage(p);
        p.method_7353(class_2561.method_43469("peon.langue.choisie", LANGUES[i]).method_27692(class_124.field_1065), true);
    }
}
