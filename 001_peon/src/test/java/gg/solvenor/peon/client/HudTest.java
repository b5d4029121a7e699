package gg.solvenor.peon.client;

import static gg.solvenor.peon.Partie.*;
import static org.junit.jupiter.api.Assertions.*;

import gg.solvenor.peon.PeonEconomy;
import gg.solvenor.peon.PeonEnginEntity;
import gg.solvenor.peon.PeonNet;
import gg.solvenor.peon.PeonState;
import gg.solvenor.peon.PeonTuto;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_5498;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Les HUD (jobs-client.md D) : ce que chaque charge ou geste fait dessiner par-dessus le jeu, écran fermé. */
class HudTest {
    static PeonState.Mine m;

    @BeforeAll
    static void demarre(@TempDir Path dir) throws Exception {
        lanceClient(dir);
        m = mine(d.joueur());
    }

    @BeforeEach
    void ferme() {
        mc().method_1507(null);
        mc().field_1690.field_1842 = false;
    }

    static String tr(String cle, Object... args) {
        return String.format(net.minecraft.class_2477.method_10517().method_4679(cle, cle), args);
    }

    @Test
    void caisse() {   // H1 : la caisse en haut à gauche ; rien quand le HUD est caché (F1)
        d.line("/peon set Alice 123456");
        assertTrue(textes().contains(PeonEconomy.fmt(PeonClientState.cash)), textes());
        mc().field_1690.field_1842 = true;
        assertFalse(textes().contains(PeonEconomy.fmt(PeonClientState.cash)));
    }

    @Test
    void fiche() {   // H7 : un coup au front fait avancer la fiche du tuto ; la révélation s'affiche au centre
        m.etape = 0;
        PeonTuto.oublie(d.joueur().method_5667());   // repart de zéro : le gros coup de pioche() compte aussi une frappe
        d.line("break -47 65 -14");
        d.line("wait 1");
        assertTrue(textes().contains(tr("peon.tuto.frappe")) && textes().contains("1 / 6"), textes());
        charge(new PeonNet.Revelation("embauche", "1", "2", false));
        assertTrue(textes().contains(tr("peon.revel.embauche")), textes());
    }

    @Test
    void parole() {   // H4 : une réplique s'affiche, se retire après ses ticks ; la barre d'espace la passe
        charge(new PeonNet.Parole("Maurice", "peon.role.vendeur", "peon.dialogue.vendeur.0", 100, 0x7BE38B));
        assertTrue(textes().contains("Maurice"));
        class_304.tient("key.jump", true);
        d.line("wait 1");
        class_304.tient("key.jump", false);
        assertFalse(textes().contains("Maurice"), "passée");
        charge(new PeonNet.Parole("Leon", "peon.role.liftier", "peon.dialogue.liftier.0", 5, 0x7FD4FF));
        assertTrue(textes().contains("Leon"));
        d.line("wait 20");
        assertFalse(textes().contains("Leon"), "retirée");
    }

    @Test
    void avis() {   // H5 : un avis du serveur (titre et sous-titre, avec leur argument)
        charge(new PeonNet.Avis(0, "peon.avis.plot", "7", "peon.avis.plot_sous", ""));
        assertTrue(textes().contains(tr("peon.avis.plot", "7")), textes());
    }

    @Test
    void flash() {   // H6 : l'éclair plein écran de la couleur reçue
        charge(new PeonNet.Flash(0x4DE8FF));
        mc().image(0, 0, 0f);
        assertTrue(class_332.rects().stream().anyMatch(r -> r.x1() == 0 && r.y1() == 0 && (r.couleur() & 0xFFFFFF) == 0x4DE8FF));
    }

    @Test
    void abattage() {   // H3 : la Cadence ouvre le panneau ; la touche d'attaque frappe (Coup de la série)
        charge(new PeonNet.Cadence(3, 1200, 500, 100, true, 2, 0, 0, true));
        assertTrue(textes().contains(tr("peon.abattage.titre")), textes());
        ClientPlayNetworking.ENVOYES.clear();
        class_304.tient("key.attack", true);
        d.line("wait 1");
        class_304.tient("key.attack", false);
        assertTrue(ClientPlayNetworking.ENVOYES.contains(new PeonNet.Coup(3)), ClientPlayNetworking.ENVOYES.toString());
        charge(new PeonNet.Cadence(3, 1200, 500, 100, true, 0, 0, 0, false));
        assertFalse(textes().contains(tr("peon.abattage.titre")));
    }

    @Test
    void pioche() {   // H2 : tenir « utiliser » sur le front de sa mine charge le coup ; lâché dans la fenêtre, il part parfait (op 38)
        d.line("go -46.5 64 -10.5");
        d.line("look -46.5 65.5 -13.5");   // le réticule prend le bloc -47 65 -14 du front
        ClientPlayNetworking.ENVOYES.clear();
        class_304.tient("key.use", true);
        d.line("wait 19");
        class_304.tient("key.use", false);
        d.line("wait 1");
        assertTrue(ClientPlayNetworking.ENVOYES.contains(new PeonNet.Action(38, 1)), ClientPlayNetworking.ENVOYES.toString());
    }

    @Test
    void engin() {   // H8 : monté sur un engin, la vue passe derrière et la plaque dit comment descendre ; descendu, la vue revient
        class_5498 avant = mc().field_1690.method_31044();
        PeonEnginEntity e = new PeonEnginEntity(PeonEnginEntity.TYPE, mc().field_1687);
        assertTrue(mc().field_1724.method_5804(e));
        d.line("wait 1");
        assertEquals(class_5498.field_26665, mc().field_1690.method_31044());
        String plaque = textes();
        mc().field_1724.method_5848();
        assertTrue(plaque.contains(tr("peon.engin.vue.descendre", "")), plaque);
        d.line("wait 1");
        assertEquals(avant, mc().field_1690.method_31044());
    }
}
