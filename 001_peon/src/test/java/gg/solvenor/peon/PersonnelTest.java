/*
 * Checks how clicks on mine staff and figurines are handled. A miner and the lift operator speak
 * and open their worker screen, the seller opens the shop, and the trader presents a trade. Staff
 * of another owner's mine ignore the player, and neither staff nor podium statues are counted as
 * real players. All tests share one world set up once in demarre, with the player in p and its
 * UUID in moi. Each test finds its target by scanning the world's entities with a UUID predicate,
 * sends a "use" line naming it, and asserts on the output lines returned. Tests that move the
 * player or add staff send "/peon mine" at the end.
 */
package gg.solvenor.peon;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les clics sur le personnel et les figurines ; PNJ et statues ne sont jamais des joueurs. */
class PersonnelTest {
    @TempDir static Path dir;
    static class_3222 p;
    /**
     * Mine returned by setup; figure reads its plot to centre the search.
     */
    static PeonState.Mine m;
    static UUID moi;

    @BeforeAll
    static void demarre() throws Exception {
        // Runs once for the whole class, so positions and entities left by one test are seen by
        // the next.
        m = lanceSansTuto(dir);
        p = d.joueur();
        moi = p.method_5667();
        d.line("wait 2");
    }

    /** Le nom de l'entité du monde de la joueuse qui répond au critère. */
    private static String nomDe(Predicate<UUID> qui) {
        // Returns the name of the first entity other than the player whose UUID passes the
        // predicate, so iteration order decides between several matches.
        for (class_1297 e : p.method_51469().method_27909())
            if (e != p && qui.test(e.method_5667())) return e.method_5477().getString();
        // fail throws, so the return below only satisfies the compiler.
        fail("aucune entité ne répond");
        return null;
    }

    @Test
    void unMineurEtLeLiftierParlentEtOuvrentLeurEcran() {
        // A staff member with gallery 0 must both speak with the mineur role and open the worker
        // screen for that same gallery.
        List<String> s = d.line("use " + nomDe(id -> PeonNpcs.galleryOf(moi, id) == 0));
        assertTrue(dit(s, "payload peon:parole") && dit(s, "role=peon.role.mineur"), s.toString());
        assertTrue(dit(s, "payload peon:open_worker {gallery=0}"), s.toString());
        s = d.line("use " + nomDe(id -> PeonNpcs.galleryOf(moi, id) == -1));
        assertTrue(dit(s, "role=peon.role.liftier"), s.toString());
        assertTrue(dit(s, "payload peon:open_worker {gallery=-1}"), s.toString());
    }

    @Test
    void leVendeurOuvreLaBoutique() {
        List<String> s = d.line("use " + nomDe(id -> PeonNpcs.estVendeur(moi, id)));
        assertTrue(dit(s, "role=peon.role.vendeur"), s.toString());
        assertTrue(dit(s, "payload peon:open_shop"), s.toString());
        // The seller must open only the shop, never a worker screen.
        assertFalse(dit(s, "open_worker"), s.toString());
    }

    @Test
    void leTroqueurParleEtPresenteSonTroc() {
        List<String> s = d.line("use " + nomDe(id -> PeonNpcs.estTroqueur(moi, id)));
        assertTrue(dit(s, "role=peon.role.troqueur"), s.toString());
        // Le troc lui-même (présent : l'offre ; absent : quand il revient) est celui de la section C.
        assertTrue(dit(s, "payload peon:troc") || dit(s, "titreCle=peon.troc."), s.toString());
        // The trader opens neither the shop nor a worker screen.
        assertFalse(dit(s, "open_shop") || dit(s, "open_worker"), s.toString());
    }

