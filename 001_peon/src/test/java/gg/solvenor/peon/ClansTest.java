/*
 * Plays one clan's life as an ordered suite on a single server. The steps are: founding, inviting
 * Bob, paying into the treasury, recolouring and renaming, the clan screens, buying a machine,
 * travelling to the quarry, striking a bay until it is exhausted, emptying the hopper, excluding a
 * member and dissolving. Each @Order test depends on the clan and player state the earlier ones
 * left behind. Running one test alone or reordering them breaks the assertions. Alice's commands
 * go through the shared runner. Bob's go straight to the server's command dispatcher through
 * bob(), which collects the translation keys of the texts he receives.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** Les clans et la carrière — une suite, du clan fondé au clan dissous. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClansTest {
    /**
     * The second player linked by relieBob. He stays connected for the whole suite.
     */
    static class_3222 bob;

    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceSansIntro(dir);
        bob = relieBob();
        // Lets two steps pass so Bob's connection is settled before the first test.
        d.line("wait 2");
    }

    static PeonState etat() { return PeonState.get(d.serveur()); }
    /**
     * Alice's clan, or null when she belongs to none.
     */
    static PeonState.Clan clan() { return etat().clanDe(d.joueur().method_5667()); }

    /** Bob tape une commande ; rend les clés des textes qu'il a reçus. */
    static List<String> bob(String commande) {
        // Bob's chat, action-bar and sent-packet queues are cleared first, so the result holds
        // only what this one command produced.
        bob.messages.clear(); bob.actionBar.clear(); ServerPlayNetworking.sent(bob).clear();
        d.serveur().method_3734().method_44252(bob.method_5671(), commande);
        List<String> l = new ArrayList<>();
        for (class_2561 t : bob.messages) cles(t, l);
        for (class_2561 t : bob.actionBar) cles(t, l);
        return l;
    }

    /**
     * Walks a text and, recursively, every nested part. It appends the key of each part whose
     * content is a class_2588, so keys buried in composed messages are found too.
     */
    static void cles(class_2561 t, List<String> l) {
        if (t.method_10851() instanceof class_2588 tr) l.add(tr.method_11022());
        for (class_2561 s : t.method_10855()) cles(s, l);
    }

    static boolean avis(String cle) {
        // Matches the key against either the title or the subtitle of any Avis packet received.
        return d.payloads.stream().anyMatch(p -> p instanceof PeonNet.Avis a && (cle.equals(a.titreCle()) || cle.equals(a.sousCle())));
    }

    @Test @Order(1)
    void fonderUnClanRefuseSansLaMiseEtUnNomInterdit() {
        // Bob cannot afford the founding cost. Alice can, but the accented É in "Élan" fails the
        // letters, digits and spaces rule, so no clan exists afterwards.
        mine(bob).cash = 100;
        assertTrue(bob("/clan creer Pauvres").contains("peon.clan.manque"));
        mine(d.joueur()).cash = 30_000;
        assertTrue(String.join("\n", d.line("/clan creer Élan")).contains("Letters, digits and spaces only"));
        assertNull(clan());
    }

    @Test @Order(2)
    void fonderUnClan() {
        mine(d.joueur()).cash = 30_000;
        List<String> out = d.line("/clan creer Les Fers");
        PeonState.Clan k = clan();
        assertNotNull(k);
        assertEquals("Les Fers", k.nom);
        // Founding from 30 000 leaves 5 000, so the founding cost is 25 000.
        assertEquals(5_000, mine(d.joueur()).cash, 1.0);
        assertTrue(k.site >= 0);
        assertTrue(out.contains("chat: Clan Les Fers founded!"), out.toString());
        assertEquals("Les Fers", paquet(PeonNet.ClanInfo.class).nom());
        // Le ruban des chantiers suit, d'un tick du serveur.
        d.line("wait 40");
        PeonNet.Chantiers c = paquet(PeonNet.Chantiers.class);
        assertNotNull(c);
        assertEquals("Les Fers", c.noms()[0]);
    }

    @Test @Order(3)
    void inviterPuisRejoindre() {
        // Joining without a pending invitation is refused.
        assertTrue(bob("/clan rejoindre Les Fers").contains("peon.clan.invite_aucune"));
        d.line("/clan inviter Bob");
        assertTrue(bob.messages.stream().anyMatch(t -> t.method_10851() instanceof class_2588 tr && tr.method_11022().equals("peon.clan.invite_recue")));
        // The clan name is matched regardless of case: "les fers" joins "Les Fers".
        assertTrue(bob("/clan rejoindre les fers").contains("peon.clan.rejoint"));
        // Members are kept in join order, founder first.
        assertEquals(List.of(d.joueur().method_5667(), bob.method_5667()), clan().membres);
        // Un simple membre n'invite pas.
        assertTrue(bob("/clan inviter Alice").contains("peon.clan.chef_seul"));
    }

    @Test @Order(4)
    void verserAuTresor() {
        mine(bob).cash = 1_000;
        // Bob has 1 000. A 5 000 payment is refused. A 600 payment leaves 400 in cash and 600 in
        // the treasury, and it is recorded as his contribution.
        assertTrue(bob("/clans verser 5000").contains("peon.clan.manque"));
        assertTrue(bob("/clans verser 600").contains("peon.clan.verse"));
        assertEquals(600, clan().tresor, 1e-6);
        assertEquals(400, mine(bob).cash, 1e-6);
        assertEquals(600, PeonClans.contribution(d.serveur(), bob.method_5667()), 1e-6);
    }

    @Test @Order(5)
    void teinteRenommerEtChef() {
        d.line("/clan teinte 3");
        assertEquals(3, clan().teinte);
        d.line("/clan renommer Les Forges");
        assertEquals("Les Forges", clan().nom);
        // Leadership goes to Bob, and he hands it back; the reply to Bob carries
        // peon.clan.chef_donne.
        d.line("/clan chef Bob");
        assertEquals(bob.method_5667(), clan().chef);
        assertTrue(bob("/clan chef Alice").contains("peon.clan.chef_donne"));
        assertEquals(d.joueur().method_5667(), clan().chef);
    }

    @Test @Order(6)
    void lesEcransDuClanEtDesEngins() {
        d.line("/clan");
        assertNotNull(paquet(PeonNet.OuvreClan.class));
        // Actions 33 and 34 reopen the clan and machine screens. ClanInfo then reflects the rename
        // and both members.
        action(33, 0);
        assertEquals("Les Forges", paquet(PeonNet.ClanInfo.class).nom());
        action(34, 0);
        assertNotNull(paquet(PeonNet.OuvreEngins.class));
        assertEquals(2, paquet(PeonNet.ClanInfo.class).membres().length);
    }

    @Test @Order(7)
    void acheterUnEngin() {
        PeonState.Clan k = clan();
        k.tresor = 0;
        // With an empty treasury the purchase fails with bouton_manque and no SCARABEE is added.
        action(30, PeonEngins.SCARABEE);
        assertTrue(avis("peon.engin.bouton_manque"));
        assertEquals(0, k.engins[PeonEngins.SCARABEE]);
        long prix = PeonEngins.prix(PeonEngins.SCARABEE, 0);
        k.tresor = prix + 10;
        // Bob has left the lead, so his purchase is ignored even with enough funds.
        ServerPlayNetworking.receive(bob, new PeonNet.Action(30, PeonEngins.SCARABEE));   // pas le chef
        assertEquals(0, k.engins[PeonEngins.SCARABEE]);
        action(30, PeonEngins.SCARABEE);
        assertEquals(1, k.engins[PeonEngins.SCARABEE]);
        // Treasury set to prix + 10, so a single purchase leaves exactly 10.
        assertEquals(10, k.tresor, 1e-6);
        assertTrue(avis("peon.engin.achete"));
    }

    @Test @Order(8)
    void passerLArcheVersLaCarriere() {
        action(32, 0);
        // Action 32 starts the trip. The test polls up to 30 times, 10 steps each, until Alice's
        // world is CARRIERES.
        for (int i = 0; i < 30 && !d.joueur().method_51469().method_27983().method_29177().equals(PeonWorlds.CARRIERES); i++) d.line("wait 10");
        assertEquals(PeonWorlds.CARRIERES, d.joueur().method_51469().method_27983().method_29177());
        class_2338 e = PeonCarrieres.entree(clan().site);
        // Alice must arrive near the entrance of the clan's site; the distance measure must stay
        // below 100.
        assertTrue(d.joueur().method_5649(e.method_10263(), e.method_10264(), e.method_10260()) < 100);
    }

    @Test @Order(9)
    void laVueDesBaies() {
        action(35, 0);
        PeonNet.Baies b = paquet(PeonNet.Baies.class);
        assertEquals(clan().site, b.site());
        // Bays are listed in membership order: Alice is bay 0, Bob bay 1.
        assertEquals("Alice", b.noms()[0]);
        assertEquals("Bob", b.noms()[1]);
    }

    /** Attend la prochaine passe de la barre, puis frappe quand elle croise le centre de la zone juste. */
    static void frappe(int apres) throws InterruptedException {
        PeonNet.Cadence c = paquet(PeonNet.Cadence.class);
        // Polls every 20 ms for at most 3 s until a Cadence with serie above apres arrives. Later
        // packets replace earlier ones.
        for (long fin = System.currentTimeMillis() + 3000; (c == null || c.serie() <= apres) && System.currentTimeMillis() < fin; ) {
            Thread.sleep(20);
            d.line("wait 1");
            PeonNet.Cadence n = paquet(PeonNet.Cadence.class);
            if (n != null) c = n;
        }
        assertTrue(c != null && c.serie() > apres && c.ouvre(), "une passe court");
        // Fraction of the period before the bar reaches the centre: centre/1000 when moving right,
        // else (1000 − centre)/1000. For example centre 250 moving left waits 0.75 × periode.
        double u = (c.versDroite() ? c.centre() : 1000 - c.centre()) / 1000.0;
        Thread.sleep((long) (u * c.periode()));
        // The strike names the pass by its serie, so a late strike cannot count for a later pass.
        ClientPlayNetworking.send(new PeonNet.Coup(c.serie()));
        d.line("wait 0");
    }

    @Test @Order(10)
    void unTourDAbattageEtUnCoupCompte() throws Exception {
        PeonState.Clan k = clan();
        class_3218 w = PeonCarrieres.ouvert();
        PeonEnginEntity e = PeonEnginEntity.pose(w, k, PeonEngins.SCARABEE);
        assertNotNull(e, "l'engin paraît sur son emplacement");
        // Alice (baie 0) monte dans l'engin, devant sa baie.
        class_2338 f = PeonCarrieres.front(k, 0);
        d.line("go " + (f.method_10263() + 0.5) + " 64 " + (f.method_10260() + 0.5));
        // Alice boards the machine by using it by name while standing at bay 0's front.
        d.line("use " + e.method_5477().getString());
        assertSame(e, d.joueur().method_5854(), "monté");
        assertTrue(avis("peon.engin.conduis"));
        // The machine is turned toward the rock. A step later a session opens.
        e.method_5808(f.method_10263() + 0.5, 64, f.method_10260() + 0.5, 180f, 0f);   // face à la roche
        d.line("wait 1");
        assertTrue(avis("peon.abattage.ouvre"));
        // La baie se lit sur ses blocs : la roche devant le front est celle de la baie 0.
        class_2338 roche = new class_2338(f.method_10263(), 64, f.method_10260() - 1);
        assertEquals(0, PeonCarrieres.baieDuBloc(k, roche));
        assertFalse(w.method_8320(roche).method_26215());
        frappe(0);
        // One well-timed strike digs 6 blocks of bay 0, adds to the clan's stock and clears the
        // rock in front.
        assertEquals(6, k.creuse[0]);
        assertTrue(k.stock > 0);
        assertTrue(w.method_8320(roche).method_26215(), "la roche est abattue");
    }

    @Test @Order(11)
    void laBaieSEpuise() throws Exception {
        PeonState.Clan k = clan();
        // Plus que quatre blocs dans la baie 0 (16 rangées de 24, les 384 que l'avancement compte) : le coup
        // suivant la vide et la dit finie, la session se ferme.
        k.creuse[0] = 16 * 24 - 4;
        frappe(1);
        assertEquals(384, k.creuse[0]);
        assertTrue(PeonCarrieres.epuisee(k, 0));
        // The last block of bay 0 lies at x = centre.x − 28 + 3, y 67, z −40.
        assertTrue(PeonCarrieres.ouvert().method_8320(new class_2338(PeonCarrieres.centre(k.site).method_10263() - 28 + 3, 67,
                -24 - 16)).method_26215(), "le dernier bloc de la baie est creusé");
        d.line("wait 1");
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Cadence c && c.ouvre() && c.avance() == 1000),
                "le dernier coup dit la baie finie");
        // The final strike reports avance 1000 while still open. The latest Cadence then shows the
        // session closed.
        assertFalse(paquet(PeonNet.Cadence.class).ouvre(), "la session est close");
        assertFalse(PeonAbattage.enCours(d.joueur().method_5667()));
    }

    @Test @Order(12)
    void viderLaTremie() {
        PeonState.Clan k = clan();
        k.stock = 250.7;
        double avant = mine(d.joueur()).cash;
        ServerPlayNetworking.sent(bob).clear();
        // Bob is not at the quarry, so his hopper request gets peon.engin.loin.
        ServerPlayNetworking.receive(bob, new PeonNet.Action(31, 0));   // Bob n'est pas à la carrière
        assertTrue(ServerPlayNetworking.sent(bob).stream().anyMatch(p -> p instanceof PeonNet.Avis a && a.titreCle().equals("peon.engin.loin")));
        class_2338 t = PeonCarrieres.tremie(k.site);
        d.line("go " + (t.method_10263() + 2) + " 64 " + (t.method_10260() + 2));
        action(31, 0);
        // 250.7 in stock pays 250 to Alice (within 1.0) and leaves under 1.
        assertEquals(avant + 250, mine(d.joueur()).cash, 1.0);
        assertTrue(k.stock < 1);
        // Un clic sur la coque de la trémie, au-dessus d'elle, la vide aussi.
        k.stock = 40.2;
        class_2338 coque = null;
        // Searches a box around the hopper, from −3 to 8 horizontally and 1 to 8 up, for a COQUE
        // block. The inner break ends the dy loop, and the null tests end the outer loops.
        for (int dx = -3; dx <= 8 && coque == null; dx++) for (int dz = -3; dz <= 8 && coque == null; dz++) for (int dy = 1; dy <= 8; dy++) {
            class_2338 q = t.method_10069(dx, dy, dz);
            if (PeonCarrieres.ouvert().method_8320(q).method_27852(PeonGeants.COQUE)) { coque = q; break; }
        }
        assertNotNull(coque, "la coque de la trémie est posée");
        d.line("use " + coque.method_10263() + " " + coque.method_10264() + " " + coque.method_10260());
        // The second emptying adds 40 from 40.2 to the earlier 250, giving avant + 290.
        assertEquals(avant + 290, mine(d.joueur()).cash, 1.0);
    }

    @Test @Order(13)
    void exclureUnMembre() {
        d.line("/clan exclure Bob");
        assertTrue(bob.messages.stream().anyMatch(t -> t.method_10851() instanceof class_2588 tr && tr.method_11022().equals("peon.clan.exclu_toi")));
        assertEquals(List.of(d.joueur().method_5667()), clan().membres);
        // An excluded member's mine goes back to clan −1.
        assertEquals(-1, mine(bob).clan);
    }

    @Test @Order(14)
    void quitterLeDernierDissoutLeClan() {
        d.line("/clan inviter Bob");
        bob("/clan rejoindre Les Forges");
        assertTrue(bob("/clan quitter").contains("peon.clan.quitte"));
        PeonState.Clan k = clan();
        assertEquals(List.of(d.joueur().method_5667()), k.membres);
        assertEquals(-1, mine(bob).clan);
        int site = k.site;
        // Action 29 with Alice as last member dissolves the clan. The state then holds no clans,
        // and ClanInfo reports id −1.
        action(29, 0);
        assertNull(clan());
        assertTrue(etat().clans.isEmpty());
        assertEquals(-1, paquet(PeonNet.ClanInfo.class).id());
        // Le site est rasé pour le prochain clan : le front est de nouveau intact.
        PeonState.Clan neuf = new PeonState.Clan();
        neuf.site = site;
        class_2338 f = PeonCarrieres.front(neuf, 0);
        assertFalse(PeonCarrieres.ouvert().method_8320(new class_2338(f.method_10263(), 64, f.method_10260() - 1)).method_26215());
    }
}
