/*
 * Drives the client's packet receivers end to end: each test pushes S2C payloads through
 * ServerPlayNetworking.send to d.joueur() and checks what the receiver left behind. That is either
 * the class name from ecran() or static fields on PeonClientState and several screen and helper
 * classes. Those fields are static and outlive a test, so each test checks only values it has just
 * sent. Most checks follow the send directly, so they need the payload handled before send
 * returns; among the tests only the intro one calls d.line("wait 1") first. The method_1507(null)
 * reset before each test keeps one test's screen from reaching the next.
 */
package gg.solvenor.peon.client;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.peon.PeonEquipe;
import gg.solvenor.peon.PeonNet.*;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Les paquets S2C : envoyés par le serveur au joueur, chacun atteint son
 * récepteur et fait ce qu'il promet (écran, PeonClientState ; le HUD : HudTest).
 */
class ReceptionTest {
    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceClient(dir);   // le film d'ouverture (autre domaine) tiendrait l'écran et cacherait le HUD
        d.line("wait 1");
    }

    @BeforeEach
    void ferme() { mc().method_1507(null); }

    /**
     * All payloads go through Fabric's ServerPlayNetworking.send, so each receiver is reached
     * through its registration rather than being called directly by the test.
     */
    private static void envoie(class_8710 p) { ServerPlayNetworking.send(d.joueur(), p); }

    // ── les écrans ──

    @Test
    void chaquePaquetDOuvertureOuvreSonEcran() {
        // LinkedHashMap keeps insertion order, so the entries are tried top to bottom and the
        // first payload whose screen is wrong stops the test.
        Map<class_8710, String> m = new LinkedHashMap<>();
        m.put(new OuvreTrain(30), "PeonTrainScreen");
        m.put(new OuvreResponsable(0), "PeonResponsableScreen");
        m.put(new Coffre("charbon", "fer", "or", 120), "PeonCoffreScreen");
        m.put(new OuvreRangs(), "PeonRangScreen");
        // The trailing true is what lets Troc open its screen here;
        // leTrocRangeSonEtatSansOuvrirQuandOnNeLeDemandePas sends false and expects no screen.
        m.put(new Troc(new String[] {"charbon"}, new int[] {3}, new double[] {2.5}, 40, 60, true), "PeonTrocScreen");
        m.put(new OuvreClan(), "PeonClanScreen");
        m.put(new OuvreEngins(), "PeonEnginsScreen");
        m.put(new OuvreCoupe(), "PeonMineScreen");
        m.put(new OuvreTreuil(), "PeonTreuilScreen");
        m.put(new OpenAscenseur(), "PeonAscenseurScreen");
        m.put(new OpenLangue(), "PeonLangueScreen");
        m.put(new OpenCatalogue(), "PeonCatalogueScreen");
        m.put(new OpenShop(), "PeonShopScreen");
        m.put(new OpenWorker(1), "PeonWorkerScreen");
        m.put(new Open(), "PeonScreen");
        m.forEach((p, classe) -> {
            // Cleared before every send so that ecran() reports the screen opened by this payload,
            // not the one left by the previous entry.
            mc().method_1507(null);
            envoie(p);
            // The third argument is only the failure message, built from the payload p, so a
            // mismatch says which packet failed.
            assertEquals(classe, ecran(), p.method_56479().comp_2242().toString());
        });
    }

    @Test
    void sansJoueurUneDemandeDEcranEstIgnoree() {
        // Saving field_1724 in j and restoring it in finally keeps the null from leaking into
        // later tests, even if a send throws.
        class_746 j = mc().field_1724;
        mc().field_1724 = null;
        try {
            envoie(new Open());
            envoie(new OuvreRangs());
        } finally {
            mc().field_1724 = j;
        }
        // Checked only after the field is restored: both payloads must have been dropped,
        // including Open, which opens PeonScreen in the first test.
        assertNull(ecran());
    }

    @Test
    void leTrocRangeSonEtatSansOuvrirQuandOnNeLeDemandePas() {
        // The final false asks for no screen, yet the offer arrays, purse and seconds must still
        // land in PeonTrocScreen's static fields.
        envoie(new Troc(new String[] {"quartz", "fer"}, new int[] {4, 1}, new double[] {1.5, 9}, 77, 45, false));
        assertNull(ecran());
        assertArrayEquals(new String[] {"quartz", "fer"}, PeonTrocScreen.ids);
        assertArrayEquals(new int[] {4, 1}, PeonTrocScreen.n);
        assertEquals(77, PeonTrocScreen.bourse);
        assertEquals(45, PeonTrocScreen.secondes);
        // recuA must be a recent System.currentTimeMillis() stamp; the five seconds are slack for
        // a slow run, not a rule of the receiver.
        assertTrue(System.currentTimeMillis() - PeonTrocScreen.recuA < 5000);
    }

    // ── l'état du client ──

    @Test
    void syncRemplitLEtatDuMineur() {
        // Only the fields asserted below are traced back to their arguments (shafts[0] = 3 comes
        // from the first int array); 9999, 6.5, 88L and the other arrays are sent but not checked,
        // so their positions in Sync are not covered here.
        envoie(new Sync(1234.5, 9999, 42, new int[] {3, 2, 0, 0, 0, 0, 0, 0}, new double[8], 4, 5, 6.5, 1, 7,
                new int[8], new int[8], 2, 88L, true, 3, 123456L));
        assertEquals(1234.5, PeonClientState.cash, 1e-9);
        assertEquals(42, PeonClientState.clicks);
        assertEquals(3, PeonClientState.shafts[0]);
        assertEquals(4, PeonClientState.elevatorLvl);
        assertEquals(5, PeonClientState.warehouseLvl);
        assertEquals(2, PeonClientState.pioche);
        assertTrue(PeonClientState.kitPret);
        assertEquals(123456L, PeonClientState.minePos);
    }

    @Test
    void plotsRemplitLesParcelles() {
        // The first three arrays are stored position by position; gradeDe("Bob") finds Bob at
        // index 1 and returns 2, the value at the same index in the fourth array.
        envoie(new Plots(new int[] {0, 5}, new String[] {"Alice", "Bob"}, new double[] {10, 20}, new int[] {1, 2}));
        assertArrayEquals(new String[] {"Alice", "Bob"}, PeonClientState.plotNoms);
        assertArrayEquals(new int[] {0, 5}, PeonClientState.plotIndex);
        assertEquals(20, PeonClientState.plotTotaux[1]);
        assertEquals(2, PeonClientState.gradeDe("Bob"));
    }

    @Test
    void butinRemplitLeButin() {
        // coffres takes the trailing 2, separately from the three per-item arrays, which are
        // stored as sent.
        envoie(new Butin(new String[] {"quartz"}, new int[] {6}, new double[] {3.5}, 2));
        assertArrayEquals(new String[] {"quartz"}, PeonClientState.butinIds);
        assertArrayEquals(new int[] {6}, PeonClientState.butinN);
        assertEquals(3.5, PeonClientState.butinValeur[0]);
        assertEquals(2, PeonClientState.coffres);
    }

    @Test
    void foreuseRemplitLaBoutique() {
        envoie(new Foreuse(true, 12, 48, 1500));
        assertTrue(PeonShopScreen.foreusePosee);
        assertEquals(12, PeonShopScreen.foreuseTremie);
        assertEquals(48, PeonShopScreen.foreusePlafond);
        assertEquals(1500, PeonShopScreen.foreusePrix);
    }

    @Test
    void chocSecoueLaCamera() {
        envoie(new Choc(1f));
        // Either PeonSecousse.lacet() or tangage() may carry the offset, so the test accepts a
        // nonzero value from either rather than a fixed amount.
        assertTrue(PeonSecousse.lacet() != 0 || PeonSecousse.tangage() != 0);
    }

    @Test
    void bourseRemplitManaEtRang() {
        envoie(new Bourse(321.5, 4));
        assertEquals(321.5, PeonClientState.mana);
        assertEquals(4, PeonClientState.rang);
    }

    @Test
    void ecritMontreQuiEcritPuisLOublie() {
        // Names pile up: one name gives "Bob is typing…" and three give the first name plus a
        // count of 2 others. A false for each name then removes it, until ligneEcrit() returns
        // null with nobody left.
        envoie(new Ecrit("Bob", true));
        assertEquals("Bob is typing…", PeonChat.ligneEcrit().getString());
        envoie(new Ecrit("Carl", true));
        envoie(new Ecrit("Dora", true));
        assertEquals("Bob and 2 more are typing…", PeonChat.ligneEcrit().getString());
        for (String nom : new String[] {"Bob", "Carl", "Dora"})
            envoie(new Ecrit(nom, false));
        assertNull(PeonChat.ligneEcrit());
    }

    @Test
    void clanInfoRemplitLeClan() {
        // clanEngins[4] is 2 because the five-int array {1, 0, 0, 0, 2} is stored as sent;
        // clanRecu is stamped with the current time, like recuA in the Troc test.
        envoie(new ClanInfo(7, "Taupes", 2, "Alice", new String[] {"Alice", "Bob"}, new double[] {5, 6}, 900, 3,
                new int[] {1, 0, 0, 0, 2}, 40, 1.5, 100));
        assertEquals(7, PeonClientState.clanId);
        assertEquals("Taupes", PeonClientState.clanNom);
        assertArrayEquals(new String[] {"Alice", "Bob"}, PeonClientState.clanMembres);
        assertEquals(900, PeonClientState.clanTresor);
        assertEquals(2, PeonClientState.clanEngins[4]);
        assertTrue(System.currentTimeMillis() - PeonClientState.clanRecu < 5000);
    }

    @Test
    void baiesRemplitLesBaiesDuChantier() {
        envoie(new Baies(3, 1, new String[] {"Alice", ""}, new int[] {12, 0}));
        assertEquals(3, PeonClientState.baiesSite);
        assertArrayEquals(new String[] {"Alice", ""}, PeonClientState.baiesNoms);
        assertArrayEquals(new int[] {12, 0}, PeonClientState.baiesCreuses);
        // maBaie("Alice") gives 0, the index at which Alice appears in the names sent in Baies.
        assertEquals(0, PeonClientState.maBaie("Alice"));
    }

    @Test
    void filonRemplitLeFilon() {
        envoie(new Filon(2, 150, 400, true));
        assertEquals(2, PeonClientState.filonTier);
        assertEquals(150, PeonClientState.filonCumul);
        assertEquals(400, PeonClientState.filonObjectif);
        assertTrue(PeonClientState.filonFait);
    }

    @Test
    void atelierEstRecopieSurNBNiveaux() {   // court, complété ; long, coupé
        envoie(new Atelier(new int[] {3, 1, 2}));
        assertArrayEquals(new int[] {3, 1, 2, 0, 0, 0, 0, 0}, PeonClientState.atelier);
        // Nine values against eight slots: the ninth, 9, is dropped, and slots 3 to 7, left at 0
        // by the short array, now read 1, so each send rewrites every slot.
        envoie(new Atelier(new int[] {1, 1, 1, 1, 1, 1, 1, 1, 9}));
        assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1, 1}, PeonClientState.atelier);
    }

    @Test
    void treuilRemplitLeTreuil() {
        envoie(new Treuil(2, 5000L, 6000L));
        assertEquals(2, PeonClientState.treuilMode);
        assertEquals(5000L, PeonClientState.effortFin);
        assertEquals(6000L, PeonClientState.effortPret);
    }

    @Test
    void quetesEtCompagnieRemplissentLaCompagnie() {
        // Quetes and Compagnie both write PeonCompagnieScreen's statics, so both are sent before
        // checking; qObjectifs comes from Quetes' third array and qTotal from its trailing 9.
        envoie(new Quetes(new int[] {1}, new int[] {2}, new int[] {3}, new int[] {1}, 9));
        envoie(new Compagnie(new int[] {0, 2}, new int[] {5, 1}, new int[] {40, 45}, new boolean[] {true, false}, 77, 900));
        assertArrayEquals(new int[] {3}, PeonCompagnieScreen.qObjectifs);
        assertEquals(9, PeonCompagnieScreen.qTotal);
        assertArrayEquals(new int[] {0, 2}, PeonCompagnieScreen.formes);
        assertArrayEquals(new boolean[] {true, false}, PeonCompagnieScreen.pris);
        assertEquals(77, PeonCompagnieScreen.points);
        assertEquals(900, PeonCompagnieScreen.prime);
    }

    @Test
    void confortRemplitLotEtAutoVente() {
        envoie(new Confort(10, 2));
        assertEquals(10, PeonClientState.lot);
        assertEquals(2, PeonClientState.autoVente);
    }

    @Test
    void outilsGardeLArbreSeulementALaBonneTaille() {
        // Sized from PeonClientState.arbre.length because Outils keeps only an array of exactly
        // that length; arbre[4] = 2 marks it so that the later ignored send can be detected.
        int[] arbre = new int[PeonClientState.arbre.length];
        arbre[4] = 2;
        envoie(new Outils(3, 5, arbre));
        assertEquals(3, PeonClientState.outil);
        assertEquals(5, PeonClientState.familles);
        assertEquals(2, PeonClientState.arbre[4]);
        // A two-element tree has the wrong length, so outil still updates to 1 while arbre keeps
        // the 2 from the first send.
        envoie(new Outils(1, 1, new int[] {9, 9}));
        assertEquals(1, PeonClientState.outil);
        assertEquals(2, PeonClientState.arbre[4], "un arbre d'une autre taille est ignoré");
    }

    @Test
    void introLanceLeFilmDOuverture() {
        envoie(new Intro(d.joueur().method_24515().method_10063()));
        // Unlike the other receivers, the intro is only checked after this d.line("wait 1") call.
        d.line("wait 1");
        assertTrue(PeonIntro.actif());
        assertEquals("PeonIntroScreen", ecran());
        PeonIntro.deconnecte();   // le film s'arrête et ferme son écran
        assertFalse(PeonIntro.actif());
        assertNull(ecran());
    }

    @Test
    void equipeDonneLeRoleEtLEtiquette() {   // étiquette des têtes et du Tab
        // Entries are separated by ';' and each reads uuid,role,number: u gets moderation with 2,
        // and v an unknown role with 0. The third entry's first field is not a UUID, and it must
        // not stop u from being read.
        UUID u = UUID.randomUUID(), v = UUID.randomUUID();
        envoie(new Equipe(u + ",moderation,2;" + v + ",inconnu,0;pas-un-uuid,direction,1"));
        assertEquals(PeonEquipe.Role.MODERATION, PeonEquipeClient.roleDe(u));
        String e = PeonEquipeClient.etiquette(u, class_2561.method_43470("Bob")).getString();
        // Only the prefix is fixed: the U+2691 character, a space, the name and another space.
        assertTrue(e.startsWith("\u2691 Bob "), e);
        assertNull(PeonEquipeClient.etiquette(v, class_2561.method_43470("Eve")), "sans rôle ni rang : l'original reste");
    }
}
