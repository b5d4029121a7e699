/*
 * Drives the mine economy through the same action packets the client sends, then checks the mine
 * fields and the lines or payloads the player received. Every test first resets the shared mine
 * with frais, then calls action and compares prices with PeonEconomy cost functions rather than
 * fixed numbers. All tests share one server started in demarre and one mine object m. A test must
 * therefore set every field it relies on, and put back any field frais does not reset, such as
 * atelier[0] or treuilMode.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** L'économie de la mine (ops 1–7, 17, 19, 20, 23, 24) et ses règles. */
class EconomieTest {
    /**
     * Static, so one directory serves the whole class; the single server started below saves into
     * it.
     */
    @TempDir static Path dir;
    /**
     * The mine handed back at start-up; the tests change its fields directly and expect the server
     * to act on those values.
     */
    static PeonState.Mine m;

    @BeforeAll
    static void demarre() throws Exception {
        m = lanceSansTuto(dir);   // le tutoriel (autre domaine) ne paie rien pendant ces tests
    }

    /** Une mine neuve, avec cette caisse. */
    private static void frais(double cash) {
        // Eight gallery slots with only the first open at level 1, so no test inherits levels,
        // ore, prestige or cash from an earlier one.
        m.shafts = new int[8]; m.shafts[0] = 1;
        m.pickTier = new int[8]; m.speedLvl = new int[8]; m.shaftOre = new double[8];
        // lot = 1 restores single purchases after leLotAcheteTantQueLaCaisseSuitPuisSArrete raises
        // it.
        m.elevatorLvl = 1; m.warehouseLvl = 1; m.elevatorBuffer = 0; m.prestige = 0; m.lot = 1;
        m.sceau = false; m.coffreFort = false; m.totalEarned = 0; m.cash = cash;
    }

    @Test
    void unNiveauDeGalerieSePaieEtLeSuivantCouteDavantage() {
        frais(1000);
        List<String> s = action(1, 0);
        assertEquals(2, m.shafts[0]);
        assertTrue(dit(s, "action bar: Gallery 1: level 2"), s.toString());
        // Each cost is read as the drop in cash and compared below with a 0.5 tolerance.
        double premier = 1000 - m.cash;
        double avant = m.cash;
        action(1, 0);
        double second = avant - m.cash;
        assertEquals(3, m.shafts[0]);
        // shaftUpCost(0, n) is the price of raising gallery 1 from level n, so the two purchases
        // are 1→2 and 2→3.
        assertEquals(PeonEconomy.shaftUpCost(0, 1), premier, 0.5);
        assertEquals(PeonEconomy.shaftUpCost(0, 2), second, 0.5);
        assertTrue(second > premier);
    }

    @Test
    void leLotAcheteTantQueLaCaisseSuitPuisSArrete() {
        frais(0);
        // Op 23 sets the lot size; 500 is clamped to 100.
        List<String> s = action(23, 500);
        assertEquals(100, m.lot, "le lot est borné à 100");
        assertTrue(dit(s, "Buy in lots of 100"), s.toString());
        action(23, 10);
        // With a lot of 10 and cash for exactly two levels plus 0.3, one op 1 buys two levels and
        // stops at the third, rather than refusing the whole lot.
        m.cash = PeonEconomy.shaftUpCost(0, 1) + PeonEconomy.shaftUpCost(0, 2) + 0.3;
        s = action(1, 0);
        assertEquals(3, m.shafts[0], "deux achats, puis la caisse ne suit plus");
        assertTrue(m.cash < PeonEconomy.shaftUpCost(0, 3));
        assertTrue(dit(s, "Gallery 1: level 3"), s.toString());
    }

    @Test
    void unAchatTropCherEstRefuseEtNeCouteRien() {
        frais(5);
        List<String> s = action(1, 0);
        assertEquals(1, m.shafts[0]);
        // The refusal names the shortfall, the level-1 price minus the 5 held, formatted with
        // PeonEconomy.fmt; cash stays at 5.
        assertTrue(dit(s, "You lack $" + PeonEconomy.fmt(PeonEconomy.shaftUpCost(0, 1) - 5)), s.toString());
        assertTrue(m.cash >= 5);
    }

