/*
 * Runs administration and upkeep commands against a game started once for the whole class and
 * checks both the output lines and the resulting state. d.line returns what the harness printed,
 * such as "chat: ..." or "payload ...". The assertions then read mine state through m() or
 * mine(uuid) and read world blocks through w(). Because the server and the player Alice are
 * shared, tests set the fields they check themselves and return to "/peon mine" or undo roles when
 * they move or change things.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les commandes d'administration et d'entretien, par un operateur, et leurs refus sans le droit. */
class AdminTest {
    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        // Started once, so every test shares one server, one world and Alice's mine.
        lance(dir, 4);
    }

    /** Une joueuse hors ligne, connue du cache des profils, avec un clic (le balai l'oublierait sans). */
    private static UUID absente(String nom) {
        // A random UUID makes each call a new player, even if the same name is reused.
        UUID u = UUID.randomUUID();
        d.serveur().method_3793().method_14508(new GameProfile(u, nom));
        mine(u).clicks = 1;
        return u;
    }

    /** La commande par la joueuse, a un niveau donne (0 : sans droit). */
    private static List<String> niveau(int n, String c) {
        // Runs the command from a source named Alice at permission level n, then lets one tick
        // pass. The lines returned are the ones collected by that "wait 1".
        d.serveur().method_3734().method_44252(new class_2168(d.serveur(), p(), "Alice", n), c);
        return d.line("wait 1");
    }

    @Test
    void setFixeLaCaisseEtGiveAjouteAvecUnAvis() {
        // set replaces the cash, while give adds to it and raises totalEarned by the same amount;
        // both checks allow a tolerance of 1.
        List<String> r = d.line("/peon set Alice 1234");
        assertEquals(1234, m().cash, 1);
        assertTrue(r.stream().anyMatch(s -> s.startsWith("chat: Alice : caisse = ")), r.toString());
        double total = m().totalEarned;
        r = d.line("/peon give Alice 100");
        assertEquals(1334, m().cash, 1);
        assertEquals(total + 100, m().totalEarned, 1);
        assertTrue(r.stream().anyMatch(s -> s.startsWith("payload peon:avis {genre=0, titreCle=peon.avis.don,")), r.toString());
    }

    @Test
    void unMontantHorsBorneEstRefuse() {
        // Both -5 and 0 are rejected, so cash stays at 50, and step 33 is refused, so etape stays
        // at 1.
        m().cash = 50;
        d.line("/peon set Alice -5");
        d.line("/peon give Alice 0");
        assertEquals(50, m().cash, 1);
        m().etape = 1;
        d.line("/peon tuto 33");
        assertEquals(1, m().etape);
    }

    @Test
    void sansLeDroitRienNePasse() {
        // At level 0, none of set, tuto, equipe set or decors may take effect, and decors must not
        // report any blocks placed.
        m().cash = 50;
        m().etape = 1;
        niveau(0, "/peon set Alice 999");
        niveau(0, "/peon tuto 3");
        niveau(0, "/peon equipe set Alice direction");
        List<String> r = niveau(0, "/peon decors");
        assertEquals(50, m().cash, 1);
        assertEquals(1, m().etape);
        assertNull(PeonEquipe.tout().get(p().method_5667()));
        assertFalse(r.stream().anyMatch(s -> s.endsWith(" decors poses")), r.toString());
    }

    @Test
    void leRoleDeBatisseurOuvreLesDecorsMaisPasLaCaisse() {
        // The finally block removes the role and returns to the mine, so a failed assertion cannot
        // leave Alice a batisseur or up in the air for later tests.
        d.line("/peon equipe set Alice batisseur");
        assertEquals(PeonEquipe.Role.BATISSEUR, PeonEquipe.tout().get(p().method_5667()));
        try {
            d.line("go " + p().method_23317() + " 120 " + p().method_23321());   // en l'air : la planche a de la place
            List<String> r = niveau(0, "/peon decors");
            assertTrue(r.stream().anyMatch(s -> s.matches("chat: [1-9]\\d* decors poses")), r.toString());
            m().cash = 50;
            niveau(0, "/peon set Alice 999");
            assertEquals(50, m().cash, 1);
        } finally {
            d.line("/peon equipe retirer Alice");
            d.line("/peon mine");
        }
        assertNull(PeonEquipe.tout().get(p().method_5667()));
    }

    @Test
    void rebuildRefaitSaMine() {
        // The BUREAU station is removed by setting its block to air, and rebuild must put it back
        // and leave the mine front in place.
        class_2338 o = class_2338.method_10092(m().minePos);
        class_2338 poste = o.method_10081(PeonMineBuilder.NEW_SHAFT_PANEL);
        w().method_8501(poste, class_2246.field_10124.method_9564());
        assertTrue(d.line("/peon rebuild").contains("chat: Mine rebuilt"));
        assertTrue(w().method_8320(poste).method_27852(PeonStations.BUREAU));
        assertTrue(PeonMining.frontExiste(w(), o));
    }

    @Test
    void laParcelleDUneAbsenteSeBatitSeVisiteSeRemetAZeroEtSeLibere() {
        // Bob's whole plot lifecycle: rebuild, travel, a case-insensitive visit, reset and
        // release. Messages number plots from 1, hence plot + 1.
        UUID bob = absente("Bob");
        List<String> r = d.line("/peon parcelle rebatir Bob");
        int plot = mine(bob).plot;
        assertTrue(r.contains("chat: Bob : parcelle " + (plot + 1) + " rebatie"), r.toString());
        class_2338 o = class_2338.method_10092(mine(bob).minePos);
        class_2338 galerie = o.method_10069(5, PeonMineBuilder.galleryY(0), 0);
        assertTrue(PeonMining.frontExiste(w(), o));
        assertTrue(w().method_8320(galerie).method_26215());
        // aller, puis visiter (le nom sans casse)
        d.line("/peon parcelle aller Bob");
        // Both travelling and visiting must land Alice exactly on the plot spawn.
        assertEquals(PeonPlots.spawn(plot), p().method_24515());
        d.line("/peon mine");
        r = d.line("/peon visiter bob");
        assertTrue(r.contains("chat: Visiting Bob"), r.toString());
        assertEquals(PeonPlots.spawn(plot), p().method_24515());
        // remise a zero : mine neuve sur la meme parcelle, l'ancienne effacee
        mine(bob).cash = 9999;
        // The reset keeps the same plot but gives a mine that is not built yet, with fresh cash,
        // and refills the dug gallery.
        assertTrue(d.line("/peon reset Bob").contains("chat: Bob : remis a zero"));
        assertEquals(plot, mine(bob).plot);
        assertNotEquals(9999, mine(bob).cash);
        assertFalse(mine(bob).built());
        assertTrue(w().method_8320(galerie).method_27852(class_2246.field_10340), "galeries rebouchees");
        // liberee : plus de parcelle, ni a visiter ni a aller voir
        d.line("/peon parcelle rebatir Bob");
        // The rebuild just before this leaves a new mine, so clicks is set to 1 again to keep Bob
        // known, as absente does, before release.
        mine(bob).clicks = 1;
        assertTrue(w().method_8320(galerie).method_26215());
        assertTrue(d.line("/peon parcelle liberer Bob").contains("chat: Bob : parcelle " + (plot + 1) + " liberee"));
        // A released plot reads as -1, after which neither travel nor visit can find Bob.
        assertEquals(-1, mine(bob).plot);
        assertTrue(w().method_8320(galerie).method_27852(class_2246.field_10340), "galeries rebouchees");
        assertTrue(d.line("/peon parcelle aller Bob").contains("chat: Bob n a pas de parcelle"));
        assertTrue(d.line("/peon visiter Bob").contains("chat: No plot for Bob"));
        d.line("/peon mine");
    }

    @Test
    void resetDeSoiExpulseEtRendUneMineNeuve() {
        m().cash = 9999;
        int plot = m().plot;
        // Resetting yourself kicks you out. On the next join the mine is built again on the same
        // plot with fresh cash.
        List<String> r = d.line("/peon reset");
        assertTrue(r.contains("kicked: Your mine was reset"), r.toString());
        d.line("join");
        assertEquals(plot, m().plot);
        assertTrue(m().cash < 9999);
        assertTrue(m().built());
    }

    @Test
    void batimentPoseUnModeleEtDebatirLeRetire() {
        // The model is placed at y 150, so the hull has room. Placing then reports quart 0, and a
        // second debatir finds nothing within 28 blocks.
        d.line("go " + p().method_23317() + " 150 " + p().method_23321());
        assertTrue(d.line("/peon batiment inconnu").contains("chat: modele inconnu : inconnu"));
        List<String> r = d.line("/peon batiment bouleau_clair");
        assertTrue(r.stream().anyMatch(s -> s.matches("chat: [1-9]\\d* blocs de coque .* bouleau_clair \\(quart 0\\)")), r.toString());
        r = d.line("/peon debatir");
        assertTrue(r.stream().anyMatch(s -> s.matches("chat: [1-9]\\d* blocs retires")), r.toString());
        assertTrue(d.line("/peon debatir").contains("chat: aucun batiment a 28 blocs"));
        d.line("/peon mine");
    }

    @Test
    void cleMetLesClesDansLeSac() {
        String cle = PeonCaisses.cle(2);
        int avant = m().butin.getOrDefault(cle, 0);
        // The "cle" command takes the tier and then the count, so here 3 keys of tier 2 are added
        // on top of what the bag already held.
        List<String> r = d.line("/peon cle Alice 2 3");
        assertEquals(avant + 3, m().butin.get(cle));
        assertTrue(r.contains("chat: 3 x " + cle + " -> Alice"), r.toString());
    }

    @Test
    void tutoPlaceLEtape() {
        // A step number sets etape and sends the tuto payload; without an argument the step goes
        // back to 0.
        List<String> r = d.line("/peon tuto 3");
        assertEquals(3, m().etape);
        assertTrue(r.stream().anyMatch(s -> s.startsWith("payload peon:tuto {etape=3,")), r.toString());
        d.line("/peon tuto");
        assertEquals(0, m().etape);
    }

    @Test
    void repereresetRetireLaFlecheDuTuto() {
        d.line("/peon tuto 0");
        // Ten ticks give the arrow time to appear as an entity carrying the peon_repere tag, and
        // reperereset must remove it.
        d.line("wait 10");
        net.minecraft.class_1297 fleche = null;
        for (var e : w().method_27909()) if (e.method_5752().contains("peon_repere") && !e.method_31481()) fleche = e;
        assertNotNull(fleche, "la fleche de l'etape en cours");
        d.line("/peon reperereset");
        assertTrue(fleche.method_31481());
    }

    @Test
    void butinRemplitLeSac() {
        // Uses whichever item id TOUS lists first; the check is relative, so earlier contents do
        // not matter.
        String id = PeonItems.TOUS.keySet().iterator().next();
        int avant = m().butin.getOrDefault(id, 0);
        assertTrue(d.line("/peon butin " + id + " 5").contains("chat: sac : +5 " + id));
        assertEquals(avant + 5, m().butin.get(id));
    }

    @Test
    void fricheForceLeNiveau() {
        assertTrue(d.line("/peon friche 2").contains("chat: friche 2"));
        assertEquals(2, m().friche);
        d.line("/peon friche 0");
        assertEquals(0, m().friche);
    }

    @Test
    void nettoyerRamasseLesVieuxObjets() {
        // objet(700) must count as old and objet(10) as young, so exactly one item is cleared.
        class_1542 vieux = objet(700), jeune = objet(10);
        assertTrue(d.line("/peon nettoyer").contains("chat: 1 items cleared"));
        assertTrue(vieux.method_31481());
        assertFalse(jeune.method_31481());
        // The young item is removed by hand so it does not carry over into later tests.
        jeune.method_31472();
    }

    @Test
    void decorReposeLAllee() {
        List<String> r = d.line("/peon decor");
        // Only checks that at least one plot had its decor placed again.
        assertTrue(r.stream().anyMatch(s -> s.matches("chat: decor repose pour [1-9]\\d* parcelles")), r.toString());
    }
}
