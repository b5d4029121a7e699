/*
 * Installs a HUD self-test only when the JVM property peon.selftest equals hud. It hooks the end
 * of every client tick and counts ticks since mc.field_1724 became non-null. At fixed counts it
 * feeds hand-built payloads to the HUD classes, as if they came from the server: a parole at 40,
 * avis of genre 0, 1 and 3 at 60, 70 and 80, a revelation at 100, a flash with a shake at 200, and
 * a console line at 240.
 */
package gg.solvenor.peon.client;

import gg.solvenor.peon.PeonNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * <b>Le mode test des HUD.</b> Armé par {@code -Dpeon.selftest=hud} : une fois en jeu, joue tour à
 * tour une parole, les trois genres d'avis, une révélation, un éclair et un choc, comme s'ils
 * venaient du serveur, pour les voir (et les photographier) sans scénario côté serveur.
 */
@Environment(EnvType.CLIENT)
public final class PeonAutoTest {
    private PeonAutoTest() {}

    /** Ticks passés en jeu depuis l'arrivée du joueur. */
    private static int enJeu = 0;

    public static void init() {
        // Any other value, including none, registers nothing.
        if (!"hud".equals(System.getProperty("peon.selftest"))) return;
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Resetting to zero whenever field_1724 is null replays the whole sequence after each
            // return to a world.
            if (mc.field_1724 == null) { enJeu = 0; return; }
            // The pre-increment makes the first in-game tick count as 1; past 240 the counter
            // keeps rising and nothing more fires.
            switch (++enJeu) {
                case 40 -> PeonParole.recois(new PeonNet.Parole("Kee", "peon.kee.role", "peon.coup.astuce", 120, 0xFFC24A));
                case 60 -> PeonAvis.recois(new PeonNet.Avis(0, "peon.abattage.ouvre", "", "peon.abattage.ouvre_sous", "1"));
                case 70 -> PeonAvis.recois(new PeonNet.Avis(1, "peon.abattage.bilan", "1 234", "peon.abattage.bilan_sous", "7"));
                case 80 -> PeonAvis.recois(new PeonNet.Avis(3, "peon.engin.pleine", "", "peon.engin.pleine_sous", ""));
                case 100 -> PeonTutoHud.revelation("embauche", "12/s", "18/s", false);
                case 200 -> { PeonFlash.go(0xFFD060); PeonSecousse.choc(0.6f); }
                case 240 -> System.out.println("[Peon] auto-test HUD : fait");
                default -> { }
            }
        });
    }
}
