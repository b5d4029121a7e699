// Stand-in for Fabric API's WorldRenderEvents (fabric-rendering-v1): only the events the mod uses. A harness fires
// them through invoker(), or through MinecraftClient.image(), which calls image() below (the render side of a frame).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.impl.launch.Accesseurs;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_702;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_918;
import net.minecraft.class_9779;
import org.joml.Matrix4f;

public final class WorldRenderEvents {
    public static final Event<Start> START = Event.create(l -> c -> { for (Start s : l) s.onStart(c); });
    public static final Event<AfterSetup> AFTER_SETUP = Event.create(l -> c -> { for (AfterSetup s : l) s.afterSetup(c); });
    public static final Event<BeforeEntities> BEFORE_ENTITIES = Event.create(l -> c -> { for (BeforeEntities s : l) s.beforeEntities(c); });
    public static final Event<AfterEntities> AFTER_ENTITIES = Event.create(l -> c -> { for (AfterEntities s : l) s.afterEntities(c); });
    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = Event.create(l -> c -> { for (DebugRender s : l) s.beforeDebugRender(c); });
    public static final Event<End> END = Event.create(l -> c -> { for (End s : l) s.onEnd(c); });

    // Stand-in: the render side of the client (inert renderers with the mod's accessors, particle manager, framebuffer)
    // and its frame hook.
    static {
        class_310 mc = class_310.method_1551();
        if (mc.field_1773 == null) mc.field_1773 = Accesseurs.cree(class_757.class, "gg.solvenor.peon.client.mixin.PeonGameRendererAccessor",
                "public class_279 peon$post() { return field_4024; } public void peon$charge(class_2960 id) { method_3168(id); }"
                + " public void peon$active(boolean b) { field_4013 = b; }");
        if (mc.field_1769 == null) mc.field_1769 = Accesseurs.cree(class_761.class, "gg.solvenor.peon.client.mixin.PeonWorldRendererAccessor",
                "public class_4604 peon$frustum() { return field_27740; }"
                + " public it.unimi.dsi.fastutil.objects.ObjectArrayList<class_846.class_851> peon$sections() { return field_45616; }");
        if (mc.field_1713 == null) mc.field_1713 = new class_702();
        if (mc.method_1522() == null) mc.rendu(new class_276(), new class_918());
        class_310.rendreMonde = WorldRenderEvents::image;
    }

    private WorldRenderEvents() {}

    /** Stand-in: one frame of world rendering with a world loaded; the camera follows the player. */
    public static void image() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_4184 camera = mc.field_1773.method_19418();
        camera.method_19321(mc.field_1687, mc.field_1724, false, false, 0f);
        // The context holds a fresh matrix stack, a new immediate consumer provider, a tick
        // counter that always returns 0 and new identity position and projection matrices, unlike
        // Fabric API, whose context carries the frame's real ones.
        WorldRenderContext c = new Cadre(camera, new class_4587(), mc.field_1687, new class_4597.class_4598(),
                ignore -> 0f, new Matrix4f(), new Matrix4f());
        // Six of Fabric API's world render events fire here, in the same order; AFTER_TRANSLUCENT,
        // BEFORE_BLOCK_OUTLINE, BLOCK_OUTLINE and LAST have no counterpart in this stub.
        START.invoker().onStart(c);
        AFTER_SETUP.invoker().afterSetup(c);
        BEFORE_ENTITIES.invoker().beforeEntities(c);
        mc.field_1769.entites(mc.field_1687, camera, c.matrixStack(), c.consumers(), 0f);
        AFTER_ENTITIES.invoker().afterEntities(c);
        BEFORE_DEBUG_RENDER.invoker().beforeDebugRender(c);
        END.invoker().onEnd(c);
    }

    private record Cadre(class_4184 camera, class_4587 matrixStack, class_638 world, class_4597 consumers,
                         class_9779 tickCounter, Matrix4f positionMatrix, Matrix4f projectionMatrix)
            implements WorldRenderContext {}

    @FunctionalInterface public interface Start { void onStart(WorldRenderContext context); }
    @FunctionalInterface public interface AfterSetup { void afterSetup(WorldRenderContext context); }
    @FunctionalInterface public interface BeforeEntities { void beforeEntities(WorldRenderContext context); }
    @FunctionalInterface public interface AfterEntities { void afterEntities(WorldRenderContext context); }
    @FunctionalInterface public interface DebugRender { void beforeDebugRender(WorldRenderContext context); }
    @FunctionalInterface public interface End { void onEnd(WorldRenderContext context); }
}
