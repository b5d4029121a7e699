/*
 * Runs the client against the game and checks that each screen opens, shows the state and changes
 * the server through its buttons. A screen is opened by a translation-keyed key press or by a
 * server payload. clic renders a frame, finds a drawn text by regular expression and clicks its
 * centre; the test then reads the server-side mine m to see the effect. remet runs before each
 * test: it closes any screen, sets the lot back to 1 and refills the cash to 10 000 000, so every
 * paid button can be afforded unless a test empties the cash. tr turns a language key into a
 * pattern that matches its translated text whatever the arguments are, so the clicks follow the
 * current language.
 */
package gg.solvenor.peon.client;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.peon.Partie;
import gg.solvenor.peon.PeonButin;
import gg.solvenor.peon.PeonClans;
import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonState;
import gg.solvenor.peon.PeonTroc;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_8710;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les écrans : chacun s'ouvre de sa touche ou de sa charge, montre l'état, et ses boutons changent l'état du serveur. */
class EcransTest {
    /**
     * The server-side mine of the joined player; the assertions read purchase effects directly
     * from its fields.
     */
    static PeonState.Mine m;

    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceClient(dir);
        m = mine(d.joueur());
    }

    @BeforeEach
    void remet() {
        // Passing null clears the open screen, so a key press or a payload opens from a clean
        // state and stale screens from an earlier test are never clicked.
        mc().method_1507(null);
        m.lot = 1;
        caisse(10_000_000);
    }

    /** La caisse, et la synchro qui la porte au client. */
    static void caisse(long v) { d.line("/peon set Alice " + v); }

    /** Ouvre par une touche (clé de traduction) et rend l'écran ouvert. */
    static class_437 touche(String cle) { d.line("key " + cle); return mc().field_1755; }

    /** Le serveur envoie la charge ; l'écran ouvert. */
    static class_437 charge(class_8710 p) { Partie.charge(p); return mc().field_1755; }

    /** Clique au milieu du premier texte qui répond au motif (expression régulière) ; ce qui revient au joueur. */
    static List<String> clic(String motif) { return clic(motif, 0); }

    /**
     * A new frame is drawn first, so the text list reflects the current screen. rang is
     * decremented only when a text matches, because && skips the decrement otherwise, so rang 1
     * picks the second match. The click lands at the text's centre: a text at x = 100 with width
     * 40 is clicked at x = 120.
     */
    static List<String> clic(String motif, int rang) {
        mc().image(0, 0, 0f);
        for (class_332.Texte t : class_332.textes())
            if (t.texte().matches(motif) && rang-- == 0) return d.line("click " + (t.x() + t.largeur() / 2) + " " + (t.y() + t.hauteur() / 2));
        // fail returns a value of any type, so it can end the method; the message lists every
        // drawn text so a missing label can be spotted.
        return fail("pas de texte " + motif + " dans " + textes());
    }

    /** Le motif du texte d'une clé de langue, ses arguments quelconques. */
    static String tr(String cle) {
        // A missing key falls back to the key itself. The text is split on %s and %1$s-style
        // placeholders with limit -1, so empty pieces at the ends are kept. Each literal piece is
        // quoted and the pieces are joined with ".*"; "Cost %s" becomes \QCost \E.*\Q\E.
        String t = net.minecraft.class_2477.method_10517().method_4679(cle, cle);
        StringBuilder b = new StringBuilder();
        for (String p : t.split("%(\\d\\$)?s", -1)) b.append(b.length() > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(p));
        return b.toString();
    }

    static String lit(Path p) {
        // An unreadable file fails the test instead of returning text, since fail can stand in for
        // any return type.
        try { return java.nio.file.Files.readString(p); } catch (java.io.IOException e) { return fail(e); }
    }

    /**
     * The amount is formatted as the economy shows it and then quoted, so separators in the number
     * match literally inside a pattern.
     */
    static String fmt(double v) { return java.util.regex.Pattern.quote(PeonEconomy.fmt(v)); }

    @Test
    void principal() {   // touche M ; une galerie (op 1), le prestige (op 5)
        assertInstanceOf(PeonScreen.class, touche("key.peon.open"));
        int lv = m.shafts[0];
        assertTrue(textes().contains(PeonEconomy.fmt(m.cash)));
        // The gallery 0 button reads "N", then the next level, then the upgrade cost; clicking it
        // must raise m.shafts[0] by exactly one.
        clic("N" + (lv + 1) + " " + fmt(PeonEconomy.shaftUpCost(0, lv)));
        assertEquals(lv + 1, m.shafts[0]);
        int p = m.prestige;
        // totalEarned is set to the prestige gate, and the cash is pushed again so the client has
        // the new state before the prestige click.
        m.totalEarned = PeonEconomy.prestigeGate(p);
        caisse(10_000_000);
        clic(tr("peon.ecran.prestige"));
        assertEquals(p + 1, m.prestige);
    }

    @Test
    void coupe() {   // touche C, OuvreCoupe ; ascenseur (3), entrepôt (4), lot (23), fiche → ouvrier
        assertInstanceOf(PeonMineScreen.class, touche("peon.touche.coupe"));
        int e = m.elevatorLvl, w = m.warehouseLvl;
        // The lift and warehouse labels put two spaces between the level and the cost, unlike the
        // gallery label.
        clic("N" + (e + 1) + "  " + fmt(PeonEconomy.elevatorUpCost(e)));
        assertEquals(e + 1, m.elevatorLvl);
        clic("N" + (w + 1) + "  " + fmt(PeonEconomy.warehouseUpCost(w)));
        assertEquals(w + 1, m.warehouseLvl);
        clic("x10");
        assertEquals(10, m.lot);
        // The worker card starts with "P1", two spaces and a level; clicking it replaces the
        // section screen with the worker screen.
        clic("P1  N.*");
        assertInstanceOf(PeonWorkerScreen.class, mc().field_1755);
        mc().method_1507(null);
        assertInstanceOf(PeonMineScreen.class, charge(new PeonNet.OuvreCoupe()));
    }

    @Test
    void ouvrier() {   // OpenWorker ; pioche (6), cadence (7) ; le liftier (3, 4) ; refus sans caisse
        charge(new PeonNet.OpenWorker(0));
        int pt = m.pickTier[0], sp = m.speedLvl[0];
        // The worker's buttons are found only by their price, from pickCost(0, tier) and
        // speedCost(0, level).
        clic(fmt(PeonEconomy.pickCost(0, pt)));
        assertEquals(pt + 1, m.pickTier[0]);
        clic(fmt(PeonEconomy.speedCost(0, sp)));
        assertEquals(sp + 1, m.speedLvl[0]);
        // With the cash at 0, the next pick button must be refused and the tier stay at pt + 1;
        // the cash is then refilled for the lift operator part.
        caisse(0);
        clic(fmt(PeonEconomy.pickCost(0, pt + 1)));
        assertEquals(pt + 1, m.pickTier[0], "sans caisse, pas de pioche");
        caisse(10_000_000);
        // Worker -1 opens the card that upgrades the lift, checked through m.elevatorLvl.
        charge(new PeonNet.OpenWorker(-1));
        int e = m.elevatorLvl;
        clic(fmt(PeonEconomy.elevatorUpCost(e)));
        assertEquals(e + 1, m.elevatorLvl);
    }

    @Test
    void butin() {   // touche B ; utiliser un objet (2), tout vendre (1)
        m.butin.clear();
        // The bag holds 5 charbon and 1 bidon, so "x1" can only be the bidon; using it sets
        // bidonFin in the future and leaves only the charbon.
        m.butin.putAll(Map.of("charbon", 5, "bidon", 1));
        PeonButin.envoyer(d.joueur(), m);
        assertInstanceOf(PeonButinScreen.class, touche("peon.touche.butin"));
        clic("x1");
        assertTrue(m.bidonFin > System.currentTimeMillis());
        assertEquals(Map.of("charbon", 5), m.butin);
        double avant = m.cash;
        // Selling everything empties the bag and must raise the cash above its value before the
        // sale.
        clic(tr("peon.butin.tout"));
        assertTrue(m.butin.isEmpty());
        assertTrue(m.cash > avant);
    }

    @Test
    void coffre() {   // le coffre du sac (ActionButin 3) ouvre la roulette ; « encore » en rouvre un, « sac » revient au sac
        // Two chests: opening one from the bag leaves 1, and encore opens the second one, leaving
        // 0.
        m.coffres = 2;
        PeonButin.envoyer(d.joueur(), m);
        touche("peon.touche.butin");
        clic(tr("peon.butin.ouvrir"));
        assertInstanceOf(PeonCoffreScreen.class, mc().field_1755);
        assertEquals(1, m.coffres);
        // The reels have to be stopped by a click somewhere before the encore and sac buttons are
        // clicked.
        d.line("click 1 1");   // le clic arrête les rouleaux
        clic(tr("peon.coffre.encore"));
        assertEquals(0, m.coffres);
        d.line("click 1 1");
        clic(tr("peon.coffre.sac"));
        assertInstanceOf(PeonButinScreen.class, mc().field_1755);
    }

    @Test
    void atelier() {   // touche V ; un poste (17), payé
        assertInstanceOf(PeonAtelierScreen.class, touche("peon.touche.atelier"));
        int n = m.atelier[2];
        // The station cost is 600 × 2.5^n, rounded up: 600 for n = 0, 1500 for n = 1, 3750 for n =
        // 2. The cash must drop by that amount, within 1.
        clic(fmt(Math.ceil(600 * Math.pow(2.5, n))));
        assertEquals(n + 1, m.atelier[2]);
        assertEquals(10_000_000 - Math.ceil(600 * Math.pow(2.5, n)), m.cash, 1);
    }

    @Test
    void compagnie() {   // touche N ; prendre un contrat (22), le lot (23), l'auto-vente (24)
        d.line("wait 20");   // la charge Compagnie arrive à la seconde
        assertInstanceOf(PeonCompagnieScreen.class, touche("peon.touche.compagnie"));
        // Every contract is marked as not taken and sent again, so the first take button is
        // present and contract 0 is the one taken.
        java.util.Arrays.fill(m.contratPris, false);
        gg.solvenor.peon.PeonContrats.envoie(d.joueur(), m);
        clic(tr("peon.contrat.prendre"));
        assertTrue(m.contratPris[0]);
        clic("x100");
        assertEquals(100, m.lot);
        int a = m.autoVente;
        clic(tr("peon.auto.regle"));
        // The auto-sale rule cycles through three values, so 2 becomes 0.
        assertEquals((a + 1) % 3, m.autoVente);
    }

    @Test
    void treuil() {   // OuvreTreuil ; mode (19), collier (20), descente (21)
        assertInstanceOf(PeonTreuilScreen.class, charge(new PeonNet.OuvreTreuil()));
        // Mode and effortPret are set first so the mode1 click and the collar click each produce a
        // visible change.
        m.treuilMode = 0;
        clic(tr("peon.treuil.mode1"));
        assertEquals(1, m.treuilMode);
        m.effortPret = 0;
        clic(tr("peon.treuil.collier_bouton"));
        assertTrue(m.effortFin > System.currentTimeMillis());
        // The descent closes the screen, and one of the returned lines starts with "at ".
        List<String> r = clic(tr("peon.treuil.descendre"));
        assertNull(mc().field_1755);
        assertTrue(r.stream().anyMatch(l -> l.startsWith("at ")), r.toString());
    }

    @Test
    void responsable() {   // OuvreResponsable ; 0 vendeur : entrepôt (4), lot ; 1 liftier : ascenseur (3), le treuil
        assertInstanceOf(PeonResponsableScreen.class, charge(new PeonNet.OuvreResponsable(0)));
        int w = m.warehouseLvl, a = m.autoVente;
        // Screen 0 buys a warehouse level, lot x10 and the auto-sale rule; screen 1 buys a lift
        // level and opens the winch.
        clic(tr("peon.shop.buy"));
        assertEquals(w + 1, m.warehouseLvl);
        clic("x10");
        assertEquals(10, m.lot);
        clic(tr("peon.resp.changer"));
        assertEquals((a + 1) % 3, m.autoVente);
        charge(new PeonNet.OuvreResponsable(1));
        int e = m.elevatorLvl;
        // The lot was left at 10 by the click above; setting it back to 1 makes the lift purchase
        // expected to add exactly one level.
        m.lot = 1;
        clic(tr("peon.shop.buy"));
        assertEquals(e + 1, m.elevatorLvl);
        clic(tr("peon.resp.ouvrir"));
        assertInstanceOf(PeonTreuilScreen.class, mc().field_1755);
    }

    @Test
    void langue() {   // OpenLangue ; une langue (13) : le serveur la confirme, le client la prend
        assertInstanceOf(PeonLangueScreen.class, charge(new PeonNet.OpenLangue()));
        // The reply may arrive either as the raw confirmation key or as the language code; either
        // way the client language must become fr_fr and the screen close.
        List<String> r = clic("Fran.*");
        assertTrue(r.toString().contains("peon.langue.choisie") || r.toString().contains("fr_fr"), r.toString());
        assertEquals("fr_fr", mc().method_1526().method_4669());
        assertNull(mc().field_1755);
        charge(new PeonNet.OpenLangue());
        clic("English");
        assertEquals("en_us", mc().method_1526().method_4669());
    }

    @Test
    void pause() {   // Échap en jeu ; Mine, allée (15), ticket
        // 256 is the GLFW code for Escape; during play it opens the pause screen instead of
        // closing one.
        d.line("key 256");
        assertInstanceOf(PeonPauseScreen.class, mc().field_1755);
        clic(tr("peon.pause.b1"));
        assertInstanceOf(PeonMineScreen.class, mc().field_1755);
        mc().method_1507(null);
        d.line("key 256");
        List<String> r = clic(tr("peon.pause.b6"));
        // The alley button teleports to (0, 64, 0) in peon:carriere, as reported in the returned
        // lines.
        assertTrue(r.contains("at 0 64 0 in peon:carriere"), r.toString());
    }

    @Test
    void ticket() {   // bouton 10 de la pause ; le texte tapé part (Ticket), le serveur le reçoit
        d.line("key 256");
        clic(tr("peon.pause.b10"));
        assertInstanceOf(PeonTicketScreen.class, mc().field_1755);
        mc().tape("La cage est bloquee");
        // 257 is the GLFW code for Enter; it sends the typed ticket and closes the screen. The
        // acknowledgement is accepted as either the raw key or its translation.
        mc().touche(257);
        List<String> r = d.line("wait 1");
        assertTrue(r.toString().contains("peon.ticket.recu") || r.toString().contains(net.minecraft.class_2477.method_10517().method_4679("peon.ticket.recu", "?")), r.toString());
        assertNull(mc().field_1755);
    }

    @Test
    void boutique() {   // OpenShop ; kit (9), boost (10), un consommable (11) ; la pioche ouvre son écran
        assertInstanceOf(PeonShopScreen.class, charge(new PeonNet.OpenShop()));
        // The kit time, the boost and the bag are reset so that each of the three purchases shows
        // up as a change.
        m.dernierKit = 0;
        m.boostFin = 0;
        m.butin.clear();
        caisse(10_000_000);
        clic(tr("peon.shop.take"));
        assertTrue(m.dernierKit > 0);
        // The two buy buttons share one label: match 0 is the boost and match 1 is the bidon.
        clic(tr("peon.shop.buy"), 0);
        assertTrue(m.boostFin > System.currentTimeMillis());
        clic(tr("peon.shop.buy"), 1);
        assertEquals(1, m.butin.get("bidon"));
        clic(tr("peon.shop.voir"));
        assertInstanceOf(PeonPiocheScreen.class, mc().field_1755);
    }

    @Test
    void pioche() {   // acheter la pioche suivante (8)
        charge(new PeonNet.OpenShop());
        clic(tr("peon.shop.voir"));
        int p = m.pioche;
        // The leading ".*" lets the pattern match a label that ends with the price of the next
        // pick.
        clic(".*" + fmt(PeonEconomy.piocheJoueurCost(p)));
        assertEquals(p + 1, m.pioche);
        clic(tr("peon.pioche.arsenal"));
        assertInstanceOf(PeonArsenalScreen.class, mc().field_1755);
    }

    @Test
    void arsenal() {   // touche O ; un rang d'un chemin (42), ouvrir une famille (40), l'équiper (41)
        assertInstanceOf(PeonArsenalScreen.class, touche("peon.touche.arsenal"));
        int a = m.arbre[0];
        clic(tr("peon.outil.am.manche_renforce"));
        assertEquals(a + 1, m.arbre[0]);
        // familles is a bit set; clearing it shows that opening the foreuse family sets bit 2 and
        // equips tool 1, and that equipping the pioche family sets the tool back to 0.
        m.familles = 0;
        caisse(10_000_000);
        clic(tr("peon.outil.famille.foreuse"));
        clic(tr("peon.arsenal.ouvrir"));
        assertEquals(2, m.familles & 2);
        assertEquals(1, m.outil);
        clic(tr("peon.outil.famille.pioche"));
        clic(tr("peon.arsenal.equiper"));
        assertEquals(0, m.outil);
    }

    @Test
    void graphismes() {   // bouton 11 de la pause ; un effet basculé est gardé dans les préférences
        d.line("key 256");
        clic(tr("peon.pause.b11") + ".*");
        assertInstanceOf(PeonGraphismesScreen.class, mc().field_1755);
        // toon is set to true first so the non click must turn it off; the change must also be
        // written as toon=false to peon-client.properties in the Fabric config directory.
        PeonPrefs.toon = true;
        clic(tr("peon.gfx.non"));
        assertFalse(PeonPrefs.toon);
        assertTrue(lit(net.fabricmc.loader.api.FabricLoader.getInstance().getConfigDir().resolve("peon-client.properties")).contains("toon=false"));
        clic(tr("peon.gfx.q1"));
        assertEquals(PeonPrefs.BAS, PeonPrefs.qualite);
    }

    @Test
    void clan() {   // OuvreClan ; verser au trésor (commande clan verser) ; OuvreEngins : un engin (30)
        PeonClans.fonde(d.joueur(), "Taupes");
        assertInstanceOf(PeonClanScreen.class, charge(new PeonNet.OuvreClan()));
        assertTrue(textes().contains("Taupes"));
        clic(tr("peon.clan.ui.tresor"));
        PeonState.Clan k = PeonClans.clanDe(d.joueur());
        // The 10K button deposits 10 000, and the typed 15000 confirmed with Enter brings the
        // treasury to 25 000. The machine then costs 20 000, which leaves 5 000.
        clic("10K");
        assertEquals(10_000, k.tresor, 1);
        clic(tr("peon.clan.ui.montant"));   // le champ, puis le montant tapé et Entrée
        mc().tape("15000");
        d.line("key 257");
        assertEquals(25_000, k.tresor, 1);
        assertInstanceOf(PeonEnginsScreen.class, charge(new PeonNet.OuvreEngins()));
        clic(tr("peon.engin.bouton_acheter"));
        assertEquals(1, k.engins[0]);
        assertEquals(5_000, k.tresor, 1);
    }

    @Test
    void troc() {   // Troc (ouvre) ; la case envoie toute la pile (ActionButin 4) ; ce que le comptoir en fait : ButinTest
        m.butin.clear();
        m.butin.put("fer", 3);
        PeonTroc.envoyer(d.joueur(), m, true);
        d.line("wait 1");
        assertInstanceOf(PeonTrocScreen.class, mc().field_1755);
        assertTrue(textes().contains("x3"));
        // The record of sent payloads is cleared so the assertion only sees what the click sends:
        // ActionButin 4 for the whole "fer" stack.
        ClientPlayNetworking.ENVOYES.clear();
        clic("x3");
        assertTrue(ClientPlayNetworking.ENVOYES.contains(new PeonNet.ActionButin(4, "fer")), ClientPlayNetworking.ENVOYES.toString());
    }

    @Test
    void catalogue() {   // touche K, OpenCatalogue ; un article (39) : payé, dans l'inventaire
        assertInstanceOf(PeonCatalogueScreen.class, touche("peon.touche.catalogue"));
        // The same screen opens both from the key and from the payload.
        assertInstanceOf(PeonCatalogueScreen.class, charge(new PeonNet.OpenCatalogue()));
        double avant = m.cash;
        clic(tr("block.peon.haie"));
        assertTrue(m.cash < avant);
        var inv = d.joueur().method_31548();
        // Buying the hedge must take cash and leave some inventory slot holding a stack of 16.
        assertTrue(java.util.stream.IntStream.range(0, inv.method_5439()).anyMatch(i -> inv.method_5438(i).method_7947() == 16), "16 haies");
    }

    @Test
    void ascenseur() {   // OpenAscenseur ; un étage (25) : la joueuse y descend
        net.minecraft.class_2338 sp = gg.solvenor.peon.PeonPlots.spawn(m.plot);
        // Starting from the plot spawn at the surface, a floor click must lower the player's y.
        d.line("go " + sp.method_10263() + " " + sp.method_10264() + " " + sp.method_10260());   // en surface
        assertInstanceOf(PeonAscenseurScreen.class, charge(new PeonNet.OpenAscenseur()));
        double y = d.joueur().method_23318();
        List<String> r = clic(tr("peon.treuil.etage"));
        assertTrue(d.joueur().method_23318() < y, r.toString());
    }

    @Test
    void train() {   // OuvreTrain ; un arrêt (26) : à quai, le train emmène à sa mine
        // Waits one tick at a time, for at most 1000 ticks, until the bus is at the platform, so
        // the ride is accepted.
        for (int i = 0; i < 1000 && !gg.solvenor.peon.PeonCirculation.busAQuai(); i++) d.line("wait 1");
        d.line("go " + gg.solvenor.peon.PeonCirculation.arretX() + " 64 " + gg.solvenor.peon.PeonCirculation.arretZ());
        assertInstanceOf(PeonTrainScreen.class, charge(new PeonNet.OuvreTrain(30)));
        clic(tr("peon.train.ma_mine"));
        d.line("wait 40");
        var sp = gg.solvenor.peon.PeonPlots.spawn(m.plot);
        // After 40 ticks, only x and z are checked against the centre of the spawn block.
        assertEquals(sp.method_10263() + 0.5, d.joueur().method_23317(), 1e-6);
        assertEquals(sp.method_10260() + 0.5, d.joueur().method_23321(), 1e-6);
    }

    @Test
    void rang() {   // OuvreRangs ; le rang suivant (27), payé en mana ; refus sans mana
        m.rang = 0;
        m.mana = 0;
        assertInstanceOf(PeonRangScreen.class, charge(new PeonNet.OuvreRangs()));
        // With 0 mana, the purchase is refused. With 20 mana, and the state pushed again so the
        // client shows "20", the next rank is bought.
        clic(tr("peon.rang.acheter_prix"));
        assertEquals(0, m.rang, "sans mana, pas de rang");
        m.mana = 20;
        caisse(10_000_000);
        assertTrue(textes().contains("20"));
        clic(tr("peon.rang.acheter_prix"));
        assertEquals(1, m.rang);
    }

    @Test
    void intro() throws InterruptedException {   // Intro ouvre le film ; Échap deux fois le passe au plan final ; à la fin, op 37
        m.intro = false;
        // intro is set to false first, so the final assertion proves that the end of the film set
        // it.
        charge(new PeonNet.Intro(m.minePos));
        d.line("wait 1");
        assertInstanceOf(PeonIntroScreen.class, mc().field_1755);
        d.line("key 256");
        d.line("key 256");
        // Two Escapes jump to the final shot, which leaves at most 3.1 of the film. The test then
        // waits 3100 ms of real time and one tick before expecting the film to be closed.
        assertTrue(PeonIntro.t() >= PeonIntro.fin() - 3.1, "passé au dernier plan");
        Thread.sleep(3100);
        d.line("wait 1");
        assertNull(mc().field_1755);
        assertTrue(m.intro);
    }
}
