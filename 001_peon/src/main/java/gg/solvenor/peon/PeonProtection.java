package gg.solvenor.peon;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Protège les mondes peon : hors mode créatif, un joueur n'y pose de bloc que là où son domaine
 * le permet.
 */
public final class PeonProtection {


    private PeonProtection() {
    }

    public static void init() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            // Only class_3222 players are checked, and every early exit returns field_5811.
            if (world.field_9236 || !(player instanceof class_3222 p)) return class_1269.field_5811;
            if (!PeonWorlds.estPeon(world) || p.method_7337()) return class_1269.field_5811;
            if (PeonDomaine.peutPoser(p, world, p.method_5998(hand), hit)) return class_1269.field_5811;
            // Tout autre bloc est refusé ; s'il est au catalogue, on le rappelle au joueur.
            if (p.method_5998(hand).method_7909() instanceof class_1747) {
                if (PeonDomaine.auCatalogue(p.method_5998(hand).method_7909())) {
                        p.method_7353(class_2561.method_43471("peon.catalogue.ici"), true);
                }
                return class_1269.field_5814;
            }

            return class_1269.field_5811;
        });
    }
}
