package gg.solvenor.peon;

/**
 * La faille : une pastille (un Text Display portant un glyphe) posée contre la paroi de
 * la mine d'un joueur, qu'il frappe à la pioche. Une seule faille par joueur.
 */
public final class PeonFaille {

    private PeonFaille() {}

    private static final String TAG = "peon_faille";
    /** La police de la pastille et son glyphe. */
    private static final net.minecraft.class_2960 SMOOTH =
            net.minecraft.class_2960.method_60655("peon", "smooth");
    private static final String PASTILLE = "\uF00F";
    /** La couleur du flash d'impact. */
    private static final int CYAN = 0x4DE8FF;
    /** Le x de la paroi où se posent les failles de galerie. */
    private static final int FOND_X = 15;

    public static final double PRIME = 4;
    public static final int BOND_COMBO = 3;

    /** La faille d'un joueur. */
    private static final class Faille {
        net.minecraft.class_3218 w;
        net.minecraft.class_2338 pos;
        /** La face du bloc contre laquelle la pastille est posée. */
        net.minecraft.class_2350 face;
        net.minecraft.class_8113.class_8123 pastille;
    }

    private static final java.util.Map<java.util.UUID, Faille> FAILLES = new java.util.HashMap<>();

    /**
     * La première faille : dans la colonne du centre de la section 0, sur le plus haut bloc
     * de valeur qui donne sur du vide au sud ; à défaut, un tirage ordinaire.
     */
    public static void premiere(net.minecraft.class_3218 w, net.minecraft.class_2338 o, java.util.UUID owner, PeonState.Mine m) {
        net.minecraft.class_2338 c = PeonParcelle.centreSection(0);
        // Rows are scanned from y = 3 down to 0, so the highest qualifying block is chosen. Only
        // the wall at z −14 in the centre column is tried.
        for (int y = 3; y >= 0; y--) {
            net.minecraft.class_2338 p = o.method_10069(c.method_10263(), y, -14);
            if (PeonMining.valeur(w.method_8320(p).method_26204()) <= 0) continue;
            // The face the pastille looks out of must open onto empty space, or it would be
            // buried.
            if (!w.method_8320(p.method_10072()).method_26215()) continue;
            pose(w, owner, p, net.minecraft.class_2350.field_11035);
            return;
        }
        // rien au centre → tirage ordinaire
        org.slf4j.LoggerFactory.getLogger("peon-faille").info("[Peon] premiere faille : colonne centrale vide, tirage ordinaire");
        deplace(w, o, owner, null, m);
    }

    /** Déplace la faille d'un joueur vers un endroit tiré au sort, hors de [eviter]. */
    public static void deplace(net.minecraft.class_3218 w, net.minecraft.class_2338 o, java.util.UUID owner, net.minecraft.class_2338 eviter) {
        deplace(w, o, owner, eviter, null);
    }

    /**
     * La même, avec la mine déjà en main (null : lue dans l'état). Dans la galerie où se
     * trouve le joueur s'il y en a une, sinon au fond des sections.
     */
    public static void deplace(net.minecraft.class_3218 w, net.minecraft.class_2338 o, java.util.UUID owner,
            net.minecraft.class_2338 eviter, PeonState.Mine mine) {
        PeonState.Mine m = mine != null ? mine : PeonState.get(w.method_8503()).of(owner);
        // A gallery match limits the draw to that gallery, even when it yields nothing. The
        // surface is used only when no gallery matches.
        int rang = frontDuJoueur(w, o, m, owner, eviter);
        java.util.List<net.minecraft.class_2338> c = rang >= 0
                ? candidatsGalerie(w, o, m, rang, eviter)
                : candidatsSurface(w, o, m, eviter);
        if (c.isEmpty()) {
            // aucune place : le joueur n'a plus de faille
            efface(owner);
            return;
        }
        // Draws a uniform index in [0, size). Surface spots face south, and gallery spots face the
        // west wall at FOND_X.
        net.minecraft.class_2338 choisi = c.get(w.method_8409().method_43048(c.size()));
        pose(w, owner, choisi, rang >= 0 ? net.minecraft.class_2350.field_11039 : net.minecraft.class_2350.field_11035);
    }

