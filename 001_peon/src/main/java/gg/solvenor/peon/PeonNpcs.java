/*
 * Spawns fake server players as staff for each mine and keeps them in place. ensure works out the
 * wanted slots (liftier, vendeur, troqueur and one per open gallery), sends away bodies for closed
 * slots, moves strays back and joins missing ones through rejoint. Bodies are found by identity in
 * CORPS, their owner and slot in POSTES, and per owner in EQUIPES. IDS keeps every identity ever
 * joined, so isNpc stays true after removal. tick empties the embedded channels on every call and
 * heals the bodies on every 20th tick.
 */
package gg.solvenor.peon;

import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2598;
import net.minecraft.class_268;
import net.minecraft.class_270;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9812;
import net.minecraft.server.MinecraftServer;

/**
 * Le personnel de chaque mine, en faux joueurs (comme les statues du podium) : un mineur par
 * galerie ouverte, le liftier près du puits, le vendeur et le troqueur à la surface.
 * Ils sont dans la liste des joueurs ; {@link #isNpc} les en écarte partout, eux, les statues
 * et les bots.
 */
public final class PeonNpcs {
    private PeonNpcs() {}

    /** Postes hors galeries (les galeries sont 0..7). */
    static final int LIFTIER = -1, VENDEUR = -2, TROQUEUR = -3;

    /** Un corps en jeu et son canal embarqué, vidé à chaque tick. */
    private record Corps(class_3222 p, EmbeddedChannel canal) {}
    /** À qui est un corps du personnel, et à quel poste. */
    private record Poste(UUID owner, int slot) {}

    /** Tous les faux joueurs de cette classe (personnel et bots), par identité. */
    private static final Map<UUID, Corps> CORPS = new ConcurrentHashMap<>();
    /** Toute identité jamais posée : un départ signalé après le retrait reste reconnu. */
    private static final Set<UUID> IDS = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Poste> POSTES = new ConcurrentHashMap<>();
    /** Propriétaire → poste → identité du corps. */
    private static final Map<UUID, Map<Integer, UUID>> EQUIPES = new HashMap<>();

    public static boolean isNpc(UUID id) {
        // A null id is never an NPC; podium statues and bots also count as NPCs.
        return id != null && (IDS.contains(id) || PeonPodium.estStatue(id) || PeonBots.estUnBot(id));
    }

    public static boolean estVendeur(UUID joueur, UUID entite) { return posteDe(joueur, entite) == VENDEUR; }

    public static boolean estTroqueur(UUID joueur, UUID entite) { return posteDe(joueur, entite) == TROQUEUR; }

    /** Integer.MIN_VALUE : pas un ouvrier de cette joueuse ; -1 le liftier ; sinon la galerie. */
    public static int galleryOf(UUID joueur, UUID entite) {
        int s = posteDe(joueur, entite);
        // Vendeur (-2), troqueur (-3) and non-staff all fall below LIFTIER and map to
        // Integer.MIN_VALUE.
        return s >= LIFTIER ? s : Integer.MIN_VALUE;
    }

    private static int posteDe(UUID joueur, UUID entite) {
        Poste p = entite == null ? null : POSTES.get(entite);
        // The body must belong to the asking player; another owner's worker gives
        // Integer.MIN_VALUE.
        return p != null && p.owner().equals(joueur) ? p.slot() : Integer.MIN_VALUE;
    }

    /** Où se tient chaque poste, relatif à l'origine : x, y, z, lacet. */
    private static double[] place(int slot) {
        return switch (slot) {
            case LIFTIER -> new double[]{-1.5, 0, 0.5, -90};
            case VENDEUR -> new double[]{PeonMineBuilder.VENDEUR.method_10263() + 0.5, 0, PeonMineBuilder.VENDEUR.method_10260() + 0.5, 0};
            // The troqueur stands four blocks along x from the vendeur.
            case TROQUEUR -> new double[]{PeonMineBuilder.VENDEUR.method_10263() + 4.5, 0, PeonMineBuilder.VENDEUR.method_10260() + 0.5, 0};
            // Dans la galerie, face au front de taille (+z).
            default -> new double[]{9.5, PeonMineBuilder.galleryY(slot), 2.5, 0};
        };
    }

