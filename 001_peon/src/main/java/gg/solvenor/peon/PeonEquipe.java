/*
 * Keeps a persistent map from player UUID to staff role in the main world's saved data, and
 * broadcasts it with players' rank titles as one string packet. The Table is fetched from the main
 * world's state manager when the server starts and again on every change. The static field caches
 * the last table fetched, for read-only access through tout. Role changes go through pose, which
 * marks the table changed and rebroadcasts, and connections go through diffuseA. diffuse and
 * chaine build the string and send it to every online player who is not an NPC.
 */
package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_18;
import net.minecraft.class_124;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_5251;
import net.minecraft.class_5250;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * L'équipe du serveur : un rôle par membre, gardé dans l'état du monde, posé par la direction
 * (/peon equipe set|retirer, voir PeonPerms) et diffusé aux clients avec les titres de rang.
 *
 * <p>Format du paquet Equipe (lu par PeonEquipeClient) : des entrées séparées par ';', chacune
 * {@code uuid,role,rang} — role est l'id d'un {@link Role} ou vide, rang l'indice PeonRangs
 * (0 = aucun titre). Y figurent les membres de l'équipe et les joueuses en ligne titrées.
 */
public final class PeonEquipe {
    private PeonEquipe() {}

    public enum Role {
        DIRECTION("direction", "\u2726", 0xFFE0A82A),
        MODERATION("moderation", "\u2691", 0xFF5FA8E0),
        BATISSEUR("batisseur", "\u2692", 0xFF7FA35C),
        ANIMATION("animation", "\u266a", 0xFFC96B9E);

        public final String id;
        public final String icone;
        /** ARGB, pour le rendu client. */
        public final int couleur;

        Role(String id, String icone, int couleur) { this.id = id; this.icone = icone; this.couleur = couleur; }

