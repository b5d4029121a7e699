/*
 * Registers eight quarry floor blocks under the "peon" namespace, each with strength 0.6 and one
 * of three sound groups, and gives each a block item with the same id. Everything is registered as
 * the static fields are initialised, so init() only has to load the class, and tous() hands the
 * blocks back in declaration order.
 */
package gg.solvenor.peon;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

// Les sols de la carriere : des blocs simples, chacun avec son objet.
public final class PeonCarriereSols {
  private PeonCarriereSols() {}

  /**
   * The block is registered first because the item needs the returned block instance; block and
   * item share one id, so each name must be unique.
   */
  private static class_2248 sol(String nom, class_2498 son) {
    class_2248 b = class_2378.method_10230(class_7923.field_41175,
        class_2960.method_60655("peon", nom),
        new class_2248(class_4970.class_2251.method_9637().method_9629(0.6F, 0.6F).method_9626(son)));
    class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("peon", nom),
        new class_1747(b, new class_1792.class_1793()));
    return b;
  }

  // le sable, la terre, le gravier, la piste
  public static final class_2248 SABLE = sol("car_sable", class_2498.field_11526);
  public static final class_2248 SABLE_CLAIR = sol("car_sable_clair", class_2498.field_11526);
  public static final class_2248 TERRE = sol("car_terre", class_2498.field_11529);
  public static final class_2248 GRAVIER = sol("car_gravier", class_2498.field_11529);
  public static final class_2248 PISTE = sol("car_piste", class_2498.field_11529);
  // le gres
  public static final class_2248 GRES = sol("car_gres", class_2498.field_11544);
  public static final class_2248 GRES_TAILLE = sol("car_gres_taille", class_2498.field_11544);
  // la roche
  public static final class_2248 ROCHE = sol("car_roche", class_2498.field_11544);

  /**
   * Left empty: calling it loads the class, which runs every static registration above.
   */
  public static void init() {
    // statiques d'enregistrement
  }

  /** Tous les sols de la carriere. */
  public static class_2248[] tous() {
    // A fresh array is built on each call, so callers may change it without affecting the
    // constants.
    return new class_2248[] {SABLE, SABLE_CLAIR, TERRE, GRAVIER, PISTE, GRES, GRES_TAILLE, ROCHE};
  }
}
