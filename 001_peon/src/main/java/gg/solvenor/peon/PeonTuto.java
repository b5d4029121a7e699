package gg.solvenor.peon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;

/**
 * Le didacticiel : une suite d'étapes, chacune attend un geste un certain nombre de fois. L'étape qui commence peut verser de
 * l'argent (une seule fois), et la fin du tuto offre un coffre.
 */
public final class PeonTuto
{
    private PeonTuto()
    {
    }

    /**
     * Le geste que l'étape attend.
     */
    public enum Geste
    {FRAPPER, FAILLE, DESCENDRE, CREUSER, PUITS, NIVEAU, VENDRE, ATELIER, ECRAN, SAUTER}

    public record Etape(String cle, Geste geste, int combien, double argent, String objet)

    {
    }

    /**
     * Order matters, since m.etape indexes this array. argent is paid when a step BECOMES current:
     * finishing "creuse" opens "embauche" and pays 400.
     */
    public static final Etape[] ETAPES = {
            new Etape("frappe", Geste.FRAPPER, 6, 0, null),
            new Etape("faille", Geste.FAILLE, 1, 0, null),
            new Etape("descends", Geste.DESCENDRE, 1, 0, null),
            new Etape("creuse", Geste.CREUSER, 6, 0, "petard"),
            new Etape("embauche", Geste.PUITS, 1, 400, null),
            new Etape("niveau", Geste.NIVEAU, 1, 250, null),
            new Etape("vends", Geste.VENDRE, 1, 0, null),
            new Etape("atelier", Geste.ATELIER, 1, 6000, null)};

    public static final int NB = ETAPES.length;

    /**
     * Progression du geste en cours (RAM : au pire on refrappe, jamais de double argent).
     */
    private static final Map<UUID, Integer> FAIT = new HashMap<>();

    public static int fait(UUID id)
    {
        return FAIT.getOrDefault(id, 0);
    }

    public static void oublie(UUID id)
    {
        FAIT.remove(id);
    }

    // ── Cible ────────────────────────────────────────────────────────────────
    /**
     * L'endroit que l'étape nomme. null si la mine n'est pas bâtie, si le tuto est fini ou si l'étape n'a pas de lieu.
     */
    public static class_2338 cible(UUID id, PeonState.Mine m)
    {
        // The origin and every offset below describe the step at m.etape, so the result depends on
        // when this is called.
        if (!m.built() || m.etape >= NB)
            return null;
        class_2338 o = class_2338.method_10092(m.minePos);
        return switch (ETAPES[m.etape].geste())
        {
            case FRAPPER -> o.method_10069(PeonParcelle.centreSection(0).method_10263(), 1, -14);
            case FAILLE ->
            {
                class_2338 f = PeonFaille.ou(id);
                yield f != null ? f : o.method_10069(PeonParcelle.centreSection(0).method_10263(), 1, -14);
            }
            // L'entrée de la MINE, pas le fond.
            case DESCENDRE -> o;
            case CREUSER, SAUTER ->
                    o.method_10069(15, PeonMineBuilder.galleryY(0) + 1, 0);
            // le panneau du nouveau puits
            case PUITS -> o.method_10081(PeonMineBuilder.NEW_SHAFT_PANEL);
            case NIVEAU -> o.method_10081(PeonMineBuilder.galleryPanel(1));
            case VENDRE -> o.method_10081(PeonWagon.POSTE);
            default -> null;
        };
    }

    /**
     * Un geste a été posé ; juge s'il valide l'étape.
     */
    public static void geste(class_3222 p, PeonState.Mine m, Geste g)
    {
        if (m.etape >= NB)
            return;
        Etape e = ETAPES[m.etape];
        if (e.geste() != g)
            return;
        // Counts one more gesture of the right kind for this player and returns the new total.
        int n = FAIT.merge(p.method_5667(), 1, Integer::sum);
        if (n >= e.combien())
            valide(p, m);
        else
            envoie(p, m); // barre qui avance
    }

    /**
     * Validation par l'écran : valide l'étape en cours si elle attend le geste ECRAN.
     */
    public static void ecran(class_3222 p, PeonState.Mine m, int index)
    {
        // Only the ECRAN gesture is checked; index plays no part.
        if (m.etape >= NB)
            return;
        if (ETAPES[m.etape].geste() == Geste.ECRAN)
            valide(p, m);
    }

