package gg.solvenor.peon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4048;
import net.minecraft.class_4050;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.slf4j.LoggerFactory;

// ---------------------------------------------------------------- bus & autos
//
// La ville circule : un bus suit un horaire et s'arrete au quai, des autos
// naissent autour des joueurs et roulent sur leurs voies.
public final class PeonCirculation {
  private PeonCirculation() {}

  public static final String TAG = "peon_circulation";

  // Les modeles, indexes par l'entite.
  public static final String[] MODELES = {
      "bus_lisieres",   // 0 : le bus
      "auto_citadine",  // 1
      "auto_break",     // 2
      "auto_fourgon",   // 3
      "auto_pickup",    // 4
  };
  public static final int BUS = 0;

  // boite (largeur x hauteur) par modele — la physique, pas le rendu
  private static final float[] LARGEUR = {3.6f, 1.8f, 1.95f, 2.0f, 2.05f};
  private static final float[] HAUTEUR = {3.7f, 2.1f, 2.4f, 2.6f, 2.4f};
  // vitesse des autos, en blocs par tick (le bus suit son horaire)
  private static final double[] VITESSE = {0, 0.34, 0.30, 0.26, 0.32};

  /**
   * LARGEUR and HAUTEUR need one entry per model, or this static block throws.
   */
  private static final class_4048[] BOITES = new class_4048[MODELES.length];
  static {
    for (int i = 0; i < MODELES.length; i++)
      BOITES[i] = class_4048.method_18385(LARGEUR[i], HAUTEUR[i]);
  }

  // l'axe de la rue
  public static final double AXE = 0.5;

  // les voies des autos, une par sens
  public static final double VOIE_SUD = -0.75;
  public static final double VOIE_NORD = 1.75;

  /** Le couloir du bus, en x. */
  public static final double COULOIR_BUS = 2.2;

  /** Cycle du bus en ticks, reglable par -Dpeon.bus.cycle ; les etapes
   *  (approche, quai, depart) en sont des fractions. */
  private static final long CYCLE = Long.getLong("peon.bus.cycle", 1000L);
  /**
   * These are fractions of the cycle. With the default 1000: approach runs 0 to 259, the quay 260
   * to 499, and departure 500 to 879. From 880 to 999 there is no bus.
   */
  private static final long APPROCHE = CYCLE * 260L / 1000L;
  private static final long QUAI = CYCLE * 500L / 1000L;
  private static final long DEPART = CYCLE * 880L / 1000L;
  // distance parcourue par le bus avant le quai et apres
  private static final double COURSE = 56.0;

  /** `-Dpeon.bus.quai=1` fige le bus au milieu de son arret. */
  private static final boolean POSE =
      "1".equals(System.getProperty("peon.bus.quai"));

  /** La phase du bus selon l'heure du monde donne ; au milieu du quai en
   *  mode pose. */
  private static long phase(class_1937 monde) {
    // The pose midpoint (260 + 500) / 2 = 380 lies inside the quay window.
    return POSE ? (APPROCHE + QUAI) / 2
        : Math.floorMod(monde.method_8510(), CYCLE);
  }

  /** La phase du bus selon l'horloge relevee au dernier tick ; au milieu
   *  du quai en mode pose. */
  private static long phase() {
    // Reads the clock recorded in tick, which is 0 before the first tick.
    return POSE ? (APPROCHE + QUAI) / 2
        : Math.floorMod(horloge, CYCLE);
  }
  /** Le bus est-il a quai en ce moment. */
  public static boolean busAQuai() {
    long t = phase();
    return t >= APPROCHE && t < QUAI;
  }
  /** Secondes que le bus a encore au quai. 0 hors du quai. */
  public static int resteAuQuai() {
    long t = phase();
    // Converts remaining ticks to seconds at 20 ticks each, with +1 so the last second is never
    // shown as 0. At phase 380: (500 - 380) / 20 + 1 = 7.
    return t >= APPROCHE && t < QUAI ? (int) ((QUAI - t) / 20) + 1 : 0;
  }

  /** Position de l'arret du bus. */
  public static double arretX() { return COULOIR_BUS; }
  public static double arretZ() { return PeonTrain.QUAI_Z; }

