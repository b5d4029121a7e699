/*
 * Drives a mine's loot actions through ActionButin packets and checks what each one does to the
 * shared mine state m. The actions covered are selling one ore or every ore, using an item,
 * opening a chest, auto-selling ore from a chest, ignoring an unknown operation, opening a crate
 * with a given key, and trading with the barterer for mana. There is no ordering annotation, so
 * tests may run in any order. Each test therefore clears m.butin and sets the fields it depends on
 * first. Tests that raise rang or set flags put them back before they end.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Le sac (ActionButin 0–3), les clés et caisses, le troqueur (ActionButin 4–5). */
class ButinTest {
    @TempDir static Path dir;
    /**
     * The mine returned by lanceSansTuto, kept for the whole class. Tests write to its fields
     * directly to set up each case.
     */
    static PeonState.Mine m;

    @BeforeAll
    static void demarre() throws Exception {
        m = lanceSansTuto(dir);
    }

    /**
     * Sends the operation and its id, then returns the output of a one-step wait so the server has
     * handled the packet. refus scans that output.
     */
    private static List<String> butin(int op, String id) {
        ClientPlayNetworking.send(new PeonNet.ActionButin(op, id));
        return d.line("wait 1");
    }

    private static boolean avis(String cle) {
        return d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Avis a && a.titreCle().equals(cle));
    }

    /**
     * A refusal is recognised when the field_14624 marker appears in any returned line.
     */
    private static boolean refus(List<String> sortie) { return sortie.stream().anyMatch(l -> l.contains("field_14624")); }

    @Test
    void vendreUnMineraiPuisToutLeSacUneSeuleFois() {
        m.butin.clear();
        m.butin.put("fer", 5);
        m.butin.put("cuivre", 2);
        m.butin.put("bidon", 1);
        // With rank 3 the payout includes primeVente(3): expected = 5 × valeur(fer) ×
        // primeVente(3), checked within 0.5.
        m.rang = 3;
        double attendu = 5 * PeonButin.valeur(m, "fer") * PeonRangs.primeVente(3);
        double cash = m.cash;
        butin(0, "fer");
        assertEquals(cash + attendu, m.cash, 0.5, "le prix, prime de rang comprise");
        assertNull(m.butin.get("fer"));
        assertTrue(avis("peon.butin.vendu"));
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Sync));
        // Operation 1 sells every ore at once. cuivre goes, while bidon, which is not an ore,
        // stays in the bag.
        butin(1, "");
        assertNull(m.butin.get("cuivre"));
        assertEquals(1, m.butin.get("bidon"), "les objets restent au sac");
        cash = m.cash;
        // With no ore left, a second sell-all must be refused, and cash must not move.
        List<String> s = butin(1, "");
        assertTrue(refus(s), "plus rien à vendre : " + s);
        assertEquals(cash, m.cash, 0.5, "payé une seule fois");
        // Puts rank back to 0 so other tests price at the base rate.
        m.rang = 0;
    }

    @Test
    void utiliserUnObjetLeConsommeEtPoseSonEffet() {
        m.butin.clear();
        m.butin.put("bidon", 1);
        m.butin.put("sceau", 2);
        m.sceau = false;
        // Operation 2 uses an item. bidon sets bidonFin at least 590 000 ms past now and is
        // removed from the bag.
        butin(2, "bidon");
        assertTrue(m.bidonFin > System.currentTimeMillis() + 590_000L);
        assertNull(m.butin.get("bidon"));
        assertTrue(avis("peon.butin.utilise"));
        List<String> hud = hud();   // l'avis, sans argument, ne montre pas son %s
        assertTrue(hud.stream().anyMatch(t -> t.startsWith("Used") && !t.contains("%s")), hud.toString());
        butin(2, "sceau");
        assertTrue(m.sceau);
        // The seal is already set, so a second use is refused and the stack keeps 1 of its
        // original 2.
        List<String> s = butin(2, "sceau");
        assertTrue(refus(s), "un sceau déjà posé : refus " + s);
        assertEquals(1, m.butin.get("sceau"), "et l'objet est gardé");
        s = butin(2, "bidon");
        assertTrue(refus(s), "absent du sac : refus " + s);
        m.sceau = false;
    }

    @Test
    void unCoffreSOuvreEtPaieUneFois() {
        m.butin.clear();
        m.coffres = 1;
        double cash = m.cash;
        // Operation 3 opens one chest. coffres drops to 0, the Coffre packet's bourse (at least
        // 100) is added to cash, and three items land in the bag.
        butin(3, "");
        assertEquals(0, m.coffres);
        PeonNet.Coffre c = (PeonNet.Coffre) d.payloads.stream().filter(x -> x instanceof PeonNet.Coffre).findFirst().orElseThrow();
        assertTrue(c.bourse() >= 100);
        assertEquals(cash + c.bourse(), m.cash, 0.5);
        assertEquals(3, m.butin.values().stream().mapToInt(Integer::intValue).sum());
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Butin b && b.coffres() == 0));
        cash = m.cash;
        // With coffres at 0, the open is refused, no Coffre packet is sent and cash stays put.
        List<String> s = butin(3, "");
        assertTrue(refus(s), "plus de coffre : refus " + s);
        assertFalse(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Coffre));
        assertEquals(cash, m.cash, 0.5);
    }

    @Test
    void laVenteAutoPaieLeMineraiDuCoffreAuPrixDeVendre() {
        m.butin.clear();
        m.coffres = 1;
        m.autoVente = 1;   // le minerai seul
        double cash = m.cash;
        butin(3, "");
        // autoVente is reset at once so it leaks into no other test. While it was 1, ores a and b
        // were sold at (valeur(a) + valeur(b)) × primeVente(rang), so only c stays.
        m.autoVente = 0;
        PeonNet.Coffre c = paquet(PeonNet.Coffre.class);
        double prix = (PeonButin.valeur(m, c.a()) + PeonButin.valeur(m, c.b())) * PeonRangs.primeVente(m.rang);
        assertEquals(cash + c.bourse() + prix, m.cash, 0.5);
        assertEquals(List.of(c.c()), List.copyOf(m.butin.keySet()), "au sac, l'objet seul");
    }

    @Test
    void uneOperationInconnueNeTouchePasAuSacMaisResynchronise() {
        m.butin.clear();
        m.butin.put("fer", 2);
        double cash = m.cash;
        // Operation 9 is outside 0–5. Bag and cash are untouched, but a Sync is still sent back.
        butin(9, "fer");
        assertEquals(2, m.butin.get("fer"));
        assertEquals(cash, m.cash, 0.5);
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Sync));
    }

    @Test
    void uneCleDonneeOuvreUneCaisse() {
        m.butin.clear();
        // Gives Alice two level-1 keys. The chat line names the key id, the count and the
        // receiver.
        List<String> s = d.line("/peon cle Alice 1 2");
        assertTrue(s.contains("chat: 2 x " + PeonCaisses.cle(1) + " -> Alice"), s.toString());
        assertEquals(2, m.butin.get(PeonCaisses.cle(1)));
        // A CAISSE block is placed at offset (10, 0, 12) from minePos and used by its coordinates.
        // That spends one key (2 → 1) and adds more than 1 to cash.
        class_2338 pos = class_2338.method_10092(m.minePos).method_10069(10, 0, 12);
        d.joueur().method_51469().method_8501(pos, PeonCaisses.CAISSE.method_9564());
        String xyz = pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260();
        double cash = m.cash;
        d.line("use " + xyz);
        assertEquals(1, m.butin.get(PeonCaisses.cle(1)));
        assertTrue(m.cash > cash + 1);
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Coffre));
        m.butin.clear();
        // With the bag emptied, the same crate answers with a key-required message in the action
        // bar.
        s = d.line("use " + xyz);
        assertTrue(s.contains("action bar: You need a key"), s.toString());
    }

    @Test
    void leTroqueurEchangeLeButinContreDuManaDansSaBourse() {
        m.butin.clear();
        m.butin.put("fer", 4);
        m.butin.put("bidon", 1);
        m.trocVerse = 0;
        m.trocJour = 0;
        double mana = m.mana;
        // The barterer's entity name comes from a name-based UUID built from "peon:pnj:", the
        // player's UUID and ":-3". The name is Peon_ followed by the first 11 hex digits of that
        // UUID without dashes.
        UUID id = UUID.nameUUIDFromBytes(("peon:pnj:" + d.joueur().method_5667() + ":-3").getBytes(StandardCharsets.UTF_8));
        d.line("use Peon_" + id.toString().replace("-", "").substring(0, 11));
        if (!PeonTroc.ouvert(m.rang)) {   // le comptoir suit l'horloge : fermé, il le dit et ne prend rien
            assertTrue(avis("peon.troc.absent"));
            butin(4, "fer");
            assertEquals(4, m.butin.get("fer"));
            assertEquals(mana, m.mana);
            assertTrue(avis("peon.troc.absent"));
            return;
        }
        assertTrue(d.payloads.stream().anyMatch(x -> x instanceof PeonNet.Troc t && t.ids().length == 1), "le bidon ne s'échange pas");
        butin(4, "fer");
        assertNull(m.butin.get("fer"));
        // Operation 4 trades the whole fer stack: mana rises by exactly 4 × manaDe(fer).
        assertEquals(mana + 4 * PeonTroc.manaDe("fer"), m.mana, 1e-9);
        assertTrue(avis("peon.troc.verse"));
        // La bourse du jour bornée : au-delà, refus.
        m.butin.put("or", 3);
        // Setting trocVerse to BOURSE_JOUR uses up today's allowance. Operation 5 (trade
        // everything) is then refused, and the 3 or stay in the bag.
        m.trocVerse = PeonTroc.BOURSE_JOUR;
        butin(5, "");
        assertTrue(avis("peon.troc.bourse_vide"));
        assertEquals(3, m.butin.get("or"));
    }
}
