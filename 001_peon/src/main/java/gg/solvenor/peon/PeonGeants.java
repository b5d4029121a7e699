package gg.solvenor.peon;

import com.mojang.serialization.MapCodec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3619;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Géants : modèles voxel posés en blocs fantômes autour d'un bloc-ancre ; ce fichier
 * porte le format et la pose.
 *
 * <p><b>Format PEONC1</b> : magie « PEONC1 », sx/sy/sz en u16, puis un bitset
 * y→z→x (bit i = (y*sz + z)*sx + x).
 */
public final class PeonGeants {
    private PeonGeants() {}

    private static final Logger LOG = LoggerFactory.getLogger("peon-geants");

    /** Bloc fantôme posé sous le gabarit : incassable, invisible, pas de spawn. */
    public static final class_2248 COQUE = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "coque"),
            new class_2248(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16008)
                    .method_9629(-1.0f, 3_600_000.0f)
                    .method_42327()
                    .method_22488()
                    .method_45477()
                    .method_50012(class_3619.field_15972)
                    .method_26235((s, w, p, t) -> false)
                    .method_26236((s, w, p) -> false)
                    .method_26243((s, w, p) -> false)
                    .method_26245((s, w, p) -> false)) {
                @Override
                public class_2464 method_9604(class_2680 s) { return class_2464.field_11455; }
                @Override
                public float method_9575(class_2680 s, class_1922 w, class_2338 p) { return 1.0f; }
            });

    /** Le repère : posé au coin min, porte {@code modele/quart/decalage}. Invisible au render. */
    public static final class_2248 ANCRE = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("peon", "geant"),
            new AncreBlock(class_4970.class_2251.method_9637()
                    .method_31710(class_3620.field_16008)
                    .method_9629(-1.0f, 3_600_000.0f)
                    .method_42327()
                    .method_22488()
                    .method_9634()
                    .method_45477()
                    .method_50012(class_3619.field_15972)));

    public static final class_2591<AncreEntity> TYPE = class_2378.method_10230(class_7923.field_41181,
            class_2960.method_60655("peon", "geant"),
            class_2591.class_2592.method_20528(AncreEntity::new, ANCRE).build());

    // ─── Cache du format ───
    public record Coque(int sx, int sy, int sz, byte[] bits) {
        public boolean plein(int x, int y, int z) {
            // Bit index for a voxel. Example: with sx=4 and sz=3, voxel (x=1, y=2, z=0) gives
            // (2*3+0)*4+1 = 25, which is byte 3 (25>>3), bit 1 (25&7). Bits fill each byte from
            // its lowest bit. No bounds check is made, so coordinates must stay below sx, sy and
            // sz.
            int i = (y * sz + z) * sx + x;
            return (bits[i >> 3] & (1 << (i & 7))) != 0;
        }
    }

    /**
     * Only successfully parsed models are stored here. A missing or unreadable model is looked up
     * again on every call.
     */
    private static final Map<String, Coque> CACHE = new HashMap<>();

    /** Noms des géants connus. */
    public static final String[] NOMS = {
        "maison_vendeur", "entrepot", "ascenseur", "podium", "cabine",
        "grille_g", "grille_d", "wagon_pousse", "pin_bleu_v2", "pin_vert_v2",
        "bouleau_clair", "chene_automne", "chene_forestier", "saule_pleureur",
        "car_front_sable", "car_front_terre", "car_angle", "car_front_bas", "car_rampe",
        "car_palier", "car_tas_sable", "car_tas_sable_pt", "car_tas_terre", "car_rochers",
        "car_tas_gravier", "car_piste", "car_carrefour", "car_merlon", "car_panneau",
        "car_barriere", "car_futs", "car_tremie",
        "domaine_maison_bleue", "domaine_maison_rouge", "domaine_maison_verte",
        "domaine_portail", "rue_reverbere"
    };

    /** Lit un modèle (mis en cache). null si absent ou illisible. */
    public static Coque coque(String nom) {
        Coque c = CACHE.get(nom);
        if (c != null) return c;
        try (InputStream in = PeonGeants.class.getResourceAsStream("/assets/peon/geants/" + nom + ".coque")) {
            if (in == null) { LOG.warn("coque absente : {}", nom); return null; }
            DataInputStream d = new DataInputStream(in);
            byte[] magie = new byte[6]; d.readFully(magie);
            // A wrong magic returns null without a log line, and the model is not cached.
            if (!new String(magie).equals("PEONC1")) return null;
            int sx = d.readUnsignedShort(), sy = d.readUnsignedShort(), sz = d.readUnsignedShort();
            // The bitset is every remaining byte. A full model needs ceil(sx*sy*sz/8) bytes; for
            // example, 4×3×3 = 36 bits needs 5 bytes.
            c = new Coque(sx, sy, sz, d.readAllBytes());
        } catch (IOException e) {
            LOG.warn("coque illisible : {} ({})", nom, e.toString()); return null;
        }
        // This is reached only when parsing succeeded, because every failure path has already
        // returned.
        CACHE.put(nom, c);
        return c;
    }

    // ─── Placement orienté : rotation en quarts de tour (Y) ───
    // q = 0..3 → rotation q*90° horaire vu de dessus.

    private static int tx(int x, int z, Coque c, int q) {
        // floorMod lets negative quarters wrap, so -1 acts as 3. The result stays in 0..sz-1 or
        // 0..sx-1, so the anchor remains at the min corner of the turned footprint. Quarters 1 and
        // 3 swap the footprint to sz along X and sx along Z.
        return switch (Math.floorMod(q, 4)) {
            case 0 -> x;                 case 1 -> c.sz() - 1 - z;
            case 2 -> c.sx() - 1 - x;    default -> z;
        };
    }

    /**
     * This must stay paired with tx for the same quarter. For example, with sx=4, sz=2 and q=1,
     * voxel (3, z=0) lands at (1, 3).
     */
    private static int tz(int x, int z, Coque c, int q) {
        return switch (Math.floorMod(q, 4)) {
            case 0 -> z;                 case 1 -> x;
            case 2 -> c.sz() - 1 - z;    default -> c.sx() - 1 - x;
        };
    }

    // ─── Pose orientée : coque + ancre au coin min, quart appliqué ───

    /** Pose le géant orienté, ancre au coin ; -1 si le modèle manque, sinon le nombre de blocs posés. */
    public static int pose(class_3218 w, class_2338 coin, String nom, int quart) {
        Coque c = coque(nom);
        if (c == null) return -1;
        // The anchor is placed first so its entity exists for regle. The stored model and quarter
        // are what retire later uses to rebuild the same footprint.
        w.method_8501(coin, ANCRE.method_9564());
        if (w.method_8321(coin) instanceof AncreEntity a) a.regle(nom, quart);
        int n = 0;
        for (int y = 0; y < c.sy(); y++)
            for (int z = 0; z < c.sz(); z++)
                for (int x = 0; x < c.sx(); x++) {
                    if (!c.plein(x, y, z)) continue;
                    class_2338 q = coin.method_10069(tx(x, z, c, quart), y, tz(x, z, c, quart));
                    // A voxel that lands on the anchor cell is skipped, so the anchor survives and
                    // that voxel is not counted.
                    if (q.equals(coin)) continue;
                    w.method_8501(q, COQUE.method_9564()); n++;
                }
        return n;
    }

    /** Efface un géant orienté depuis son ancre (même quart). */
    public static int enleve(class_3218 w, class_2338 coin, String nom, int quart) {
        Coque c = coque(nom);
        // A missing model returns 0 here, not -1 as in pose.
        if (c == null) return 0;
        int n = 0;
        for (int y = 0; y < c.sy(); y++)
            for (int z = 0; z < c.sz(); z++)
                for (int x = 0; x < c.sx(); x++) {
                    class_2338 q = coin.method_10069(tx(x, z, c, quart), y,
                            tz(x, z, c, quart));
                    if (!c.plein(x, y, z) && !q.equals(coin)) continue;
                    var e = w.method_8320(q);
                    // Only full voxels and the anchor cell are visited, and only shell and anchor
                    // blocks are cleared there. Any other block in the box is left alone.
                    if (e.method_27852(COQUE) || e.method_27852(ANCRE)) { w.method_8501(q, class_2246.field_10124.method_9564()); n++; }
                }
        return n;
    }

    /** Force le chargement de la classe, donc l'enregistrement des blocs. */
    public static void init() {}

    /** Zone éveillée = chunk chargé. */
    public static boolean zoneEveillee(class_3218 w, int x, int z) {
        // The shift gives the chunk coordinate and floors negative values, so x = -1 falls in
        // chunk -1.
        return w.method_8393(x >> 4, z >> 4);
    }

    /** Ancre la plus proche dans le cube de rayon donné ; null si la zone n'est pas
     *  chargée ou s'il n'y en a aucune. */
    public static class_2338 ancreProche(class_3218 w, class_2338 autour, int rayon) {
        // Only the chunk holding the centre column is tested. The cube itself reads (2r+1)^3
        // positions, which is 4913 for r=8.
        if (!zoneEveillee(w, autour.method_10263(), autour.method_10260())) return null;
        class_2338 meilleure = null; double mieux = Double.MAX_VALUE;
        for (class_2338 p : class_2338.method_10097(autour.method_10069(-rayon, -rayon, -rayon),
                autour.method_10069(rayon, rayon, rayon))) {
            if (!w.method_8320(p).method_27852(ANCRE)) continue;
            double d = p.method_10262(autour);
            // The comparison uses squared distance and a strict <, so on a tie the first anchor
            // found is kept.
            if (d < mieux) { mieux = d; meilleure = p.method_10062(); }
        }
        return meilleure;
    }

    /** Efface le géant de son ancre (depuis l'ancre elle-même). Retourne le nb de voxels. */
    public static int retire(class_3218 w, class_2338 ancre) {
        // Without an anchor entity nothing is removed, not even the block at that position.
        if (!(w.method_8321(ancre) instanceof AncreEntity a)) return 0;
        // Offset (0,0,0) always lies in the footprint, so enleve normally clears the anchor too
        // and counts it in n. The next line still clears the anchor when the model can't be
        // loaded.
        int n = enleve(w, ancre, a.modele(), a.quart());
        w.method_8501(ancre, class_2246.field_10124.method_9564());
        return n;
    }

    /** Vrai si le modèle est un arbre. */
    public static boolean estArbre(String nom) {
        // This is a fixed list of names and must follow any tree added to NOMS.
        return nom.startsWith("pin_") || nom.equals("bouleau_clair")
                || nom.startsWith("chene_") || nom.equals("saule_pleureur");
    }

    /** Bloc-ancre : porte l'entité du géant. */
    public static class AncreBlock extends class_2237 {
        public AncreBlock(class_4970.class_2251 s) { super(s); }
        @Override protected MapCodec<? extends class_2237> method_53969() { return method_54094(AncreBlock::new); }
        @Override public class_2586 method_10123(class_2338 pos, class_2680 state) { return new AncreEntity(pos, state); }
        @Override public class_2464 method_9604(class_2680 s) { return class_2464.field_11455; }
        /**
         * The empty outline means the anchor cannot be targeted or outlined.
         */
        @Override public class_265 method_9530(class_2680 s, class_1922 w, class_2338 p, class_3726 c) { return class_259.method_1073(); }
    }

    /** Porte l'état du géant : modèle, quart, décalages, échelle. */
    public static class AncreEntity extends class_2586 {
        private String modele = "";
        private int quart = 0;
        private double decalage = 0.0;
        private double decalageX = 0.0, decalageZ = 0.0;
        private float echelle = 1.0f;

        public AncreEntity(class_2338 pos, class_2680 state) { super(PeonGeants.TYPE, pos, state); }

        public String modele() { return modele; }
        public int quart() { return quart; }
        public double decalage() { return decalage; }
        public double decalageX() { return decalageX; }
        public double decalageZ() { return decalageZ; }
        public float echelle() { return echelle; }
        /** Change l'échelle (ignore les écarts infimes) et prévient les clients. */
        public void echelle(float e) {
            // Changes under 0.001 are dropped, so 1.0005 after 1.0 neither stores nor sends
            // anything.
            if (Math.abs(e - echelle) < 0.001f) return;
            echelle = e; pousse();
        }

        /** Décale les trois axes (ignore les écarts < 0.02) et prévient les clients. */
        public void decale(double x, double y, double z) {
            // The update is skipped only when all three axes are within 0.02. If any one axis
            // moves further, all three are overwritten.
            if (Math.abs(x - decalageX) < 0.02 && Math.abs(y - decalage) < 0.02
                    && Math.abs(z - decalageZ) < 0.02) return;
            decalageX = x; decalage = y; decalageZ = z; pousse();
        }

        private void pousse() {
            method_5431();
            // Clients are notified only when the entity has a world and that world is not the
            // client side. Otherwise only the dirty mark is set.
            if (field_11863 != null && !field_11863.field_9236) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        /** Décale l'axe vertical seul. */
        public void decale(double y) { if (Math.abs(y - decalage) < 0.02) return; decalage = y; pousse(); }

        /** Règle modèle et quart, puis prévient les clients. */
        public void regle(String m, int q) {
            // The quarter is stored in 0..3, so regle("x", -1) keeps 3.
            this.modele = m; this.quart = Math.floorMod(q, 4);
            method_5431();
            if (field_11863 != null && !field_11863.field_9236) {
                field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
            }
        }

        @Override
        protected void method_11007(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11007(nbt, r);
            nbt.method_10582("modele", modele);
            nbt.method_10569("quart", quart);
            nbt.method_10549("decalage", decalage);
            nbt.method_10549("decalageX", decalageX);
            nbt.method_10549("decalageZ", decalageZ);
            nbt.method_10548("echelle", echelle);
        }

        @Override
        protected void method_11014(class_2487 nbt, class_7225.class_7874 r) {
            super.method_11014(nbt, r);
            modele = nbt.method_10558("modele");
            quart = nbt.method_10550("quart");
            decalage = nbt.method_10574("decalage");
            decalageX = nbt.method_10574("decalageX");
            decalageZ = nbt.method_10574("decalageZ");
            // The scale default of 1 is set explicitly. A missing key must not yield a zero scale.
            echelle = nbt.method_10545("echelle") ? nbt.method_10583("echelle") : 1.0f;
        }

        /**
         * The full NBT goes into the initial chunk data, so clients learn the model and offsets on
         * load.
         */
        @Override public class_2487 method_16887(class_7225.class_7874 r) { return method_38244(r); }
        @Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
    }

}