  /**
   * Below APPROCHE, sine easing brings the bus from QUAI_Z + 56 to QUAI_Z with zero speed on
   * arrival. Halfway through the approach, 1 - sin 45° = 0.293 puts it 16.4 blocks out. After
   * QUAI, cosine easing pulls away slowly toward QUAI_Z - 56.
   */
  private static double busZ(long ph) {
    double q = PeonTrain.QUAI_Z;
    if (ph < APPROCHE) {
      double u = (double) ph / APPROCHE;
      return q + COURSE * (1 - Math.sin(u * Math.PI / 2)); // ralentit en arrivant
    }
    if (ph < QUAI) return q;
    double u = (double) (ph - QUAI) / (DEPART - QUAI);      // accelere au depart
    return q - COURSE * (1 - Math.cos(u * Math.PI / 2));
  }

  // le bus : unique, dans son couloir
  private static Vehicule bus = null;
  // ticks consecutifs sans joueur pres du bus
  private static int sansPersonne = 0;
  private static boolean aQuaiAvant = false;
  private static long derniereNaissance = 0;
  /** Les vehicules suivis, bus compris. */
  private static final List<Vehicule> VIVANTS = new java.util.ArrayList<>();

  private static final float LACET_BUS = 180.0f;
  private static final int GRACE = 40;        // ticks sans personne avant le retrait
  private static final int PLAFOND = 14;
  /** Portee ou le bus est vu. */
  private static final double PORTEE = 72;
  /** Portee au-dela de laquelle une auto sans regard est oubliee. */
  private static final double OUBLI = 76;
  /** Distance au joueur ou naissent les autos. */
  private static final double NAISSANCE = 60;

  private static long horloge = 0;

  public static void tick(MinecraftServer server) {
    class_3218 w = PeonWorlds.shared(server);
    if (w == null) return;
    horloge = w.method_8510();
    // Removed vehicles are dropped before anything counts or compares against the list.
    VIVANTS.removeIf(v -> v == null || v.method_31481());
    if (bus != null && bus.method_31481()) bus = null;
    leBus(w);
    lesVoitures(w, server);
  }

  private static void leBus(class_3218 w) {
    long ph = phase();
    // From DEPART until the cycle wraps, no bus exists. Resetting the flag lets the next arrival
    // ring again.
    if (ph >= DEPART) {
      aQuaiAvant = false;
      jetteBus();
      return;
    }
    double bx = arretX(), bz = busZ(ph);
    // le bus n'existe que si un joueur est a portee dans une zone eveillee
    boolean vu = joueurProche(w, bx, bz, PORTEE)
        && PeonGeants.zoneEveillee(w, (int) bx, (int) bz);
    if (!vu) {
      // The counter is held at GRACE so it cannot overflow. After 40 unseen ticks the bus is
      // removed.
      if (++sansPersonne >= GRACE) { jetteBus(); sansPersonne = GRACE; }
      return;
    }
    sansPersonne = 0;
    if (bus == null) {
      // au plus une naissance par seconde
      long maintenant = System.currentTimeMillis();
      // This throttle uses wall-clock milliseconds, not game ticks.
      if (maintenant - derniereNaissance < 1000) return;
      derniereNaissance = maintenant;
      bus = naitre(w, BUS, bx, bz, LACET_BUS);
      // The bus carries this tag as well as "peon_circulation".
      if (bus != null) bus.method_5780("peon_train");
    }
    // a l'arrivee au quai : la cloche et l'annonce aux joueurs proches
    boolean quai = busAQuai();
    // Reacts only on the transition into the quay window, so the bell and message come once per
    // arrival. In pose mode that is once in total.
    if (quai && !aQuaiAvant) {
      w.method_43128(null, COULOIR_BUS, 66.0,
          PeonTrain.QUAI_Z, class_3417.field_18310.comp_349(),
          class_3419.field_15256, 1.1f, 0.55f);
      for (class_3222 p : w.method_18456()) {
        if (PeonNpcs.isNpc(p.method_5667())) continue;
        // Only players within 120 blocks of the quay point are told; the distance is compared
        // squared.
        if (p.method_5649(COULOIR_BUS, 64, PeonTrain.QUAI_Z) > 120 * 120) continue;
        p.method_7353(class_2561.method_43471("peon.bus.arrive")
            .method_27692(net.minecraft.class_124.field_1065), true);
      }
    }
    aQuaiAvant = quai;
  }

