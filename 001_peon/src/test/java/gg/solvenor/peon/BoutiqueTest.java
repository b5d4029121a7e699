/*
 * Drives the shop, the domain catalogue, the arsenal and the ranks through screen ops sent by
 * action(op, arg), then checks Alice's mine fields and the output lines with dit. One server, one
 * player p and one mine m are shared by every test, so each test first sets the cash, levels and
 * flags it relies on. Some tests place blocks or fill the inventory and empty it again with
 * videInventaire before the next step.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** La boutique (ops 8–11), catalogue du domaine (op 39), arsenal (ops 40–43), rangs (op 27, /rank). */
class BoutiqueTest {
    @TempDir static Path dir;
    /**
     * Reassigned after a leave and join, because the player object changes on reconnection.
     */
    static class_3222 p;
    static PeonState.Mine m;

    @BeforeAll
    static void demarre() throws Exception {
        // lanceSansTuto returns Alice's mine once, and that same mine object is mutated by every
        // test.
        m = lanceSansTuto(dir);
        p = d.joueur();
    }

    private static int combien(net.minecraft.class_1792 item) {
        // Adds up the stack sizes of every slot holding the given item, across the whole
        // inventory.
        int n = 0;
        for (int i = 0; i < p.method_31548().method_5439(); i++)
            if (p.method_31548().method_5438(i).method_7909() == item) n += p.method_31548().method_5438(i).method_7947();
        return n;
    }

    private static void videInventaire() {
        // Puts the empty stack into every slot.
        for (int i = 0; i < p.method_31548().method_5439(); i++) p.method_31548().method_5447(i, class_1799.field_8037);
    }

    // ── boutique ──

    @Test
    void laPiocheSAchete() {
        m.pioche = 0; m.cash = 1e9;
        // Op 8 with argument 0 buys the next pick tier and charges exactly piocheJoueurCost(0).
        List<String> s = action(8, 0);
        assertEquals(1, m.pioche);
        assertEquals(1e9 - PeonEconomy.piocheJoueurCost(0), m.cash, 1);
        assertTrue(dit(s, "titreCle=peon.pioche.achetee"), s.toString());
    }

    @Test
    void laPiocheSeRefuseSansCashEtAuMaximum() {
        m.pioche = 0; m.cash = 0;
        List<String> s = action(8, 0);
        assertEquals(0, m.pioche);
        assertTrue(dit(s, "action bar: You lack $"), s.toString());
        // At the maximum tier, even 1e12 of cash buys nothing and none of it is spent.
        m.pioche = PeonEconomy.MAX_PIOCHE_JOUEUR; m.cash = 1e12;
        s = action(8, 0);
        assertEquals(PeonEconomy.MAX_PIOCHE_JOUEUR, m.pioche);
        assertEquals(1e12, m.cash, 1);
        assertTrue(dit(s, "action bar: Maxed"), s.toString());
    }

    @Test
    void leKitUneFoisParJour() {
        // dernierKit = 0 makes the kit available again. The second claim, made through the
        // command, changes neither cash nor the petards.
        m.dernierKit = 0; m.cash = 0;
        m.butin.remove("petard");
        List<String> s = action(9, 0);
        assertTrue(m.cash >= 100, "au moins 100 $ : " + m.cash);
        assertEquals(2, m.butin.get("petard"));
        assertTrue(dit(s, "titreCle=peon.shop.kit"), s.toString());
        double apres = m.cash;
        s = d.line("/peon kit");
        assertEquals(apres, m.cash, 1);
        assertEquals(2, m.butin.get("petard"));
        assertTrue(dit(s, "action bar: Taken today"), s.toString());
    }

    @Test
    void leBoostDoubleDixMinutes() {
        m.cash = 1e9; m.boostFin = 0;
        long avant = System.currentTimeMillis();
        List<String> s = action(10, 0);
        // 600 000 ms is ten minutes, and the boost must end at least that long after the call.
        assertTrue(m.boostFin >= avant + 600_000L, "boost " + m.boostFin);
        assertTrue(m.cash <= 1e9 - 400, "prix plancher 400 $");
        assertTrue(dit(s, "titreCle=peon.shop.boost"), s.toString());
    }

