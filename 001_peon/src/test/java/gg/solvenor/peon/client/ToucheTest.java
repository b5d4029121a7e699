/*
 * Presses client key bindings in a started client and checks the screen or HUD text that follows.
 * Shortcut codes go through d.line("key …"), while class_304.appuie and class_304.tient are called
 * with binding names such as "key.jump". As in the reception tests, the client is started once per
 * class and method_1507(null) runs before each test, so each test begins with no screen.
 */
package gg.solvenor.peon.client;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.peon.PeonNet;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_304;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les touches du client : chacune ouvre son écran ou fait son travail. */
class ToucheTest {
    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceClient(dir);   // le film d'ouverture (autre domaine) tiendrait l'écran et cacherait le HUD
        d.line("wait 1");
    }

    @BeforeEach
    void ferme() { mc().method_1507(null); }

    @Test
    void chaqueRaccourciOuvreSonEcran() {   // par le code de leur touche
        // The codes are the GLFW key codes of the letters in the comments, which equal their
        // uppercase ASCII values; the failure message casts the code back to that letter.
        Map<Integer, String> k = new LinkedHashMap<>();
        k.put(77, "PeonScreen");            // M
        k.put(67, "PeonMineScreen");        // C
        k.put(66, "PeonButinScreen");       // B
        k.put(86, "PeonAtelierScreen");     // V
        k.put(78, "PeonCompagnieScreen");   // N
        k.put(75, "PeonCatalogueScreen");   // K
        k.put(79, "PeonArsenalScreen");     // O
        k.forEach((code, classe) -> {
            mc().method_1507(null);
            d.line("key " + code);
            assertEquals(classe, ecran(), "touche " + (char) (int) code);
        });
    }

    @Test
    void unAppuiSurMPendantUnEcranEstPerdu() {
        // M opens PeonScreen first, and the extra press on "key.peon.open" arrives while that
        // screen is shown; it must not reopen anything once the screen is cleared.
        d.line("key 77");
        class_304.appuie("key.peon.open");   // un appui arrivé avec l'écran ouvert
        d.line("wait 1");
        mc().method_1507(null);
        d.line("wait 1");
        assertNull(ecran());
    }

    @Test
    void unRaccourciNeRemplacePasUnEcranOuvert() {
        d.line("key 77");
        class_304.appuie("peon.touche.butin");
        d.line("wait 1");
        assertEquals("PeonScreen", ecran());
        // Calls method_1436 until it returns false, so no press left on toucheButin carries into a
        // later test.
        while (PeonClient.toucheButin.method_1436()) { }
    }

    /** ESPACE au sol passe la carte de parole affichée, une fois par appui. */
    @Test
    void espacePasseLaCarteDeParole() {
        ServerPlayNetworking.send(d.joueur(), new PeonNet.Parole("Gaston", "peon.role.mineur", "peon.coup.astuce", 400, 0xFFC24A));
        ServerPlayNetworking.send(d.joueur(), new PeonNet.Parole("Kee", "peon.kee.role", "peon.tuto.frappe_d", 400, 0xFFC24A));
        // Gaston's card shows first; Kee's only appears once Gaston's has been passed.
        assertTrue(hud().contains("Gaston"));
        class_304.tient("key.jump", true);
        d.line("wait 2");
        List<String> t = hud();
        assertFalse(t.contains("Gaston"));
        assertTrue(t.contains("Kee"), t.toString());
        d.line("wait 1");
        assertTrue(hud().contains("Kee"), "tenue, la touche ne passe qu'une carte");
        // Releasing the key and pressing it again counts as a new press, which passes Kee's card
        // too.
        class_304.tient("key.jump", false);
        d.line("wait 1");
        class_304.tient("key.jump", true);
        d.line("wait 1");
        class_304.tient("key.jump", false);
        assertFalse(hud().contains("Kee"));
    }
}