  /** Retire le bus du monde et de la liste. */
  private static void jetteBus() {
    if (bus == null) return;
    bus.method_31472();
    VIVANTS.remove(bus);
    bus = null;
  }

  /* ---------------------------------- les autos */

  private static void lesVoitures(class_3218 w, MinecraftServer srv) {
    // Half the open plots, rounded up, and at least 1. For example, 5 plots give 3 rows and z1 = 2
    // * 80 + 52 = 212.
    int rangs = Math.max(1, (Peon.plotsOuverts(srv) + 1) / 2);
    double z0 = PeonClassement.CENTRE.method_10260() + 10;
    // la rue couvre les rangs ouverts
    double z1 = (rangs - 1) * 80 + 32 + 8.0 + 12;

    // les vrais joueurs, pas les PNJ
    List<class_3222> regards = regards(w);
    // hors de la rue : retiree ; sans regard trop longtemps : retiree
    for (Vehicule v : VIVANTS) {
      if (v == bus) continue;
      // A car outside the street's z range is removed at once.
      if (v.method_23321() < z0 || v.method_23321() > z1) { v.method_31472(); continue; }
      if (personne(regards, v.method_23317(), v.method_23321(), OUBLI)) {
        // seul counts ticks with no player within 76 blocks, and resets as soon as one is near.
        if (++v.seul >= GRACE) v.method_31472();
      } else v.seul = 0;
    }
    VIVANTS.removeIf(v -> v == null || v.method_31481());

    // une place reste reservee au bus absent
    int budget = PLAFOND - VIVANTS.size() - (bus == null ? 1 : 0);
    // The rotation advances even when nothing can spawn.
    if (budget <= 0 || regards.isEmpty()) { tour++; return; }

    // au plus une auto par tick, en tournant sur les joueurs
    for (int i = 0; i < regards.size(); i++) {
      // The starting player rotates each tick, so no single player gets every spawn. The loop
      // stops at the first success, so at most one car spawns per tick.
      int r = Math.floorMod(tour + i, regards.size());
      if (naitUneVoiture(w, regards.get(r), z0, z1)) break;
    }
    tour++;
  }

  /** Les vrais joueurs proches de la rue. */
  private static List<class_3222> regards(class_3218 w) {
    List<class_3222> regards = new java.util.ArrayList<>();
    for (class_3222 p : w.method_18456()) {
      if (PeonNpcs.isNpc(p.method_5667())) continue;
      // Only players within 48 blocks of the street axis in x and 24 blocks of y = 64 are counted.
      if (Math.abs(p.method_23317() - PeonCirculation.AXE) > 48
          || Math.abs(p.method_23318() - 64) > 24) continue;
      regards.add(p);
    }
    return regards;
  }

  /** Une auto pour ce joueur, dans le premier sens libre. Vrai si posee. */
  private static boolean naitUneVoiture(class_3218 w, class_3222 p, double z0, double z1) {
    double zp = p.method_23321();
    // North is tried first, spawning 60 blocks on the player's +z side. South follows, at -60.
    for (int k = 0; k < 2; k++) {
      boolean versNord = k == 0;
      double zn = versNord ? zp + NAISSANCE : zp - NAISSANCE;
      if (zn < z0 || zn > z1) continue;
      double voie = versNord ? VOIE_NORD : VOIE_SUD;
      boolean libre = true;
      int sensRegards = 0;
      for (Vehicule v : VIVANTS) {
        if (v == bus || v.versNord() != versNord) continue;
        // A car of the same direction within 48 blocks of the spawn point blocks that direction.
        // Cars within 44 of the player count toward the limit of 4.
        if (Math.abs(v.method_23321() - zn) < ESPACEMENT) { libre = false; break; }
        if (Math.abs(v.method_23321() - zp) <= FENETRE) sensRegards++;
      }
      // pas trop pres d'une autre, pas trop d'autos dans ce sens autour du joueur
      if (!libre || sensRegards >= DENSITE
          || !PeonGeants.zoneEveillee(w, (int) voie, (int) zn)) continue;
      // The model always falls in 1..4, never the bus. For example, zn = 100 going north gives 703
      // mod 4 = 3, which is model 4.
      int modele = 1 + Math.floorMod((int) zn * 7 + (versNord ? 3 : 0), MODELES.length - 1);
      // Yaw 180 makes versNord() true, so the car drives in the direction its lane was chosen for.
      Vehicule v = naitre(w, modele, voie, zn, versNord ? 180.0f : 0.0f);
      return v != null;
    }
    return false;
  }

