/*
 * Moves the player around one shared game and checks where the player lands and which messages
 * come back. The game is started once without the tutorial, and every test reuses the same player
 * p and mine m. Before an action, each test puts the player at a far point, usually (100, 64,
 * 100), so that any move shows up in the position. Tests that change m.shafts, sneaking or
 * creative mode set or restore those values themselves, and the clan test leaves its clan in a
 * finally block so later tests start clanless.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les déplacements (ops 14, 15, 21, 25, 26, 32 ; /peon mine, allee, visiter ; le désencastrement). */
class VoyageTest {
    /**
     * Because the field is static, JUnit gives the whole class one temporary directory, and it is
     * already set when demarre passes it to lanceSansTuto.
     */
    @TempDir static Path dir;
    static class_3222 p;
    /**
     * The mine returned by lanceSansTuto; tests write straight into its fields (shafts, cash) to
     * set up the state an action needs.
     */
    static PeonState.Mine m;

    @BeforeAll
    static void demarre() throws Exception {
        m = lanceSansTuto(dir);
        p = d.joueur();
    }

    /**
     * Each axis is compared within 1e-6 and the failure names the axis; every expected position
     * must also lie in a world for which PeonWorlds.isCarriere holds.
     */
    private static void estA(double x, double y, double z) {
        assertEquals(x, p.method_23317(), 1e-6, "x");
        assertEquals(y, p.method_23318(), 1e-6, "y");
        assertEquals(z, p.method_23321(), 1e-6, "z");
        assertTrue(PeonWorlds.isCarriere(p.method_51469()));
    }

    /**
     * The doubles are concatenated as Java prints them, so vaA(100, 64, 100) sends "go 100.0 64.0
     * 100.0".
     */
    private static void vaA(double x, double y, double z) { d.line("go " + x + " " + y + " " + z); }

    /**
     * Expects the centre of the plot's spawn block: +0.5 on x and z, y unchanged, so a spawn at
     * (10, 64, -3) gives (10.5, 64, -2.5).
     */
    private static void estAuSpawn() {
        class_2338 sp = PeonPlots.spawn(m.plot);
        estA(sp.method_10263() + 0.5, sp.method_10264(), sp.method_10260() + 0.5);
    }

    @Test
    void leBoutonEtLaCommandeRamenentASaParcelle() {
        vaA(100, 64, 100);
        // Op 14 with argument 0 is the button path; the angle of 180 is checked only here, not
        // after the command.
        action(14, 0);
        estAuSpawn();
        assertEquals(180f, p.method_36454());
        vaA(100, 64, 100);
        d.line("/peon mine");
        estAuSpawn();
    }

    @Test
    void leBoutonEtLaCommandeMenentALAllee() {
        vaA(100, 64, 100);
        // Op 15 leads to the alley at (0.5, 64, 0.5) with angle 90; the command path also replies
        // with a chat line.
        action(15, 0);
        estA(0.5, 64, 0.5);
        assertEquals(90f, p.method_36454());
        vaA(100, 64, 100);
        List<String> s = d.line("/peon allee");
        estA(0.5, 64, 0.5);
        assertTrue(dit(s, "chat: Back to the alley"), s.toString());
    }

    @Test
    void visiterUneParcelleSansEgardALaCasse() {
        vaA(100, 64, 100);
        // The upper-case name still reaches the plot that estAuSpawn checks, m.plot, so the name
        // lookup ignores case; an unknown name leaves the player at (100, 64, 100).
        List<String> s = d.line("/peon visiter ALICE");
        estAuSpawn();
        assertTrue(dit(s, "chat: Visiting Alice"), s.toString());
        vaA(100, 64, 100);
        s = d.line("/peon visiter Personne");
        estA(100, 64, 100);
        assertTrue(dit(s, "chat: No plot for Personne"), s.toString());
    }

