/*
 * Tests the PEONS1 reader and track sampling in PeonSquelette on a model written byte by byte in
 * modele. It checks that faces, vertices, bone links and clips are read back. It also checks that
 * evalue interpolates between keys and clamps outside them, that an absent track yields the
 * default, and that malformed input raises IOException. The two parameters let one test break a
 * single rule: the arm's parent index or the time of the second rotation key.
 */
package gg.solvenor.peon;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** La lecture PEONS1 de PeonSquelette et l'échantillonnage de ses pistes. */
class SqueletteTest {

    /** Un modèle : un quad (face +X), un os racine « corps » et son enfant « bras » qui tient le quad, un clip « salut ». */
    private static byte[] modele(int parentDuBras, float tDeuxiemeCle) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // Six magic bytes, a quad count of 1, its face byte 2, then 20 vertex floats 0 to 19.
        d.writeBytes("PEONS1");
        d.writeInt(1);
        d.writeByte(2);
        for (int k = 0; k < 20; k++) d.writeFloat(k);
        d.writeShort(2);
        // Each bone is a name, a parent index (-1 for a root), three position floats and a quad
        // count; corps holds no quads.
        d.writeUTF("corps"); d.writeShort(-1); d.writeFloat(0); d.writeFloat(1); d.writeFloat(0); d.writeInt(0);
        // bras holds quad 0; a parent of 1 would make it its own parent.
        d.writeUTF("bras"); d.writeShort(parentDuBras); d.writeFloat(0.5f); d.writeFloat(1.5f); d.writeFloat(0); d.writeInt(1); d.writeInt(0);
        d.writeShort(1);
        d.writeUTF("salut");
        d.writeFloat(2f);
        // corps : rien ; bras : rotation sur deux clés, pas de position, une échelle.
        for (int i = 0; i < 3; i++) d.writeShort(0);
        d.writeShort(2);
        // Each key is a time then three values: (0; 0,0,0) and (tDeuxiemeCle; 90,10,-20).
        for (float v : new float[] {0, 0, 0, 0, tDeuxiemeCle, 90, 10, -20}) d.writeFloat(v);
        d.writeShort(0);
        d.writeShort(1);
        // Single scale key at time 0 with value 2 on every axis.
        for (float v : new float[] {0, 2, 2, 2}) d.writeFloat(v);
        return b.toByteArray();
    }

    private static PeonSquelette.Modele lit(byte[] b) throws IOException { return PeonSquelette.lit(new ByteArrayInputStream(b)); }

    @Test
    void litQuadsOsEtClip() throws IOException {
        PeonSquelette.Modele m = lit(modele(0, 1f));
        assertArrayEquals(new byte[] {2}, m.faces());
        assertEquals(19f, m.sommets()[19]);
        assertArrayEquals(new int[] {0}, m.racines());
        assertArrayEquals(new int[] {1}, m.os()[0].enfants());
        assertEquals("bras", m.os()[1].nom());
        assertArrayEquals(new int[] {0}, m.os()[1].quads());
        assertEquals(1.5f, m.os()[1].py());
        assertEquals(2f, m.clip("salut").longueur());
        assertNull(m.clip("danse"));
        assertNull(m.clip("salut").rot()[0], "piste absente");
    }

    @Test
    void pisteEntreDeuxClesEtAuxBornes() throws IOException {
        float[] rot = lit(modele(0, 1f)).clip("salut").rot()[1], out = new float[3];
        PeonSquelette.evalue(rot, 0.25f, out, 0);
        // At t = 0.25 between keys at 0 and 1, each value is a quarter of the way: 22.5, 2.5, -5.
        assertArrayEquals(new float[] {22.5f, 2.5f, -5f}, out, 1e-5f);
        PeonSquelette.evalue(rot, 1f, out, 0);
        assertArrayEquals(new float[] {90, 10, -20}, out);
        PeonSquelette.evalue(rot, 5f, out, 0);
        assertArrayEquals(new float[] {90, 10, -20}, out, "bornée après la dernière clé");
        PeonSquelette.evalue(rot, -1f, out, 0);
        assertArrayEquals(new float[] {0, 0, 0}, out, "bornée avant la première");
        // A one-key track gives that key at any time.
        PeonSquelette.evalue(lit(modele(0, 1f)).clip("salut").ech()[1], 0.7f, out, 1);
        assertArrayEquals(new float[] {2, 2, 2}, out, "une seule clé");
    }

    @Test
    void pisteAbsenteDonneLeDefaut() throws IOException {
        float[] out = {7, 7, 7};
        // bras has no position track, so all three slots take the default 1, overwriting the 7s.
        PeonSquelette.evalue(lit(modele(0, 1f)).clip("salut").pos()[1], 0.5f, out, 1f);
        assertArrayEquals(new float[] {1, 1, 1}, out);
    }

    @Test
    void fichierMalFormeEstRefuse() throws IOException {
        byte[] bon = modele(0, 1f);
        // Dropping three bytes cuts into the last scale key.
        assertThrows(IOException.class, () -> lit(Arrays.copyOf(bon, bon.length - 3)), "tronqué");
        byte[] magie = bon.clone();
        // Index 5 is the last magic character.
        magie[5] = '2';
        assertThrows(IOException.class, () -> lit(magie), "magie");
        byte[] face = bon.clone();
        // Index 10 is the face byte, after 6 magic bytes and the 4-byte quad count.
        face[10] = 9;
        assertThrows(IOException.class, () -> lit(face), "face hors 0..5");
        assertThrows(IOException.class, () -> lit(modele(1, 1f)), "os parent de lui-même");
        // A second key at -1 comes before the first at 0.
        assertThrows(IOException.class, () -> lit(modele(0, -1f)), "clés dans le désordre");
        // An unknown resource yields null rather than an exception.
        assertNull(PeonSquelette.charge("personnages/inconnu"));
    }
}
