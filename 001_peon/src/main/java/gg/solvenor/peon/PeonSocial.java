package gg.solvenor.peon;

/**
 * Affichages sociaux : textes flottants au-dessus des bornes des plots, noms des
 * joueurs et couleurs de prestige.
 */
public final class PeonSocial {
    private PeonSocial() {}

    private static final int OR = 0xFFD060;
    private static final int GRIS = 0x6B7480;
    private static final int VERT = 0x7BE38B;
    /** Tag posé sur toutes les entités de ce module. */
    private static final String TAG = "peon_social";
    private static final net.minecraft.class_2248[] TEINTES = {
            net.minecraft.class_2246.field_10087, net.minecraft.class_2246.field_10157,
            net.minecraft.class_2246.field_10271, net.minecraft.class_2246.field_10399,
            net.minecraft.class_2246.field_10227, net.minecraft.class_2246.field_10272,
            net.minecraft.class_2246.field_10574 };

    /** Retire toutes les entités taguées du monde et vide les caches. */
    public static void sweep(net.minecraft.class_3218 w) {
        // Tagged entities are collected first and removed afterwards, so the world's entity set is
        // not changed while it is being iterated.
        java.util.List<net.minecraft.class_1297> morts = new java.util.ArrayList<>();
        w.method_27909().forEach(e -> {
            if (e.method_5752().contains(TAG)) morts.add(e);
        });
        for (net.minecraft.class_1297 e : morts) e.method_31472();
        // The caches refer to the removed entities and their last texts, so they are emptied along
        // with them.
        BORNES.clear(); DERNIER.clear(); TOTEMS.clear(); classement = null;
    }

    /**
     * Totem de prestige d'un plot : la dalle de verre teinté de la borne, au seuil du portail, et
     * au-dessus le nom du mineur dans la couleur de son prestige, suivi du prestige en chiffres
     * romains. Rien tant que la borne n'est pas dans une zone éveillée.
     */
    public static void totem(net.minecraft.class_3218 w, int plot, int prestige) {
        if (w == null || plot < 0) return;
        net.minecraft.class_2338 b = PeonPlots.origin(plot).method_10069(0, -1, 31);
        if (!PeonGeants.zoneEveillee(w, b.method_10263(), b.method_10260())) return;
        int p = Math.max(0, prestige);
        // The slab is laid again only when the prestige changed, or after forceTotem or a sweep.
        Integer deja = TOTEMS.get(plot);
        if (deja == null || deja != p) {
            w.method_8501(b, TEINTES[Math.min(p, TEINTES.length - 1)].method_9564());
            TOTEMS.put(plot, p);
        }
        java.util.UUID qui = null;
        for (java.util.Map.Entry<java.util.UUID, PeonState.Mine> e : PeonState.get(w.method_8503()).mines.entrySet())
            if (e.getValue().plot == plot) { qui = e.getKey(); break; }
        java.util.function.IntFunction<net.minecraft.class_2583> couleur = rgb ->
                net.minecraft.class_2583.field_24360.method_27703(net.minecraft.class_5251.method_27717(rgb));
        net.minecraft.class_5250 t = qui == null
                ? net.minecraft.class_2561.method_43471("peon.social.libre").method_10862(couleur.apply(GRIS))
                : net.minecraft.class_2561.method_43470(nomDe(w.method_8503(), qui)).method_10862(couleur.apply(teinteTexte(p)));
        if (qui != null && p > 0)
            t.method_10852(net.minecraft.class_2561.method_43470(" \u2726 " + romain(p)).method_10862(couleur.apply(OR)));
        // A display recreated by borneDisplay carries no text yet, so its last text is forgotten.
        net.minecraft.class_8113.class_8123 d = BORNES.get(plot);
        if (d == null || d.method_31481()) DERNIER.remove(plot);
        ecrire(w, borneDisplay(w, plot), plot, t);
    }

    private static final java.util.Map<Integer, Integer> TOTEMS = new java.util.HashMap<>();

    /** Oublie le totem connu du plot puis le reconstruit. */
    public static void forceTotem(net.minecraft.class_3218 w, int plot, int prestige) {
        TOTEMS.remove(plot);
        totem(w, plot, prestige);
    }

    /** Recale les totems de toutes les mines des joueurs. */
    public static void refresh(net.minecraft.server.MinecraftServer server, net.minecraft.class_3218 w) {
        PeonState s = PeonState.get(server);
        for (java.util.Map.Entry<java.util.UUID, PeonState.Mine> e : s.mines.entrySet()) {
            PeonState.Mine m = e.getValue();
            if (m.plot >= 0 && !PeonNpcs.isNpc(e.getKey())) totem(w, m.plot, m.prestige);
        }
    }

