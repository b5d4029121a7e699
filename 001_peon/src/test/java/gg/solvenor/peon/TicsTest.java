/*
 * Checks the jobs run on server ticks. These are clearing free plots, mine income and periodic
 * sync, delayed offline income for clan members, and front blocks cracking and regrowing. They
 * also include the item sweeper, the grace window after a slow tick, absent owners' plots going
 * fallow, the podium, the bus, the paved street and the prestige totem. Setup saves state before
 * launch so the world starts with a played plot 2. It then marks that plot with a block and spawns
 * a tagged entity over plot 0 to check what the clearing pass spares.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_26;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les taches de chaque tic (economie, fissures et repousse, balai, grace, friche, podium). */
class TicsTest {
    /**
     * Block on played plot 2 that the clearing pass must leave in place.
     */
    static class_2338 marque;
    /** Une entite du mod sur la parcelle de la nouvelle venue, prise pendant le passage de l'effaceur. */
    static net.minecraft.class_8113.class_8123 sienne;

    /** Le monde a deja une mine jouee (parcelle 2) : l'effaceur remet a plat les autres parcelles libres. */
    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        // Written straight into the save's data directory before launch, so the server loads one
        // mine already played.
        class_26 data = new class_26(dir.resolve("data"), () -> null);
        PeonState st = data.method_17924(PeonState.TYPE, "peon_mines");
        // A random owner on plot 2 with 5 clicks makes that plot taken.
        st.of(UUID.randomUUID()).plot = 2;
        st.mines.values().iterator().next().clicks = 5;
        st.method_80();
        data.method_125();
        lance(dir, 0);
        marque = PeonPlots.origin(2).method_10069(0, 5, 0);
        w().method_8501(marque, class_2246.field_10340.method_9564());
        sienne = new net.minecraft.class_8113.class_8123(net.minecraft.class_1299.field_42457, w());
        sienne.method_5780("peon_essai");
        sienne.method_5814(PeonPlots.origin(0).method_10263() + 0.5, 150, 31.5);   // au-dessus du balayage des hologrammes a la connexion
        w().method_8649(sienne);
    }

    private static long compte(List<String> l, String debut) { return l.stream().filter(s -> s.startsWith(debut)).count(); }

    @Test
    void lEffaceurAplanitLesParcellesLibresEtEpargneLesPrises() {
        PeonState st = PeonState.get(d.serveur());
        // Polls in 20-tick steps, at most 60 times, until the clearing pass has run once.
        for (int i = 0; i < 60 && st.botsEffaces == 0; i++) d.line("wait 20");
        assertEquals(1, st.botsEffaces);
        class_2338 libre = PeonPlots.origin(5);
        // A free plot gets HERBE one below the origin and TERRE four below.
        assertTrue(w().method_8320(libre.method_10069(3, -1, 3)).method_27852(PeonSols.HERBE));
        assertTrue(w().method_8320(libre.method_10069(3, -4, 3)).method_27852(PeonSols.TERRE));
        assertTrue(w().method_8320(marque).method_27852(class_2246.field_10340), "la parcelle jouee est epargnee");
        // The newcomer took plot 0; its front and the entity above it must survive.
        assertEquals(0, m().plot);
        assertTrue(PeonMining.frontExiste(w(), class_2338.method_10092(m().minePos)), "la nouvelle venue, batie pendant le passage, aussi");
        assertFalse(sienne.method_31481(), "et ses entites");
    }

    @Test
    void laMineProduitAChaqueTicEtSeSynchroniseTousLesDixTics() {
        PeonState.Mine m = m();
        double avant = m.totalEarned;
        List<String> r = d.line("wait 20");
        assertTrue(m.totalEarned > avant, "la galerie 1 produit");
        // Twenty ticks give exactly two sync payloads, one per ten ticks.
        assertEquals(2, compte(r, "payload peon:sync "));
        // lastSeenMs keeps being refreshed while online.
        assertTrue(System.currentTimeMillis() - m.lastSeenMs < 5_000);
    }

    @Test
    void leRevenuHorsLigneDUneMembreDeClanArriveQuaranteTicsApres() {
        PeonState st = PeonState.get(d.serveur());
        PeonState.Clan k = new PeonState.Clan();
        k.id = 77;
        // A temporary clan led by the player makes the offline income a clan case.
        k.chef = d.joueur().method_5667();
        st.clans.put(k.id, k);
        try {
            PeonState.Mine m = m();
            d.line("leave");
            m.lastSeenMs = System.currentTimeMillis() - 600_000;   // dix minutes d'absence
            String avis = "payload peon:avis {genre=1, titreCle=peon.avis.offline,";
            // Nothing on join or in the next 38 ticks; the notice arrives within the two after, at
            // 40.
            assertFalse(d.line("join").stream().anyMatch(s -> s.startsWith(avis)));
            assertFalse(d.line("wait 38").stream().anyMatch(s -> s.startsWith(avis)));
            assertTrue(d.line("wait 2").stream().anyMatch(s -> s.startsWith(avis)));
        } finally {
            st.clans.remove(77);
            d.line("/peon mine");
        }
    }

    @Test
    void unBlocDuFrontSeFendRomptPuisRepousse() {
        class_2338 o = class_2338.method_10092(m().minePos);
        class_2338 q = o.method_10069(PeonMining.centreFront(0).method_10263(), 1, PeonMining.centreFront(0).method_10260());
        class_2680 roche = w().method_8320(q);
        assertFalse(roche.method_26215());
        d.line("break " + q.method_10263() + " " + q.method_10264() + " " + q.method_10260());
        d.line("wait 5");
        assertTrue(w().method_8320(q).method_26215(), "rompu apres trois fissures");
        d.line("wait 60");
        // The same block state must return after 60 ticks.
        assertEquals(roche, w().method_8320(q), "repousse en 60 tics");
    }

    @Test
    void leBalaiPrevientPuisRamasseLesVieuxObjets() throws Exception {
        // The sweeper's private next-run time is set directly by reflection.
        Field prochain = PeonNettoyage.class.getDeclaredField("prochain");
        prochain.setAccessible(true);
        // Set 29 s ahead, so the next tick announces the 30 s warning.
        prochain.set(null, System.currentTimeMillis() + 29_000);
        assertTrue(d.line("wait 1").contains("action bar: Clean-up in 30 s"));
        class_1542 vieux = objet(700), jeune = objet(10);
        // A time in the past triggers the sweep, which must remove vieux but keep jeune.
        prochain.set(null, System.currentTimeMillis() - 1);
        assertTrue(d.line("wait 1").contains("action bar: 1 items cleared"));
        assertTrue(vieux.method_31481());
        assertFalse(jeune.method_31481());
        jeune.method_31472();
    }

    @Test
    void apresUnTicLentLaGraceLaissePasserLaRafale() throws Exception {
        PeonState.Mine m = m();
        // Sleeping 500 ms makes the next tick exceed 400 ms and opens the 3 s grace.
        Thread.sleep(500);
        d.line("wait 1");   // un tic de plus de 400 ms : 3 s de grace
        m.autoVente = 0;
        // Under grace all 50 pass, so autoVente ends at 50 mod 3 = 2.
        for (int i = 0; i < 50; i++) ClientPlayNetworking.send(new PeonNet.Action(24, 0));
        // sans grace, seules 40 passeraient (40 mod 3 = 1)
        assertEquals(50 % 3, m.autoVente);
        // Waiting out the grace keeps later tests under the normal limit.
        Thread.sleep(3100);
    }

    @Test
    void laParcelleDUneAbsenteTombeEnFriche() {
        UUID bob = UUID.randomUUID();
        d.serveur().method_3793().method_14508(new GameProfile(bob, "Bob"));
        d.serveur().method_3734().method_44252(d.serveur().method_3739(), "/peon parcelle rebatir Bob");
        PeonState.Mine mb = PeonState.get(d.serveur()).of(bob);
        assertTrue(mb.built());
        mb.clicks = 1;
        // Seen seven hours ago, with one click.
        mb.lastSeenMs = System.currentTimeMillis() - 7 * 3_600_000L;   // partie depuis 7 h
        // Ticks to the next multiple of 1200. For example, at tick 2500, 2500 % 1200 = 100 and
        // reste = 1100, landing on 3600.
        int reste = 1200 - d.serveur().method_3780() % 1200;
        d.line("wait " + reste);
        assertEquals(1, mb.friche);
    }

    @Test
    void lePodiumMontreLesMeilleursQuandQuelquUnRegarde() {
        class_2338 c = PeonClassement.CENTRE;
        // Stands 20 blocks along z from the podium centre, one block up.
        d.line("go " + c.method_10263() + " " + (c.method_10264() + 1) + " " + (c.method_10260() + 20));
        int avant = d.serveur().method_3760().method_14571().size();
        d.line("wait 41");
        assertTrue(d.serveur().method_3760().method_14571().size() > avant, "une statue au moins");
        d.line("/peon mine");
    }
    @Test
    void leBusArriveAuQuaiQuandQuelquUnAttend() {
        d.line("go " + PeonCirculation.arretX() + " 64 " + (PeonCirculation.arretZ() + 3));
        long phase = w().method_8510() % 1000;
        // phase is the position in a 1000-tick cycle, and the wait lands two ticks past cycle tick
        // 260. For example, phase 900 gives floorMod(-640, 1000) + 2 = 362, and 900 + 362 = 1262,
        // which is 262 in the cycle.
        List<String> r = d.line("wait " + (Math.floorMod(260 - phase, 1000) + 2));
        assertTrue(r.contains("action bar: The bus has arrived"), r.toString());
        boolean bus = false;
        // The bus is found by its peon_train tag.
        for (var e : w().method_27909()) bus |= e.method_5752().contains("peon_train");
        assertTrue(bus);
        d.line("/peon mine");
    }

    @Test
    void laRueDeLArcheEstPavee() {
        class_2338 a = PeonPortail.ALLEE;
        // Every block of an 11 by 5 area one below the street must be one of the paving blocks.
        for (int dx = -5; dx <= 5; dx++) for (int dz = -2; dz <= 2; dz++) {
            class_2680 s = w().method_8320(a.method_10069(dx, -1, dz));
            assertTrue(s.method_27852(PeonSols.CIMENT) || s.method_27852(PeonSols.CIMENT_LIGNE) || s.method_27852(PeonSols.BORDURE)
                    || s.method_27852(PeonSols.TROTTOIR) || s.method_27852(PeonSols.HERBE_FLEURIE), dx + "," + dz + " " + s);
        }
    }

    @Test
    void leTotemPrendLaTeinteDuPrestige() {   // chaque seconde, la dalle de la borne suit le prestige
        d.line("/peon mine");
        // Totem slab one below the plot origin, 31 along z.
        class_2338 b = PeonPlots.origin(m().plot).method_10069(0, -1, 31);
        m().prestige = 3;
        d.line("wait 20");
        class_2680 trois = w().method_8320(b);
        m().prestige = 0;
        d.line("wait 20");
        // Prestige 3 and prestige 0 must each give a different slab after 20 ticks.
        assertNotEquals(trois, w().method_8320(b));
    }
}
