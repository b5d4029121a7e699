// Stand-in for Minecraft's ClientWorld (class_638), 1.21.1: the client's copy of a world. Built over a stand-in
// ServerWorld of the same process, it reads that world (blocks, block entities, fluids, time, weather, chunks and
// its entities other than server players) and adds its own client entities (the client player, other client players).
// Built over null it is a world of its own. The block entities that enter it get a client copy (its world this one), made
// and kept up to date from their chunk data as the game's packets do, which fires Fabric's client load event, and
// unload as they leave it (charge()).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;

public class class_638 extends class_1937 {
    private final class_1937 source;
    private final class_631 chunkManager = new class_631(this);
    private static final java.util.Random HASARD = new java.util.Random();
    private final Map<class_2586, class_2586> copies = new LinkedHashMap<>();   // the source's block entity: its client copy

    public class_638(class_3218 source) {
        super(source == null ? class_1937.field_25179 : source.method_27983(), true, 0L);
        this.source = source;
    }

    /** Stand-in, each client tick: BLOCK_ENTITY_UNLOAD for the copies of the block entities gone since the last call (all
     *  of them when the client leaves this world: present false), the others read their block entity's chunk data, then
     *  BLOCK_ENTITY_LOAD for the copies of those new. */
    public void charge(boolean present) {
        Set<class_2586> la = present ? new LinkedHashSet<>(blocsEntites()) : Set.of();
        for (class_2586 b : List.copyOf(copies.keySet())) if (!la.contains(b))
            ClientBlockEntityEvents.BLOCK_ENTITY_UNLOAD.invoker().onUnload(copies.remove(b), this);
        for (class_2586 b : la) {
            class_2586 c = copies.get(b);
            boolean nouvelle = c == null;
            if (nouvelle) {
                copies.put(b, c = b.method_11017().method_11032(b.method_11016(), b.method_11010()));
                c.method_31662(this);
            }
            c.method_31664(b.method_11010());
            c.method_11014(b.method_16887(method_30349()), method_30349());
            if (nouvelle) ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(c, this);
        }
    }

    /** Stand-in: server particles for the player this client plays, spread as the game's client spreads a particle packet
     *  (count 0: one, its speed times the offsets as velocity; else count, offset and speed gaussian). */
    public static void recoit(class_3222 joueur, class_2394 effet, double x, double y, double z, int n, double dx, double dy, double dz, double v) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1724.serveur != joueur || mc.field_1687 == null) return;
        if (n == 0) mc.field_1687.method_8406(effet, x, y, z, v * dx, v * dy, v * dz);
        for (int i = 0; i < n; i++)
            mc.field_1687.method_8406(effet, x + HASARD.nextGaussian() * dx, y + HASARD.nextGaussian() * dy, z + HASARD.nextGaussian() * dz,
                    HASARD.nextGaussian() * v, HASARD.nextGaussian() * v, HASARD.nextGaussian() * v);
    }

    /** addParticle: to the particle manager (when the render side has made it). */
    @Override public void method_8406(class_2394 effet, double x, double y, double z, double vx, double vy, double vz) {
        class_702 m = class_310.method_1551().field_1713;
        // Minecraft sends this call through the world renderer, which can drop particles by camera
        // distance and by the particles option, but here every call reaches the manager.
        if (m != null) m.method_3056(effet, x, y, z, vx, vy, vz);
    }

    /** playSound, local: to the client's sound manager. */
    @Override public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        // The position and useDistance are ignored here, while Minecraft places the sound at x, y,
        // z and, with useDistance, delays it by its distance from the camera.
        class_310.method_1551().method_1483().method_4873(new class_1109(sound, category, volume, pitch));
    }

    public Iterable<class_1297> method_18112() { return vivantes(); }               // getEntities
    public class_631 method_2935() { return chunkManager; }                          // getChunkManager
    public int method_18120() { return vivantes().size(); }                          // getRegularEntityCount

    @Override public List<class_742> method_18456() {                                // getPlayers
        List<class_742> l = new ArrayList<>();
        for (class_1297 e : vivantes()) if (e instanceof class_742 p) l.add(p);
        return l;
    }

    /** The client's own entities, then the source world's (its server players left out). */
    @Override protected List<class_1297> vivantes() {
        List<class_1297> l = new ArrayList<>(super.vivantes());
        if (source != null) for (class_1297 e : source.vivantes()) if (!(e instanceof class_3222)) l.add(e);
        return l;
    }

    @Override public class_2680 method_8320(class_2338 pos) { return source != null ? source.method_8320(pos) : super.method_8320(pos); }
    @Override public java.util.Collection<class_2586> blocsEntites() { return source != null ? source.blocsEntites() : super.blocsEntites(); }
    @Override public class_2586 method_8321(class_2338 pos) { return source != null ? source.method_8321(pos) : super.method_8321(pos); }
    @Override public class_3610 method_8316(class_2338 pos) { return source != null ? source.method_8316(pos) : super.method_8316(pos); }
    @Override public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return source != null ? source.method_8652(pos, state, flags) : super.method_8652(pos, state, flags);
    }
    @Override public boolean method_8393(int x, int z) { return source != null ? source.method_8393(x, z) : super.method_8393(x, z); }
    @Override public long method_8510() { return source != null ? source.method_8510() : super.method_8510(); }
    @Override public long method_8532() { return source != null ? source.method_8532() : super.method_8532(); }
    @Override public float method_30274(float tickDelta) { return source != null ? source.method_30274(tickDelta) : super.method_30274(tickDelta); }
    @Override public boolean method_8419() { return source != null ? source.method_8419() : super.method_8419(); }
    @Override public boolean method_8546() { return source != null ? source.method_8546() : super.method_8546(); }
}