    @Test
    void unConsommableParLotEtUnIndiceHorsListeRefuse() {
        m.cash = 1e9; m.butin.remove("boussole");
        // Index 2 buys one lot of 3 compasses. CONSO.length is one past the list, so the call
        // changes nothing.
        List<String> s = action(11, 2);
        assertEquals(3, m.butin.get("boussole"), "la boussole se vend par 3");
        assertTrue(dit(s, "titreCle=peon.shop.achete"), s.toString());
        double apres = m.cash;
        s = action(11, PeonBoutique.CONSO.length);
        assertEquals(apres, m.cash, 1);
        assertFalse(dit(s, "peon.shop.achete"), s.toString());
    }

    // ── catalogue du domaine ──

    @Test
    void leCatalogueLivreEnGrosEtNeFaitPayerQueCeQuiEntre() {
        videInventaire();
        // The op 39 argument is the catalogue index shifted left by one bit, with the low bit as a
        // flag. For i = 47, i << 1 | 1 = 95, which delivers 80 slabs, that is 5 lots of 16, for
        // ceil(prix × 5).
        int i = 47;   // dalles de chêne, par 16
        net.minecraft.class_1792 dalle = PeonDomaine.CATALOGUE[i].item();
        assertEquals(16, PeonDomaine.CATALOGUE[i].lot());
        m.cash = 1e9; m.deco = false;
        double prix = PeonDomaine.prix(PeonDomaine.CATALOGUE[i], PeonDomaine.cps(m));
        List<String> s = action(39, i << 1 | 1);
        assertEquals(80, combien(dalle));
        assertEquals(1e9 - Math.ceil(prix * 5), m.cash, 1);
        assertTrue(m.deco);
        assertTrue(dit(s, "action bar: +80"), s.toString());
        // CATALOGUE.length << 1 points one past the last entry, so neither cash nor the inventory
        // changes.
        action(39, PeonDomaine.CATALOGUE.length << 1);   // hors du catalogue : rien
        assertEquals(1e9 - Math.ceil(prix * 5), m.cash, 1);
        assertEquals(80, combien(dalle));
        // Inventaire plein : rien n'est livré, rien n'est payé.
        for (int k = 0; k < 36; k++) p.method_31548().method_5447(k, new class_1799(PeonDomaine.CATALOGUE[57].item(), 64));
        s = action(39, i << 1);
        assertEquals(1e9 - Math.ceil(prix * 5), m.cash, 1);
        assertTrue(dit(s, "action bar: Inventory full"), s.toString());
        videInventaire();
        m.cash = 0;
        s = action(39, i << 1);
        assertEquals(0, combien(dalle));
        assertTrue(dit(s, "action bar: You lack $"), s.toString());
    }

    @Test
    void uneTeinteRepeintLaMaison() {
        m.cash = 1e9;
        String avant = PeonDomaine.maison(PeonPlots.origin(m.plot), m);
        // Choosing between 79 and 80 guarantees a teinte the house does not already have, so the
        // first purchase must repaint it.
        int i = PeonDomaine.MAISONS[PeonDomaine.CATALOGUE[79].teinte()].equals(avant) ? 80 : 79;   // une teinte que la maison n'a pas
        int teinte = PeonDomaine.CATALOGUE[i].teinte();
        List<String> s = action(39, i << 1);
        assertEquals(teinte, m.maison, s.toString());
        assertTrue(m.cash < 1e9);
        assertTrue(dit(s, "action bar: House repainted"), s.toString());
        double apres = m.cash;
        // Buying the same teinte again is refused with no charge.
        s = action(39, i << 1);
        assertEquals(apres, m.cash, 1);
        assertTrue(dit(s, "action bar: Already yours"), s.toString());
    }

