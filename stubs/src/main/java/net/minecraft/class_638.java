// Stand-in for Minecraft's ClientWorld (class_638), 1.21.1: the client's copy of a world. Built over a stand-in
// ServerWorld of the same process, it reads that world (blocks, block entities, fluids, time, weather, chunks and
// its entities other than server players) and adds its own client entities (the client player, other client players).
// Built over null it is a world of its own.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_1937 source;
    private final class_631 chunkManager = new class_631(this);

    public class_638(class_3218 source) {
        super(source == null ? class_1937.field_25179 : source.method_27983(), true, 0L);
        this.source = source;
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