    @Test
    void lAscenseurVaALaGalerieSuivanteOuAuPanneauDemande() {
        // Only gallery index 0 is given a level, so it is the only open gallery; action 25 with 5
        // must leave the player where they are.
        m.shafts = new int[8]; m.shafts[0] = 1;
        // Every lift arrival is an offset of this origin: a gallery stop is (+3.5, galleryY(0),
        // +0.5) and the surface stop is (+3.5, 0, +0.5).
        class_2338 o = class_2338.method_10092(m.minePos);
        d.line("/peon mine");   // loin de la cabine : téléportation
        List<String> s = action(21, 0);
        estA(o.method_10263() + 3.5, o.method_10264() + PeonMineBuilder.galleryY(0), o.method_10260() + 0.5);
        assertTrue(dit(s, "action bar: Going to gallery 1"), s.toString());
        action(25, 5);   // galerie 5 : pas ouverte, rien ne bouge
        estA(o.method_10263() + 3.5, o.method_10264() + PeonMineBuilder.galleryY(0), o.method_10260() + 0.5);
        // Copied into an ArrayList so the lines from the following wait can be appended; whichever
        // way the trip happens, the surface message may come either now or during the wait.
        s = new java.util.ArrayList<>(action(25, 0));
        s.addAll(d.line("wait 40"));   // d'ici, la cabine peut prendre le trajet : même arrivée
        estA(o.method_10263() + 3.5, o.method_10264(), o.method_10260() + 0.5);
        assertTrue(dit(s, "action bar: Going up to the surface"), s.toString());
    }

    @Test
    void leBusSePrendAQuaiEtPasEnRoute() {
        // The stop is at arretX on x and two blocks past QUAI_Z on z; at phase 320 the train is
        // expected at the platform, since use then opens the train screen.
        vaA(PeonCirculation.arretX(), 64, PeonTrain.QUAI_Z + 2);
        attendPhase(320);
        List<String> s = d.line("use peon_train");
        assertTrue(dit(s, "payload peon:ouvre_train"), s.toString());
        // From the platform, MA_MINE sends the player to the spawn; from there ALLEE is refused
        // because the player is away from the stop.
        action(26, PeonTrain.MA_MINE);
        estAuSpawn();
        action(26, PeonTrain.ALLEE);   // loin de l'arrêt : refusé
        estAuSpawn();
        vaA(PeonCirculation.arretX(), 64, PeonTrain.QUAI_Z + 2);
        // 300 is not a plot, so the player stays at the stop, and the ALLEE that follows from the
        // stop succeeds.
        action(26, 300);   // pas une parcelle
        estA(PeonCirculation.arretX(), 64, PeonTrain.QUAI_Z + 2);
        action(26, PeonTrain.ALLEE);
        estA(0.5, 64, 0.5);
        vaA(PeonCirculation.arretX(), 64, PeonTrain.QUAI_Z + 2);
        // At phase 600 the train is expected to be moving: use only reports it, and op 26 leaves
        // the player at the stop.
        attendPhase(600);
        s = d.line("use peon_train");
        assertTrue(dit(s, "action bar: The train is moving"), s.toString());
        action(26, PeonTrain.ALLEE);
        estA(PeonCirculation.arretX(), 64, PeonTrain.QUAI_Z + 2);
    }

    /** Attend que la phase du bus (l'heure du monde modulo son cycle de 1000 ticks) atteigne {@code phase}. */
    private static void attendPhase(int phase) {
        // t is the current phase. The wait covers the distance forward to the target plus one; for
        // example, t = 900 and phase = 320 give floorMod(-580, 1000) + 1 = 421, and t = 320 gives
        // 1 rather than 0.
        long t = Math.floorMod(p.method_51469().method_8510(), 1000L);
        d.line("wait " + (Math.floorMod(phase - t, 1000L) + 1));
    }

    @Test
    void laCabineEmmeneQuiEstAuPuits() {
        m.shafts = new int[8]; m.shafts[0] = 1;
        class_2338 o = class_2338.method_10092(m.minePos);
        d.line("/peon mine");
        d.line("wait 40");   // une cabine encore en route arrive
        // Standing at (+1.5, +1.5) inside the shaft, op 21 sends no message at once and leaves the
        // player in place; only after 40 ticks does the cabin arrive at gallery 1.
        vaA(o.method_10263() + 1.5, o.method_10264(), o.method_10260() + 1.5);
        List<String> s = action(21, 0);
        estA(o.method_10263() + 1.5, o.method_10264(), o.method_10260() + 1.5);
        assertFalse(dit(s, "Going to gallery"), s.toString());
        s = d.line("wait 40");
        estA(o.method_10263() + 3.5, o.method_10264() + PeonMineBuilder.galleryY(0), o.method_10260() + 0.5);
        assertTrue(dit(s, "action bar: Going to gallery 1"), s.toString());
    }

