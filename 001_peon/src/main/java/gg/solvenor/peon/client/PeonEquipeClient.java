/*
 * Keeps the client's copy of each player's team role and rank. recois rebuilds the whole table
 * from the team packet string, and roleDe and etiquette read it while rendering. The map is
 * replaced by a single volatile write, so a reader sees either the old table or the new one, never
 * one that is half filled.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonEquipe;
import gg.solvenor.peon.PeonRangs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * L'équipe vue du client : le rôle et le titre de rang de chaque joueuse, reçus du paquet Equipe
 * (format de PeonEquipe : {@code uuid,role,rang} séparés par ';'), pour le Tab et les étiquettes
 * au-dessus des têtes.
 */
@Environment(EnvType.CLIENT)
public final class PeonEquipeClient {
    private PeonEquipeClient() {}

    @Environment(EnvType.CLIENT)
    private record Fiche(PeonEquipe.Role role, int rang) {}

    /** Remplacée d'un bloc : écrite par le fil réseau, lue par le rendu. */
    private static volatile Map<UUID, Fiche> table = Map.of();

    /**
     * Entries that do not have exactly three fields are skipped. An empty string gives one empty
     * entry, which is skipped, so the result is an empty table that clears every player.
     */
    public static void recois(String chaine) {
        Map<UUID, Fiche> t = new HashMap<>();
        for (String e : chaine.split(";")) {
            // The -1 limit keeps trailing empty fields, so "u,r," still counts as three fields. It
            // then fails on the empty rank, and the catch below drops it.
            String[] c = e.split(",", -1);
            if (c.length != 3) continue;
            // A malformed uuid or rank drops that entry only.
            try {
                t.put(UUID.fromString(c[0]), new Fiche(PeonEquipe.Role.parId(c[1]), Integer.parseInt(c[2])));
            } catch (IllegalArgumentException ignore) { }
        }
        // Map.copyOf turns the finished map into an immutable one before it is published.
        table = Map.copyOf(t);
    }

    /** Le rôle d'équipe, ou null. */
    public static PeonEquipe.Role roleDe(UUID u) {
        Fiche f = table.get(u);
        return f == null ? null : f.role();
    }

    /**
     * L'étiquette enrichie : l'icône du rôle à sa couleur, le nom (en or au dernier rang), le titre
     * de rang. null = rien à ajouter, l'original reste.
     */
    public static class_2561 etiquette(UUID u, class_2561 original) {
        Fiche f = table.get(u);
        // Returns null for an unknown player, for a null original, or for a player with no role
        // and a rank of 0 or below, so the caller keeps the plain name.
        if (f == null || original == null || f.role() == null && f.rang() <= 0) return null;
        class_5250 t = class_2561.method_43473();
        if (f.role() != null)
            t.method_10852(class_2561.method_43470(f.role().icone + " ").method_27694(s -> s.method_36139(f.role().couleur & 0xFFFFFF)));
        // nomOr decides whether the name is recoloured. Otherwise the original text is appended as
        // it is.
        t.method_10852(PeonRangs.nomOr(f.rang()) ? original.method_27661().method_27694(s -> s.method_36139(0xFFD060)) : original);
        // A space and the rank title are added only for positive ranks.
        if (f.rang() > 0) t.method_27693(" ").method_10852(PeonRangs.titre(f.rang()));
        return t;
    }
}
