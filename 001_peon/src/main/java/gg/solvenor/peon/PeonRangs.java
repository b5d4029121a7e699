/*
 * Runs a twenty-step rank ladder stored in each player's PeonState.Mine, which holds mana and rank
 * and is changed in place. The per-rank perk functions feed avantages, which turns them into
 * display lines. cout prices the next rank. achete checks a purchase, deducts the mana and raises
 * the rank, then pushes the new purse to the client, updates the team title and broadcasts a
 * styled announcement. init registers commands that open the rank screen or let a permitted sender
 * add mana to another player.
 */
package gg.solvenor.peon;

/**
 * Échelle de rangs : chaque rang s'achète avec du mana, dans l'ordre, et apporte des
 * avantages chiffrés. La couleur suit le rang, et chaque achat est annoncé à tous les joueurs.
 */
public final class PeonRangs {
    private PeonRangs() {}

    /** Noms (clés de traduction) et couleurs, du gratteur au roi. Indice = rang. */
    public static final String[] CLES = {
            "gratteur", "porteur", "apprenti", "galibot", "herscheur",
            "piqueur", "boutefeu", "haveur", "raucheur", "mineur_de_fond",
            "chef_de_taille", "sous_porion", "maitre_porion", "conducteur",
            "ingenieur_fosse", "directeur_puits", "baron", "magnat", "legende", "roi"
    };
    /**
     * NB follows the key array, and every clamp below uses NB - 1, so TEINTES must hold at least
     * as many entries as CLES; both hold twenty.
     */
    public static final int NB = CLES.length;
    /**
     * Entry i colours the rank named by CLES[i], and it is read only through teinte, which clamps
     * the index.
     */
    public static final int[] TEINTES = {
            0x6E6E6E, 0x7C7466, 0x8A7A5A, 0x9A7F4A, 0x8F8F5A, 0x7FA35C,
            0x5FA86E, 0x4FA88A, 0x4F9FB0, 0x4F8FCF, 0x5F7FE0, 0x7F72E0,
            0x9C6BD8, 0xB86BC4, 0xC96B9E, 0xD4744E, 0xD98F3A, 0xE0A82A,
            0xEACB3C, 0x3FD27A
    };

    // ── Avantages par rang ──
    /** Bonus de bourse : 5 par rang. */
    public static double bourseBonus(int r) { return 5.0 * Math.max(0, r); }
    /** Multiplicateur de prime de vente (+1%/rang). */
    public static double primeVente(int r) { return 1.0 + 0.01 * Math.max(0, r); }
    /** Coffre journalier à partir du rang 5 (piqueur). */
    public static boolean coffreJour(int r) { return r >= 5; }
    /** +X minutes de patience pour le troqueur. */
    public static int troqueurMinutesBonus(int r) { return r >= 10 ? 2 : 0; }
    /** Coffres/jour : 0, 1 (piqueur), 2 (directeur du puits). */
    public static int coffresJour(int r) { return r >= 15 ? 2 : (coffreJour(r) ? 1 : 0); }
    /** Nom en or au dernier rang. */
    public static boolean nomOr(int r) { return r >= NB - 1; }

    /** Les avantages acquis au rang r, en lignes prêtes à afficher. */
    public static java.util.List<net.minecraft.class_2561> avantages(int r) {
        // For r at or below zero the list holds only the "nothing" line. Rank 5, for example,
        // yields a purse of 25, a 5 percent bonus and one daily chest.
        java.util.List<net.minecraft.class_2561> l = new java.util.ArrayList<>();
        if (r <= 0) {
            l.add(net.minecraft.class_2561.method_43471("peon.rang.av.rien"));
            return l;
        }
        l.add(net.minecraft.class_2561.method_43469("peon.rang.av.bourse", (int) bourseBonus(r)));
        // The raw rank is passed as the percentage, which matches primeVente's one percent per
        // rank.
        l.add(net.minecraft.class_2561.method_43469("peon.rang.av.prime", r));
        // The chest lines are exclusive: from rank 15 only the two-chest line shows, never both.
        if (coffresJour(r) >= 2) l.add(net.minecraft.class_2561.method_43471("peon.rang.av.coffres"));
        else if (coffreJour(r)) l.add(net.minecraft.class_2561.method_43471("peon.rang.av.coffre"));
        if (troqueurMinutesBonus(r) > 0)
            l.add(net.minecraft.class_2561.method_43469("peon.rang.av.troqueur", troqueurMinutesBonus(r)));
        if (nomOr(r)) l.add(net.minecraft.class_2561.method_43471("peon.rang.av.roi"));
        return l;
    }

    /** Coût du rang r (r≥1) : 12, 19, 29, 45, 69, 107, 166, 258 … ×1.55 arrondi. */
    public static double cout(int r) {
        // Rank zero and below is the starting rank, so it costs nothing.
        if (r <= 0) return 0.0;
        // The price is twelve, grown by 1.55 per rank after the first and rounded to a whole
        // number kept as a double: rank 2 gives 18.6, stored as 19, and rank 3 gives 28.83, stored
        // as 29.
        return Math.round(12.0 * Math.pow(1.55, r - 1));
    }

    /**
     * Out-of-range ranks are clamped: -3 reads entry 0 and 25 reads entry NB - 1, so no index
     * error is possible here or in nom.
     */
    public static int teinte(int r) { return TEINTES[Math.max(0, Math.min(NB - 1, r))]; }
    public static net.minecraft.class_2561 nom(int r) {
        return net.minecraft.class_2561.method_43471("peon.rang." + CLES[Math.max(0, Math.min(NB - 1, r))]);
    }
    /** Le nom du rang, coloré de sa teinte. */
    public static net.minecraft.class_2561 titre(int r) {
        // Copies the translatable name, then replaces its style with one that carries only the
        // rank colour.
        return nom(r).method_27661().method_10862(net.minecraft.class_2583.field_24360
                .method_27703(net.minecraft.class_5251.method_27717(teinte(r))));
    }

