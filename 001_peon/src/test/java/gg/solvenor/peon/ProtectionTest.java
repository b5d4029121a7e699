/*
 * Exercises the server's packet guards and block protection by sending real packets. A rate bucket
 * lets 40 op-24 actions through and drops the rest, while faults add up to a kick at 60, and op 0
 * costs five faults each. Unknown ops change nothing, tickets have a cooldown, and blocks outside
 * the player's own front cannot be broken. Each test first calls calme to reconnect if needed and
 * let the bucket refill. Tests that expect a kick send "join" afterwards so the next test has a
 * player.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Garde des paquets (seau, CLICK interdit, tickets) et protection des blocs, par les recepteurs du serveur. */
class ProtectionTest {
    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lance(dir, 0);
    }

    /** Sans tic, aucune grace ne s'ouvre : on laisse passer celle (3 s) qu'un tic lent aurait ouverte, et le seau se remplit. */
    private static void calme() throws InterruptedException {
        // A kick in an earlier test leaves no player, so reconnect first.
        if (d.joueur() == null) d.line("join");
        Thread.sleep(3500);
    }

    /**
     * First output line reporting a kick, or null if the connection survived.
     */
    private static String kick(List<String> sortie) {
        return sortie.stream().filter(s -> s.startsWith("kicked: ")).findFirst().orElse(null);
    }

    @Test
    void leSeauLaissePasserQuaranteActionsPuisLesJette() throws Exception {
        calme();
        PeonState.Mine m = mine(d.joueur().method_5667());
        // Reset so the count of accepted op-24 actions shows as autoVente modulo 3.
        m.autoVente = 0;
        for (int i = 0; i < 41; i++) ClientPlayNetworking.send(new PeonNet.Action(24, 0));
        // 40 passages : 40 mod 3 = 1 ; le 41e, jete, l'aurait mis a 2.
        assertEquals(1, m.autoVente);
        assertNull(kick(d.line("wait 1")));
    }

    @Test
    void soixanteFautesDeDebitExpulsent() throws Exception {
        calme();
        // The first 40 pass the bucket and each of the next 60 is a rate fault, reaching the kick
        // threshold exactly.
        for (int i = 0; i < 40 + 60; i++) ClientPlayNetworking.send(new PeonNet.Action(24, 0));
        String k = kick(d.line("wait 1"));
        assertNotNull(k, "expulsion attendue");
        assertTrue(k.startsWith("kicked: Kicked by the anti-cheat ("), k);
        d.line("join");
    }

    @Test
    void leClickCouteCinqFautesEtExpulseAuDouzieme() throws Exception {
        calme();
        // Eleven op-0 actions at five faults each make 55, one short of the threshold.
        for (int i = 0; i < 11; i++) ClientPlayNetworking.send(new PeonNet.Action(0, 0));
        // A null disconnect reason means the player is still connected.
        assertNull(d.joueur().field_13987.disconnectReason, "55 fautes : pas encore");
        ClientPlayNetworking.send(new PeonNet.Action(0, 0));
        assertNotNull(kick(d.line("wait 1")), "60 fautes : expulsion");
        d.line("join");
    }

    @Test
    void uneOpInconnueNeFaitRien() throws Exception {
        calme();
        PeonState.Mine m = mine(d.joueur().method_5667());
        double cash = m.cash;
        int[] puits = m.shafts.clone();
        // Op 99 and op -1 are both unknown; neither may raise an error, kick, or change shafts or
        // cash.
        ClientPlayNetworking.send(new PeonNet.Action(99, 0));
        ClientPlayNetworking.send(new PeonNet.Action(-1, 3));
        assertFalse(d.line("wait 1").stream().anyMatch(s -> s.startsWith("(error") || s.startsWith("kicked")));
        assertArrayEquals(puits, m.shafts);
        // A tolerance of 1 absorbs small cash changes during the wait.
        assertEquals(cash, m.cash, 1);
    }

    @Test
    void unTicketParTrenteSecondes() {
        if (d.joueur() == null) d.line("join");
        ClientPlayNetworking.send(new PeonNet.Ticket("la mine ne descend plus"));
        List<String> r = d.line("wait 1");
        assertTrue(r.contains("action bar: Ticket sent, thanks!"), r.toString());
        // A second ticket inside the 30 s window is refused with a wait message.
        ClientPlayNetworking.send(new PeonNet.Ticket("encore"));
        assertTrue(d.line("wait 1").contains("action bar: Wait a bit before the next ticket"));
    }

    @Test
    void horsDeSonFrontRienNeCasseMemeChezUneAutre() {
        if (d.joueur() == null) d.line("join");
        // Bob, hors ligne, a une parcelle batie (par la console).
        UUID bob = UUID.randomUUID();
        // Registers a profile for an offline second owner so the console command can build a plot
        // for that name.
        d.serveur().method_3793().method_14508(new GameProfile(bob, "Bob"));
        d.serveur().method_3734().method_44252(d.serveur().method_3739(), "/peon parcelle rebatir Bob");
        PeonState.Mine mb = mine(bob), ma = mine(d.joueur().method_5667());
        assertTrue(mb.built());
        class_3218 w = PeonWorlds.shared(d.serveur());
        class_2338 o = class_2338.method_10092(mb.minePos);
        // un bloc du front de Bob (le centre de sa section 0, un cran plus haut : ce que lit frontExiste)
        class_2338 front = o.method_10069(PeonMining.centreFront(0).method_10263(), 1, PeonMining.centreFront(0).method_10260());
        // Ground block five in on x and z, one below the mine origin.
        class_2338 sol = o.method_10069(5, -1, 5);
        // Both blocks must survive a break attempt unchanged, and neither owner's click counter
        // may move.
        for (class_2338 pos : new class_2338[] {front, sol}) {
            class_2680 avant = w.method_8320(pos);
            assertFalse(avant.method_26215());
            long clics = ma.clicks;
            List<String> r = d.line("break " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260());
            assertTrue(r.stream().anyMatch(s -> s.endsWith("not broken (the mod took the hit)")), r.toString());
            d.line("wait 5");
            assertEquals(avant, w.method_8320(pos));
            assertEquals(clics, ma.clicks);
            assertEquals(0, mb.clicks);
        }
        // en creatif, le sol casse
        d.joueur().creative = true;
        try {
            String nom = nom(w.method_8320(sol));
            assertTrue(d.line("break " + sol.method_10263() + " " + sol.method_10264() + " " + sol.method_10260()).contains("block " + nom + " broken"));
        } finally {
            d.joueur().creative = false;
        }
    }

    private static String nom(class_2680 s) {
        // Registry id of the state's block, as printed in the break output.
        return String.valueOf(net.minecraft.class_7923.field_41175.method_10221(s.method_26204()));
    }
}