    @Test
    void laBoiteAuxLettresOuvreLeCatalogue() {
        videInventaire();   // un bloc en main, la protection prendrait le clic
        class_2338 b = figure("dc_boite");
        assertNotNull(b, "la boîte aux lettres du plot");
        // The "use" command clicks the block found by figure, which must send the open_catalogue
        // payload.
        List<String> s = d.line("use " + b.method_10263() + " " + b.method_10264() + " " + b.method_10260());
        assertTrue(dit(s, "payload peon:open_catalogue"), s.toString());
    }

    // ── règles de pose et reprise ──

    @Test
    void unDecorSePoseDansSaZoneEtSeReprend() {
        videInventaire();
        class_2338 o = PeonPlots.origin(m.plot);
        class_2338 ici = null;
        // Finds the first point in the build zone, at dz from 6 to 30 and dx from 10 to 30, at the
        // plot's base level.
        for (int dz = 6; ici == null && dz <= 30; dz++)
            for (int dx = 10; ici == null && dx <= 30; dx++)
                if (PeonDomaine.zone(dx, 0, dz)) ici = o.method_10069(dx, 0, dz);
        assertNotNull(ici);
        net.minecraft.class_1792 planche = PeonDomaine.CATALOGUE[43].item();   // planches de chêne
        p.method_31548().method_5447(p.method_31548().field_7545, new class_1799(planche, 4));
        // Inside the zone the callback must return field_5811, and outside it field_5814, together
        // with the action bar refusal.
        assertEquals(class_1269.field_5811, pose(ici), "dans la zone, la pose suit son cours");
        d.line("wait 1");
        class_2338 dehors = o.method_10069(0, 0, -20);
        assertEquals(class_1269.field_5814, pose(dehors), "hors zone, refusée");
        List<String> s = d.line("wait 1");
        assertTrue(dit(s, "action bar: Only inside your build area"), s.toString());
        // La reprise : un clic gauche rend l'item et vide la case ; la planche posée dessus reste.
        videInventaire();
        // Places the plank block at ici and directly above it. Attacking the lower one must give
        // back exactly one plank and leave the upper block in place.
        var etat = ((net.minecraft.class_1747) planche).method_7711().method_9564();
        p.method_51469().method_8501(ici, etat);
        p.method_51469().method_8501(ici.method_10084(), etat);
        s = d.line("attack " + ici.method_10263() + " " + ici.method_10264() + " " + ici.method_10260());
        assertTrue(p.method_51469().method_8320(ici).method_26215(), s.toString());
        assertEquals(1, combien(planche));
        assertEquals(etat, p.method_51469().method_8320(ici.method_10084()), "une seule planche reprise, une seule rendue");
    }

