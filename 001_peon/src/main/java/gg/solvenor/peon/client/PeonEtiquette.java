/*
 * A world-render hook with an empty body: rendre takes the render context and draws nothing, so
 * calling it has no visible effect.
 */
package gg.solvenor.peon.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

/**
 * Les étiquettes peintes dans le monde, après les entités (à côté de PeonPanneau). Aucune donnée
 * du client ne les nourrit encore (les noms au-dessus des joueurs passent par
 * PeonEtiquetteJoueurMixin et PeonEquipeClient) : le rendu ne dessine rien pour l'instant.
 */
@Environment(EnvType.CLIENT)
public final class PeonEtiquette {
    private PeonEtiquette() {}

    public static void rendre(WorldRenderContext ctx) { }
}