  /** Autos par sens au plus autour d'un joueur. */
  private static final int DENSITE = 4;
  /** Ecart minimal entre deux autos d'un meme sens. */
  private static final double ESPACEMENT = 48;
  /** Demi-fenetre autour du joueur ou se compte la densite. */
  private static final double FENETRE = 44;

  private static int tour = 0;

  /** Un vehicule de la circulation, bus ou auto. */
  public static class Vehicule extends class_1297 {
    private static final float RAD = (float) (Math.PI / 180.0);
    private static final class_2940<Integer> MODELE =
        class_2945.method_12791(Vehicule.class, class_2943.field_13327);
    private int modele = BUS;
    // sa distance parcourue : la roue en depend
    private float parcours = 0, parcoursPrec = 0;
    private double dernierX, dernierZ;
    private boolean premier = true;
    private boolean roule = false;
    int seul = 0;   // les ticks sans regard

    public Vehicule(class_1299<? extends Vehicule> type, class_1937 monde) {
      super((class_1299<?>) type, monde);
      this.field_5960 = true;   // pas de gravite : il flotte sur sa voie
      this.method_5875(true);
    }

    @Override protected void method_5693(class_2945.class_9222 b) { b.method_56912(MODELE, BUS); }

    /**
     * The box is recomputed after the model changes, so size follows the model.
     */
    private void regle(int idx) {
      modele = class_3532.method_15340(idx, 0, MODELES.length - 1);
      this.method_5841().method_12778(MODELE, modele);
      this.method_18382();
    }

    /**
     * When the tracked model changes, the model is clamped again and the box recomputed.
     */
    @Override public void method_5674(class_2940<?> d) {
      super.method_5674(d);
      if (MODELE.equals(d)) {
        modele = class_3532.method_15340(this.method_5841().method_12789(MODELE), 0, MODELES.length - 1);
        this.method_18382();
      }
    }

    @Override public class_4048 method_18377(class_4050 p) {
      return BOITES[class_3532.method_15340(modele, 0, MODELES.length - 1)];
    }
    public String modele() { return MODELES[class_3532.method_15340(modele, 0, MODELES.length - 1)]; }
    public boolean estLeBus() { return modele == BUS; }

    /** Sens de marche : vrai pour un lacet proche de 180. */
    public boolean versNord() { return Math.abs(class_3532.method_15393(method_36454() - 180)) < 90; }

    /** Le parcours interpole entre les deux derniers ticks. */
    public float parcours(float dt) { return class_3532.method_16439(dt, parcoursPrec, parcours); }
    /** Il a bouge au dernier tick. */
    public boolean travaille() { return roule; }

    /** Recharge depuis le disque : retire au premier tick. */
    private boolean venuDuDisque = false;

    @Override public void method_5773() {
      // A vehicle read from saved data is discarded on its first tick. The managers spawn vehicles
      // again, so none survive a reload.
      if (venuDuDisque) { method_31472(); return; }
      this.field_6014 = method_23317(); this.field_6036 = method_23318(); this.field_5969 = method_23321();
      if (premier) { premier = false; dernierX = method_23317(); dernierZ = method_23321(); }
      super.method_5773();
      if (estLeBus()) {
        // le bus suit son horaire dans son couloir
        long ph = PeonCirculation.phase(this.method_37908());
        // After DEPART the bus stays where it is until leBus removes it.
        if (ph < DEPART) {
          this.method_5814(COULOIR_BUS, 64, busZ(ph));
          this.method_36456(180.0f);
        }
      } else {
        // l'auto avance selon son lacet, le long de sa voie
        float rad = this.method_36454() * RAD;
        double v = VITESSE[class_3532.method_15340(modele, 0, MODELES.length - 1)];
        this.method_5814(this.method_23317() - class_3532.method_15374(rad) * v, 64,
            this.method_23321() + class_3532.method_15362(rad) * v);
      }
      // sa distance, au tick : la roue tourne sur elle, en marche
      double dx = method_23317() - dernierX, dz = method_23321() - dernierZ;
      double pas = Math.sqrt(dx * dx + dz * dz);
      // Jumps larger than 8 blocks are teleports and do not turn the wheels.
      if (pas > 8) pas = 0;   // un saut, ce n'est pas du chemin
      dernierX = method_23317(); dernierZ = method_23321();
      parcoursPrec = parcours;
      parcours += (float) pas;
      // Both values are wrapped together so their difference, which the interpolation uses, stays
      // the same. This also stops the float from growing without bound.
      if (parcours > 1024) { parcours -= 1024; parcoursPrec -= 1024; }
      roule = pas > 0.01;
    }