    /**
     * La galerie à la hauteur de [eviter], à défaut de la position du joueur ; −1 s'il n'y
     * en a pas.
     */
    private static int frontDuJoueur(net.minecraft.class_3218 w, net.minecraft.class_2338 o, PeonState.Mine m,
            java.util.UUID owner, net.minecraft.class_2338 eviter) {
        // The position to avoid, usually the spot just struck, wins over the player's position
        // when deciding which gallery applies.
        net.minecraft.class_2338 ref = eviter;
        if (ref == null) {
            var j = w.method_8503().method_3760().method_14602(owner);
            if (j != null) ref = j.method_24515();
        }
        if (ref == null) return -1;
        int dy = ref.method_10264() - o.method_10264();
        for (int i = 0; i < m.shafts.length; i++) {
            int gy = PeonMineBuilder.galleryY(i);
            // A gallery claims four rows, from one below its floor to two above. With gy = 10, dy
            // from 9 to 12 matches. The first gallery that matches wins.
            if (dy >= gy - 1 && dy < gy + 3) return i;
        }
        return -1;
    }

    /**
     * Les candidats hors galerie : autour du centre de chaque section ouverte, les blocs de
     * valeur du mur qui donnent sur du vide au sud.
     */
    private static java.util.List<net.minecraft.class_2338> candidatsSurface(net.minecraft.class_3218 w,
            net.minecraft.class_2338 o, PeonState.Mine m,
            net.minecraft.class_2338 eviter) {
        java.util.List<net.minecraft.class_2338> l = new java.util.ArrayList<>();
        for (int i = 0; i < m.shafts.length; i++) {
            // Closed sections, with a non-positive shaft value, give no candidates.
            if (m.shafts[i] <= 0) continue;
            net.minecraft.class_2338 c = PeonParcelle.centreSection(i);
            int demi = 2;
            // Five columns by four rows per open section, so at most 20 candidates each.
            for (int dx = -demi; dx <= demi; dx++) {
                for (int y = 0; y < 4; y++) {
                    net.minecraft.class_2338 p = o.method_10069(c.method_10263() + dx, y, -14);
                    if (p.equals(eviter)) continue;
                    if (PeonMining.valeur(w.method_8320(p).method_26204()) <= 0) continue;
                    if (!w.method_8320(p.method_10072()).method_26215()) continue;   // le vide en face
                    l.add(p);
                }
            }
        }
        return l;
    }

    /**
     * Les candidats d'une galerie ouverte : les blocs de valeur de sa paroi du fond qui
     * donnent sur du vide à l'ouest.
     */
    private static java.util.List<net.minecraft.class_2338> candidatsGalerie(net.minecraft.class_3218 w,
            net.minecraft.class_2338 o, PeonState.Mine m,
            int rang, net.minecraft.class_2338 eviter) {
        java.util.List<net.minecraft.class_2338> l = new java.util.ArrayList<>();
        // An unknown or closed gallery gives an empty list, which makes deplace erase the faille.
        if (rang < 0 || rang >= m.shafts.length || m.shafts[rang] <= 0) return l;
        int gy = PeonMineBuilder.galleryY(rang);
        // Ten z positions (−1 to 8) by three rows, so at most 30 candidates.
        for (int z = -1; z <= 8; z++) {
            for (int y = gy; y < gy + 3; y++) {
                net.minecraft.class_2338 p = o.method_10069(FOND_X, y, z);
                if (p.equals(eviter)) continue;
                if (PeonMining.valeur(w.method_8320(p).method_26204()) <= 0) continue;
                if (!w.method_8320(p.method_10067()).method_26215()) continue;   // le vide en face
                l.add(p);
            }
        }
        return l;
    }

