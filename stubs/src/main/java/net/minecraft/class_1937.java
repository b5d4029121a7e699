// Stand-in for Minecraft's World (class_1937), 1.21.1: block states kept by BlockPos.asLong over flat layers (AIR above and
// below), block entities by position, an entity list, time, weather, game rules, chunk loading; sounds and particles inert.
// BlockView, EntityView, ModifiableWorld, WorldView and WorldAccess members are declared here (the mod names only BlockView).
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1920, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld")); // OVERWORLD

    public final boolean field_9236; // isClient
    public final class_5819 field_9229; // random
    private final class_5321<class_1937> registryKey;
    private final Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<class_2586> blockEntities = new Long2ObjectOpenHashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final LongOpenHashSet loadedChunks = new LongOpenHashSet();
    private final class_1928 gameRules = new class_1928();
    private class_2680[] layers = new class_2680[0];
    protected long time, timeOfDay;
    protected boolean raining, thundering;
    protected int clearWeatherTime, rainTime;
    /** Stand-in switch: when true (the default) every chunk answers loaded; when false only chunks asked for, written to or ticketed. */
    public boolean peon$toutCharge = true;

    protected class_1937(class_5321<class_1937> key, boolean isClient, long seed) {
        this.registryKey = key;
        this.field_9236 = isClient;
        this.field_9229 = class_5819.method_43049(seed);
    }

    /** Stand-in: the flat layers answered by untouched cells, bottom up from getBottomY (vanilla's flat generator). */
    public void peon$couches(class_3232 config) {
        List<class_2680> l = new ArrayList<>();
        for (class_3229 c : config.layers) for (int i = 0; i < c.thickness; i++) l.add(c.block.method_9564());
        layers = l.toArray(new class_2680[0]);
    }

    /**
     * Fixed for every world, with bottom -64 and top 320; vanilla reads both from the dimension
     * type.
     */
    public int method_31607() { return -64; } // getBottomY
    public int method_31600() { return 320; } // getTopY
    public boolean method_8608() { return field_9236; } // isClient
    public class_5321<class_1937> method_27983() { return registryKey; } // getRegistryKey
    public MinecraftServer method_8503() { return null; } // getServer
    public class_5455 method_30349() { return class_5455.field_40585; } // getRegistryManager
    public class_5819 method_8409() { return field_9229; } // getRandom
    public class_1928 method_8450() { return gameRules; } // getGameRules
    public long method_8510() { return time; } // getTime
    public long method_8532() { return timeOfDay; } // getTimeOfDay
    public boolean method_8419() { return raining; } // isRaining
    public boolean method_8546() { return thundering; } // isThundering

    public float method_30274(float tickDelta) { // getSkyAngle
        double t = timeOfDay / 24000.0 - 0.25, d = t - Math.floor(t);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0f;
    }

    // ---- blocks ----

    @Override
    public class_2680 method_8320(class_2338 pos) { // getBlockState
        class_2680 s = blocks.get(pos.method_10063());
        if (s != null) return s;
        int i = pos.method_10264() - method_31607();
        return i >= 0 && i < layers.length ? layers[i] : class_2246.field_10124.method_9564();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos.method_10063()); } // getBlockEntity

    @Override
    public class_3610 method_8316(class_2338 pos) { // getFluidState
        // Only the water block gives a fluid, always still; waterlogged blocks and lava give none,
        // unlike vanilla, which asks the block state.
        return method_8320(pos).method_27852(class_2246.field_10382) ? class_3610.STILL : class_3610.EMPTY;
    }

    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); } // setBlockState

    /** setBlockState(pos, state, flags): false when out of height or nothing changes. Block entities follow the block. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Flags are ignored in this stub: no neighbour updates, listener notifications or
        // lighting, all of which vanilla drives from them.
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) return false;
        class_2680 old = method_8320(pos);
        if (old == state) return false;
        long k = pos.method_10063();
        blocks.put(k, state);
        loadedChunks.add(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        class_2586 be = blockEntities.get(k);
        if (be != null && old.method_26204() == state.method_26204()) {
            be.method_31664(state);
        } else {
            if (be != null) { be.method_11012(); blockEntities.remove(k); }
            if (state.method_26204() instanceof class_2343 p) {
                class_2586 nouveau = p.method_10123(pos.method_10062(), state);
                if (nouveau != null) { nouveau.method_31662(this); blockEntities.put(k, nouveau); }
            }
        }
        return true;
    }

    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {} // updateListeners
    public void method_8517(int entityId, class_2338 pos, int progress) {} // setBlockBreakingInfo
    public void method_20290(int eventId, class_2338 pos, int data) {} // syncWorldEvent

    public int method_8624(class_2902.class_2903 type, int x, int z) { // getTopY(heightmap, x, z)
        // The heightmap type is ignored: the first non-air block from the top counts for every
        // type, where vanilla's types differ, for example on blocks that do not block motion.
        for (int y = method_31600() - 1; y >= method_31607(); y--)
            if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        return method_31607();
    }

    /** isSpaceEmpty(entity, box): no block with a collision shape inside the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // A cell blocks if its collision shape is non-empty anywhere in it; vanilla tests the
        // shape against the box itself, and also checks colliding entities and the world border.
        for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++)
            for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++)
                for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
                    class_2338 p = new class_2338(x, y, z);
                    if (!method_8320(p).method_26220(this, p).method_1110()) return false;
                }
        return true;
    }

    // ---- chunks ----

    public boolean method_8393(int chunkX, int chunkZ) { // isChunkLoaded
        return peon$toutCharge || loadedChunks.contains(class_1923.method_8331(chunkX, chunkZ));
    }

    public boolean method_22340(class_2338 pos) { return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4); } // isChunkLoaded

    public class_2818 method_8497(int chunkX, int chunkZ) { // getChunk: loads it
        loadedChunks.add(class_1923.method_8331(chunkX, chunkZ));
        // A new chunk object on each call; vanilla hands back the one loaded chunk, so identity
        // comparisons differ.
        return new class_2818(this, new class_1923(chunkX, chunkZ));
    }

    /** Stand-in: the block entities, for the client's frame. */
    public java.util.Collection<class_2586> blocsEntites() { return blockEntities.values(); }

    // ---- entities ----

    /** The live entities (those discarded are dropped first). */
    protected List<class_1297> vivantes() {
        entities.removeIf(class_1297::method_31481);
        return entities;
    }

    public boolean method_8649(class_1297 entity) { // spawnEntity
        if (entity.method_31481() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    /** Stand-in: takes an entity out of this world without discarding it (a player changing worlds). */
    public void peon$retire(class_1297 entity) { entities.remove(entity); }

    public List<? extends class_1657> method_18456() { // getPlayers
        List<class_1657> l = new ArrayList<>();
        for (class_1297 e : vivantes()) if (e instanceof class_1657 p) l.add(p);
        return l;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) { // getEntitiesByClass
        List<T> l = new ArrayList<>();
        for (class_1297 e : vivantes())
            if (type.isInstance(e) && e.method_5829().method_994(box) && predicate.test(type.cast(e))) l.add(type.cast(e));
        return l;
    }

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) { // getOtherEntities
        List<class_1297> l = new ArrayList<>();
        for (class_1297 e : vivantes()) if (e != except && e.method_5829().method_994(box) && predicate.test(e)) l.add(e);
        return l;
    }

    // ---- sounds and particles: played or shown by the server's and the client's worlds (class_3218, class_638) ----

    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) { // playSound
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {} // playSound
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {} // playSound
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {} // addParticle

    public void method_8525() {} // disconnect

    @Override
    public void close() {}
}
