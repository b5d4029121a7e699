/*
 * Checks what the HUD draws over the game with no screen open, and which packets the client sends
 * back. The client starts once for the whole class, and each test reuses it. A test triggers the
 * HUD in one of two ways: it sends a server packet to the player, or it holds keys through
 * class_304.tient. It lets ticks run with d.line scripts, then checks the drawn texts or
 * rectangles. ClientPlayNetworking.ENVOYES is cleared before any test that inspects outgoing
 * packets, so only that test's packets are counted.
 */
package gg.solvenor.peon.client;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonEnginEntity;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonNet.*;
import gg.solvenor.peon.PeonState;
import gg.solvenor.peon.PeonTuto;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_5498;
import net.minecraft.class_8710;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les HUD : ce que chaque charge ou geste fait dessiner par-dessus le jeu, écran fermé. */
class HudTest {
    /**
     * Shared by every test; fiche sets its etape to 0 before striking the face.
     */
    static PeonState.Mine m;

    /**
     * Runs once: lanceClient must come first, and then m is fetched for the player that d returns.
     */
    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceClient(dir);
        m = mine(d.joueur());
    }

    /**
     * Resets the state that tests change, so the order of tests doesn't matter; caisse leaves
     * field_1842 true, and it goes back to false here.
     */
    @BeforeEach
    void ferme() {
        mc().method_1507(null);
        mc().field_1690.field_1842 = false;
    }

    /**
     * The translated text is passed through String.format with args, so tests compare against the
     * current language instead of fixed strings; engin passes an empty string to fill a
     * placeholder.
     */
    static String tr(String cle, Object... args) {
        return String.format(net.minecraft.class_2477.method_10517().method_4679(cle, cle), args);
    }

    /**
     * Sends from the server side to the test player, so the packet takes the same path as in play.
     */
    private static void envoie(class_8710 p) { ServerPlayNetworking.send(d.joueur(), p); }

    @Test
    void caisse() {   // la caisse en haut à gauche ; rien quand le HUD est caché (F1)
        d.line("/peon set Alice 123456");
        assertTrue(textes().contains(PeonEconomy.fmt(PeonClientState.cash)), textes());
        mc().field_1690.field_1842 = true;
        assertFalse(textes().contains(PeonEconomy.fmt(PeonClientState.cash)));
    }

    @Test
    void fiche() {   // un coup au front fait avancer la fiche du tuto ; à l'étape -1 elle s'efface
        m.etape = 0;
        PeonTuto.oublie(d.joueur().method_5667());   // repart de zéro : le gros coup de pioche() compte aussi une frappe
        d.line("break -47 65 -14");
        d.line("wait 1");
        // After one break the counter must read 1 out of 6, which shows that oublie cleared the
        // earlier count.
        assertTrue(textes().contains(tr("peon.tuto.frappe")) && textes().contains("1 / 6"), textes());
        // Step -1 removes the sheet.
        envoie(new PeonNet.Tuto(-1, 0, 0, Long.MIN_VALUE));
        assertFalse(textes().contains(tr("peon.tuto.frappe")));
    }

    @Test
    void revelationMontreLeBandeau() {
        envoie(new Revelation("niveau", "3", "4", false));
        List<String> t = hud();
        assertTrue(t.containsAll(List.of("Level up!", "3", "4", "Your income grew")), t.toString());
        // The same reveal with its last flag true adds the capped line.
        envoie(new Revelation("niveau", "3", "4", true));
        assertTrue(hud().contains("Capped for now"));
    }

    @Test
    void paroleMontreSaCarteJusquAuBoutDeSaDuree() {
        envoie(new Parole("Gaston", "peon.role.mineur", "peon.coup.astuce", 3, 0xFFC24A));
        List<String> t = hud();
        assertTrue(t.contains("Gaston"), t.toString());
        assertTrue(t.contains("Miner"), t.toString());
        assertTrue(t.contains("Charge a heavy blow: hold the button"), t.toString());
        // The card lasts 3, the duration given in the packet, so after wait 3 the name must be
        // gone.
        d.line("wait 3");
        assertFalse(hud().contains("Gaston"));
    }

    @Test
    void avisMontreSonTitrePuisExpire() {
        envoie(new PeonNet.Avis(1, "peon.avis.plot", "42", "peon.abattage.ouvre_sous", "9"));
        List<String> t = hud();
        assertTrue(t.contains("Plot 42 is yours"), t.toString());
        assertTrue(t.contains("Face 9 is ready"), t.toString());
        // The notice is still shown after 89 waits and must be gone after the 90th.
        d.line("wait 89");
        assertTrue(hud().contains("Plot 42 is yours"));
        d.line("wait 1");
        assertFalse(hud().contains("Plot 42 is yours"));
    }

    @Test
    void flashVoileLEcranDeSaCouleur() {
        envoie(new Flash(0x123456));
        image();
        // The flash must be one rectangle that covers the whole window, with RGB 0x123456 and a
        // top colour byte above zero.
        int w = mc().method_22683().method_4486(), h = mc().method_22683().method_4502();
        assertTrue(class_332.rects().stream().anyMatch(r -> r.x1() == 0 && r.y1() == 0 && r.x2() == w && r.y2() == h
                && (r.couleur() & 0xFFFFFF) == 0x123456 && r.couleur() >>> 24 > 0));
    }

    @Test
    void cadenceOuvreLAbattageEtLAttaqueEnvoieUnCoupParSerie() {
        envoie(new Cadence(5, 1200, 500, 100, true, 0, 250, 0, true));
        List<String> t = hud();
        assertTrue(t.contains("Felling"), t.toString());
        assertTrue(t.contains("Hit the glowing block in time"), t.toString());
        // Cleared so that only the clicks below are counted.
        ClientPlayNetworking.ENVOYES.clear();
        class_304.tient("key.attack", true);
        d.line("wait 1");
        class_304.tient("key.attack", false);
        d.line("wait 1");
        class_304.tient("key.attack", true);
        d.line("wait 1");
        class_304.tient("key.attack", false);
        // Two separate presses in one series must send exactly one Coup, carrying id 5 from the
        // Cadence packet.
        assertEquals(List.of(new Coup(5)), ClientPlayNetworking.ENVOYES.stream().filter(p -> p instanceof Coup).toList());
        // Only the sixth field changes, to 3, and the badge must show it as x3.
        envoie(new Cadence(5, 1200, 500, 100, true, 3, 250, 1, true));
        assertTrue(hud().contains("x3"), "le badge du combo");
        // The last flag set to false closes the felling panel.
        envoie(new Cadence(5, 1200, 500, 100, true, 0, 0, 0, false));
        assertFalse(hud().contains("Felling"));
    }

    @Test
    void pioche() {   // tenir « utiliser » sur le front de sa mine charge le coup ; lâché dans la fenêtre, il part parfait (op 38)
        d.line("go -46.5 64 -10.5");
        d.line("look -46.5 65.5 -13.5");   // le réticule prend le bloc -47 65 -14 du front
        ClientPlayNetworking.ENVOYES.clear();
        class_304.tient("key.use", true);
        // The button is held for 19 waits and then released, which lands inside the window and
        // sends Action(38, 1).
        d.line("wait 19");
        class_304.tient("key.use", false);
        d.line("wait 1");
        assertTrue(ClientPlayNetworking.ENVOYES.contains(new PeonNet.Action(38, 1)), ClientPlayNetworking.ENVOYES.toString());
    }

    @Test
    void unCoupFaibleApresUnFortEstompeNeGardeQueSaForce() throws Exception {   // le mode Rêve durcit l'image selon le dernier coup
        // The field is private and static, so it is read through reflection with getFloat(null).
        java.lang.reflect.Field force = PeonReve.class.getDeclaredField("coupForce");
        force.setAccessible(true);
        PeonReve.coup(0.5f);
        Thread.sleep(300);   // le premier s'est estompé (240 ms)
        PeonReve.coup(0.2f);
        // The weaker second hit must leave the stored strength at 0.5.
        assertEquals(0.5f, force.getFloat(null), 1e-6);
    }

    @Test
    void engin() {   // monté sur un engin, la vue passe derrière et la plaque dit comment descendre ; descendu, la vue revient
        // The current value is saved so it can be compared once the player dismounts.
        class_5498 avant = mc().field_1690.method_31044();
        PeonEnginEntity e = new PeonEnginEntity(PeonEnginEntity.TYPE, mc().field_1687);
        assertTrue(mc().field_1724.method_5804(e));
        d.line("wait 1");
        assertEquals(class_5498.field_26665, mc().field_1690.method_31044());
        // The text is read while the player is still mounted, because the plate is gone after
        // method_5848.
        String plaque = textes();
        mc().field_1724.method_5848();
        assertTrue(plaque.contains(tr("peon.engin.vue.descendre", "")), plaque);
        d.line("wait 1");
        assertEquals(avant, mc().field_1690.method_31044());
    }
}
