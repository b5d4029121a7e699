/*
 * Tests that mine state survives starting, joining, leaving and stopping a server on a world
 * folder, and that the surface and mine are built where the code later reads them. Before launch,
 * a state with two mines is written into the folder's data. One mine on plot 0 has no clicks; one
 * on plot 2 has been played. Startup must drop the first and keep the second. A static initializer
 * registers a SERVER_STARTED listener before the server exists, so leftover entities can be
 * planted before the mod's startup sweep. JUnit's order annotation runs unannotated tests first,
 * then the staff-and-text shutdown test, and the save-on-stop test last, because it stops the
 * server.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_8113;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Demarrage, arrivee, depart et arret sur un dossier de monde ; la mine et la surface batie. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnexionTest {
    /**
     * Random ids, so these two mines cannot collide with Alice's.
     */
    static final UUID FANTOME = UUID.randomUUID(), ANCIENNE = UUID.randomUUID();
    @TempDir static Path dir;
    static List<String> arrivee;

    /** Le dossier porte deja un etat : une mine sans clic sur la parcelle 0, une mine jouee sur la 2. */
    @BeforeAll
    static void demarre() throws Exception {
        // The state is written straight to dir's data folder. lance then starts on a folder that
        // already holds it.
        class_26 data = new class_26(dir.resolve("data"), () -> null);
        PeonState st = data.method_17924(PeonState.TYPE, "peon_mines");
        st.of(FANTOME).plot = 0;
        PeonState.Mine a = st.of(ANCIENNE);
        a.plot = 2; a.clicks = 5; a.cash = 4242;
        st.method_80();
        data.method_125();
        lance(dir, 0);
        // Keeps everything produced during Alice's arrival, for the welcome checks later.
        arrivee = d.sortie();
    }

    /**
     * Mine origin rebuilt from the stored minePos. Offsets below are measured from it.
     */
    private static class_2338 o() { return class_2338.method_10092(m().minePos); }
    /**
     * Runs a command with level 4 and the name Alice.
     */
    private static void commande(String c) { d.serveur().method_3734().method_44252(new class_2168(d.serveur(), p(), "Alice", 4), c); }

    @Test
    void auDemarrageLaMineSansTraceEstOublieeEtLaJoueeRelue() {
        PeonState st = PeonState.get(d.serveur());
        assertFalse(st.mines.containsKey(FANTOME));
        assertEquals(2, st.of(ANCIENNE).plot);
        assertEquals(4242, st.of(ANCIENNE).cash);
        // apres le premier tic, l'avenue est batie jusqu'aux parcelles ouvertes
        assertTrue(st.alleeBatie >= 1, "alleeBatie " + st.alleeBatie);
    }

    @Test
    void uneNouvelleVenueRecoitLaParcelleLibreBatieEtSonBonus() {
        // la parcelle 0, liberee par l'oubli du fantome
        assertEquals(0, m().plot);
        assertTrue(m().built());
        assertEquals(PeonPlots.origin(0).method_10063(), m().minePos);
        assertTrue(PeonMining.frontExiste(w(), o()));
        assertTrue(arrivee.stream().anyMatch(s -> s.startsWith("payload peon:avis {genre=0, titreCle=peon.avis.plot, titreArg=1,")), arrivee.toString());
        assertTrue(arrivee.stream().anyMatch(s -> s.startsWith("payload peon:avis {genre=1, titreCle=peon.avis.streak, titreArg=1,")));
        assertEquals(1, m().streak);
        // The language picker is sent, and the daily streak bonus is already paid (streak 1).
        assertTrue(arrivee.contains("payload peon:open_langue"), "le choix de langue, le bonus du jour déjà payé");
        assertTrue(arrivee.stream().anyMatch(s -> s.startsWith("at ") && s.endsWith(" in peon:carriere")));
        class_2338 a = PeonOuverture.arrivee(0);   // côté rue de la haie : dans l'air, sur le sol
        // The arrival point on the hedge side must be an empty block above a filled one.
        assertTrue(w().method_8320(a).method_26215() && !w().method_8320(a.method_10074()).method_26215(), w().method_8320(a).toString());
    }

    @Test
    void laMineSeRelitOuLeCodeLaCherche() {
        class_3218 w = w();
        class_2338 o = o();
        // la galerie 0 est creusee a sa hauteur, son front debout
        int gy = PeonMineBuilder.galleryY(0);
        assertTrue(w.method_8320(o.method_10069(5, gy, 0)).method_26215(), "galerie");
        assertFalse(w.method_8320(o.method_10069(5, gy - 1, 0)).method_26215(), "sol de galerie");
        // ses poutres d'entrée posées (la coque est livrée), le passage libre dessous
        assertTrue(w.method_8320(o.method_10069(3, gy, -1)).method_27852(PeonGeants.ANCRE), "poutres");
        assertTrue(w.method_8320(o.method_10069(3, gy + 1, 0)).method_26215(), "passage sous les poutres");
        // les postes aux places que le clic lit
        assertTrue(w.method_8320(o.method_10081(PeonMineBuilder.WAREHOUSE_PANEL)).method_27852(PeonStations.DEPOT));
        assertTrue(w.method_8320(o.method_10081(PeonMineBuilder.ELEVATOR_PANEL)).method_27852(PeonStations.TREUIL));
        assertTrue(w.method_8320(o.method_10081(PeonMineBuilder.NEW_SHAFT_PANEL)).method_27852(PeonStations.BUREAU));
        assertInstanceOf(PeonWagon.Bloc.class, w.method_8320(o.method_10081(PeonWagon.POSTE)).method_26204());
        // l'ecran : 4 x 2 blocs, retrouve depuis n'importe lequel de ses blocs
        PeonEcran.Grille g = PeonEcran.grille(w, o.method_10069(-10, 0, -3), class_2350.field_11035);
        // Starting from a block inside the screen, the grid resolves to origin (−12, 1, −3). It is
        // 256 × 128 units, 64 per block for a 4 × 2 screen.
        assertEquals(o.method_10069(-12, 1, -3), g.origine());
        assertEquals(256, g.largeur());
        assertEquals(128, g.hauteur());
    }

    @Test
    void laSurfaceEstRaseeDansLaCourEtLaFricheEvitLesCasesReservees() {
        class_3218 w = w();
        class_2338 o = o();
        class_2338 dedans = o.method_10069(20, 3, -5), coin = o.method_10069(27, 8, 9), dehors = o.method_10069(-45, 3, 0);
        // One block each inside the yard, at the yard corner (27, 8, 9), and at x −45. Rebuilding
        // must clear the first two and leave the third.
        for (class_2338 q : new class_2338[] {dedans, coin, dehors}) w.method_8501(q, class_2246.field_10340.method_9564());
        commande("/peon parcelle rebatir Alice");
        assertTrue(w.method_8320(dedans).method_26215());
        assertTrue(w.method_8320(coin).method_26215());
        assertTrue(w.method_8320(dehors).method_27852(class_2246.field_10340), "hors de la parcelle (et de sa bordure de 8), rien n'est rase");
        // à l'ouest de la cour, derrière le mur, les plantes laissent le pied de la montagne
        for (int dx = -30; dx <= -11; dx++) for (int dz = -30; dz <= PeonParcelle.MUR_Z; dz++) {
            var b = w.method_8320(o.method_10069(dx, 0, dz));
            assertFalse(PeonParcelle.montagneH(dx, dz) > 0 && (PeonDecors.toutes().contains(b.method_26204())
                    || b.method_27852(PeonGeants.ANCRE) || b.method_27852(PeonGeants.COQUE)), "pied de montagne en " + dx + "," + dz);
        }
        commande("/peon friche 3");
        assertEquals(3, m().friche);
        int herbes = 0;
        for (int dx = -31; dx <= 31; dx++) for (int dz = -12; dz <= 31; dz++) {
            boolean haute = w.method_8320(o.method_10069(dx, 0, dz)).method_27852(class_2246.field_10214);
            if (haute) herbes++;
            // With friche 3, grass must grow somewhere but never on a cell PeonSurface.reserve
            // marks.
            assertFalse(haute && PeonSurface.reserve(dx, dz), "herbe sur une case reservee " + dx + "," + dz);
        }
        assertTrue(herbes > 0);
        // friche goes back to 0 because the server is shared with the other tests.
        commande("/peon friche 0");
    }

    @Test
    void departPuisRetourGardeLaParcelleEtBalaieLesHologrammes() {
        UUID moi = p().method_5667();
        class_2338 o = o();
        assertTrue(personnel() > 0);
        assertTrue(d.line("leave").contains("left"));
        // One server tick after leaving, every staff player must be gone.
        d.serveur().tick();
        assertEquals(0, personnel(), "le personnel s'en va avec sa patronne");
        // un hologramme oublie pres de la mine
        class_8113.class_8123 h = new class_8113.class_8123(class_1299.field_42457, w());
        h.method_5814(o.method_10263() + 3, o.method_10264() + 2, o.method_10260() + 3);
        w().method_8649(h);
        List<String> r = d.line("join");
        assertEquals(moi, p().method_5667());
        assertEquals(0, m().plot);
        // Rejoining keeps plot 0 and sends no plot notice, so nothing is rebuilt.
        assertFalse(r.stream().anyMatch(s -> s.contains("titreCle=peon.avis.plot,")), "la parcelle est deja la : rien n'est rebati");
        assertTrue(h.method_31481());
        assertTrue(personnel() > 0);
    }

    @Test
    void unePastilleDeFailleInconnueEstRetiree() {
        class_8113.class_8123 e = new class_8113.class_8123(class_1299.field_42457, w());
        // An entity marked peon_faille and unknown to the mod is removed as soon as it is added.
        e.method_5780("peon_faille");
        w().method_8649(e);
        assertTrue(e.method_31481());
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void lArretEnregistreLaMineDansLeDossier() {
        m().cash = 777; m().clicks = 3;
        d.stop();
        PeonState relu = new class_26(dir.resolve("data"), () -> null).method_17924(PeonState.TYPE, "peon_mines");
        // Alice is looked up by the UUID derived from "OfflinePlayer:Alice", the id under which
        // her mine was saved.
        PeonState.Mine r = relu.mines.get(UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        assertNotNull(r);
        assertEquals(0, r.plot);
        assertEquals(777, r.cash);
        assertEquals(3, r.clicks);
        assertEquals(1, r.streak);
        assertEquals(PeonPlots.origin(0).method_10063(), r.minePos);
        // The unclaimed mine from before launch is saved back unchanged.
        assertEquals(4242, relu.mines.get(ANCIENNE).cash);
    }

    private static long personnel() {
        // Counts players in the server list whose name PeonMineurs.estPersonnel accepts.
        return d.serveur().method_3760().method_14571().stream().map(x -> x.method_7334().getName()).filter(gg.solvenor.peon.client.PeonMineurs::estPersonnel).count();
    }

    /** Restés loin de toute mine, posés avant que le mod ne voie le démarrage : un hologramme, un objet marqué du mod. */
    static final net.minecraft.class_1297[] RESTE = new net.minecraft.class_1297[2];
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void reste(class_3218 w) {
        RESTE[0] = new class_8113.class_8123(class_1299.field_42457, w);
        // The raw cast lets class_1542 be built with this entity type; the element is then marked
        // peon_social.
        RESTE[1] = new net.minecraft.class_1542((class_1299) class_1299.field_42457, w);
        RESTE[1].method_5780("peon_social");
        // Placed at (5000, 70, 5000), far from any plot, so no per-mine sweep can be what removes
        // them.
        for (var e : RESTE) { e.method_5814(5000, 70, 5000); w.method_8649(e); }
    }
    static {
        // Registered at class load, before the server starts, so the entities exist before the mod
        // handles startup.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED.register(s -> reste(PeonWorlds.shared(s)));
    }

    @Test
    void auDemarrageLesHologrammesRestesSontRetires() {   // tout hologramme ; au premier tic, les entités marquées
        d.line("wait 1");
        // After one step, the hologram and the marked entity must both be removed.
        assertTrue(RESTE[0].method_31481());
        assertTrue(RESTE[1].method_31481());
    }

    @Test
    @Order(Integer.MAX_VALUE - 1)
    void lArretRenvoieLePersonnelEtLesTextes() {
        assertTrue(personnel() > 0);
        // Fires SERVER_STOPPING by hand, without stopping the server, so its effects can be
        // checked. After it, no staff remain and no peon_fx entity is left in place.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(d.serveur());
        assertEquals(0, personnel());
        for (var e : w().method_27909()) assertFalse(e.method_5752().contains("peon_fx") && !e.method_31481());
    }
}