    @Test
    void unEtageDemandeEnRouteNeRamenePasAuTrajetQuitte() {
        m.shafts = new int[8]; m.shafts[0] = 1;
        class_2338 o = class_2338.method_10092(m.minePos);
        d.line("/peon mine");
        d.line("wait 40");
        vaA(o.method_10263() + 1.5, o.method_10264(), o.method_10260() + 1.5);
        action(21, 0);   // la cabine part vers la galerie 1
        // Asking for the surface while the cabin heads for gallery 1 teleports the player up; the
        // gallery trip that was left must never report its arrival.
        List<String> s = new java.util.ArrayList<>(action(25, 0));   // en route, la surface : téléporté
        s.addAll(d.line("wait 40"));
        estA(o.method_10263() + 3.5, o.method_10264(), o.method_10260() + 0.5);
        assertTrue(dit(s, "action bar: Going up to the surface"), s.toString());
        assertFalse(dit(s, "Going to gallery"), s.toString());
    }

    @Test
    void laMoletteOuvreLaConsoleDesEtages() {
        // The wheel sits at (+2, 0, -1) from the mine origin; checking the block first tells a
        // missing block apart from a use that opens nothing.
        class_2338 o = class_2338.method_10092(m.minePos).method_10069(2, 0, -1);
        assertTrue(p.method_51469().method_8320(o).method_27852(PeonMolette.BLOC));
        List<String> s = d.line("use " + o.method_10263() + " " + o.method_10264() + " " + o.method_10260());
        assertTrue(dit(s, "payload peon:open_ascenseur"), s.toString());
    }

    @Test
    void lePortailMeneAuChantierDuClanEtRefuseSansClan() {
        // Without a clan, op 32 answers only with the sans_clan title; m.cash is then set to
        // exactly PRIX_FONDATION, enough for fonde to succeed.
        assertNull(PeonClans.clanDe(p));
        List<String> s = action(32, 0);
        assertTrue(dit(s, "titreCle=peon.portail.sans_clan"), s.toString());
        m.cash = PeonClans.PRIX_FONDATION;
        assertTrue(PeonClans.fonde(p, "Voyageurs"));
        try {
            d.line("/peon mine");
            s = action(32, 0);
            s = new java.util.ArrayList<>(s);
            // The entry title may not come with the action itself, so up to 220 more ticks are
            // collected before asserting; the player must end up in PeonCarrieres.ouvert().
            if (!dit(s, "titreCle=peon.portail.entre")) s.addAll(d.line("wait 220"));
            assertTrue(dit(s, "titreCle=peon.portail.entre"), s.toString());
            assertSame(PeonCarrieres.ouvert(), p.method_51469());
        } finally {
            PeonClans.quitte(p);
            d.line("/peon mine");
        }
    }

    @Test
    void unJoueurCoinceDansUnBlocRevientASonSpawn() {
        class_2338 sp = PeonPlots.spawn(m.plot);
        // The block at +6 on x from the spawn and the block above it are filled with stone, so
        // both the feet and the head of the player are inside a block.
        class_2338 ici = sp.method_10069(6, 0, 0);
        p.method_51469().method_8501(ici, class_2246.field_10340.method_9564());
        p.method_51469().method_8501(ici.method_10084(), class_2246.field_10340.method_9564());
        p.creative = true;   // en créatif, on reste où l'on est
        vaA(ici.method_10263() + 0.5, ici.method_10264(), ici.method_10260() + 0.5);
        d.line("wait 25");
        p.creative = false;
        // After 25 ticks in creative mode the player has not moved; only the next 25 ticks in
        // survival send the player back.
        estA(ici.method_10263() + 0.5, ici.method_10264(), ici.method_10260() + 0.5);
        List<String> s = d.line("wait 25");
        // Both blocks are cleared before the assertions, so a failure here does not leave stone on
        // the shared plot.
        p.method_51469().method_8501(ici, class_2246.field_10124.method_9564());
        p.method_51469().method_8501(ici.method_10084(), class_2246.field_10124.method_9564());
        estAuSpawn();
        assertTrue(dit(s, "chat: You were stuck"), s.toString());
    }

    @Test
    void accroupieLAscenseurRemonteALaSurface() {   // accroupie, la surface et non la galerie suivante
        m.shafts = new int[8]; m.shafts[0] = 1;
        class_2338 o = class_2338.method_10092(m.minePos);
        d.line("/peon mine");
        // With sneaking on, op 21 goes to the surface stop (y of the origin, no gallery offset)
        // even though gallery 1 is open; finally turns it back off for the tests that follow.
        p.sneaking = true;
        try {
            List<String> s = action(21, 0);
            estA(o.method_10263() + 3.5, o.method_10264(), o.method_10260() + 0.5);
            assertTrue(dit(s, "action bar: Going up to the surface"), s.toString());
        } finally {
            p.sneaking = false;
        }
    }
}
