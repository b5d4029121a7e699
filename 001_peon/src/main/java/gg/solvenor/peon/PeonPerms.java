/*
 * Builds command-requirement predicates. Each one checks permission level 2 first, then looks up
 * the sender's team role by player UUID through PeonEquipe.tout(). Console and other non-player
 * sources have no role, so they can pass only by level.
 */
package gg.solvenor.peon;

import java.util.function.Predicate;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

/**
 * Les droits des commandes : un opérateur (niveau 2) a tout ; sinon, le rôle d'équipe de la
 * joueuse décide (PeonEquipe.Role.permet). La console passe par le niveau.
 */
public final class PeonPerms {
    private PeonPerms() {}

    /** La direction : gère l'équipe et donne du mana. */
    public static Predicate<class_2168> direction() {
        return s -> s.method_9259(2) || roleDe(s) == PeonEquipe.Role.DIRECTION;
    }

    /** Un droit nommé (peon.command.batiment, peon.command.decors …). */
    public static Predicate<class_2168> req(String noeud) {
        return s -> {
            if (s.method_9259(2)) return true;
            PeonEquipe.Role r = roleDe(s);
            return r != null && r.permet(noeud);
        };
    }

    /**
     * Returns null for non-player sources and for players with no team entry. req treats null as a
     * refusal, and in direction null never equals DIRECTION.
     */
    private static PeonEquipe.Role roleDe(class_2168 s) {
        class_3222 p = s.method_44023();
        return p == null ? null : PeonEquipe.tout().get(p.method_5667());
    }
}