    /** Pose la pastille de la faille d'un joueur devant la face [face] de [pos], l'ancienne effacée. */
    private static void pose(net.minecraft.class_3218 w, java.util.UUID owner, net.minecraft.class_2338 pos, net.minecraft.class_2350 face) {
        // The old pastille is erased first, which keeps to one faille per player.
        efface(owner);
        Faille f = new Faille();
        f.w = w;
        f.pos = pos.method_10062();
        f.face = face;
        net.minecraft.class_8113.class_8123 d =
                net.minecraft.class_1299.field_42457.method_5883(w);
        if (d != null) {
            d.method_5780(PeonFaille.TAG);
        }
        if (d != null) {
            double demi = 0.56; // un peu au-delà de la face du bloc
            // A face pointing toward −x puts the pastille at x + 0.5 − 0.56 = x − 0.06, just
            // outside the block.
            double x = pos.method_10263() + 0.5 + face.method_10148() * demi;
            double y = pos.method_10264() + 0.5 + face.method_10164() * demi;
            double z = pos.method_10260() + 0.5 + face.method_10165() * demi;
            d.method_5808(x, y, z, 0.0F, 0.0F);
            d.method_5780(TAG);

            net.minecraft.class_2487 nbt = d.method_5647(new net.minecraft.class_2487());
            nbt.method_10582("billboard", "center");         // suit l'œil du joueur
            nbt.method_10582("alignment", "center");
            nbt.method_10569("background", 0);               // pas de fond
            nbt.method_10548("view_range", 4.0F);
            // pleine luminosité
            net.minecraft.class_2487 lum = new net.minecraft.class_2487();
            lum.method_10569("sky", 15);
            lum.method_10569("block", 15);
            nbt.method_10566("brightness", lum);
            nbt.method_10582("text", net.minecraft.class_2561.class_2562.method_10867(
                    net.minecraft.class_2561.method_43470(PASTILLE)
                            .method_10862(net.minecraft.class_2583.field_24360
                                    .method_27704(SMOOTH)
                                    .method_27703(net.minecraft.class_5251.method_27717(0xFFFFFF))),
                    w.method_30349()));

            net.minecraft.class_2487 tr = new net.minecraft.class_2487();
            float s = 1.8F;
            tr.method_10566("scale", floats(s, s, s));
            tr.method_10566("translation", floats(0, 0, 0));
            // (0, 0, 0, 1) is the identity quaternion, so the only transform is a uniform scale of
            // 1.8.
            tr.method_10566("left_rotation", floats(0, 0, 0, 1));
            tr.method_10566("right_rotation", floats(0, 0, 0, 1));
            nbt.method_10566("transformation", tr);
            d.method_5651(nbt);
            f.pastille = d;
            FAILLES.put(owner, f);
            w.method_8649(d);
        }
        // The faille is registered even when no pastille could be created. It then has pastille
        // null, and existe reports it absent.
        FAILLES.put(owner, f);
        w.method_8396(null, pos, net.minecraft.class_3417.field_14891,
                net.minecraft.class_3419.field_15245, 0.35F, 1.8F);
    }

    /** La position de la faille d'un joueur, ou null. */
    public static net.minecraft.class_2338 ou(java.util.UUID owner) {
        Faille f = FAILLES.get(owner);
        // Returns null when the player has no faille.
        return f == null ? null : f.pos;
    }

    /** La faille du joueur est-elle en [pos] ? */
    public static boolean est(java.util.UUID owner, net.minecraft.class_2338 pos) {
        Faille f = FAILLES.get(owner);
        return f != null && f.pos.equals(pos);
    }

    /** La faille du joueur existe-t-elle encore, avec une pastille vivante ? */
    public static boolean existe(java.util.UUID owner) {
        Faille f = FAILLES.get(owner);
        return f != null && f.pastille != null && !f.pastille.method_31481();
    }

    /**
     * Les effets d'un coup sur la faille : particules au plan de la face, deux anneaux,
     * sons dont la hauteur monte avec le combo, et flash chez le joueur.
     */
    public static void impact(net.minecraft.class_3218 w, net.minecraft.class_3222 p, net.minecraft.class_2338 pos, int combo) {
        Faille f = FAILLES.get(p.method_5667());
        net.minecraft.class_2350 face = f != null && f.face != null
                ? f.face : net.minecraft.class_2350.field_11035;   // repli : sud
        double cx = pos.method_10263() + 0.5 + face.method_10148() * 0.56;
        double cy = pos.method_10264() + 0.5 + face.method_10164() * 0.56;
        double cz = pos.method_10260() + 0.5 + face.method_10165() * 0.56;
        w.method_14199(net.minecraft.class_2398.field_17909, cx, cy, cz, 1,
                0, 0, 0, 0);
        // deux anneaux concentriques dans le plan de la face
        boolean planYZ = face.method_10166() == net.minecraft.class_2350.class_2351.field_11048;
        for (int anneau = 0; anneau < 2; anneau++) {
            // The rings have radius 0.55 with 20 points and radius 1.0 with 30 points, evenly
            // spaced around 2π.
            double r = 0.55 + anneau * 0.45;
            int n = 20 + anneau * 10;
            for (int i = 0; i < n; i++) {
                double a = (double) i / n * Math.PI * 2;
                double u = Math.cos(a) * r;
                double v = Math.sin(a) * r;
                w.method_14199(net.minecraft.class_2398.field_29644,
                        planYZ ? cx : cx + u, planYZ ? cy + u : cy + v, planYZ ? cz + v : cz,
                        1, 0, 0, 0, 0);
            }
        }
        w.method_14199(net.minecraft.class_2398.field_11207, cx, cy, cz,
                14, 0.10, 0.25, 0.25, 0.22);
        // la hauteur du son monte avec le combo
        float pitch = Math.min(2.0F, 1.10F + 0.03F * combo);
        p.method_17356(net.minecraft.class_3417.field_43154,
                net.minecraft.class_3419.field_15248,
                1.0F, pitch);
        p.method_17356(net.minecraft.class_3417.field_15016, net.minecraft.class_3419.field_15248,
                0.7F, 1.4F);
        gg.solvenor.peon.PeonNet.envoie(p, new gg.solvenor.peon.PeonNet.Flash(CYAN));
    }

