package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Le comptoir du troqueur : on échange son butin contre du MANA. Les outils ne s'achètent jamais ; ce que le comptoir achète
 * est PRIS au sac.
 *
 * <p>La bourse (60 mana/jour, plus le bonus de rang) et le créneau d'ouverture (les 8 premières minutes de chaque période de
 * 30 minutes, plus le bonus de rang) bornent les échanges.
 */
public final class PeonTroc
{
    /** Durée d'une période du créneau, en minutes. */
    public static final long PERIODE_MIN = 30;
    /** Minutes d'ouverture au début de chaque période. */
    public static final long OUVERT_MIN = 8;

    /** Mana versé au plus par jour. */
    public static final double BOURSE_JOUR = 60.0;
    /** 1 mana par 40 de valeur. */
    public static final double DIVISEUR = 40.0;
    /** Le cours plancher : un quart de mana. */
    public static final double MINIMUM = 0.25;

    private PeonTroc()
    {
    }

    public static boolean ouvert()
    {
        return ouvert(0);
    }

    /** Le créneau d'ouverture peut s'allonger : c'est un BÉNÉFICE de rang. */
    public static boolean ouvert(int rang)
    {
        // Minute of the current period compared to 8 plus the rank bonus; addition binds tighter
        // than <. At clock minute 37, 37 % 30 = 7 < 8, so the counter is open.
        return (System.currentTimeMillis() / 60_000L) % PERIODE_MIN < OUVERT_MIN
                + PeonRangs.troqueurMinutesBonus(rang);
    }

    /** Secondes avant la prochaine OUVERTURE (ou la prochaine fermeture, si on y est). */
    public static int secondes()
    {
        return secondes(0);
    }

    public static int secondes(int rang)
    {
        long ms = System.currentTimeMillis();
        long dansPeriode = ms % (PERIODE_MIN * 60_000L);
        long limite = (OUVERT_MIN + PeonRangs.troqueurMinutesBonus(rang)) * 60_000L;
        // Open at 5 min into a period with an 8 min limit gives 180 s until closing. Closed at 10
        // min gives 1 200 s until the next opening.
        return (int) ((dansPeriode < limite ? limite - dansPeriode : PERIODE_MIN * 60_000L - dansPeriode) / 1000L);
    }

    // ── Cours ────────────────────────────────────────────────────────────────
    /**
     * Valeur en mana d'un bloc selon le marché. 0 = le comptoir ne l'achète pas.
     */
    public static double manaDe(String id)
    {
        PeonButin.Fiche f = PeonButin.fiche(id);
        if (f.outil() || f.valeur() <= 0)
            return 0;
        // Arrondi au quart de mana, jamais sous le plancher.
        return Math.max(MINIMUM, Math.round(f.valeur() / DIVISEUR * 4.0) / 4.0);
    }

    private static long jour()
    {
        return System.currentTimeMillis() / 86_400_000L;
    }

    /**
     * This has a side effect: on a new UTC day (epoch ms / 86 400 000) it resets the amount paid.
     * It never returns a negative value.
     */
    public static double bourseReste(PeonState.Mine m)
    {
        if (m.trocJour != jour())
        { // nouveau jour : la bourse repart à zéro
            m.trocJour = jour();
            m.trocVerse = 0;
        }
        return Math.max(0, BOURSE_JOUR + PeonRangs.bourseBonus(m.rang) - m.trocVerse);
    }

    /**
     * Ouvre le panneau. Hors créneau, le comptoir est FERMÉ et le dit.
     */
    public static void parle(class_3222 p, PeonState.Mine m)
    {
        if (!ouvert(m.rang))
        {
            PeonSons.refus(p);
            Peon.avis(p, 1, "peon.troc.absent", "", // pas d'objet
                    "peon.troc.revient", Integer.toString(secondes(m.rang) / 60 + 1));
            return;
        }
        envoyer(p, m, true);
    }

    public static void envoyer(class_3222 p, PeonState.Mine m, boolean ouvre)
    {
        List<String> ids = new ArrayList<>();
        List<Integer> n = new ArrayList<>();
        List<Double> mana = new ArrayList<>();
        for (var e : m.butin.entrySet())
        {
            double u = manaDe(e.getKey());
            if (u <= 0 || e.getValue() <= 0)
                continue; // non vendable : absent du panneau
            ids.add(e.getKey());
            n.add(e.getValue());
            mana.add(u);
        }
        // The three arrays share one index per item, built from the same filtered pass.
        String[] idArr = ids.toArray(String[]::new);
        int[] qteArr = new int[idArr.length];
        double[] manaArr = new double[idArr.length];
        for (int i = 0; i < idArr.length; i++)
        {
            qteArr[i] = n.get(i);
            manaArr[i] = mana.get(i);
        }
        PeonNet.envoie(p,
                new PeonNet.Troc(idArr, qteArr, manaArr, bourseReste(m), ouvert(m.rang) ? secondes(m.rang) : 0,
                        ouvre));
    }

    // ── Transaction ──────────────────────────────────────────────────────────
    /**
     * Vend id (ou tout le sac si toutLeSac), dans la limite de la bourse. Le marché PREND le butin : il quitte le jeu.
     */
    public static void troque(class_3222 p, PeonState.Mine m, String id, boolean toutLeSac)
    {
        if (!ouvert(m.rang))
        { // hors créneau : on dit que c'est fermé
            parle(p, m);
            return;
        }
        double reste = bourseReste(m);
        if (reste <= 0)
        {
            PeonSons.refus(p);
            Peon.avis(p, 1, "peon.troc.bourse_vide", "", "peon.troc.demain", "");
            return;
        }
        double verse = 0;
        int pieces = 0;
        // Loops over a copy of the keys, because consomme changes the bag during the loop.
        var cibles = toutLeSac ? new ArrayList<>(m.butin.keySet()) : List.of(id == null ? "" : id);
        for (String c : cibles)
        {
            Integer n = m.butin.get(c);
            double u = manaDe(c);
            if (n == null || n <= 0 || u <= 0)
                continue;
            // Tout le stock de l'article, ou une seule pièce si aucun id n'est donné.
            int q = toutLeSac || id != null ? n : 1;
            // The 1e-9 keeps float error from losing a piece: 0.75 / 0.25 may come out as 2.9999…,
            // which would floor to 2.
            int payable = (int) Math.floor((reste - verse) / u + 1e-9);
            q = Math.min(q, payable);
            // break, not continue: once one piece of this item cannot be paid for, later items in
            // the bag are not tried either.
            if (q <= 0)
                break;
            PeonButin.consomme(m, c, q);
            verse += q * u;
            pieces += q;
        }
        if (pieces == 0)
        { // sac vide, ou bourse trop juste pour l'article cliqué
            PeonSons.refus(p);
            return;
        }
        // Adds to the daily total checked by bourseReste, as well as to the player's mana.
        m.trocVerse += verse;
        m.mana += verse;
        PeonSons.vente(p.method_51469(), p.method_24515());
        Peon.avis(p, 0, "peon.troc.verse", PeonEconomy.fmt(verse), "peon.troc.pieces", Integer.toString(pieces));
        PeonRangs.bourse(p, m);
        PeonButin.envoyer(p, m); // le morceau disparaît du panneau, tout de suite
        envoyer(p, m, false); // et le comptoir rafraîchit les cours et la bourse
    }

    /**
     * Message : le comptoir revient dans N minutes.
     */
    public static class_2561 absent()
    {
        // Uses rank 0, so the rank bonus to the open window is ignored here.
        return class_2561.method_43469("peon.troc.revient", secondes() / 60 + 1);
    }
}