    @Override public boolean method_5863() { return estLeBus(); }
    @Override public boolean method_30948() { return false; }
    @Override public boolean method_5810() { return false; }

    @Override public boolean method_5643(class_1282 src, float amt) { return false; }  // invincible
    @Override public boolean method_5753() { return true; }
    @Override public boolean method_5822(boolean mur) { return false; }

    @Override protected class_1297.class_5799 method_33570() {
      return class_1297.class_5799.field_28630;
    }

    @Override public boolean method_31746() { return false; }

    @Override protected void method_5749(class_2487 tag) {
      modele = class_3532.method_15340(tag.method_10550("modele"), 0, MODELES.length - 1);
      this.method_5841().method_12778(MODELE, modele);
      this.method_18382();
      venuDuDisque   = true;
    }
    @Override protected void method_5652(class_2487 tag) {
      tag.method_10569("modele", modele);
    }
  }

  private static boolean joueurProche(class_3218 w, double x, double z, double r) {
    for (class_3222 p : w.method_18456()) {
      if (PeonNpcs.isNpc(p.method_5667())) continue;
      if (p.method_5649(x, 64, z) < r * r) return true;
    }
    return false;
  }

  private static boolean personne(List<class_3222> regards, double x, double z, double r) {
    for (class_3222 p : regards) if (p.method_5649(x, 64, z) < r * r) return false;
    return true;
  }

  private static Vehicule naitre(class_3218 w, int modele, double x, double z, float lacet) {
    Vehicule v = new Vehicule(TYPE, w);
    v.regle(modele);
    v.method_5808(x, 64, z, lacet, 0);
    v.method_5780("peon_circulation");
    // refuse par le monde : non suivi
    if (!w.method_8649(v)) return null;
    VIVANTS.add(v);
    return v;
  }

  /**
   * 3.6 by 3.7 is the bus box; each vehicle then takes its model's box from BOITES.
   */
  public static final class_1299<Vehicule>   TYPE =
      class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("peon", "circulation"),
          class_1299.class_1300.method_5903(Vehicule::new, class_1311.field_17715)
              .method_17687(3.6f, 3.7f).method_27299(3).method_27300(10)
              .method_5901().method_5905("circulation"));

  // ---------------------------------- entites suivies et orphelines

  /** Une entite est-elle en service : le bus ou une auto suivie. */
  public static boolean enService(class_1297 e) {
    if (e == null) return false;
    if (e == bus) return true;
    for (Vehicule v : VIVANTS) if (v == e) return true;
    return false;
  }

  /** Retire toutes les entites taguees de la circulation qui ne sont plus
   *  suivies. */
  public static void retire(class_3218 w) {
    java.util.List<class_1297> vieux = new java.util.ArrayList<>();
    for (class_1297 e : w.method_27909()) {
      // All matches are collected first and discarded after the scan.
      if (enService(e)) continue;                      // un vehicule suivi, jamais touche
      if (!e.method_5752().contains("peon_circulation")) continue;
      vieux.add(e);
    }
    // toutes d'un coup, et un avertissement si elles sont nombreuses
    for (class_1297 e : vieux) e.method_31472();
    if (vieux.size() > 4)
      org.slf4j.LoggerFactory.getLogger("peon-circulation")
          .warn("[circulation] {} vehicules orphelins ramasses d'un coup", vieux.size());
  }

  public static void init() {
    // rien : l'enregistrement se fait dans les statiques
  }
}