    /** Efface la faille d'un joueur et sa pastille. */
    public static void efface(java.util.UUID owner) {
        // The faille leaves the registry before its pastille is discarded.
        Faille f = FAILLES.remove(owner);
        if (f != null && f.pastille != null) f.pastille.method_31472();
    }

    /** Retire du monde toutes les pastilles étiquetées et vide le registre des failles. */
    public static void sweep(net.minecraft.class_3218 w) {
        // Tagged entities are collected first and discarded after the iteration, so the entity
        // collection is not altered while it is being walked.
        java.util.List<net.minecraft.class_1297> morts = new java.util.ArrayList<>();
        w.method_27909().forEach(e -> {
            if (e.method_5752().contains(TAG)) morts.add(e);
        });
        for (net.minecraft.class_1297 e : morts) e.method_31472();
        // The whole registry is cleared, including failles recorded in other worlds.
        FAILLES.clear();
    }

    /**
     * Une entité étiquetée qui entre dans le monde : gardée si c'est la pastille d'une faille
     * connue (et reprise si c'en est une autre instance), sinon retirée.
     */
    public static void garde(net.minecraft.class_1297 e) {
        if (!e.method_5752().contains(TAG)) return;
        for (Faille f : FAILLES.values()) {
            // Matching is by UUID, so a new instance of a known pastille is adopted and later
            // effacements reach it.
            if (f.pastille != null && f.pastille.method_5667().equals(e.method_5667())) {
                if (f.pastille != e && e instanceof net.minecraft.class_8113.class_8123 t) {
                    f.pastille = t;
                }
                return;
            }
        }
        // Any tagged entity that belongs to no registered faille is removed as soon as it appears.
        e.method_31472();
    }

    /**
     * Une fois par seconde : chaque joueur dans sa mine bâtie et éveillée garde sa faille, vivante et
     * sur un bloc de valeur ; sinon elle est déplacée (ou effacée faute de place).
     */
    public static void tick(net.minecraft.server.MinecraftServer server) {
        if (server.method_3780() % 20 != 0) return;
        net.minecraft.class_3218 w = PeonWorlds.shared(server);
        if (w == null) return;
        PeonState etat = PeonState.get(server);
        for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
            java.util.UUID id = p.method_5667();
            if (p.method_51469() != w || PeonNpcs.isNpc(id)) continue;
            PeonState.Mine m = etat.mines.get(id);
            if (m == null || !m.built()) continue;
            net.minecraft.class_2338 o = net.minecraft.class_2338.method_10092(m.minePos);
            if (!PeonGeants.zoneEveillee(w, o.method_10263(), o.method_10260())) continue;
            Faille f = FAILLES.get(id);
            if (existe(id) && f.w == w && PeonMining.valeur(w.method_8320(f.pos).method_26204()) > 0) continue;
            deplace(w, o, id, null, m);
        }
    }

    private static net.minecraft.class_2499 floats(float... v) {
        net.minecraft.class_2499 l = new net.minecraft.class_2499();
        for (float f : v) l.add(net.minecraft.class_2494.method_23244(f));
        return l;
    }
}