    @Test
    void creuserUneGalerieOuvreLaSuivanteEtDonneUnCoffre() {
        // Cash equals the price of the second shaft exactly, so the dig leaves less than 5.
        frais(PeonEconomy.newShaftCost(1));
        int coffres = m.coffres;
        List<String> s = action(2, 0);
        assertEquals(1, m.shafts[1]);
        assertTrue(m.coffres > coffres);
        assertTrue(m.cash < 5);
        assertTrue(dit(s, "Shaft 2 dug!"), s.toString());
        // Les huit ouvertes : rien n'est payé, l'écran de coupe s'ouvre.
        Arrays.fill(m.shafts, 1);
        m.cash = 1e9;
        s = action(2, 0);
        assertTrue(dit(s, "Every shaft is open"), s.toString());
        // d.payloads only holds what arrived during the last line, so this checks the call just
        // made.
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.OuvreCoupe));
        assertTrue(m.cash > 1e9 - 1);
    }

    @Test
    void ascenseurEtEntrepotMontentDUnNiveau() {
        // Cash is set to exactly one upgrade each time, so a final cash below 1 shows the
        // warehouse took all of it.
        frais(PeonEconomy.elevatorUpCost(1));
        List<String> s = action(3, 0);
        assertEquals(2, m.elevatorLvl);
        assertTrue(dit(s, "Lift raised to level 2"), s.toString());
        m.cash = PeonEconomy.warehouseUpCost(1);
        s = action(4, 0);
        assertEquals(2, m.warehouseLvl);
        assertTrue(dit(s, "Warehouse raised to level 2"), s.toString());
        assertTrue(m.cash < 1);
    }

    @Test
    void piocheEtCadenceDUneGalerieOuverte() {
        frais(PeonEconomy.pickCost(0, 0));
        List<String> s = action(6, 0);
        assertEquals(1, m.pickTier[0]);
        assertTrue(dit(s, "(x1.5)"), s.toString());
        m.cash = PeonEconomy.speedCost(0, 0);
        s = action(7, 0);
        assertEquals(1, m.speedLvl[0]);
        assertTrue(dit(s, "Gallery 1: speed 1 (x1.25)"), s.toString());
        // Index hors bornes, galerie fermée, pioche au maximum : rien n'est payé.
        m.cash = 1e9;
        // Arg 8 is past the last of the eight galleries, and gallery 4 (index 3) is closed after
        // frais.
        action(6, 8);
        action(7, 3);
        m.pickTier[0] = PeonEconomy.MAX_PICK;
        action(6, 0);
        assertEquals(PeonEconomy.MAX_PICK, m.pickTier[0]);
        assertEquals(0, m.speedLvl[3]);
        assertTrue(m.cash > 1e9 - 1);
    }

    @Test
    void laPiocheEtLaCadenceMultiplientLaProduction() {
        frais(0);
        m.elevatorLvl = 0;   // rien n'est levé : le minerai reste au puits
        double base = produitEnUneSeconde();
        m.pickTier[0] = 1;
        // Dividing by base cancels the gallery's own rate, leaving only the multipliers: 1.5 for
        // tier 1, then 1.5 × 1.25 = 1.875 once speed 1 is added.
        assertEquals(1.5, produitEnUneSeconde() / base, 1e-6);
        m.speedLvl[0] = 1;
        assertEquals(1.5 * 1.25, produitEnUneSeconde() / base, 1e-6);
        m.elevatorLvl = 1;
    }

    /**
     * Ore piled at gallery 1 over 20 ticks (one second); with the lift at level 0 nothing is
     * carried away, so shaftOre measures production alone.
     */
    private static double produitEnUneSeconde() {
        m.shaftOre[0] = 0;
        d.line("wait 20");
        return m.shaftOre[0];
    }

    @Test
    void lePrestigeAttendSonSeuilQueLeSceauDivisePourDeux() {
        frais(3000);
        m.shafts[1] = 1;
        // Earnings are half the first gate: not enough on their own, enough once sceau halves the
        // gate.
        m.totalEarned = PeonEconomy.prestigeGate(0) * 0.5;
        action(5, 0);
        assertEquals(0, m.prestige, "sous le seuil, sans sceau : ignoré");
        m.sceau = true;
        m.coffreFort = true;
        action(5, 0);
        assertEquals(1, m.prestige);
        assertFalse(m.sceau, "le sceau sert une fois");
        assertEquals(0, m.shafts[1]);
        // Expected 150 + 1000, the 1000 being a third of the 3000 held before, which coffreFort
        // keeps.
        assertEquals(150 + 1000, m.cash, 1.0, "le coffre fort garde le tiers");
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.prestige.titre")));
        // totalEarned is unchanged and sceau is spent, so the higher gate for prestige 1 is out of
        // reach.
        action(5, 0);
        assertEquals(1, m.prestige, "le seuil suivant est plus haut");
    }

    @Test
    void unPosteDAtelierSAchete() {
        // 800 buys one post and leaves under 1, so the second op 17 cannot pay; arg NB is one past
        // the last post.
        frais(800);
        action(17, 0);
        assertEquals(1, m.atelier[0]);
        assertTrue(m.cash < 1);
        action(17, 0);
        action(17, PeonAtelier.NB);
        assertEquals(1, m.atelier[0], "trop cher, ou poste inconnu : refusé");
        // Put back because frais does not reset atelier and m is shared.
        m.atelier[0] = 0;
    }

    @Test
    void treuilCollierEtAutoVente() {
        frais(0);
        m.treuilMode = 0;
        action(19, 1);
        assertEquals(1, m.treuilMode);
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Treuil t && t.mode() == 1));
        // The test treats 5 as an unknown mode, so treuilMode stays at 1.
        action(19, 5);
        assertEquals(1, m.treuilMode, "un mode inconnu est refusé");
        m.treuilMode = 0;
        // effortPret = 0 makes the collar usable at once; a second use before effortFin must leave
        // that end time as it was.
        m.effortPret = 0;
        List<String> s = action(20, 0);
        long fin = m.effortFin;
        assertTrue(fin > System.currentTimeMillis());
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.treuil.collier")), s.toString());
        action(20, 0);
        assertEquals(fin, m.effortFin, "le collier se recharge");
        // Op 24 cycles autoVente 0 → 1 → 2 → 0; the first step and the wrap from 2 are checked.
        m.autoVente = 0;
        s = action(24, 0);
        assertEquals(1, m.autoVente);
        assertTrue(dit(s, "Auto-sell: ore only"), s.toString());
        m.autoVente = 2;
        action(24, 0);
        assertEquals(0, m.autoVente);
    }

    @Test
    void laCabinePleineEnMode2VendLeTropPleinPrisAuxGaleries() {
        // Indexed by mode, so only slots 0 and 2 are used.
        double[] cash = new double[3], minerai = new double[3];
        PeonState.Mine x = null;
        for (int mode : new int[] {0, 2}) {
            x = new PeonState.Mine();
            x.elevatorLvl = 5; x.warehouseLvl = 3; x.shafts[0] = 26; x.shaftOre[0] = 100; x.treuilMode = mode;
            // Both runs start with the cabin at capacity, so whatever the lift raises in the 20
            // steps of 0.05 s counts as overflow.
            x.elevatorBuffer = PeonTreuil.cap(x);   // pleine ; l'entrepôt y refait de la place à chaque tic
            for (int t = 0; t < 20; t++) x.step(0.05);
            cash[mode] = x.cash; minerai[mode] = x.shaftOre[0];
        }
        // x is the mode-2 mine after the loop: one second of lift flow, 20 × debit × 0.05. Mode 2
        // should earn half of it in cash and take all of it from the gallery.
        double trop = 20 * PeonTreuil.debit(x) * 0.05;
        assertEquals(trop / 2, cash[2] - cash[0], 1e-6, "le trop-plein à moitié prix");
        assertEquals(trop, minerai[0] - minerai[2], 1e-6, "pris aux galeries");
    }

    @Test
    void leTreuilOuvreLEntreeBoucheeDuPuits() {   // l'entrée 2x2x2 encore bouchée s'ouvre à l'achat
        frais(PeonEconomy.elevatorUpCost(1));
        // o is the mine origin built from m.minePos; two cells of the entrance are filled so the
        // lift purchase has something to clear.
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(m.minePos);
        var w = PeonWorlds.shared(d.serveur());
        w.method_8501(o.method_10069(1, -1, 1), net.minecraft.class_2246.field_10340.method_9564());
        w.method_8501(o, net.minecraft.class_2246.field_10340.method_9564());
        action(3, 0);
        assertTrue(w.method_8320(o).method_26215() && w.method_8320(o.method_10069(1, -1, 1)).method_26215());
    }

    @Test
    void lesPanneauxDeLaMineAchetentAuClic() {   // clic droit sur les panneaux de la mine
        frais(1e9);
        net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(m.minePos);
        // clic turns an offset from the mine origin into world coordinates and sends a use line
        // there, as a right click would.
        java.util.function.Function<net.minecraft.class_2338, List<String>> clic = q -> { q = o.method_10081(q);
            return d.line("use " + q.method_10263() + " " + q.method_10264() + " " + q.method_10260()); };
        clic.apply(PeonMineBuilder.galleryPanel(0));
        clic.apply(PeonMineBuilder.WAREHOUSE_PANEL);
        clic.apply(PeonMineBuilder.NEW_SHAFT_PANEL);
        // One click per panel: gallery 1 to level 2, warehouse to level 2, shaft 2 dug.
        assertEquals(List.of(2, 2, 1), List.of(m.shafts[0], m.warehouseLvl, m.shafts[1]));
        // The lift panel opens the winch screen by payload instead of buying.
        List<String> s = clic.apply(PeonMineBuilder.ELEVATOR_PANEL);
        assertTrue(dit(s, "payload peon:ouvre_treuil"), s.toString());
    }
}