        /** L'icône et le nom du rôle, à sa couleur. */
        public class_2561 badge() {
            // The colour keeps only the RGB part of couleur, dropping the alpha byte, and the
            // whole badge is bold.
            return class_2561.method_43470(icone + " ").method_10852(class_2561.method_43471("peon.equipe.role." + id))
                    .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(couleur & 0xFFFFFF)).method_10982(true));
        }

        /** Les droits du rôle : la direction a tout, les bâtisseurs les commandes de construction. */
        boolean permet(String noeud) {
            // && binds tighter than ||, so direction gets every node, builders get only the two
            // construction nodes, and moderation and animation get none.
            return this == DIRECTION
                    || this == BATISSEUR && ("peon.command.batiment".equals(noeud) || "peon.command.decors".equals(noeud));
        }

        public static Role parId(String s) {
            // The match ignores case; an unknown id gives null, which lis uses to drop the entry.
            for (Role r : values()) if (r.id.equalsIgnoreCase(s)) return r;
            return null;
        }
    }

    /** La table persistée (monde principal, "peon_equipe"). */
    static final class Table extends class_18 {
        final Map<UUID, Role> roles = new HashMap<>();

        static final class_18.class_8645<Table> TYPE = new class_18.class_8645<>(Table::new, Table::lis, null);

        @Override
        public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
            // Each member is written as a compound with the UUID under "id" and the role's id
            // under "role", all in one "equipe" list.
            class_2499 l = new class_2499();
            roles.forEach((u, r) -> {
                class_2487 c = new class_2487();
                c.method_10566("id", class_2512.method_25929(u));
                c.method_10582("role", r.id);
                l.add(c);
            });
            nbt.method_10566("equipe", l);
            return nbt;
        }

        static Table lis(class_2487 nbt, class_7225.class_7874 lookup) {
            Table t = new Table();
            // The list is read as compounds (tag type 10). An entry with an unknown role or no id
            // is dropped rather than failing the whole load.
            for (class_2520 e : nbt.method_10554("equipe", 10)) {
                class_2487 c = (class_2487) e;
                Role r = Role.parId(c.method_10558("role"));
                if (c.method_10545("id") && r != null) t.roles.put(class_2512.method_25930(c.method_10580("id")), r);
            }
            return t;
        }
    }

    /** La table du serveur en cours (chargée au démarrage). */
    private static Table table;

    private static Table table(MinecraftServer server) {
        // This fetches or creates the main world's "peon_equipe" data and caches it in the static
        // field, which is why tout stays empty until the server has started.
        return table = server.method_30002().method_17983().method_17924(Table.TYPE, "peon_equipe");
    }

    public static void init() {
        ServerLifecycleEvents.SERVER_STARTED.register(PeonEquipe::table);
    }

    /** Membre → rôle (lecture seule ; vide avant le démarrage). */
    public static Map<UUID, Role> tout() {
        // The map is wrapped without copying, so changes made later by pose show through.
        return table == null ? Map.of() : Collections.unmodifiableMap(table.roles);
    }

    public static Iterable<String> idsDesRoles() {
        List<String> l = new ArrayList<>();
        for (Role r : Role.values()) l.add(r.id);
        return l;
    }

    /** Une ligne de /peon equipe : badge, nom (en or au dernier rang), titre de rang, absence. */
    public static class_2561 ligne(MinecraftServer server, UUID u, Role r) {
        PeonState.Mine m = PeonState.get(server).mines.get(u);
        // A player without a mine counts as rank 0: no title, and a white name.
        int rang = m == null ? 0 : m.rang;
        class_5250 l = r.badge().method_27661().method_27693(" ").method_10852(class_2561.method_43470(PeonSocial.nomDe(server, u))
                .method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(PeonRangs.nomOr(rang) ? 0xFFD060 : 0xFFFFFF))));
        if (rang > 0) l = l.method_27693(" ").method_10852(PeonRangs.titre(rang));
        // The offline marker appears when no online player in the server's list has this UUID.
        if (server.method_3760().method_14602(u) == null)
            l = l.method_27693(" ").method_10852(class_2561.method_43471("peon.equipe.hors_ligne").method_27692(class_124.field_1080));
        return l;
    }

    /** Pose (ou retire, r == null) le rôle d'un membre, sauve et rediffuse à toutes. */
    public static void pose(MinecraftServer server, UUID u, Role r) {
        Table t = table(server);
        // A null role removes the member, and method_80 then marks the data as changed so the
        // world save writes it.
        if (r == null) t.roles.remove(u); else t.roles.put(u, r);
        t.method_80();
        diffuse(server);
    }

    /**
     * À la connexion : la table à la nouvelle venue ; si elle porte un rôle ou un titre, toutes
     * les autres la reçoivent aussi (la table a changé avec son arrivée).
     */
    public static void diffuseA(class_3222 p) {
        MinecraftServer server = p.field_13995;
        PeonState.Mine m = PeonState.get(server).mines.get(p.method_5667());
        // A newcomer with a role or a rank changes what the others must see, so everyone is sent
        // the string again; otherwise only the newcomer receives it.
        if (tout().containsKey(p.method_5667()) || m != null && m.rang > 0) diffuse(server);
        else PeonNet.envoie(p, new PeonNet.Equipe(chaine(server)));
    }

    /** Le titre d'une joueuse a changé (achat de rang) : tout le monde le voit. */
    public static void titreChange(class_3222 p) { diffuse(p.field_13995); }

    private static void diffuse(MinecraftServer server) {
        PeonNet.Equipe e = new PeonNet.Equipe(chaine(server));
        // NPCs appear in the online list as players, so they are skipped here.
        for (class_3222 p : server.method_3760().method_14571())
            if (!PeonNpcs.isNpc(p.method_5667())) PeonNet.envoie(p, e);
    }

    private static String chaine(MinecraftServer server) {
        Map<UUID, Integer> rangs = new HashMap<>();
        PeonState s = PeonState.get(server);
        for (class_3222 p : server.method_3760().method_14571()) {
            // Ranks come only from online players who are not NPCs, so an offline member is listed
            // with rank 0 even if their mine holds a title.
            PeonState.Mine m = PeonNpcs.isNpc(p.method_5667()) ? null : s.mines.get(p.method_5667());
            if (m != null && m.rang > 0) rangs.put(p.method_5667(), m.rang);
        }
        StringBuilder sb = new StringBuilder();
        // Team members come first, each with their role id and their rank or 0. Titled online
        // players without a role follow with an empty role field, so no UUID is listed twice.
        tout().forEach((u, r) -> entree(sb, u, r.id, rangs.getOrDefault(u, 0)));
        rangs.forEach((u, rang) -> { if (!tout().containsKey(u)) entree(sb, u, "", rang); });
        // The codec caps the string at 32767 characters; one entry is at most ~45.
        return sb.length() > 32000 ? sb.substring(0, sb.lastIndexOf(";", 32000)) : sb.toString();
    }

    /**
     * Each entry is uuid,role,rank, for example <uuid>,batisseur,3. The ';' goes before every
     * entry but the first, which lets chaine cut at the last separator and drop only whole
     * entries.
     */
    private static void entree(StringBuilder sb, UUID u, String role, int rang) {
        if (sb.length() > 0) sb.append(';');
        sb.append(u).append(',').append(role).append(',').append(rang);
    }
}
