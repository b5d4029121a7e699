/*
 * Loads skeletal models from the class path and reads the binary PEONS1 stream into immutable
 * records: a flat vertex array, one face per quad, bones, roots and named clips. The reader
 * rejects any index or count that would point outside what was already read. It also requires each
 * parent to come before its child, so later recursive walks over the bone tree always end. evalue
 * is the runtime half: it samples one clip track at a time, and callers handle looping.
 */
package gg.solvenor.peon;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modèles à squelette (asset "/assets/peon/<chemin>.anim") : quads, os et clips d'animation.
 *
 * <p><b>Format PEONS1</b> (gros-boutiste, comme PEONM1) : magie « PEONS1 » ; n quads en int, puis par
 * quad sa face (octet 0..5 : −Z,+Z,+X,−X,+Y,−Y) et ses 20 flottants (4 sommets x,y,z,u,v) ; nombre d'os
 * en u16, puis par os : nom (UTF), parent (short, −1 = racine, toujours un os déjà lu), pivot (3
 * flottants), nombre de quads (int) et leurs indices (int) ; nombre de clips en u16, puis par clip :
 * nom (UTF), longueur en secondes (flottant), et pour chaque os trois pistes (rotation en degrés,
 * position, échelle), chacune : nombre de clés (u16, 0 = piste absente) et ses clés (t, x, y, z).
 */
public final class PeonSquelette {
    private PeonSquelette() {}

    private static final Logger LOG = LoggerFactory.getLogger("peon-squelette");

    /** Un os : pivot, quads propres et enfants. */
    public record Os(String nom, int parent, float px, float py, float pz, int[] quads, int[] enfants) {}

    /** Un clip : par os, les pistes (clés t,x,y,z à la suite ; null = absente). */
    public record Clip(float longueur, float[][] rot, float[][] pos, float[][] ech) {}

    /** Sommets plats [x,y,z,u,v × 4 par quad], face par quad, os, racines et clips par nom. */
    public record Modele(float[] sommets, byte[] faces, Os[] os, int[] racines, Map<String, Clip> clips) {
        /** Le clip nommé, ou null. */
        public Clip clip(String nom) { return clips.get(nom); }
    }

    /** Charge un modèle du class path ; null s'il est absent ou illisible. */
    public static Modele charge(String chemin) {
        try (InputStream in = PeonSquelette.class.getResourceAsStream("/assets/peon/" + chemin + ".anim")) {
            // try-with-resources closes the stream. A missing resource returns null without
            // logging; only a read failure is logged.
            return in == null ? null : lit(in);
        } catch (IOException e) {
            LOG.warn("squelette illisible : {} ({})", chemin, e.toString());
            return null;
        }
    }