    @Test
    void lePersonnelDUneAutreMineEstLaissePasser() {
        // A name-based UUID gives a stable identity for an owner who never connects.
        UUID autre = UUID.nameUUIDFromBytes("OfflinePlayer:Bruno".getBytes());
        PeonState.Mine am = new PeonState.Mine();
        // One shaft at level 1, so this other mine has the gallery-0 worker that the first
        // predicate below looks for.
        am.shafts = new int[8]; am.shafts[0] = 1;
        // Staff are placed at plot 9, away from the player's own plot.
        PeonNpcs.ensure(p.method_51469(), PeonPlots.origin(9), am, autre);
        try {
            d.line("go " + (PeonPlots.origin(9).method_10263() + 0.5) + " 64 " + PeonPlots.origin(9).method_10260());   // son vendeur, le plus près
            // Each predicate picks one kind of the other owner's staff, and clicking any of them
            // must yield no speech, screen or trade payload.
            for (Predicate<UUID> qui : List.<Predicate<UUID>>of(id -> PeonNpcs.galleryOf(autre, id) == 0,
                    id -> PeonNpcs.estVendeur(autre, id), id -> PeonNpcs.estTroqueur(autre, id))) {
                List<String> s = d.line("use " + nomDe(qui));
                assertFalse(dit(s, "peon:parole") || dit(s, "open_worker") || dit(s, "open_shop") || dit(s, "peon:troc"), s.toString());
            }
        } finally {
            // Runs even when an assertion fails, so later tests see only the player's own staff
            // and start from the player's mine.
            PeonNpcs.remove(autre);
            d.line("/peon mine");
        }
    }

    @Test
    void niLePersonnelNiLesStatuesNeSontDesJoueurs() {
        // Waiting 45 ticks in view of the podium lets statues appear before the player list is
        // read.
        d.line("go 0.5 64 -20");   // en vue du podium : les statues se posent
        d.line("wait 45");
        List<class_3222> tous = d.serveur().method_3760().method_14571();
        assertTrue(tous.stream().anyMatch(x -> PeonPodium.estStatue(x.method_5667())), "une statue au podium");
        // Five or more covers the staff plus at least one statue.
        assertTrue(tous.stream().filter(x -> PeonNpcs.isNpc(x.method_5667())).count() >= 5, "le personnel et la statue");
        for (class_3222 x : tous) {
            // The real player is skipped but must not be flagged as an NPC.
            if (x == p) { assertFalse(PeonNpcs.isNpc(moi)); continue; }
            assertTrue(PeonNpcs.isNpc(x.method_5667()), x.method_7334().getName());
            String nom = x.method_7334().getName();   // le personnel, tenu pour tel par le client (Tab, vitrine)
            // Anything that is not a statue must pass the client-side staff name check and fit the
            // 16-character profile name limit.
            assertTrue(PeonPodium.estStatue(x.method_5667()) || gg.solvenor.peon.client.PeonMineurs.estPersonnel(nom) && nom.length() <= 16, nom);
            PeonState.Mine xm = PeonState.get(d.serveur()).mines.get(x.method_5667());
            // Staff and statues may have a mine record, but never one with an assigned plot.
            assertTrue(xm == null || xm.plot < 0, "pas de parcelle pour " + x.method_7334().getName());
            assertTrue(x.messages.isEmpty(), "rien d'adressé à " + x.method_7334().getName());
        }
        d.line("/peon mine");
    }

    @Test
    void lesResponsablesOuvrentLeurEcranMemeParLaCoque() {
        class_2338 maurice = figure("maurice_ventes"), basile = figure("basile_ascenseur");
        List<String> s = d.line("use " + maurice.method_10263() + " " + maurice.method_10264() + " " + maurice.method_10260());
        assertTrue(dit(s, "payload peon:ouvre_responsable {quel=0}"), s.toString());
        class_2338 haut = basile.method_10084();
        // The block above basile's figurine is the shell, and clicking it must still open
        // responsible screen 1.
        assertTrue(p.method_51469().method_8320(haut).method_27852(PeonGeants.COQUE));
        s = d.line("use " + haut.method_10263() + " " + haut.method_10264() + " " + haut.method_10260());
        assertTrue(dit(s, "payload peon:ouvre_responsable {quel=1}"), s.toString());
        // A positive travailJusqua shows that the figurine registered the click.
        assertTrue(((PeonPersonnages.PersonnageEntity) p.method_51469().method_8321(basile)).travailJusqua() > 0, "la figurine réagit");
    }

    /**
     * Searches a 91 by 15 by 91 box around the plot origin (x and z from -45 to 45, y from -2 to
     * 12), up to 124,215 lookups. It returns the first PersonnageEntity with that model in x, then
     * y, then z order.
     */
    private static class_2338 figure(String modele) {
        class_2338 o = PeonPlots.origin(m.plot);
        for (int x = -45; x <= 45; x++) for (int y = -2; y <= 12; y++) for (int z = -45; z <= 45; z++) {
            class_2338 q = o.method_10069(x, y, z);
            if (p.method_51469().method_8321(q) instanceof PeonPersonnages.PersonnageEntity f && modele.equals(f.modele())) return q;
        }
        fail("pas de figurine " + modele);
        return null;
    }
}