    // ── Validation ───────────────────────────────────────────────────────────
    private static void valide(class_3222 p, PeonState.Mine m)
    {
        Etape e = ETAPES[m.etape];
        // Must run before m.etape++, otherwise it would return the next step's target.
        class_2338 faite = cible(p.method_5667(), m); // la destination qu'on vient d'ATTEINDRE
        Double note = AVANT.remove(p.method_5667());
        // Without a note taken beforehand, the current income serves as "before".
        double avant = note != null ? note : revenu(m);
        // Reset so the next step counts from zero.
        FAIT.remove(p.method_5667());
        m.etape++;
        // le repère de l'étape faite est validé
        if (faite != null)
            PeonReperes.valide(p.method_51469(), faite);
        if (e.objet() != null)
        {
            PeonButin.ajoute(m, e.objet(), 1); // le petard
            m.butinSale = true;
        }

        PeonSons.classement(p);
        PeonChoc.frappe(p.method_51469(), p.method_19538(), 3, 0.35, new Vector3f(1f, 0.82f, 0.32f));
        p.method_51469().method_14199(PeonParticules.PIECE, p.method_23317(), p.method_23318() + 1.1,
                p.method_23321(), 18, 0.5, 0.4, 0.5, 0.3);

        // Le revenu avant et après le geste, montré au joueur.
        if (e.geste() == Geste.PUITS)
            revelation(p, "embauche", avant, revenu(m), m);
        else if (e.geste() == Geste.NIVEAU)
            revelation(p, "niveau", avant, revenu(m), m);

        if (m.etape < NB)
        {
            Etape suivante = ETAPES[m.etape];
            // tutoPaye is the furthest step already paid. Money is granted only beyond it, so a
            // replayed step never pays twice.
            if (suivante.argent() > 0 && m.etape > m.tutoPaye)
            {
                m.cash += suivante.argent();
                m.totalEarned += suivante.argent();
            }
            if (m.etape > m.tutoPaye)
                m.tutoPaye = m.etape;
            PeonKee.glisse(p, "peon.tuto." + suivante.cle() + "_kee", 20);
        } else
        { // tuto fini : un coffre en cadeau
            // "Before" is 0, so the final reveal shows the whole income.
            revelation(p, "fin", 0, revenu(m), m);
            m.coffres++;
            m.butinSale = true;
            PeonSons.cadeau(p);
        }
        envoie(p, m);
    }

    /**
     * Revenu courant par seconde.
     */
    public static double revenu(PeonState.Mine m)
    {
        return PeonEconomy.cashPerSec(m.shafts, m.pickTier, m.speedLvl, m.elevatorLvl, m.warehouseLvl, m.prestige);
    }

    /**
     * Le revenu noté AVANT le geste de l'étape ({@link #note}).
     */
    private static final Map<UUID, Double> AVANT = new HashMap<>();

    public static void note(class_3222 p, PeonState.Mine m)
    {
        if (m.etape >= NB)
            return;
        AVANT.put(p.method_5667(), revenu(m));
    }

    /**
     * Envoie le revenu avant et après ; bride = le revenu est sous la production brute.
     */
    private static void revelation(class_3222 p, String cle, double avant, double apres, PeonState.Mine m)
    {
        double brut = 0;
        for (int i = 0; i < m.shafts.length; i++)
            brut += PeonEconomy.fullProd(i, m.shafts[i], m.pickTier[i], m.speedLvl[i]);
        brut *= PeonEconomy.prestigeMult(m.prestige);
        // The 0.01 margin keeps rounding noise from marking income as capped.
        boolean bride = brut > apres + 0.01;
        PeonNet.envoie(p, new PeonNet.Revelation(cle, PeonEconomy.fmt(avant) + "/s", PeonEconomy.fmt(apres) + "/s",
                bride));
    }

    // ── Transport ────────────────────────────────────────────────────────────
    public static void envoie(class_3222 p, PeonState.Mine m)
    {
        if (PeonNpcs.isNpc(p.method_5667()))
            return;
        class_2338 c = m.etape < NB ? cible(p.method_5667(), m) : null;
        PeonNet.envoie(p, new PeonNet.Tuto(m.etape, fait(p.method_5667()),
                m.etape < NB ? ETAPES[m.etape].combien() : 0, c == null ? Long.MIN_VALUE : c.method_10063()));
    }

    /**
     * Toutes les 10 ticks : détecte la descente dans la mine et rafraîchit la barre du tuto.
     */
    public static void tick(MinecraftServer server)
    {
        // Runs every 10 ticks, and the bar is refreshed on every other run. A completed descent
        // skips the refresh because geste already sends the bar.
        if (server.method_3780() % 10 != 0)
            return;
        PeonState s = PeonState.get(server);
        for (class_3222 p : server.method_3760().method_14571())
        {
            if (PeonNpcs.isNpc(p.method_5667()))
                continue;
            PeonState.Mine m = s.of(p.method_5667());
            if (m.etape >= NB)
                continue;
            if (ETAPES[m.etape].geste() == Geste.DESCENDRE && enBas(server, p, m))
            {
                geste(p, m, Geste.DESCENDRE);
                continue;
            }
            if (server.method_3780() % 20 == 0)
                envoie(p, m); // la barre est rafraîchie toutes les 20 ticks
        }
    }

    private static boolean enBas(MinecraftServer server, class_3222 p, PeonState.Mine m)
    {
        if (!m.built() || p.method_51469() != PeonWorlds.shared(server))
            return false;
        class_2338 o = class_2338.method_10092(m.minePos);
        // Counts as down when within 48 blocks horizontally of the mine origin and no higher than
        // galleryY(0) + 2 above it.
        return Math.abs(p.method_31477() - o.method_10263()) <= 48 && Math.abs(p.method_31479() - o.method_10260()) <= 48
                && p.method_31478() - o.method_10264() <= PeonMineBuilder.galleryY(0) + 2;
    }
}
