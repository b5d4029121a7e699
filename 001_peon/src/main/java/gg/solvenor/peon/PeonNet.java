/*
 * Defines every payload exchanged between server and client, plus one helper that sends a payload
 * to a player. Each record pairs an ID under the "peon" namespace with a codec built from a writer
 * lambda and a reader lambda. The reader must consume the buffer in exactly the order the writer
 * filled it, because the bytes carry no field names. Several records hold parallel arrays; their
 * codecs send a single count and then loop over every array at the same index. The class keeps no
 * shared state, and callers hand any payload here to envoie together with the target player.
 */
package gg.solvenor.peon;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Les paquets réseau du mod, entre le serveur et le client. */
public final class PeonNet {

    /** N'envoie la charge que si le client sait recevoir ce type de paquet. */
    public static void envoie(class_3222 p, class_8710 charge) {
        // The channel identifier comes from the payload's own ID, reached through method_56479 and
        // then comp_2242. canSend reports whether this player's client registered a receiver for
        // that channel. When it returns false, the method returns without sending, logging or
        // throwing, so callers can pass any player without checking first.
        if (!ServerPlayNetworking.canSend(p, charge.method_56479().comp_2242())) {
            return;
        }
        // Reached only when canSend returned true for this payload's channel. The payload object
        // is passed on unchanged.
        ServerPlayNetworking.send(p, charge);
    }

