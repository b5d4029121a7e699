/*
 * Turns money dug by hand into grade points and grades into a payout multiplier. Each 10 $ gives
 * one point, and the fraction is kept between hits. Thresholds grow fourfold from one grade to the
 * next, over twelve grades.
 */
package gg.solvenor.peon;

import net.minecraft.class_3222;

/**
 * Grades gagnés à l'extraction (distincts des rangs achetés au mana, {@link PeonRangs}) :
 * 1 point par 10 $ arrachés à la main ; chaque grade demande 4 fois plus de points que le précédent.
 */
public final class PeonGrades {
    private PeonGrades() {}

    /** Clés peon.grade.&lt;cle&gt;, du plus bas au plus haut. */
    public static final String[] CLES = {
            "recrue", "pelleteur", "rouleur", "boiseur", "abatteur", "foreur",
            "dynamiteur", "chef_equipe", "contremaitre", "porion", "ingenieur", "maitre_mineur"
    };
    public static final int NB = CLES.length;
    private static final int[] TEINTES = {
            0x8A8A8A, 0x9C8A6A, 0xA7905A, 0x7FA35C, 0x4FA88A, 0x4F8FCF,
            0x7F72E0, 0xB86BC4, 0xD4744E, 0xE0A82A, 0xC9971E, 0xB07A10
    };
    /** Dollars arrachés par point de grade. */
    private static final double PAR_POINT = 10.0;

    /**
     * Out-of-range grades are clamped to the first or the last tint.
     */
    public static int teinte(int grade) { return TEINTES[Math.max(0, Math.min(NB - 1, grade))]; }

    /** Points requis pour le grade g : 0, 100, 400, 1 600 … */
    private static long seuil(int g) { return g <= 0 ? 0L : (long) (100.0 * Math.pow(4.0, g - 1)); }

    public static int gradeDe(long points) {
        int g = 0;
        while (g + 1 < NB && points >= seuil(g + 1)) g++;
        return g;
    }

    /** Multiplicateur du grade : +5 % par grade. */
    public static double bonus(PeonState.Mine m) { return 1.0 + 0.05 * gradeDe(m.gradePoints); }

    /** Compte le gain d'un coup ; la fraction de point reste dans gradeReste. Annonce une promotion. */
    public static void extraction(class_3222 p, PeonState.Mine m, double gain) {
        if (!(gain > 0)) return;
        int avant = gradeDe(m.gradePoints);
        m.gradeReste += gain / PAR_POINT;
        // A gain of 25 adds 2.5, so 2 whole points are banked and 0.5 waits in gradeReste.
        long n = (long) Math.floor(m.gradeReste);
        m.gradePoints += n;
        m.gradeReste -= n;
        int apres = gradeDe(m.gradePoints);
        if (apres > avant) {
            Peon.avis(p, 1, "peon.grade.promu", "", "peon.grade." + CLES[apres], "");
            PeonSons.classement(p);
        }
    }
}
