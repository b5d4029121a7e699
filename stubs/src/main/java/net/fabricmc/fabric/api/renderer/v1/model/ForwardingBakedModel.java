// Stand-in for Fabric API's ForwardingBakedModel (fabric-renderer-api-v1): forwards to the wrapped model.
// A plain BakedModel emits nothing here; a wrapped ForwardingBakedModel gets the call.
package net.fabricmc.fabric.api.renderer.v1.model;

import java.util.function.Supplier;
import net.fabricmc.fabric.api.renderer.v1.render.RenderContext;
import net.minecraft.class_1087;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_5819;
import net.minecraft.class_809;

public abstract class ForwardingBakedModel implements class_1087 {
    protected class_1087 wrapped;

    public boolean isVanillaAdapter() {
        return !(wrapped instanceof ForwardingBakedModel f) || f.isVanillaAdapter();
    }

    public void emitBlockQuads(class_1920 blockView, class_2680 state, class_2338 pos,
                               Supplier<class_5819> randomSupplier, RenderContext context) {
        if (wrapped instanceof ForwardingBakedModel f) f.emitBlockQuads(blockView, state, pos, randomSupplier, context);
    }

    @Override
    public class_809 method_4709() { return wrapped.method_4709(); }   // getTransformation
}