    // ── textes flottants des bornes, tenus à jour sans recréation ──
    private static final java.util.Map<Integer, net.minecraft.class_8113.class_8123> BORNES = new java.util.HashMap<>();
    private static net.minecraft.class_8113.class_8123 classement;
    private static final java.util.Map<Integer, String> DERNIER = new java.util.HashMap<>();

    /** Le texte flottant au-dessus de la borne d'un plot, créé à la demande. */
    private static net.minecraft.class_8113.class_8123 borneDisplay(net.minecraft.class_3218 w, int plot) {
        net.minecraft.class_8113.class_8123 d = BORNES.get(plot);
        // A display that was removed from the world is recreated rather than reused.
        if (d != null && !d.method_31481()) return d;
        net.minecraft.class_2338 b = PeonPlots.origin(plot);
        // Example: plot origin x=100, z=200 gives a display at (100.5, 66.2, 231.5), at a fixed
        // height.
        d = display(w, b.method_10263() + 0.5, 66.2, b.method_10260() + 32 - 0.5, 1.2f);
        BORNES.put(plot, d);
        return d;
    }

    /** Crée un texte flottant tagué, tourné vers le joueur, et l'ajoute au monde. */
    private static net.minecraft.class_8113.class_8123 display(net.minecraft.class_3218 w,
                                              double x, double y, double z, float scale) {
        // Creation can fail. In that case nothing is added and null is returned.
        net.minecraft.class_8113.class_8123 d = net.minecraft.class_1299.field_42457.method_5883(w);
        if (d != null) d.method_5780(TAG);
        if (d == null) return null;
        d.method_5808(x, y, z, 0f, 0f);
        d.method_5780(TAG);
        // Settings are applied by writing the entity to NBT, editing the tags, then reading them
        // back.
        net.minecraft.class_2487 nbt = d.method_5647(new net.minecraft.class_2487());
        nbt.method_10582("billboard", "center");
        nbt.method_10582("alignment", "center");
        // ARGB value with alpha FF, so the background is fully opaque black.
        nbt.method_10569("background", 0xFF000000);
        nbt.method_10548("view_range", 6.0f);
        net.minecraft.class_2487 tr = new net.minecraft.class_2487();
        tr.method_10566("scale", floats(scale, scale, scale));
        tr.method_10566("translation", floats(0f, 0f, 0f));
        tr.method_10566("left_rotation", floats(0f, 0f, 0f, 1f));
        // (0, 0, 0, 1) is the identity quaternion, meaning no rotation.
        tr.method_10566("right_rotation", floats(0f, 0f, 0f, 1f));
        nbt.method_10566("transformation", tr);
        d.method_5651(nbt);
        w.method_8649(d);
        return d;
    }

    /** Met à jour le texte d'un affichage seulement s'il a changé. */
    private static void ecrire(net.minecraft.class_3218 w, net.minecraft.class_8113.class_8123 d, int cle, net.minecraft.class_2561 t) {
        if (d == null || d.method_31481()) return;
        String json = net.minecraft.class_2561.class_2562.method_10867(t, w.method_30349());
        // The comparison uses the serialized JSON, so an unchanged text causes no NBT rewrite.
        if (json.equals(DERNIER.get(cle))) return; // déjà le bon texte
        DERNIER.put(cle, json);
        net.minecraft.class_2487 nbt = d.method_5647(new net.minecraft.class_2487());
        nbt.method_10582("text", json);
        d.method_5651(nbt);
    }

    private static net.minecraft.class_2499 floats(float... v) {
        net.minecraft.class_2499 l = new net.minecraft.class_2499();
        for (float f : v) l.add(net.minecraft.class_2494.method_23244(f));
        return l;
    }

    /**
     * Tries the online player first, then the server's profile cache, and falls back to "mineur".
     */
    public static String nomDe(net.minecraft.server.MinecraftServer server, java.util.UUID id) {
        net.minecraft.class_3222 p = server.method_3760().method_14602(id);
        if (p != null) return p.method_7334().getName();
        net.minecraft.class_3312 cache = server.method_3793();
        if (cache != null) {
            java.util.Optional<com.mojang.authlib.GameProfile> prof = cache.method_14512(id);
            if (prof.isPresent()) return prof.get().getName();
        }
        return "mineur";
    }

    /** Couleur du texte selon le prestige (plafonné à 6). */
    public static int teinteTexte(int prestige) {
        // Every prestige of 6 or more uses the default colour.
        return switch (Math.min(prestige, 6)) {
            case 0 -> 0xE8EDF2;
            case 1 -> VERT;
            case 2 -> 0x7FD4FF;
            case 3 -> 0xC08BFF;
            case 4 -> 0xFFA44D;
            case 5 -> 0xFF6B6B;
            default -> 0xFF6BE3;
        };
    }

    /**
     * romain(0) is the empty string. Values above 10 come back as decimal digits, for example 12
     * gives "12".
     */
    public static String romain(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return n < r.length ? r[n] : String.valueOf(n);
    }
}