    private static class_1269 pose(class_2338 q) {
        // Calls the UseBlockCallback chain directly with a hit on the given block and returns its
        // result, without going through any player input.
        return UseBlockCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808,
                new class_3965(class_243.method_24953(q), class_2350.field_11036, q, false));
    }

    static class_2338 figure(String modele) {
        class_2338 o = PeonPlots.origin(m.plot);
        // Scans a box of 91 × 15 × 91 = 124 215 positions around the plot origin and returns the
        // first block entity of the given model, or null.
        for (int x = -45; x <= 45; x++) for (int y = -2; y <= 12; y++) for (int z = -45; z <= 45; z++) {
            class_2338 q = o.method_10069(x, y, z);
            if (p.method_51469().method_8321(q) instanceof PeonPersonnages.PersonnageEntity f && modele.equals(f.modele())) return q;
        }
        return null;
    }

    // ── arsenal ──

    @Test
    void unOutilSOuvreSEquipeSAmelioreEtSeRemet() {
        // The tree and spending arrays are replaced with new arrays of the same length so earlier
        // tests cannot affect this one. Opening family 1 turns familles from 0 into 2 and equips
        // tool 1.
        m.familles = 0; m.outil = 0; m.arbre = new int[m.arbre.length]; m.depense = new double[m.depense.length];
        m.cash = 0;
        List<String> s = action(40, 1);
        assertEquals(0, m.familles);
        assertTrue(dit(s, "action bar: You lack $"), s.toString());
        m.cash = 1e9;
        s = action(40, 1);
        assertEquals(2, m.familles);
        assertEquals(1, m.outil);
        assertTrue(dit(s, "action bar: Family open"), s.toString());
        action(41, 0);
        assertEquals(0, m.outil);
        action(41, 1);
        assertEquals(1, m.outil);
        double avant = m.cash;
        // The refund pays floor(depense[1] × REMBOURSE), clears the learnt branch and keeps the
        // family open.
        s = action(42, 3);   // famille 1, branche 0
        assertEquals(1, m.arbre[3]);
        assertEquals(avant - m.cash, m.depense[1], 1);
        assertTrue(dit(s, "action bar: Learnt"), s.toString());
        avant = m.cash;
        double rendu = Math.floor(m.depense[1] * PeonOutils.REMBOURSE);
        s = action(43, 1);
        assertEquals(avant + rendu, m.cash, 1);
        assertEquals(0, m.arbre[3]);
        assertEquals(2, m.familles, "la famille reste ouverte");
        assertTrue(dit(s, "action bar: Refunded $"), s.toString());
    }

    @Test
    void unOutilNonOuvertNeSEquipeNiNeSAmeliore() {
        m.familles = 0; m.outil = 0; m.cash = 1e9; m.arbre = new int[m.arbre.length];
        // Family 2 was never opened, so neither equipping it nor learning branch 6 changes
        // anything, and no cash is spent.
        action(41, 2);
        action(42, 6);
        assertEquals(0, m.outil);
        assertEquals(0, m.arbre[6]);
        assertEquals(1e9, m.cash, 1);
    }

    // ── rangs ──

    @Test
    void rankOuvreLEcranEtDonnerAjouteDuMana() {
        m.mana = 0;
        // /rank must send both the bourse and the ouvre_rangs payloads; donner adds 50 to an empty
        // balance.
        List<String> s = d.line("/rank");
        assertTrue(dit(s, "payload peon:bourse") && dit(s, "payload peon:ouvre_rangs"), s.toString());
        s = d.line("/rank donner Alice 50");
        assertEquals(50, m.mana);
        assertTrue(dit(s, "chat: 50 coins given to Alice"), s.toString());
    }

    @Test
    void unRangSAcheteUnAUnAvecDuMana() {
        // Mana set to exactly cout(1) must reach 0 after the purchase. Skipping to rank 3, buying
        // rank 2 with no mana, or buying past NB - 1 must all leave the rank unchanged.
        m.rang = 0; m.mana = PeonRangs.cout(1);
        List<String> s = action(27, 1);
        assertEquals(1, m.rang);
        assertEquals(0, m.mana, 1e-9);
        assertTrue(dit(s, "Alice has a new rank! "), s.toString());
        assertTrue(dit(s, "payload peon:bourse {mana=0.0, rang=1}"), s.toString());
        m.mana = 1e6;
        action(27, 3);   // sauter un rang
        assertEquals(1, m.rang);
        m.mana = 0;
        s = action(27, 2);
        assertEquals(1, m.rang);
        assertTrue(dit(s, "action bar: You lack"), s.toString());
        m.rang = PeonRangs.NB - 1; m.mana = 1e12;
        action(27, PeonRangs.NB);
        assertEquals(PeonRangs.NB - 1, m.rang);
    }

    @Test
    void donnerDuManaDemandeLaDirection() {
        m.mana = 0;
        // Operator status is removed only for the command and restored in finally, so later tests
        // keep their rights even if the call throws.
        d.serveur().method_3760().operators.remove(p.method_5667());
        try {
            d.line("/rank donner Alice 50");
        } finally {
            d.serveur().method_3760().method_14582(p.method_7334());
        }
        assertEquals(0, m.mana);
    }

    @Test
    void unRangHautOffreUnCoffreParJourDePresence() {
        // lastDailyDay = 0 makes the next join count as a new day of presence, which at rank 5
        // gives one chest.
        m.rang = 5; m.coffres = 0; m.lastDailyDay = 0;
        d.line("leave");
        List<String> s = d.line("join");
        p = d.joueur();
        assertEquals(1, m.coffres);
        assertTrue(dit(s, "titreCle=peon.rang.coffre_offert, titreArg=1"), s.toString());
    }
}