    /** Pousse la bourse (mana + rang) vers le client. */
    public static void bourse(net.minecraft.class_3222 p, PeonState.Mine m) {
        PeonNet.envoie(p, new PeonNet.Bourse(m.mana, m.rang));
    }

    /** Envoie la bourse puis ouvre l'écran des rangs. */
    public static void ouvre(net.minecraft.class_3222 p, PeonState.Mine m) {
        // The purse goes first, so the client has current mana and rank when the screen opens.
        bourse(p, m);
        PeonNet.envoie(p, new PeonNet.OuvreRangs());
    }

    /** Achète le rang cible (= rang actuel + 1). Son pour l'acheteur, annonce à tous les joueurs. */
    public static void achete(net.minecraft.class_3222 p, PeonState.Mine m, int cible) {
        // Only the very next rank can be bought, and nothing past the last index: at rank 19 any
        // target is refused with just a sound.
        if (cible != m.rang + 1 || cible >= NB) { PeonSons.refus(p); return; }
        double c = cout(cible);
        // The 1e-9 slack stops floating-point rounding from refusing a player whose mana equals
        // the price. The refusal message shows the missing amount, c - m.mana.
        if (m.mana + 1e-9 < c) {
            PeonBoutique.refus(p, net.minecraft.class_2561.method_43469(
                    "peon.rang.pas_assez", PeonEconomy.fmt(c - m.mana)));
            return;
        }
        // Mana and rank change only after both checks pass. The purse push below then carries the
        // new values to the client before the team title is updated.
        m.mana -= c;
        m.rang = cible;
        PeonSons.classement(p);
        bourse(p, m);
        PeonEquipe.titreChange(p);
        // The announcement is a star in the rank colour, the buyer's name in bold white, the grey
        // translated message and the bold coloured title. The separating spaces set bold off
        // explicitly so they do not inherit it from the star.
        net.minecraft.class_2561 annonce = net.minecraft.class_2561.method_43470("✦ ")
                .method_10862(net.minecraft.class_2583.field_24360
                        .method_27703(net.minecraft.class_5251.method_27717(teinte(cible))).method_10982(true))
                .method_10852(net.minecraft.class_2561.method_43470(p.method_7334().getName())
                        .method_10862(net.minecraft.class_2583.field_24360
                                .method_27703(net.minecraft.class_5251.method_27717(0xFFFFFF)).method_10982(true)))
                .method_10852(net.minecraft.class_2561.method_43470(" ")
                        .method_10862(net.minecraft.class_2583.field_24360.method_10982(false)))
                .method_10852(net.minecraft.class_2561.method_43471("peon.rang.annonce")
                        .method_10862(net.minecraft.class_2583.field_24360
                                .method_27703(net.minecraft.class_5251.method_27717(0xC8C8C8)).method_10982(false)))
                .method_10852(net.minecraft.class_2561.method_43470(" ")
                        .method_10862(net.minecraft.class_2583.field_24360.method_10982(false)))
                .method_10852(titre(cible).method_27661()
                        .method_10862(net.minecraft.class_2583.field_24360
                                .method_27703(net.minecraft.class_5251.method_27717(teinte(cible))).method_10982(true)));
        // Every listed player receives the message, the buyer included, except those PeonNpcs
        // flags as NPCs.
        for (net.minecraft.class_3222 autre : p.field_13995.method_3760().method_14571()) {
            if (PeonNpcs.isNpc(autre.method_5667())) continue;
            autre.method_7353(annonce, false);
        }
    }

    /** /rank, /rang, /rangs — ouvre l'écran · donner (direction) : ajoute du mana à un joueur. */
    public static void init() {
        // Each of the three roots gets the same tree. On its own it opens the caller's rank
        // screen, and "donner player mana" is gated by PeonPerms.direction.
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> {
            for (String racine : new String[]{"rank", "rang", "rangs"}) {
                dispatcher.register(net.minecraft.class_2170.method_9247(racine)
                        .executes(ctx -> {
                            net.minecraft.class_3222 p = ctx.getSource().method_9207();
                            // The caller's Mine is found by player id in the server's PeonState.
                            ouvre(p, PeonState.get(p.field_13995).of(p.method_5667()));
                            return 1;
                        })
                        .then(net.minecraft.class_2170.method_9247("donner")
                                .requires(PeonPerms.direction())
                                .then(net.minecraft.class_2170.method_9244("joueur",
                                        net.minecraft.class_2186.method_9305())
                                        .then(net.minecraft.class_2170.method_9244("mana",
                                                com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    net.minecraft.class_3222 cible =
                                                            net.minecraft.class_2186.method_9315(ctx, "joueur");
                                                    // The argument's minimum is 1, so donner can only
                                                    // add mana.
                                                    int n = com.mojang.brigadier.arguments.IntegerArgumentType
                                                            .getInteger(ctx, "mana");
                                                    PeonState.Mine m = PeonState.get(cible.field_13995).of(cible.method_5667());
                                                    // Only mana grows and the rank stays, so the target
                                                    // still buys ranks through achete; the purse push
                                                    // refreshes the target's client.
                                                    m.mana += n;
                                                    bourse(cible, m);
                                                    // The feedback names the amount and the target, and
                                                    // it is sent with its broadcast flag set.
                                                    ctx.getSource().method_9226(() ->
                                                            net.minecraft.class_2561.method_43469(
                                                                    "peon.rang.donne", n, cible.method_7334().getName()),
                                                            true);
                                                    return 1;
                                                })))));
            }
        });
    }
}
