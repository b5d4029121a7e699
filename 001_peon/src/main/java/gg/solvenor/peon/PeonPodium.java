package gg.solvenor.peon;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2598;
import net.minecraft.class_268;
import net.minecraft.class_270;
import net.minecraft.class_2726;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4050;
import net.minecraft.class_5251;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.class_9812;
import net.minecraft.server.MinecraftServer;

/**
 * Le podium : les trois premiers du classement en statues de joueurs sur les marches
 * (PeonClassement.marcheDe), avec leur peau.
 * <p>
 * On ne telecharge jamais de skin : la peau est prise chez le joueur s'il est
 * connecte, sinon dans le cache (PeonSkins).
 * <p>
 * Le podium ne travaille que si quelqu'un regarde et que la zone est eveillee.
 */
public final class PeonPodium {
    private PeonPodium() {}

    // Identites stables des trois places.
    private static final UUID[] IDS = {
            UUID.nameUUIDFromBytes("peon:podium:1".getBytes(StandardCharsets.UTF_8)),
            UUID.nameUUIDFromBytes("peon:podium:2".getBytes(StandardCharsets.UTF_8)),
            UUID.nameUUIDFromBytes("peon:podium:3".getBytes(StandardCharsets.UTF_8))
    };

    /**
     * Places are clamped to the range 1 to 3, so idDe(0) is place 1 and idDe(7) is place 3. The
     * ids are name-based, so the same three come back after every restart.
     */
    public static UUID idDe(int place) { return IDS[Math.max(1, Math.min(place, 3)) - 1]; }
    /** L'identite est-elle une statue ? 0 si non, la place sinon. */
    public static int placeDe(UUID id) {
        if (id == null) return 0;
        for (int i = 0; i < IDS.length; i++) if (IDS[i].equals(id)) return i + 1;
        return 0;
    }
    public static boolean estStatue(UUID id) { return placeDe(id) > 0; }

    /** Le pseudo stable de chaque place (pour taguer et reconnaitre les statues). */
    public static String nomDe(int place) { return "Podium_" + Math.max(1, Math.min(place, 3)); }
    /** Le nom est-il un pseudo de podium ? 0 si non, la place sinon. */
    public static int placeDe(String nom) {
        if (nom == null || !nom.startsWith("Podium_")) return 0;
        try {
            // Here 7 is the length of "Podium_". "Podium_2" gives 2, while "Podium_0", "Podium_9"
            // and "Podium_x" give 0.
            int n = Integer.parseInt(nom.substring(7));
            return n >= 1 && n <= 3 ? n : 0;
        } catch (NumberFormatException e) { return 0; }
    }
    public static boolean estStatue(String nom) { return placeDe(nom) > 0; }

    /** La couleur d'une place (memes que le classement). */
    public static int teinteDe(int place) { return PeonClassement.couleurDe(place); }

    /** Une statue vivante : le corps, son canal embarque (qu'on vide) et sa place. */
    private record Statue(class_3222 corps, EmbeddedChannel canal, int place) {}
    /**
     * Filled by pose() and emptied only by retire(), so between two calls to retire() it holds at
     * most one statue per place.
     */
    private static final List<Statue> STATUES = new ArrayList<>();
    /** La signature du podium affiche (ids et presence de peau, dans l'ordre) : pour ne
     *  recreer les statues que sur un vrai changement. */
    private static String signature = "";
    /** Les joueurs du top precedent (annonce des entrees au podium). */
    private static final List<UUID> PRECEDENTS = new ArrayList<>();
    private static int compteur;
    /**
     * The reconciliation below runs only on every 40th call to tick().
     */
    private static final int INTERVALLE = 40;  // ~2 s
    /** Distance sous laquelle un joueur est considere comme regardant le podium. */
    private static final double VUE = 96.0;

