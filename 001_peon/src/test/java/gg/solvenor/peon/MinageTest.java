/*
 * Plays the mine by hand: striking the face of gallery 1, the heavy blow (op 38), the wagon
 * station, and the drill bought with op 36. Each is checked through the blocks of the shared
 * world, the mine fields and the payloads sent. All tests share one server and one mine, so
 * several first wait for blocks broken by another test to grow back. Positions are taken relative
 * to the mine origin o, and time passes through "wait n" tick lines sent to the start-up driver.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Frapper le front, le gros coup op 38, le wagon, la foreuse op 36. */
class MinageTest {
    @TempDir static Path dir;
    static PeonState.Mine m;
    /**
     * Mine origin, built once from m.minePos after start-up.
     */
    static class_2338 o;

    @BeforeAll
    static void demarre() throws Exception {
        m = lanceSansTuto(dir);
        o = class_2338.method_10092(m.minePos);
    }

    /**
     * The world the test player stands in, read afresh on each call.
     */
    private static class_3218 monde() { return d.joueur().method_51469(); }

    private static String xyz(class_2338 p) { return p.method_10263() + " " + p.method_10264() + " " + p.method_10260(); }

    /** Un bloc coté du front de la galerie 1, face à l'allée (z = MUR_Z), à hauteur d'yeux. */
    private static class_2338 blocDuFront() {
        // Scans five columns around the centre of gallery 1's face, one block up at MUR_Z, and
        // returns the first block PeonMining rates above zero; if none is found the test fails.
        class_2338 c = PeonMining.centreFront(0);
        for (int dx = -2; dx <= 2; dx++) {
            class_2338 b = o.method_10069(c.method_10263() + dx, 1, PeonParcelle.MUR_Z);
            if (PeonMining.valeur(monde().method_8320(b).method_26204()) > 0) return b;
        }
        return fail("aucun bloc coté au front de la galerie 1");
    }

    @Test
    void frapperSonFrontPaieCompteEtLeBlocRepousse() {
        d.line("wait 80");   // les coups d'un autre test ont repoussé
        class_2338 b = blocDuFront();
        double cash = m.cash;
        long clics = m.clicks;
        // A strike pays and counts a click but does not break the block at once; it is gone within
        // 5 ticks and back 62 ticks later.
        List<String> s = d.line("break " + xyz(b));
        assertTrue(dit(s, "not broken"), s.toString());
        assertTrue(dit(s, "action bar: Combo x"), s.toString());
        assertEquals(clics + 1, m.clicks);
        assertTrue(m.cash > cash + 1);
        d.line("wait 5");
        assertTrue(monde().method_8320(b).method_26215(), "le bloc rompt");
        d.line("wait 62");
        assertFalse(monde().method_8320(b).method_26215(), "puis repousse");
        // Hors du front, un joueur non créatif ne casse rien et ne gagne rien.
        class_2338 sol = o.method_10069(0, -1, 8);
        assertFalse(monde().method_8320(sol).method_26215());
        s = d.line("break " + xyz(sol));
        assertFalse(monde().method_8320(sol).method_26215(), s.toString());
        assertEquals(clics + 1, m.clicks);
    }

    @Test
    void leGrosCoupBriseUnCarreDuFrontPuisSeRecharge() {
        class_2338 b = blocDuFront();
        d.line("wait 80");
        // Places the player 3 blocks out from b before the blow; the test then expects b, the
        // aimed block, to break.
        d.joueur().method_5808(b.method_10263() + 0.5, b.method_10264() - 1, b.method_10260() + 3.5, 180f, 0f);
        double cash = m.cash;
        List<String> s = action(38, 0);
        assertTrue(dit(s, "action bar: Heavy blow: "), s.toString());
        assertTrue(m.cash > cash + 1);
        d.line("wait 5");
        assertTrue(monde().method_8320(b).method_26215(), "le bloc visé rompt");
        // With the earlier 5 ticks this makes 155 ticks, 7.75 s at 20 ticks a second, still inside
        // the recharge, so the next blow is refused.
        d.line("wait 150");
        assertFalse(monde().method_8320(b).method_26215(), "puis repousse");
        s = action(38, 0);
        assertFalse(dit(s, "Heavy blow"), "8 s de recharge : " + s);
    }

