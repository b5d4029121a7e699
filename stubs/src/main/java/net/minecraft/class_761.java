// Stand-in for Minecraft's WorldRenderer (class_761), 1.21.1: only what the mod and its mixins use; inert, but for
// entites(), the entities and block entities in range, drawn through the renderers the mods registered.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;

public class class_761 {
    class_4604 field_27740;   // frustum (package access: the accessor, Accesseurs)
    final ObjectArrayList<class_846.class_851> field_45616 = new ObjectArrayList<>();   // builtChunks
    private final class_846 constructeur = new class_846();
    private final Map<Object, Object> rendus = new HashMap<>();   // by type, each made once from its factory (as on reload)

    /** getLightmapCoordinates: full sky and block light (0xF000F0), as no light is computed here. */
    public static int method_23794(class_1920 vue, class_2338 pos) { return 0xF000F0; }

    public boolean method_3281() { return true; }              // isTerrainRenderComplete
    public class_846 method_34810() { return constructeur; }   // getChunkBuilder
    public void method_3292() {}                               // scheduleTerrainUpdate
    public void method_3279() {}                               // reload

    /** Stand-in for the entity and block-entity passes of render(): each one of a registered type that its renderer draws. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void entites(class_638 monde, class_4184 camera, class_4587 pile, class_4597 sommets, float delta) {
        if (field_27740 == null) field_27740 = new class_4604(null, null);
        class_243 c = camera.method_19326();
        for (class_1297 e : monde.method_18112()) {
            class_5617 f = EntityRendererRegistry.FABRIQUES.get(e.method_5864());
            class_897 r = f == null ? null : (class_897) rendus.computeIfAbsent(e.method_5864(), t -> f.method_32166(new class_5617.class_5618()));
            // The matrices reach every renderer in both loops untranslated, with the current yaw
            // and full light, unlike Minecraft's dispatchers, which first move them to the offset
            // from the camera, interpolate the yaw by delta and read the real light.
            if (r != null && r.method_3933(e, field_27740, c.field_1352, c.field_1351, c.field_1350))
                r.method_3936(e, e.method_36454(), delta, pile, sommets, method_23794(monde, e.method_24515()));
        }
        for (class_2586 b : monde.blocsEntites()) {
            class_5614 f = BlockEntityRendererRegistry.FABRIQUES.get(b.method_11017());
            class_827 r = f == null ? null : (class_827) rendus.computeIfAbsent(b.method_11017(), t -> f.method_32144(new class_5614.class_5615()));
            if (r != null && r.method_33892(b, c)) r.method_3569(b, delta, pile, sommets, method_23794(monde, b.method_11016()), class_4608.field_21444);
        }
    }
}
