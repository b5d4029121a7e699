// Stand-in for Fabric API's ModelModifier (fabric-model-loading-api-v1): only AfterBake.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1087;
import net.minecraft.class_2960;

public final class ModelModifier {
    private ModelModifier() {}

    @FunctionalInterface
    public interface AfterBake {
        class_1087 modifyModelAfterBake(class_1087 model, Context context);

        /**
         * Fabric's context also gives sourceModel, settings and baker.
         */
        interface Context {
            class_2960 resourceId();
        }
    }
}