    /** Lit un flux PEONS1 ; IOException si le contenu est tronqué ou incohérent. */
    static Modele lit(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        byte[] magie = new byte[6];
        d.readFully(magie);
        // The six magic bytes are turned into a String with the platform's default charset before
        // the comparison.
        if (!new String(magie).equals("PEONS1")) throw new IOException("magie " + new String(magie));
        int nq = d.readInt();
        // The upper bound of 1 << 20 quads (1,048,576) caps the vertex array below at about 21
        // million floats before any of them is read.
        if (nq < 0 || nq > 1 << 20) throw new IOException("quads " + nq);
        float[] s = new float[nq * 20];
        byte[] f = new byte[nq];
        for (int i = 0; i < nq; i++) {
            f[i] = d.readByte();
            if (f[i] < 0 || f[i] > 5) throw new IOException("face " + f[i]);
            // Each quad takes 20 consecutive floats in the order x,y,z,u,v for each of its four
            // vertices, so quad i starts at s[i * 20].
            for (int k = 0; k < 20; k++) s[i * 20 + k] = d.readFloat();
        }
        int no = d.readUnsignedShort();
        String[] noms = new String[no];
        int[] parents = new int[no], nEnfants = new int[no];
        float[] pivots = new float[no * 3];
        int[][] quads = new int[no][];
        // First pass: roots and children are only counted here, so the arrays can be given their
        // exact sizes once all bones are known.
        int nr = 0;
        for (int i = 0; i < no; i++) {
            noms[i] = d.readUTF();
            parents[i] = d.readShort();
            // Un parent lu avant son enfant : pas de cycle possible dans la descente récursive.
            if (parents[i] >= i || parents[i] < -1) throw new IOException("parent " + parents[i] + " de l'os " + i);
            // Only -1 passes the range check as a root, so nr counts exactly the bones whose
            // parent is -1.
            if (parents[i] < 0) nr++; else nEnfants[parents[i]]++;
            for (int k = 0; k < 3; k++) pivots[i * 3 + k] = d.readFloat();
            int n = d.readInt();
            if (n < 0 || n > nq) throw new IOException("quads de l'os " + i);
            quads[i] = new int[n];
            for (int k = 0; k < n; k++)
                if ((quads[i][k] = d.readInt()) < 0 || quads[i][k] >= nq) throw new IOException("quad " + quads[i][k]);
        }
        int[] racines = new int[nr];
        int[][] enfants = new int[no][];
        for (int i = 0; i < no; i++) enfants[i] = new int[nEnfants[i]];
        // rempli is a write cursor for each parent, so each child list keeps the order in which
        // the bones appear in the file.
        int[] rempli = new int[no];
        nr = 0;
        for (int i = 0; i < no; i++)
            if (parents[i] < 0) racines[nr++] = i; else enfants[parents[i]][rempli[parents[i]]++] = i;
        Os[] os = new Os[no];
        for (int i = 0; i < no; i++)
            os[i] = new Os(noms[i], parents[i], pivots[i * 3], pivots[i * 3 + 1], pivots[i * 3 + 2], quads[i], enfants[i]);
        int nc = d.readUnsignedShort();
        Map<String, Clip> clips = new HashMap<>();
        for (int c = 0; c < nc; c++) {
            String nom = d.readUTF();
            float longueur = d.readFloat();
            float[][] rot = new float[no][], pos = new float[no][], ech = new float[no][];
            // Each bone has exactly three tracks, read in the order rotation, position, scale, so
            // a clip always gives every bone an entry in all three arrays, even when that entry is
            // null.
            for (int i = 0; i < no; i++) { rot[i] = piste(d); pos[i] = piste(d); ech[i] = piste(d); }
            // If two clips have the same name, the one read later replaces the earlier one in the
            // map.
            clips.put(nom, new Clip(longueur, rot, pos, ech));
        }
        return new Modele(s, f, os, racines, clips);
    }

    private static float[] piste(DataInputStream d) throws IOException {
        int n = d.readUnsignedShort();
        // A key count of 0 stands for a missing track and returns null, which evalue turns into
        // the default value.
        if (n == 0) return null;
        float[] p = new float[n * 4];
        for (int k = 0; k < p.length; k++) p[k] = d.readFloat();
        // Key times may repeat but may not decrease. The negated comparison also rejects NaN
        // times, because any comparison with NaN is false.
        for (int k = 4; k < p.length; k += 4)
            if (!(p[k] >= p[k - 4])) throw new IOException("clés dans le désordre");
        return p;
    }

    /**
     * Échantillonne une piste au temps t (s) dans out[0..2] : linéaire entre deux clés, bornée aux
     * extrémités (les appelants bouclent eux-mêmes) ; piste absente : les trois valeurs à defaut.
     */
    public static void evalue(float[] piste, float t, float[] out, float defaut) {
        // A track shorter than one key (four floats) is treated like a missing one.
        if (piste == null || piste.length < 4) { out[0] = out[1] = out[2] = defaut; return; }
        // Dernière clé dont le temps est ≤ t (la première si t est avant elle ou NaN).
        int lo = 0, hi = piste.length / 4 - 1;
        while (lo < hi) {
            // The midpoint is rounded up so that lo = m always moves forward. With two keys left,
            // lo = 0 and hi = 1 gives m = 1, and the loop cannot stall.
            int m = (lo + hi + 1) >>> 1;
            if (piste[m * 4] <= t) lo = m; else hi = m - 1;
        }
        int a = lo * 4;
        // The value is held at a key when that key is the last one or when t is not past it.
        // Example: keys (0 → 0,0,0) and (2 → 10,20,30) give the last key's values for t = 3 and
        // the first key's values for t = -1 or NaN.
        if (a + 4 >= piste.length || !(t > piste[a])) {
            out[0] = piste[a + 1]; out[1] = piste[a + 2]; out[2] = piste[a + 3];
            return;
        }
        // The search picks the last key with time ≤ t, so the next key is strictly later than t
        // and the divisor is positive. With the keys above, t = 0.5 gives u = 0.25 and the output
        // 2.5, 5, 7.5.
        float u = (t - piste[a]) / (piste[a + 4] - piste[a]);
        for (int k = 1; k <= 3; k++) out[k - 1] = piste[a + k] + (piste[a + 4 + k] - piste[a + k]) * u;
    }
}