    /** L'état complet du mineur. */
    public record Sync(double cash, double totalEarned, long clicks, int[] shafts,
                       double[] shaftOre, int elevatorLvl, int warehouseLvl,
                       double elevatorBuffer, int prestige, int streak,
                       int[] pickTier, int[] speedLvl, int pioche,
                       long boostFin, boolean kitPret, int style, long minePos)
            implements class_8710 {
        /**
         * The channel identifier is peon:sync. Every record in this file has a different path
         * under the same peon namespace, and envoie checks this exact identifier through canSend.
         */
        public static final class_8710.class_9154<Sync> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "sync"));
        /**
         * The writer and reader lambdas are a matched pair. Each field's write call has a read
         * call at the same position, so a field added to one side must be added at the same
         * position in the other, or every later field is read from the wrong bytes.
         */
        public static final class_9139<class_9129, Sync> CODEC = class_9139.method_56438(
                (s, buf) -> {
                    buf.method_52940(s.cash);
                    buf.method_52940(s.totalEarned);
                    buf.method_10791(s.clicks);
                    // Only the length of shafts goes on the wire. shaftOre, pickTier and speedLvl
                    // are written with no length of their own, so all four arrays must have the
                    // same length. With three shafts, the stream holds the count 3, three shaft
                    // ints and three ore doubles here, and later three pickTier ints and three
                    // speedLvl ints.
                    buf.method_10804(s.shafts.length);
                    for (int v : s.shafts) buf.method_10804(v);
                    // The loop runs over shaftOre's own length. If that length differs from
                    // shafts.length, the reader consumes the wrong number of doubles, and
                    // elevatorLvl onward comes out misread.
                    for (double v : s.shaftOre) buf.method_52940(v);
                    buf.method_10804(s.elevatorLvl);
                    buf.method_10804(s.warehouseLvl);
                    buf.method_52940(s.elevatorBuffer);
                    buf.method_10804(s.prestige);
                    buf.method_10804(s.streak);
                    // pickTier and speedLvl are written after the scalar fields, not next to
                    // shafts. The reader mirrors this split, filling both arrays after streak with
                    // the same count n.
                    for (int v : s.pickTier) buf.method_10804(v);
                    for (int v : s.speedLvl) buf.method_10804(v);
                    buf.method_10804(s.pioche);
                    // boostFin and minePos are read back with readLong. clicks instead uses the
                    // method_10791 and method_10792 pair, so each long field must keep its own
                    // matching call on both sides.
                    buf.method_52974(s.boostFin);
                    buf.method_52964(s.kitPret);
                    buf.method_10804(s.style);
                    buf.method_52974(s.minePos);
                },
                buf -> {
                    double cash = buf.readDouble(); double total = buf.readDouble();
                    // n is read once and sizes shafts, ore, pick and speed. If n is zero, all four
                    // arrays come back empty and reading moves straight on to elevatorLvl.
                    long clicks = buf.method_10792(); int n = buf.method_10816();
                    int[] shafts = new int[n];
                    for (int i = 0; i < n; i++) shafts[i] = buf.method_10816();
                    double[] ore = new double[n];
                    for (int i = 0; i < n; i++) ore[i] = buf.readDouble();
                    int elev = buf.method_10816(); int ware = buf.method_10816();
                    double ebuf = buf.readDouble();
                    int prestige = buf.method_10816(); int streak = buf.method_10816();
                    // Both arrays are allocated with the shared count n, because the writer sent
                    // no separate length for them.
                    int[] pick = new int[n], speed = new int[n];
                    for (int i = 0; i < n; i++) pick[i] = buf.method_10816();
                    for (int i = 0; i < n; i++) speed[i] = buf.method_10816();
                    int pioche = buf.method_10816();
                    long boostFin = buf.readLong();
                    boolean kitPret = buf.readBoolean();
                    int style = buf.method_10816();
                    long minePos = buf.readLong();
                    // The wire order matches the record's component order, so the decoded values
                    // go to the constructor in the same sequence they were read.
                    return new Sync(cash, total, clicks, shafts, ore, elev, ware, ebuf,
                            prestige, streak, pick, speed, pioche, boostFin, kitPret, style, minePos);
                });
        /**
         * Returns the static ID, so each payload names its own channel. envoie reads that channel
         * from here before sending.
         */
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Bourse(double mana, int rang) implements class_8710 {
        public static final class_8710.class_9154<Bourse> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "bourse"));
        /**
         * mana is written first as a double, then rang as an int, and the reader takes them in the
         * same order.
         */
        public static final class_9139<class_9129, Bourse> CODEC = class_9139.method_56438(
                (s, buf) -> { buf.method_52940(s.mana); buf.method_10804(s.rang); },
                buf -> new Bourse(buf.readDouble(), buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Troc(String[] ids, int[] n, double[] mana, double bourse,
                       int secondes, boolean ouvre) implements class_8710 {
        public static final class_8710.class_9154<Troc> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "troc"));
        public static final class_9139<class_9129, Troc> CODEC = class_9139.method_56438(
                (s, buf) -> {
                    // Only ids.length is written. n and mana are indexed by the same i, so each
                    // must be at least as long as ids or the writer throws partway through.
                    // Entries past ids.length are never sent.
                    buf.method_10804(s.ids.length);
                    for (int i = 0; i < s.ids.length; i++) {
                        // The same limit of 48 is given to the matching read call. Change both
                        // together, because the reader checks incoming strings against its own
                        // limit.
                        buf.method_10788(s.ids[i], 48);
                        buf.method_10804(s.n[i]);
                        buf.method_52940(s.mana[i]);
                    }
                    // bourse, secondes and ouvre follow the whole list, so they are read only
                    // after all k entries.
                    buf.method_52940(s.bourse);
                    buf.method_10804(s.secondes);
                    buf.method_52964(s.ouvre);
                },
                buf -> {
                    int k = buf.method_10816();
                    String[] ids = new String[k]; int[] n = new int[k]; double[] mana = new double[k];
                    for (int i = 0; i < k; i++) {
                        ids[i] = buf.method_10800(48); n[i] = buf.method_10816(); mana[i] = buf.readDouble();
                    }
                    // The three trailing values are read inside the constructor call. Java
                    // evaluates arguments left to right, so bourse, secondes and ouvre are read in
                    // the order they were written.
                    return new Troc(ids, n, mana, buf.readDouble(), buf.method_10816(), buf.readBoolean());
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreRangs() implements class_8710 {
        public static final class_8710.class_9154<OuvreRangs> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_rangs"));
        /**
         * Built with method_56431 from one prebuilt instance instead of a writer and reader pair.
         * The payload has no fields; the receiver learns only that it arrived on this channel.
         */
        public static final class_9139<class_9129, OuvreRangs> CODEC =
                class_9139.method_56431(new OuvreRangs());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Ecrit(String nom, boolean actif) implements class_8710 {
        public static final class_8710.class_9154<Ecrit> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ecrit"));
        public static final class_9139<class_9129, Ecrit> CODEC = class_9139.method_56438(
                (s, buf) -> { buf.method_10814(s.nom); buf.method_52964(s.actif); },
                buf -> new Ecrit(buf.method_19772(), buf.readBoolean()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Une action du joueur : l'op dit quoi faire, l'arg précise au besoin. */
    public record Action(int op, int arg) implements class_8710 {
        /**
         * The codes run from CLICK = 0 to OUTIL_REMISE = 43, with no gaps or repeats. Only the
         * number travels, so both sides must share this table, and renumbering an existing code
         * changes what an already-sent value means.
         */
        public static final int CLICK = 0, UP_SHAFT = 1, NEW_SHAFT = 2,
                UP_ELEVATOR = 3, UP_WAREHOUSE = 4, PRESTIGE = 5,
                UP_PICK = 6, UP_SPEED = 7, BUY_PIOCHE = 8, KIT = 9,
                BOOST = 10, BUY_CONSO = 11, BUY_STYLE = 12, SET_LANGUE = 13,
                GO_MINE = 14, GO_ALLEE = 15, TOP = 16, ATELIER = 17,
                TUTO_ECRAN = 18, TREUIL_MODE = 19, TREUIL_COLLIER = 20,
                TREUIL_DESCENDRE = 21, CONTRAT = 22, LOT = 23,
                AUTO_VENTE = 24, ASCENSEUR_ETAGE = 25, TRAIN = 26,
                RANG_ACHAT = 27, ECRIT = 28, CLAN_QUITTER = 29,
                CLAN_ENGIN = 30, CLAN_VIDER = 31, CLAN_PORTAIL = 32,
                CLAN_ECRAN = 33, CLAN_ENGINS_ECRAN = 34, CLAN_BAIES = 35,
                FOREUSE = 36, INTRO_FIN = 37, GROS_COUP = 38, CATALOGUE = 39,
                OUTIL_OUVRE = 40, OUTIL_EQUIPE = 41, OUTIL_AMELIORE = 42,
                OUTIL_REMISE = 43;

        public static final class_8710.class_9154<Action> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "action"));
        /**
         * op and arg are both written every time, even for codes that need no argument, so each
         * Action has the same layout on the wire.
         */
        public static final class_9139<class_9129, Action> CODEC = class_9139.method_56438(
                (a, buf) -> { buf.method_10804(a.op); buf.method_10804(a.arg); },
                buf -> new Action(buf.method_10816(), buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OpenWorker(int gallery) implements class_8710 {
        public static final class_8710.class_9154<OpenWorker> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "open_worker"));
        /**
         * gallery is the only field, written with method_10804 and read back with method_10816.
         */
        public static final class_9139<class_9129, OpenWorker> CODEC = class_9139.method_56438(
                (b, buf) -> buf.method_10804(b.gallery),
                buf -> new OpenWorker(buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Flash(int couleur) implements class_8710 {
        public static final class_8710.class_9154<Flash> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "flash"));
        public static final class_9139<class_9129, Flash> CODEC = class_9139.method_56438(
                (f, buf) -> buf.method_53002(f.couleur),
                buf -> new Flash(buf.readInt()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Intro(long mine) implements class_8710 {
        public static final class_8710.class_9154<Intro> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "intro"));
        public static final class_9139<class_9129, Intro> CODEC = class_9139.method_56438(
                (i, buf) -> buf.method_52974(i.mine),
                buf -> new Intro(buf.readLong()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OpenLangue() implements class_8710 {
        public static final class_8710.class_9154<OpenLangue> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "open_langue"));
        /**
         * The writer adds no bytes, and the reader builds a new OpenLangue each time. The payload
         * carries only its channel.
         */
        public static final class_9139<class_9129, OpenLangue> CODEC = class_9139.method_56438(
                (o, b) -> {}, b -> new OpenLangue());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OpenAscenseur() implements class_8710 {
        public static final class_8710.class_9154<OpenAscenseur> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "open_ascenseur"));
        /**
         * Like OpenLangue, this payload has no fields; an empty writer and a reader returning a
         * new instance are enough.
         */
        public static final class_9139<class_9129, OpenAscenseur> CODEC = class_9139.method_56438(
                (o, b) -> {}, b -> new OpenAscenseur());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Outils(int outil, int familles, int[] arbre)
            implements class_8710 {
        public static final class_8710.class_9154<Outils> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "outils"));
        public static final class_9139<class_9129, Outils> CODEC = class_9139.method_56438(
                (v, b) -> { b.method_10804(v.outil); b.method_10804(v.familles);
                            // arbre is written with method_10806 and read with method_10787. That
                            // read call takes no size, so the array carries its own length on the
                            // wire, and any length, zero included, comes back intact.
                            b.method_10806(v.arbre); },
                b -> new Outils(b.method_10816(), b.method_10816(), b.method_10787()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OpenCatalogue() implements class_8710 {
        public static final class_8710.class_9154<OpenCatalogue> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "open_catalogue"));
        /**
         * A field-less payload; the empty writer lambda adds no bytes after the channel.
         */
        public static final class_9139<class_9129, OpenCatalogue> CODEC = class_9139.method_56438(
                (v, b) -> {}, b -> new OpenCatalogue());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OpenShop() implements class_8710 {
        public static final class_8710.class_9154<OpenShop> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "open_shop"));
        /**
         * Another payload with no fields, handled the same way as OpenCatalogue.
         */
        public static final class_9139<class_9129, OpenShop> CODEC = class_9139.method_56438(
                (v, b) -> {}, b -> new OpenShop());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Tableaux parallèles : une entrée par parcelle. */
    public record Plots(int[] index, String[] noms, double[] totaux, int[] grades)
            implements class_8710 {
        public static final class_8710.class_9154<Plots> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "plots"));
        public static final class_9139<class_9129, Plots> CODEC = class_9139.method_56438(
                (p, buf) -> {
                    // Only index.length is sent. noms, totaux and grades are read at the same i,
                    // so each must be at least that long. Every entry goes out as index, name,
                    // total and grade, in that order.
                    buf.method_10804(p.index.length);
                    for (int i = 0; i < p.index.length; i++) {
                        buf.method_10804(p.index[i]); buf.method_10814(p.noms[i]);
                        buf.method_52940(p.totaux[i]); buf.method_10804(p.grades[i]);
                    }
                },
                buf -> {
                    // All four arrays are allocated from the one count n, so the decoded record
                    // always has arrays of equal length.
                    int n = buf.method_10816(); int[] idx = new int[n];
                    String[] noms = new String[n]; double[] tot = new double[n];
                    int[] gr = new int[n];
                    for (int i = 0; i < n; i++) {
                        idx[i] = buf.method_10816(); noms[i] = buf.method_10800(24);
                        tot[i] = buf.readDouble(); gr[i] = buf.method_10816();
                    }
                    return new Plots(idx, noms, tot, gr);
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Parole(String nom, String role, String cle, int ticks, int teinte)
            implements class_8710 {
        public static final class_8710.class_9154<Parole> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "parole"));
        public static final class_9139<class_9129, Parole> CODEC = class_9139.method_56438(
                (p, buf) -> { buf.method_10814(p.nom); buf.method_10814(p.role); buf.method_10814(p.cle);
                              // teinte uses method_53002 and is read with readInt, while ticks
                              // uses the other int pair. Changing the call for one of them on only
                              // one side would misread teinte.
                              buf.method_10804(p.ticks); buf.method_53002(p.teinte); },
                buf -> new Parole(buf.method_10800(32), buf.method_10800(32), buf.method_10800(96),
                                  buf.method_10816(), buf.readInt()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Avis(int genre, String titreCle, String titreArg,
                       String sousCle, String sousArg) implements class_8710 {
        public static final class_8710.class_9154<Avis> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "avis"));
        public static final class_9139<class_9129, Avis> CODEC = class_9139.method_56438(
                (a, buf) -> { buf.method_10804(a.genre); buf.method_10814(a.titreCle);
                              buf.method_10814(a.titreArg); buf.method_10814(a.sousCle);
                              buf.method_10814(a.sousArg); },
                buf -> new Avis(buf.method_10816(), buf.method_10800(96), buf.method_10800(96),
                                buf.method_10800(96), buf.method_10800(96)));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Butin(String[] ids, int[] n, double[] valeur, int coffres)
            implements class_8710 {
        public static final class_8710.class_9154<Butin> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "butin"));
        public static final class_9139<class_9129, Butin> CODEC = class_9139.method_56438(
                (b, buf) -> {
                    // ids.length is the only count sent. n and valeur are read at the same index,
                    // so both must be at least as long as ids, and each entry goes out as id,
                    // count, value.
                    buf.method_10804(b.ids.length);
                    for (int i = 0; i < b.ids.length; i++) {
                        // Each id uses the same limit of 48 as the ids in Troc and Coffre.
                        buf.method_10788(b.ids[i], 48); buf.method_10804(b.n[i]); buf.method_52940(b.valeur[i]);
                    }
                    // coffres is written after the loop, so the reader takes it only once all k
                    // entries have been consumed.
                    buf.method_10804(b.coffres);
                },
                buf -> {
                    int k = buf.method_10816(); String[] ids = new String[k];
                    int[] n = new int[k]; double[] val = new double[k];
                    for (int i = 0; i < k; i++) {
                        ids[i] = buf.method_10800(48); n[i] = buf.method_10816(); val[i] = buf.readDouble();
                    }
                    // coffres is read inside the constructor call, after the loop has finished.
                    return new Butin(ids, n, val, buf.method_10816());
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Quetes(int[] buts, int[] faits, int[] objectifs, int[] raretes, int total)
            implements class_8710 {
        public static final class_8710.class_9154<Quetes> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "quetes"));
        public static final class_9139<class_9129, Quetes> CODEC = class_9139.method_56438(
                (q, buf) -> {
                    // Each of the four arrays is written with method_10806, which carries its own
                    // length. Unlike Troc or Plots, buts, faits, objectifs and raretes need not
                    // share a size.
                    buf.method_10806(q.buts); buf.method_10806(q.faits);
                    buf.method_10806(q.objectifs); buf.method_10806(q.raretes);
                    // total follows the four arrays as a single int.
                    buf.method_10804(q.total);
                },
                buf -> new Quetes(buf.method_10787(), buf.method_10787(),
                                  buf.method_10787(), buf.method_10787(),
                                  buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Compagnie(int[] formes, int[] faits, int[] buts, boolean[] pris,
                            long points, double prime) implements class_8710 {
        public static final class_8710.class_9154<Compagnie> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "compagnie"));
        public static final class_9139<class_9129, Compagnie> CODEC = class_9139.method_56438(
                (c, buf) -> {
                    // formes, faits and buts each carry their own length through method_10806.
                    buf.method_10806(c.formes); buf.method_10806(c.faits);
                    // pris is a boolean array, so its length is written by hand and each flag
                    // follows it. The reader rebuilds the array from that count.
                    buf.method_10806(c.buts); buf.method_10804(c.pris.length);
                    for (boolean b : c.pris) buf.method_52964(b);
                    buf.method_52974(c.points); buf.method_52940(c.prime);
                },
                buf -> {
                    // f, g and h are initialised left to right within one declaration, so they
                    // take formes, faits and buts in the order they were written.
                    int[] f = buf.method_10787(), g = buf.method_10787(), h = buf.method_10787();
                    int n = buf.method_10816(); boolean[] p = new boolean[n];
                    for (int i = 0; i < n; i++) p[i] = buf.readBoolean();
                    // readLong runs before readDouble because arguments are evaluated left to
                    // right, matching points then prime in the writer.
                    return new Compagnie(f, g, h, p, buf.readLong(), buf.readDouble());
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Confort(int lot, int autoVente) implements class_8710 {
        public static final class_8710.class_9154<Confort> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "confort"));
        public static final class_9139<class_9129, Confort> CODEC = class_9139.method_56438(
                (c, buf) -> { buf.method_10804(c.lot); buf.method_10804(c.autoVente); },
                buf -> new Confort(buf.method_10816(), buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Treuil(int mode, long fin, long pret) implements class_8710 {
        public static final class_8710.class_9154<Treuil> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "treuil"));
        public static final class_9139<class_9129, Treuil> CODEC = class_9139.method_56438(
                (t, buf) -> { buf.method_10804(t.mode); buf.method_52974(t.fin); buf.method_52974(t.pret); },
                buf -> new Treuil(buf.method_10816(), buf.readLong(), buf.readLong()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreResponsable(int quel) implements class_8710 {
        public static final class_8710.class_9154<OuvreResponsable> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_responsable"));
        public static final class_9139<class_9129, OuvreResponsable> CODEC = class_9139.method_56438(
                (o, buf) -> buf.method_10804(o.quel),
                buf -> new OuvreResponsable(buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreTrain(int secondes) implements class_8710 {
        public static final class_8710.class_9154<OuvreTrain> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_train"));
        public static final class_9139<class_9129, OuvreTrain> CODEC = class_9139.method_56438(
                (o, buf) -> buf.method_10804(o.secondes),
                buf -> new OuvreTrain(buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreTreuil() implements class_8710 {
        public static final class_8710.class_9154<OuvreTreuil> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_treuil"));
        /**
         * This payload has no fields, so the empty writer adds no bytes.
         */
        public static final class_9139<class_9129, OuvreTreuil> CODEC = class_9139.method_56438(
                (o, buf) -> {}, buf -> new OuvreTreuil());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Equipe(String table) implements class_8710 {
        public static final class_8710.class_9154<Equipe> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "equipe"));
        public static final class_9139<class_9129, Equipe> CODEC = class_9139.method_56438(
                (e, buf) -> buf.method_10788(e.table, 32767),
                buf -> new Equipe(buf.method_10800(32767)));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreCoupe() implements class_8710 {
        public static final class_8710.class_9154<OuvreCoupe> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_coupe"));
        /**
         * A field-less payload, handled like OuvreTreuil.
         */
        public static final class_9139<class_9129, OuvreCoupe> CODEC = class_9139.method_56438(
                (o, buf) -> {}, buf -> new OuvreCoupe());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Cadence(int serie, int periode, int centre, int demi, boolean versDroite,
                          int combo, int avance, int issue, boolean ouvre)
            implements class_8710 {
        public static final class_8710.class_9154<Cadence> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "cadence"));
        public static final class_9139<class_9129, Cadence> CODEC = class_9139.method_56438(
                (c, buf) -> {
                    // The nine fields go out in component order. The two booleans, versDroite and
                    // ouvre, sit at positions five and nine, and the reader reads them with
                    // readBoolean at those same positions.
                    buf.method_10804(c.serie); buf.method_10804(c.periode); buf.method_10804(c.centre);
                    buf.method_10804(c.demi); buf.method_52964(c.versDroite); buf.method_10804(c.combo);
                    // issue is read back with readByte, so it comes back unchanged only when it
                    // fits a signed byte, -128 to 127. For example, 200 would come back as -56.
                    buf.method_10804(c.avance); buf.method_52997(c.issue); buf.method_52964(c.ouvre);
                },
                buf -> new Cadence(buf.method_10816(), buf.method_10816(), buf.method_10816(),
                                   buf.method_10816(), buf.readBoolean(), buf.method_10816(),
                                   buf.method_10816(), buf.readByte(), buf.readBoolean()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Tuto(int etape, int fait, int combien, long cible)
            implements class_8710 {
        public static final class_8710.class_9154<Tuto> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "tuto"));
        public static final class_9139<class_9129, Tuto> CODEC = class_9139.method_56438(
                (t, buf) -> { buf.method_10804(t.etape); buf.method_10804(t.fait);
                              // cible is the only long and is written last. The reader takes it
                              // with readLong after the three ints.
                              buf.method_10804(t.combien); buf.method_52974(t.cible); },
                buf -> new Tuto(buf.method_10816(), buf.method_10816(), buf.method_10816(),
                                buf.readLong()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Revelation(String cle, String avant, String apres, boolean bride)
            implements class_8710 {
        public static final class_8710.class_9154<Revelation> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "revelation"));
        public static final class_9139<class_9129, Revelation> CODEC = class_9139.method_56438(
                (r, buf) -> { buf.method_10814(r.cle); buf.method_10814(r.avant); buf.method_10814(r.apres);
                              // cle, avant and apres are written with method_10814 and read with
                              // method_19772, the string pair with no explicit limit. bride comes
                              // last.
                              buf.method_52964(r.bride); },
                buf -> new Revelation(buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.readBoolean()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Atelier(int[] niveaux) implements class_8710 {
        public static final class_8710.class_9154<Atelier> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "atelier"));
        public static final class_9139<class_9129, Atelier> CODEC = class_9139.method_56438(
                (a, buf) -> buf.method_10806(a.niveaux),
                buf -> new Atelier(buf.method_10787()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Foreuse(boolean posee, int tremie, int plafond, double prix)
            implements class_8710 {
        public static final class_8710.class_9154<Foreuse> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "foreuse"));
        public static final class_9139<class_9129, Foreuse> CODEC = class_9139.method_56438(
                (f, buf) -> { buf.method_52964(f.posee); buf.method_10804(f.tremie);
                              // posee comes first as a boolean, then tremie and plafond as ints
                              // and prix as a double, all read back in that order.
                              buf.method_10804(f.plafond); buf.method_52940(f.prix); },
                buf -> new Foreuse(buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.readDouble()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Filon(int tier, double cumul, double objectif, boolean fait)
            implements class_8710 {
        public static final class_8710.class_9154<Filon> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "filon"));
        public static final class_9139<class_9129, Filon> CODEC = class_9139.method_56438(
                (f, buf) -> { buf.method_10804(f.tier); buf.method_52940(f.cumul);
                              // tier comes first, then cumul and objectif as doubles and fait as a
                              // boolean. The reader keeps this order.
                              buf.method_52940(f.objectif); buf.method_52964(f.fait); },
                buf -> new Filon(buf.method_10816(), buf.readDouble(), buf.readDouble(), buf.readBoolean()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Choc(float force) implements class_8710 {
        public static final class_8710.class_9154<Choc> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "choc"));
        public static final class_9139<class_9129, Choc> CODEC = class_9139.method_56438(
                (c, buf) -> buf.method_52941(c.force),
                buf -> new Choc(buf.readFloat()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Le résultat d'un coffre : trois ids et la bourse. */
    public record Coffre(String a, String b, String c, double bourse)
            implements class_8710 {
        public static final class_8710.class_9154<Coffre> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "coffre"));
        public static final class_9139<class_9129, Coffre> CODEC = class_9139.method_56438(
                (c, b) -> { b.method_10788(c.a, 48); b.method_10788(c.b, 48); b.method_10788(c.c, 48);
                            b.method_52940(c.bourse); },
                b -> new Coffre(b.method_10800(48), b.method_10800(48), b.method_10800(48), b.readDouble()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Geste sur le butin ; op parmi les constantes ci-dessous. */
    public record ActionButin(int op, String id) implements class_8710 {
        /**
         * The codes run from VENDRE = 0 to TROQUER_TOUT = 5, with no gaps.
         */
        public static final int VENDRE = 0, VENDRE_TOUT = 1, UTILISER = 2,
                                OUVRIR = 3, TROQUER = 4, TROQUER_TOUT = 5;
        public static final class_8710.class_9154<ActionButin> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "action_butin"));
        public static final class_9139<class_9129, ActionButin> CODEC = class_9139.method_56438(
                (a, b) -> { b.method_10804(a.op); b.method_10788(a.id, 48); },
                b -> new ActionButin(b.method_10816(), b.method_10800(48)));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Ticket(String texte) implements class_8710 {
        public static final class_8710.class_9154<Ticket> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ticket"));
        public static final class_9139<class_9129, Ticket> CODEC = class_9139.method_56438(
                (t, b) -> b.method_10788(t.texte, 256),
                b -> new Ticket(b.method_10800(256)));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Open() implements class_8710 {
        public static final class_8710.class_9154<Open> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "open"));
        /**
         * A field-less payload; the empty writer adds no bytes.
         */
        public static final class_9139<class_9129, Open> CODEC = class_9139.method_56438(
                (o, buf) -> {}, buf -> new Open());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** La fiche du clan. */
    public record ClanInfo(int id, String nom, int teinte, String chef,
                           String[] membres, double[] contributions,
                           double tresor, int site, int[] engins,
                           double stock, double debit, double capacite)
            implements class_8710 {
        public static final class_8710.class_9154<ClanInfo> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "clan_info"));
        public static final class_9139<class_9129, ClanInfo> CODEC = class_9139.method_56438(
                (c, buf) -> {
                    // nom and chef are capped at 16, and so is each member name in the loop below,
                    // on both the write and read side.
                    buf.method_10804(c.id); buf.method_10788(c.nom, 16); buf.method_10804(c.teinte);
                    // Only membres.length is sent. contributions is read at the same index, so it
                    // must be at least as long as membres, and each name is followed directly by
                    // its contribution.
                    buf.method_10788(c.chef, 16); buf.method_10804(c.membres.length);
                    for (int i = 0; i < c.membres.length; i++) {
                        buf.method_10788(c.membres[i], 16); buf.method_52940(c.contributions[i]);
                    }
                    // engins carries its own length through method_10806, so it is independent of
                    // the member count.
                    buf.method_52940(c.tresor); buf.method_10804(c.site); buf.method_10806(c.engins);
                    buf.method_52940(c.stock); buf.method_52940(c.debit); buf.method_52940(c.capacite);
                },
                buf -> {
                    // id, nom, teinte, chef and the member count are read in exactly the order the
                    // writer put them.
                    int id = buf.method_10816(); String nom = buf.method_10800(16); int teinte = buf.method_10816();
                    String chef = buf.method_10800(16); int k = buf.method_10816();
                    String[] membres = new String[k]; double[] contributions = new double[k];
                    for (int i = 0; i < k; i++) {
                        membres[i] = buf.method_10800(16); contributions[i] = buf.readDouble();
                    }
                    // tresor, site, engins, stock, debit and capacite are read in argument order,
                    // which Java evaluates left to right, matching the writer after the member
                    // loop.
                    return new ClanInfo(id, nom, teinte, chef, membres, contributions,
                            buf.readDouble(), buf.method_10816(), buf.method_10787(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble());
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreClan() implements class_8710 {
        public static final class_8710.class_9154<OuvreClan> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_clan"));
        /**
         * Uses a unit codec from one prebuilt instance; the payload carries no fields.
         */
        public static final class_9139<class_9129, OuvreClan> CODEC = class_9139.method_56431(new OuvreClan());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record OuvreEngins() implements class_8710 {
        public static final class_8710.class_9154<OuvreEngins> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "ouvre_engins"));
        /**
         * Same unit codec as OuvreClan, with a different channel path.
         */
        public static final class_9139<class_9129, OuvreEngins> CODEC = class_9139.method_56431(new OuvreEngins());
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Chantiers(int[] sites, String[] noms, int[] teintes)
            implements class_8710 {
        public static final class_8710.class_9154<Chantiers> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "chantiers"));
        public static final class_9139<class_9129, Chantiers> CODEC = class_9139.method_56438(
                (c, buf) -> {
                    // Only sites.length is sent. noms and teintes are read at the same index, so
                    // both must be at least as long as sites. Each entry goes out as site, name
                    // (capped at 16), then tint.
                    buf.method_10804(c.sites.length);
                    for (int i = 0; i < c.sites.length; i++) {
                        buf.method_10804(c.sites[i]); buf.method_10788(c.noms[i], 16);
                        buf.method_10804(c.teintes[i]);
                    }
                },
                buf -> {
                    // All three arrays are allocated from the one count n, so the decoded record
                    // always has arrays of equal length.
                    int n = buf.method_10816(); int[] sites = new int[n];
                    String[] noms = new String[n]; int[] teintes = new int[n];
                    for (int i = 0; i < n; i++) {
                        sites[i] = buf.method_10816(); noms[i] = buf.method_10800(16);
                        teintes[i] = buf.method_10816();
                    }
                    return new Chantiers(sites, noms, teintes);
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Baies(int site, int teinte, String[] noms, int[] creuses)
            implements class_8710 {
        public static final class_8710.class_9154<Baies> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "baies"));
        public static final class_9139<class_9129, Baies> CODEC = class_9139.method_56438(
                (b, buf) -> {
                    buf.method_10804(b.site); buf.method_10804(b.teinte);
                    // The count is written after site and teinte, not first, and the reader reads
                    // those two scalars before reading n.
                    buf.method_10804(b.noms.length);
                    for (int i = 0; i < b.noms.length; i++) {
                        // creuses is indexed with noms, so it must be at least as long as noms.
                        // Each name is capped at 16 on both sides.
                        buf.method_10788(b.noms[i], 16); buf.method_10804(b.creuses[i]);
                    }
                },
                buf -> {
                    int site = buf.method_10816(); int teinte = buf.method_10816();
                    int n = buf.method_10816();
                    String[] noms = new String[n]; int[] creuses = new int[n];
                    for (int i = 0; i < n; i++) {
                        noms[i] = buf.method_10800(16); creuses[i] = buf.method_10816();
                    }
                    return new Baies(site, teinte, noms, creuses);
                });
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    public record Coup(int serie) implements class_8710 {
        public static final class_8710.class_9154<Coup> ID =
                new class_8710.class_9154<>(class_2960.method_60655("peon", "coup"));
        public static final class_9139<class_9129, Coup> CODEC = class_9139.method_56438(
                (c, buf) -> buf.method_10804(c.serie),
                buf -> new Coup(buf.method_10816()));
        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /**
     * Private constructor, so PeonNet cannot be instantiated outside the class. It only groups the
     * send helper and the payload records.
     */
    private PeonNet() {}
}