    /** Reconcilie l'etat du podium avec le classement. */
    public static void tick(MinecraftServer server) {
        // Les canaux des statues accumulent les paquets sortants : on les vide a chaque tick.
        for (Statue s : STATUES) s.canal().outboundMessages().clear();
        // The flush above comes before this check, so it runs on every call and not only on every
        // 40th one.
        if (++compteur % INTERVALLE != 0) return;
        class_3218 w = PeonWorlds.shared(server);
        if (w == null) return;
        // Personne en vue : rien a faire.
        if (!quelquUnRegarde(w)) return;
        class_2338 c = PeonClassement.CENTRE;
        if (!PeonGeants.zoneEveillee(w, c.method_10263(), c.method_10260())) return;

        // Le classement et les peaux (joueur connecte d'abord, cache ensuite).
        List<PeonClassement.Rang> top = PeonClassement.top(server, 3);
        Property[] peaux = new Property[top.size()];
        StringBuilder sig = new StringBuilder();
        for (int i = 0; i < top.size(); i++) {
            peaux[i] = peauDe(server, top.get(i).id());
            // Each entry is the id followed by + or - for whether a skin is known, as in
            // "<id>+|<id>-|". A skin that reaches the cache later changes the signature and
            // rebuilds the statues.
            sig.append(top.get(i).id()).append(peaux[i] == null ? '-' : '+').append('|');
        }
        // Rien n'a change : on ne recree rien, on se contente de redresser les statues.
        if (sig.toString().equals(signature)) { redresse(w); return; }
        // Un changement reel : on recree les statues. La premiere fois, pas d'annonce.
        boolean premierePose = signature.isEmpty();
        // The signature is empty only at startup or after retireTout(), and that is what
        // suppresses the announcement.
        signature = sig.toString();
        // The same three place ids are reused, so the old bodies are taken out before the new ones
        // are placed.
        retire();
        for (int i = 0; i < top.size(); i++) pose(w, i + 1, top.get(i), peaux[i]);
        cacheLesEtiquettes(server);
        redresse(w);
        // annonce() compares against PRECEDENTS, so the list must still hold the old top here and
        // is refreshed only afterwards.
        if (!premierePose) annonce(server, top);
        PRECEDENTS.clear();
        for (PeonClassement.Rang r : top) PRECEDENTS.add(r.id());
    }

    /** Y a-t-il un vrai joueur (ni PNJ ni statue) a portee de vue du podium ? */
    private static boolean quelquUnRegarde(class_3218 w) {
        class_2338 c = PeonClassement.CENTRE;
        // Squared distances are compared, so VUE * VUE = 9216 stands for 96 blocks. NPCs and
        // statues never count as viewers.
        for (class_3222 p : w.method_18456())
            if (!PeonNpcs.isNpc(p.method_5667()) && !estStatue(p.method_5667())
                    && p.method_5649(c.method_10263() + 0.5, c.method_10264(), c.method_10260() + 0.5) < VUE * VUE) return true;
        return false;
    }

    /** La peau de la place : joueur connecte, sinon le cache. */
    private static Property peauDe(MinecraftServer server, UUID compte) {
        // 1) Le joueur connecte a sa propre texture, a jour.
        class_3222 vivant = server.method_3760().method_14602(compte);
        // Only the first textures property is used. If the online player has none, the cache is
        // tried.
        if (vivant != null)
            for (Property p : vivant.method_7334().getProperties().get("textures")) return p;
        // 2) Sinon la texture deja sauvegardee ; jamais de telechargement.
        return PeonSkins.texturesDe(compte);
    }

    private static void pose(class_3218 w, int place, PeonClassement.Rang rang, Property peau) {
        MinecraftServer server = w.method_8503();
        // Le pseudo "Podium_N" : unique et stable, pour taguer et reconnaitre la statue.
        GameProfile profil = new GameProfile(idDe(place), nomDe(place));
        // Without a skin the profile carries no textures, which the signature records as '-'.
        if (peau != null) profil.getProperties().put("textures", peau);

        class_3222 p = new class_3222(server, w, profil, class_8791.method_53821());
        class_2535 conn = new class_2535(class_2598.field_11941);
        // The channel is kept in the Statue record so that tick() can reach it every tick.
        EmbeddedChannel canal = new EmbeddedChannel(conn);
        server.method_3760().method_14570(conn, p, class_8792.method_53824(profil, false));

        // Sur sa marche, a la hauteur de sa place.
        class_2338 m = PeonClassement.marcheDe(place);
        double y = m.method_10264() + PeonClassement.hauteurDe(place);
        p.method_14251(w, m.method_10263() + 0.5, y, m.method_10260() + 0.5, 0f, 0f);
        p.method_5684(true);
        w.method_14178().method_14096(p);
        STATUES.add(new Statue(p, canal, place));
    }