    /** Met le personnel de la mine en place : crée ce qui manque, renvoie ce qui est en trop, replace les égarés. */
    public static void ensure(class_3218 w, class_2338 o, PeonState.Mine m, UUID owner) {
        // Fake players never get staff of their own.
        if (w == null || owner == null || isNpc(owner)) return;
        Set<Integer> voulus = new LinkedHashSet<>();
        // LinkedHashSet keeps this order, so the fixed posts are handled before the galleries.
        voulus.add(LIFTIER); voulus.add(VENDEUR); voulus.add(TROQUEUR);
        for (int i = 0; i < m.shafts.length; i++) if (m.shafts[i] > 0) voulus.add(i);
        Map<Integer, UUID> eq = EQUIPES.computeIfAbsent(owner, k -> new HashMap<>());
        // Galleries closed since (a prestige resets them) send their worker home.
        eq.entrySet().removeIf(e -> !voulus.contains(e.getKey()) && renvoie(e.getValue()));
        for (int s : voulus) {
            double[] v = place(s);
            double x = o.method_10263() + v[0], y = o.method_10264() + v[1], z = o.method_10260() + v[2];
            Corps c = eq.containsKey(s) ? CORPS.get(eq.get(s)) : null;
            if (c != null && !c.p().method_31481()) {
                // A body is moved back only when it is in another world or method_5649 exceeds
                // 4.0; smaller drift is left alone.
                if (c.p().method_51469() != w || c.p().method_5649(x, y, z) > 4.0)
                    c.p().method_14251(w, x, y, z, (float) v[3], 0f);
                continue;
            }
            // A stale or dead body for a wanted slot is cleared before the new one joins.
            if (eq.containsKey(s)) renvoie(eq.get(s));
            // A name-based UUID gives the same identity to the same owner and slot every time.
            UUID id = UUID.nameUUIDFromBytes(("peon:pnj:" + owner + ":" + s).getBytes(StandardCharsets.UTF_8));
            // Les noms que le client tient pour du personnel (PeonMineurs.estPersonnel), 16 caractères au plus.
            String nom = s == LIFTIER ? "Liftier" : s == VENDEUR ? "Vendeur" : "Peon_" + id.toString().replace("-", "").substring(0, 11);
            // Recorded before rejoint, so the slot is already known while the join runs.
            POSTES.put(id, new Poste(owner, s));
            eq.put(s, id);
            rejoint(w, id, nom, x, y, z, (float) v[3]);
            cacheEtiquette(w.method_8503(), nom);
        }
    }

    /**
     * Fait entrer un faux joueur (personnel ou bot) sur un canal embarqué, habillé d'une peau
     * chargée, invulnérable, à sa place.
     */
    static class_3222 rejoint(class_3218 w, UUID id, String nom, double x, double y, double z, float lacet) {
        MinecraftServer server = w.method_8503();
        GameProfile profil = new GameProfile(id, nom);
        PeonSkins.dress(profil);
        class_3222 p = new class_3222(server, w, profil, class_8791.method_53821());
        class_2535 conn = new class_2535(class_2598.field_11941);
        // Known before the connection: the JOIN handlers must already take it for an NPC.
        IDS.add(id);
        // The EmbeddedChannel wraps the connection, and tick drains its outbound queue.
        CORPS.put(id, new Corps(p, new EmbeddedChannel(conn)));
        server.method_3760().method_14570(conn, p, class_8792.method_53824(profil, false));
        p.method_14251(w, x, y, z, lacet, 0f);
        p.method_5684(true);
        // Position and invulnerability are set after the join through method_14570; the body is
        // then passed to method_14096 on the world's chunk manager.
        w.method_14178().method_14096(p);
        return p;
    }

    /** Le pseudo technique du personnel ne s'affiche pas et ne bouscule personne. */
    private static void cacheEtiquette(MinecraftServer server, String nom) {
        class_2995 tableau = server.method_3845();
        class_268 eq = tableau.method_1153("peon_pnj");
        // The team is created once with its two options and reused afterwards; each name is added
        // to it.
        if (eq == null) {
            eq = tableau.method_1171("peon_pnj");
            eq.method_1149(class_270.class_272.field_1443);
            eq.method_1145(class_270.class_271.field_1435);
        }
        tableau.method_1172(nom, eq);
    }

    /** Déconnecte un corps (ou le retire s'il refuse). Toujours vrai, pour removeIf. */
    private static boolean renvoie(UUID id) {
        Corps c = CORPS.remove(id);
        // IDS is left untouched, so later departure events still see an NPC.
        POSTES.remove(id);
        // A body that is missing or already removed needs no disconnect.
        if (c == null || c.p().method_31481()) return true;
        try { c.p().field_13987.method_10839(new class_9812(class_2561.method_43470("peon"))); }
        catch (Throwable t) { c.p().method_31472(); }
        return true;
    }

    public static void remove(UUID owner) {
        Map<Integer, UUID> eq = EQUIPES.remove(owner);
        if (eq != null) eq.values().forEach(PeonNpcs::renvoie);
    }

    /** À l'arrêt du serveur : tout le personnel et les bots s'en vont. */
    public static void removeAllOwners() {
        EQUIPES.clear();
        // This also covers bots, since rejoint puts them in CORPS.
        for (UUID id : new ArrayList<>(CORPS.keySet())) renvoie(id);
    }

    /** Vide les canaux à chaque tick ; toutes les 20 ticks, remet chacun en pleine vie. */
    public static void tick(MinecraftServer server) {
        boolean soin = server.method_3780() % 20 == 0;
        for (Corps c : CORPS.values()) {
            // Nothing reads these messages, so they are cleared every tick to keep them from
            // piling up.
            c.canal().outboundMessages().clear();
            // Skips removed bodies and bodies whose method_6063 reports 0.
            if (soin && !c.p().method_31481() && c.p().method_6063() > 0) c.p().method_6033(c.p().method_6063());
        }
    }
}