    @Test
    void leWagonSeRemplitDuSacPuisSeVend() {
        class_2338 poste = o.method_10081(PeonWagon.POSTE);
        List<String> s = d.line("use " + xyz(poste));
        assertTrue(dit(s, "field_14624"), "wagon vide : refus " + s);
        m.butin.clear();
        m.butin.put("fer", 3);
        m.butin.put("bidon", 1);
        // Expected sale value is three fer at PeonButin.valeur each; bidon is not ore and stays in
        // the bag.
        double valeur = 3 * PeonButin.valeur(m, "fer");
        // Standing next to the station for 3 ticks moves the ore from the bag into the wagon.
        d.line("go " + (poste.method_10263() + 0.5) + " " + poste.method_10264() + " " + (poste.method_10260() + 1.5));
        d.line("wait 3");
        assertNull(m.butin.get("fer"), "le minerai passe au wagon");
        assertEquals(1, m.butin.get("bidon"), "un objet n'y va jamais");
        double cash = m.cash;
        d.line("use " + xyz(poste));
        assertEquals(cash + valeur, m.cash, 1.0);
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Butin));
        d.line("go " + xyz(o.method_10069(0, 0, 20)));
    }

    @Test
    void laForeuseSAchetePuisRemplitSaTremieQuUnClicVide() {
        // The drill is removed and its hopper emptied so the purchase path runs; the test expects
        // 1000 to be short of the price.
        m.foreuse = false;
        m.foreuseTremie.clear();
        m.cash = 1000;
        List<String> s = action(36, 0);
        assertFalse(m.foreuse);
        assertTrue(dit(s, "You lack $"), s.toString());
        // Price plus 10 leaves less than 20 after the purchase.
        m.cash = PeonForeuse.prix(m) + 10;
        s = action(36, 0);
        assertTrue(m.foreuse);
        assertTrue(m.cash < 20);
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.foreuse.achat")), s.toString());
        // One cell inside the cage set at ANCRE; the hull block there shows the drill was placed,
        // and using it empties the hopper into the bag.
        class_2338 coque = o.method_10081(PeonForeuse.ANCRE).method_10069(1, 1, 1);
        assertTrue(monde().method_8320(coque).method_27852(PeonGeants.COQUE), "la cage est posée");
        m.cash = 1e8;
        action(36, 0);
        assertTrue(m.cash > 1e8 - 1, "une seule foreuse");
        // Deux minutes de marche : deux pièces à la tremie.
        m.foreuseVu = System.currentTimeMillis() - 125_000L;
        d.line("wait 20");
        assertEquals(2, PeonForeuse.dansLaTremie(m));
        m.butin.clear();
        s = d.line("use " + xyz(coque));
        assertEquals(0, PeonForeuse.dansLaTremie(m));
        assertEquals(2, m.butin.values().stream().mapToInt(Integer::intValue).sum());
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.foreuse.vide")), s.toString());
        s = d.line("use " + xyz(coque));
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.foreuse.tremie_vide")), s.toString());
        // Ce qu'elle a produit pendant l'absence est annoncé au retour.
        m.foreuseVu = System.currentTimeMillis() - 125_000L;
        d.line("leave");
        s = d.line("join");
        assertEquals(2, PeonForeuse.dansLaTremie(m));
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.foreuse.retour")), s.toString());
        m.foreuseTremie.clear();
        // Pleine, elle s'arrête et le dit une fois.
        m.foreuseTremie.put("charbon", PeonForeuse.TREMIE);
        s = d.line("wait 20");
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.foreuse.pleine")), s.toString());
        s = d.line("wait 20");
        assertFalse(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals("peon.foreuse.pleine")), s.toString());
        m.foreuseTremie.clear();
    }
}