    /** Remet chaque statue debout, en vie pleine, a sa place et regard droit, sans la recreer. */
    private static void redresse(class_3218 w) {
        for (Statue s : STATUES) {
            class_3222 p = s.corps();
            if (p.method_31481()) continue;                        // deja retiree : rien a relever
            p.method_6033(p.method_6063());                        // vie pleine
            p.field_6213 = 0;                                      // remet a zero le compteur de mort
            p.method_18380(class_4050.field_18076);                // debout
            class_2338 m = PeonClassement.marcheDe(s.place());
            p.method_5808(m.method_10263() + 0.5, m.method_10264() + PeonClassement.hauteurDe(s.place()), m.method_10260() + 0.5, 0f, 0f);
            p.method_36456(0f);
            p.method_5636(0f);
            p.method_5847(0f);
            p.field_5982 = 0f; p.field_6220 = 0f;
            p.field_6259 = 0f;
            p.method_36457(0f);
            p.field_6004 = 0f;
            // Diffuse l'orientation de la tete aux joueurs proches.
            w.method_14178().method_18751(p, new class_2726(p, (byte) 0));
        }
    }

    /**
     * Range les pseudos des statues dans l'equipe "peon_podium", qui masque les
     * etiquettes de nom et coupe les collisions.
     */
    private static void cacheLesEtiquettes(MinecraftServer server) {
        class_2995 tableau = server.method_3845();
        class_268 eq = tableau.method_1153("peon_podium");
        // The team is created and configured once, then reused on every later rebuild.
        if (eq == null) {
            eq = tableau.method_1171("peon_podium");
            eq.method_1149(class_270.class_272.field_1443);
            eq.method_1145(class_270.class_271.field_1435);
        }
        // Entries are added by pseudo, so all three names join the team even when fewer statues
        // exist.
        for (int place = 1; place <= 3; place++) tableau.method_1172(nomDe(place), eq);
    }

    private static void retire() {
        for (Statue s : STATUES) {
            class_3222 p = s.corps();
            if (p.method_31481()) continue;   // deja sortie : rien a faire
            // On deconnecte la statue ; si ca echoue, on la retire directement.
            try { p.field_13987.method_10839(new class_9812(class_2561.method_43470("le classement a bouge"))); }
            catch (Throwable t) { p.method_31472(); }
        }
        // The list is cleared even of bodies that were already removed, so it never keeps old
        // statues.
        STATUES.clear();
    }

    /** Despawn complet. On vide aussi la signature pour que le podium soit repose
     *  au prochain passage. */
    public static void retireTout() { retire(); signature = ""; PRECEDENTS.clear(); }

    /** L'annonce des entrees au podium : message a tous les joueurs et son. */
    private static void annonce(MinecraftServer server, List<PeonClassement.Rang> top) {
        for (int i = 0; i < top.size(); i++) {
            PeonClassement.Rang r = top.get(i);
            int place = i + 1;
            // A player moving up to first is announced as leader even if they were already on the
            // podium. With previous [A, B, C] and new [B, A, D], B gets the leader line, A gets
            // nothing and D gets the climb line.
            boolean nouveauPremier = place == 1 && (PRECEDENTS.isEmpty() || !PRECEDENTS.get(0).equals(r.id()));
            boolean nouveauSurLePodium = !PRECEDENTS.contains(r.id());
            if (!nouveauPremier && !nouveauSurLePodium) continue;
            // The leader line is bold, and both lines use the colour of the place.
            class_2561 ligne = class_2561.method_43469(
                            nouveauPremier ? "peon.podium.premier" : "peon.podium.monte", new Object[]{r.nom(), PeonEconomy.fmt(r.total())})
                    .method_10862(class_2583.field_24360
                            .method_27703(class_5251.method_27717(teinteDe(place))).method_10982(nouveauPremier));
            for (class_3222 p : server.method_3760().method_14571())
                if (!PeonNpcs.isNpc(p.method_5667()) && !estStatue(p.method_5667()))   // ni aux PNJ ni aux statues
                    p.method_7353(ligne, false);
        }
        // The sound plays on every call, even when no line was sent, as happens when only a skin
        // changed.
        class_3218 w = PeonWorlds.shared(server);
        if (w != null) w.method_8396(null, PeonClassement.CENTRE, class_3417.field_14725.comp_349(), class_3419.field_15245, 0.8f, 1.2f);
    }
}
