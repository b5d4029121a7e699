/*
 * Covers player-facing features against a server holding the test player and a second connected
 * player in bob. These are the peon screen, leaderboard, language, tutorial, contracts and quests,
 * typing indicator, team roles and intro. Tests drive the server through numbered ops via action
 * or through slash-command lines. They then check mine fields or the packets recorded for a
 * player. Only rejouerLIntro carries an @Order, at Integer.MAX_VALUE, above the default order of
 * the others, so it always runs last.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** L'écran, le classement, la langue, le tutoriel, l'intro, les contrats, « écrit… », l'équipe. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SocialTest {
    /**
     * Second player, used for ranking, relayed packets and permission limits.
     */
    static class_3222 bob;

    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceSansIntro(dir);
        bob = relieBob();
        d.line("wait 2");
    }

    static boolean recu(class_3222 p, String cle) {
        // Matches by method_11022 equal to cle on class_2588 content, not by rendered text.
        return p.messages.stream().anyMatch(t -> t.method_10851() instanceof class_2588 tr && tr.method_11022().equals(cle));
    }

    static void commandeDeBob(String c) {
        // Cleared first so recu sees only messages caused by this command.
        bob.messages.clear();
        // Runs as bob's own command source, so bob's permissions apply.
        d.serveur().method_3734().method_44252(bob.method_5671(), c);
    }

    @Test
    void ouvrirLEcranPeon() {
        d.line("/peon");
        assertNotNull(paquet(PeonNet.Open.class));
        // The Sync packet's cash must match the mine within 1.0.
        assertEquals(mine(d.joueur()).cash, paquet(PeonNet.Sync.class).cash(), 1.0);
    }

    @Test
    void leClassementRangeParGains() {
        mine(d.joueur()).totalEarned = 5_000;
        // With 80,000 against 5,000, bob must be the line right after the title; raising the
        // player to 100,000 below flips the order.
        mine(bob).totalEarned = 80_000;
        List<String> out = action(16, 0);
        int titre = out.indexOf("chat: Leaderboard");
        assertTrue(titre >= 0, out.toString());
        assertTrue(out.get(titre + 1).startsWith("chat: 1. Bob"), out.toString());
        assertTrue(out.get(titre + 2).startsWith("chat: 2. Alice"), out.toString());
        mine(d.joueur()).totalEarned = 100_000;
        out = d.line("/peon top");
        assertTrue(out.get(out.indexOf("chat: Leaderboard") + 1).startsWith("chat: 1. Alice"), out.toString());
    }

    @Test
    void choisirUneLangue() {
        // Op 13 with index 0 must confirm fr_fr on the action bar.
        List<String> out = action(13, 0);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("action bar:") && l.contains("fr_fr")), out.toString());
        // Un indice hors de la liste est refusé, sans confirmation.
        out = action(13, 2);
        assertTrue(out.stream().noneMatch(l -> l.startsWith("action bar:")), out.toString());
    }

    @Test
    void leTutorielAvanceEtSeRegle() {
        PeonState.Mine m = mine(d.joueur());
        d.line("/peon tuto 0");
        PeonNet.Tuto t = paquet(PeonNet.Tuto.class);
        assertEquals(0, t.etape());
        // Étape 0 : six coups sur le front visé (un bloc frappé tombe : on frappe son voisin encore debout).
        class_2338 cible = class_2338.method_10092(t.cible());
        class_3218 w = d.joueur().method_51469();
        // Up to 12 hits, stopping as soon as the tutorial leaves step 0.
        for (int i = 0; i < 12 && m.etape == 0; i++) {
            class_2338 b = cible;
            // Offsets sweep x by k % 9 - 4 (-4..4), y by k / 9 % 3 - 1 (-1..1) and z by -k / 27
            // (0, -1, -2). For example, k = 30 gives (-1, 0, -1). If no block is rock, the last
            // offset is used.
            for (int k = 0; k < 81 && !roche(w, b); k++) b = cible.method_10069(k % 9 - 4, k / 9 % 3 - 1, -k / 27);
            d.line("break " + b.method_10263() + " " + b.method_10264() + " " + b.method_10260());
            d.line("wait 4");
        }
        int apres = m.etape;
        assertTrue(apres >= 1, "l'étape 0 est validée");
        // op 18 ne valide que le geste ÉCRAN, qu'aucune étape n'attend.
        action(18, 0);
        assertEquals(apres, m.etape);
        // The command jumps straight to step 5 and resends the Tuto packet.
        d.line("/peon tuto 5");
        assertEquals(5, m.etape);
        assertEquals(5, paquet(PeonNet.Tuto.class).etape());
        // Sans le niveau 2, Bob ne règle pas son tutoriel.
        mine(bob).etape = 0;
        commandeDeBob("/peon tuto 5");
        assertEquals(0, mine(bob).etape);
    }

    static boolean roche(class_3218 w, class_2338 b) {
        // A block counts as rock when its registry path starts with roche.
        return class_7923.field_41175.method_10221(w.method_8320(b).method_26204()).method_12832().startsWith("roche");
    }

    @Test
    void prendreUnContratEtOuvrirUneQuete() {
        PeonState.Mine m = mine(d.joueur());
        // Reset so that taking contract 1 can be observed.
        m.contratPris[1] = false;
        action(22, 1);
        assertTrue(m.contratPris[1]);
        assertTrue(paquet(PeonNet.Compagnie.class).pris()[1]);
        assertNotNull(paquet(PeonNet.Quetes.class));
        assertNotNull(paquet(PeonNet.Confort.class));
        // Un indice hors des trois contrats est refusé (son de refus), les vues suivent quand même.
        List<String> out = action(22, 7);
        assertNotNull(paquet(PeonNet.Compagnie.class));
        assertTrue(out.contains("sound minecraft:field_14624"), out.toString());
        // The quest list is emptied first, so exactly one quest of rarity 1 must appear.
        m.quetes.clear();
        d.line("/peon quete 1");
        assertEquals(1, m.quetes.size());
        assertEquals(1, m.quetes.get(0).rarete);
    }

    @Test
    void lIndicateurDEcritureVaAuxAutres() {
        // Only packets sent to bob during this test are checked.
        ServerPlayNetworking.sent(bob).clear();
        action(28, 1);
        // Starting to type relays Ecrit true to bob alone; the sender gets no copy.
        assertEquals(List.of(new PeonNet.Ecrit("Alice", true)), ServerPlayNetworking.sent(bob).stream().filter(p -> p instanceof PeonNet.Ecrit).toList());
        assertNull(paquet(PeonNet.Ecrit.class), "pas d'écho");
        action(28, 0);
        // Stopping must make Ecrit false bob's latest packet.
        assertEquals(new PeonNet.Ecrit("Alice", false), ServerPlayNetworking.sent(bob).get(ServerPlayNetworking.sent(bob).size() - 1));
        // Un arrêt sans début n'est pas relayé.
        ServerPlayNetworking.sent(bob).clear();
        action(28, 0);
        assertTrue(ServerPlayNetworking.sent(bob).stream().noneMatch(p -> p instanceof PeonNet.Ecrit));
    }

    @Test
    void lesRolesDeLEquipe() {
        // bob lacks the right, so the player must stay without a role.
        commandeDeBob("/peon equipe set Alice direction");
        assertNull(PeonEquipe.tout().get(d.joueur().method_5667()), "Bob n'a pas le droit");
        d.line("/peon equipe set Bob moderation");
        assertEquals(PeonEquipe.Role.MODERATION, PeonEquipe.tout().get(bob.method_5667()));
        assertTrue(recu(bob, "peon.equipe.recu"));
        assertTrue(d.line("/peon equipe").stream().anyMatch(l -> l.contains("Bob")));
        // Removing bob clears the entry from the team map.
        d.line("/peon equipe retirer Bob");
        assertNull(PeonEquipe.tout().get(bob.method_5667()));
    }

    @Test
    void finDeLIntroAccueille() {
        PeonState.Mine m = mine(d.joueur());
        m.intro = false;
        // Op 37 marks the intro as seen.
        action(37, 0);
        assertTrue(m.intro);
    }

    /** En dernier : l'intro rejouée ouvre côté client l'écran à GLFW natif, qui ne se referme plus sous le démarrage. */
    @Test @Order(Integer.MAX_VALUE)
    void rejouerLIntro() {
        List<String> out = d.line("/peon intro");
        PeonNet.Intro i = paquet(PeonNet.Intro.class);
        // The replayed intro carries the mine position and puts the player at the plot's arrival
        // point, compared on x and z only.
        assertEquals(mine(d.joueur()).minePos, i.mine());
        class_2338 a = PeonOuverture.arrivee(mine(d.joueur()).plot);
        assertEquals(a.method_10263(), d.joueur().method_31477(), out.toString());
        assertEquals(a.method_10260(), d.joueur().method_31479());
    }
}
