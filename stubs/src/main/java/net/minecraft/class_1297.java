// Stand-in for Minecraft's Entity (class_1297), 1.21.1: only what the mod calls. Position, rotation, velocity,
// UUID, command tags, custom name, passengers, a light block collision in move(), tick, NBT and the DataTracker.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_9221, class_1275 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 world;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = new class_243(0, 0, 0);
    private boolean onGround, removed, noGravity, invulnerable;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private class_2561 customName;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_1297 vehicle;
    private class_4048 dimensions;
    /**
     * A plain field here, whereas Entity keeps the pose in its DataTracker, so a pose change sends
     * no tracked-data update.
     */
    private class_4050 pose = class_4050.field_18076;
    private final class_5819 random = class_5819.method_43047();
    private final class_2945 dataTracker;
    /** age, in ticks */
    public int field_6012;

    /** prevX, prevY, prevZ */
    public double field_6014, field_6036, field_5969;
    /** prevYaw, prevPitch */
    public float field_5982, field_6004;
    /** noClip */
    public boolean field_5960;
    /** horizontalCollision, verticalCollision */
    public boolean field_5976, field_5992;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.dimensions = type.method_18386();
        class_2945.class_9222 b = new class_2945.class_9222(this);
        // Only the subclass's entries are registered here; Entity first adds its own tracked
        // entries (flags, air, custom name, pose and others) before calling initDataTracker.
        method_5693(b);
        this.dataTracker = b.method_56911();
    }

    /** initDataTracker */
    protected abstract void method_5693(class_2945.class_9222 builder);

    /** readCustomDataFromNbt */
    protected abstract void method_5749(class_2487 nbt);

    /** writeCustomDataToNbt */
    protected abstract void method_5652(class_2487 nbt);

    /** onTrackedDataSet */
    @Override
    public void method_5674(class_2940<?> data) {}

    /** getDataTracker */
    public class_2945 method_5841() { return dataTracker; }

    /** getType */
    public class_1299<?> method_5864() { return type; }

    /** getWorld */
    public class_1937 method_37908() { return world; }

    /** Moves the entity to another world's bookkeeping (used by ServerPlayerEntity.teleport). */
    protected void setWorld(class_1937 world) { this.world = world; }

    /** getServer */
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    /** getId */
    public int method_5628() { return id; }

    /** getUuid */
    public UUID method_5667() { return uuid; }

    /** setUuid */
    public void method_5826(UUID uuid) { this.uuid = uuid; }

    /** getRandom */
    public class_5819 method_59922() { return random; }

    // ---- position and rotation

    /** getX, getY, getZ */
    public final double method_23317() { return x; }
    public final double method_23318() { return y; }
    public final double method_23321() { return z; }

    /** getPos */
    public final class_243 method_19538() { return new class_243(x, y, z); }

    /** getBlockPos */
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    /** getBlockX, getBlockY, getBlockZ */
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }

    /** getChunkPos */
    public class_1923 method_31476() { return new class_1923(method_31477() >> 4, method_31479() >> 4); }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** refreshPositionAndAngles: the previous position and angles follow. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        field_6014 = x; field_6036 = y; field_5969 = z;
        method_36456(yaw);
        method_36457(pitch);
        field_5982 = this.yaw;
        field_6004 = this.pitch;
    }

    /** getYaw, getPitch */
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    /** setYaw */
    public void method_36456(float yaw) {
        if (Float.isFinite(yaw)) this.yaw = yaw;
    }

    /** setPitch: kept within [-90, 90] */
    public void method_36457(float pitch) {
        if (Float.isFinite(pitch)) this.pitch = Math.max(-90f, Math.min(90f, pitch % 360f));
    }

    /** getYaw(tickDelta), getPitch(tickDelta) */
    public float method_5705(float tickDelta) { return tickDelta == 1f ? yaw : field_5982 + tickDelta * (yaw - field_5982); }
    public float method_5695(float tickDelta) { return tickDelta == 1f ? pitch : field_6004 + tickDelta * (pitch - field_6004); }

    /** setBodyYaw, setHeadYaw: no body or head on a plain entity */
    public void method_5636(float bodyYaw) {}
    public void method_5847(float headYaw) {}

    /** getLerpedPos */
    public class_243 method_30950(float delta) {
        return new class_243(field_6014 + (x - field_6014) * delta, field_6036 + (y - field_6036) * delta, field_5969 + (z - field_5969) * delta);
    }

    /** getStandingEyeHeight */
    public float method_5751() { return dimensions.eyeHeight; }

    /** getEyeY */
    public double method_23320() { return y + method_5751(); }

    /** getEyePos */
    public final class_243 method_33571() { return new class_243(x, method_23320(), z); }

    /** getCameraPosVec */
    public final class_243 method_5836(float tickDelta) {
        class_243 p = method_30950(tickDelta);
        return new class_243(p.field_1352, p.field_1351 + method_5751(), p.field_1350);
    }

    /** getRotationVec */
    public class_243 method_5828(float tickDelta) {
        double f = method_5695(tickDelta) * (Math.PI / 180.0);
        double g = -method_5705(tickDelta) * (Math.PI / 180.0);
        return new class_243(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }

    /** lookAt */
    public void method_5702(class_2183.class_2184 anchor, class_243 target) {
        double fy = anchor == class_2183.class_2184.field_9851 ? method_23320() : y;
        double dx = target.field_1352 - x, dy = target.field_1351 - fy, dz = target.field_1350 - z;
        double h = Math.sqrt(dx * dx + dz * dz);
        method_36457(class_3532.method_15393((float) -(Math.atan2(dy, h) * (180.0 / Math.PI))));
        method_36456(class_3532.method_15393((float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90f));
        field_5982 = yaw;
        field_6004 = pitch;
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5858(class_1297 e) { return method_5649(e.x, e.y, e.z); }

    /** distanceTo */
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); }

    /** getBoundingBox */
    public final class_238 method_5829() {
        double w = dimensions.width / 2.0;
        return new class_238(x - w, y, z - w, x + w, y + dimensions.height, z + w);
    }

    /** getDimensions */
    public class_4048 method_18377(class_4050 pose) { return type.method_18386(); }

    /** calculateDimensions */
    public void method_18382() { dimensions = method_18377(pose); }

    /** setPose */
    public void method_18380(class_4050 pose) { this.pose = pose; }

    /** shouldRender: within 64 times the box size, as vanilla at the default distance */
    public boolean method_5727(double cx, double cy, double cz) {
        double d = (dimensions.width * 2 + dimensions.height) / 3.0;
        if (Double.isNaN(d) || d <= 0) d = 1.0;
        d *= 64.0;
        return method_5649(cx, cy, cz) < d * d;
    }

    // ---- motion

    /** getVelocity, setVelocity */
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { velocity = v; }
    public void method_18800(double vx, double vy, double vz) { velocity = new class_243(vx, vy, vz); }

    /** isOnGround */
    public boolean method_24828() { return onGround; }

    /** setNoGravity */
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }

    /** getStepHeight */
    public float method_49476() { return 0f; }

    /** move: blocks that are not air stop the entity (whole blocks, with a step up to getStepHeight). */
    public void method_5784(class_1313 type, class_243 m) {
        double nx = x + m.field_1352, ny = y + m.field_1351, nz = z + m.field_1350;
        field_5976 = field_5992 = false;
        if (field_5960 || world == null) {
            onGround = false;
            method_5814(nx, ny, nz);
            return;
        }
        // Collision is tested at single points in the target column (just above the feet, and at
        // head height when rising), not against the bounding box as Entity.move does, so a block
        // touched only by the box's sides or corners does not stop the entity.
        if ((m.field_1352 != 0 || m.field_1350 != 0) && solide(nx, y + 0.01, nz)) {
            double haut = Math.floor(y + 0.01) + 1;
            if (haut - y <= method_49476() + 1e-6 && !solide(nx, haut + 0.01, nz)) {
                ny = Math.max(ny, haut);
            } else {
                field_5976 = true;
                nx = x;
                nz = z;
            }
        }
        onGround = false;
        if (m.field_1351 < 0 && solide(nx, ny, nz)) {
            ny = Math.floor(ny) + 1;
            field_5992 = onGround = true;
        } else if (m.field_1351 > 0 && solide(nx, ny + dimensions.height, nz)) {
            ny = y;
            field_5992 = true;
        }
        method_5814(nx, ny, nz);
    }

    private boolean solide(double px, double py, double pz) {
        return !world.method_8320(class_2338.method_49637(px, py, pz)).method_26215();
    }

    /** tick: remembers the previous position and angles */
    public void method_5773() {
        // Previous position, angles and age are updated inside tick here, whereas in the game the
        // world does this before calling tick, so a subclass tick that skips super leaves them
        // stale here.
        field_6014 = x; field_6036 = y; field_5969 = z;
        field_5982 = yaw; field_6004 = pitch;
        field_6012++;
    }

    /** isLogicalSideForUpdatingMovement: a player pilot moves it on its own client (here, the client's player or the one it follows) */
    public boolean method_5787() {
        if (method_5642() instanceof class_1657 p) { class_746 c = class_310.method_1551().field_1724; return c != null && (c == p || c.serveur == p); }
        return world != null && !world.field_9236;
    }

    // ---- removal

    /** discard */
    public void method_31472() {
        removed = true;
        method_5848();
        method_5772();
    }

    /** isRemoved */
    public boolean method_31481() { return removed; }

    /** shouldSave */
    public boolean method_31746() { return !removed; }

    // ---- tags and names

    /** getCommandTags */
    public Set<String> method_5752() { return commandTags; }

    /** addCommandTag: at most 1024 tags */
    public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }

    /** getCustomName, setCustomName */
    @Override public class_2561 method_5797() { return customName; }

    /** getName: the type's key, entity.<namespace>.<path> (the vanilla types, unregistered here, answer minecraft:pig) */
    @Override
    public class_2561 method_5477() {
        String ns = class_7923.field_41177.method_10221(type).method_12836();
        return customName != null ? customName : class_2561.method_43471("entity." + ns + "." + type.method_35050());
    }

    // ---- behaviour flags (overridden by the mod's entities)

    /** canHit, isCollidable, isPushable, isFireImmune */
    public boolean method_5863() { return false; }
    public boolean method_30948() { return false; }
    public boolean method_5810() { return false; }
    public boolean method_5753() { return false; }

    /** canUsePortals */
    public boolean method_5822(boolean allowVehicles) { return allowVehicles || vehicle == null; }

    /** getMoveEffect */
    protected class_5799 method_33570() { return class_5799.field_28632; }

    /** damage */
    public boolean method_5643(class_1282 source, float amount) { return false; }

    /** setInvulnerable */
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }

    /** isSneaking (a test sets sneaking), isSpectator */
    public boolean sneaking;
    public boolean method_5715() { return sneaking; }
    public boolean method_7325() { return false; }

    /** playSound: heard around the entity (a player does not hear its own, see PlayerEntity) */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        // Silence is not checked and the category is fixed here, whereas Entity.playSound skips
        // silent entities and takes the category from getSoundCategory.
        if (world != null) world.method_43128(null, x, y, z, sound, class_3419.field_15254, volume, pitch);
    }

    /** raycast: the first block that is not air along the look, within maxDistance, hit on the face the ray crosses
     *  into it (one voxel at a time); the eyes' own block, when solid, is hit at the eyes; null when none (vanilla: a miss) */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // includeFluids is ignored: every state that is not air, fluids included, counts as a full
        // cube, whereas Entity.raycast tests outline shapes and hits fluids only when
        // includeFluids is set.
        class_243 from = method_5836(tickDelta), dir = method_5828(tickDelta);
        double[] o = {from.field_1352, from.field_1351, from.field_1350}, d = {dir.field_1352, dir.field_1351, dir.field_1350};
        int[] b = new int[3], pas = new int[3];
        double[] prochain = new double[3], delta = new double[3];
        for (int a = 0; a < 3; a++) {
            b[a] = (int) Math.floor(o[a]);
            pas[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            delta[a] = pas[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[a]);
            prochain[a] = pas[a] == 0 ? Double.POSITIVE_INFINITY : (pas[a] > 0 ? b[a] + 1 - o[a] : o[a] - b[a]) * delta[a];
        }
        class_2338 pos = new class_2338(b[0], b[1], b[2]);
        if (!world.method_8320(pos).method_26215()) return new class_3965(from, class_2350.method_10142(-d[0], -d[1], -d[2]), pos, false);
        while (true) {
            int a = prochain[0] <= prochain[1] ? (prochain[0] <= prochain[2] ? 0 : 2) : (prochain[1] <= prochain[2] ? 1 : 2);
            double t = prochain[a];
            if (t > maxDistance) return null;
            b[a] += pas[a];
            prochain[a] += delta[a];
            pos = new class_2338(b[0], b[1], b[2]);
            if (!world.method_8320(pos).method_26215()) {
                double[] face = new double[3];
                face[a] = -pas[a];
                return new class_3965(new class_243(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t),
                        class_2350.method_10142(face[0], face[1], face[2]), pos, false);
            }
        }
    }

    /** interact */
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }

    // ---- riding

    /** startRiding */
    public boolean method_5804(class_1297 entity) {
        // Unlike Entity.startRiding, riding a vehicle that already rides this entity, directly or
        // further down, is not refused here.
        if (entity == this || entity.removed || !entity.method_5818(this)) return false;
        if (vehicle != null) method_5848();
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    /** stopRiding */
    public void method_5848() {
        if (vehicle == null) return;
        class_1297 v = vehicle;
        vehicle = null;
        v.passengers.remove(this);
    }

    /** dismountVehicle */
    public void method_29239() { method_5848(); }

    /** removeAllPassengers */
    public void method_5772() {
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
    }

    /** canAddPassenger */
    protected boolean method_5818(class_1297 passenger) { return passengers.isEmpty(); }

    /** hasPassengers, getPassengerList, getFirstPassenger, getVehicle */
    public boolean method_5782() { return !passengers.isEmpty(); }
    public List<class_1297> method_5685() { return List.copyOf(passengers); }
    public class_1297 method_31483() { return passengers.isEmpty() ? null : passengers.get(0); }
    public class_1297 method_5854() { return vehicle; }

    /** getControllingPassenger */
    public class_1309 method_5642() { return null; }

    /** getPassengerAttachmentPos */
    protected class_243 method_52533(class_1297 passenger, class_4048 dimensions, float scaleFactor) {
        return new class_243(0, dimensions.height * scaleFactor, 0);
    }

    /** updatePassengerPosition: puts the passenger at its seat (the server tick calls it after the vehicle's tick). */
    public void method_5865(class_1297 passenger) {
        if (!passengers.contains(passenger)) return;
        class_243 s = method_52533(passenger, dimensions, 1f);
        passenger.method_5814(x + s.field_1352, y + s.field_1351, z + s.field_1350);
    }

    /** updatePassengerForDismount */
    public class_243 method_24829(class_1309 passenger) {
        return new class_243(x, y + dimensions.height, z);
    }

    // ---- NBT

    /** writeNbt: the UUID, then the entity's own data */
    public class_2487 method_5647(class_2487 nbt) {
        // Only the UUID and the subclass's data are written, whereas Entity.writeNbt also stores
        // position, motion, rotation, custom name, tags and more.
        nbt.method_25927("UUID", uuid);
        method_5652(nbt);
        return nbt;
    }

    /** readNbt */
    public void method_5651(class_2487 nbt) {
        // Position, rotation and the other common fields are not read back here, unlike
        // Entity.readNbt.
        if (nbt.method_10545("UUID")) uuid = nbt.method_25926("UUID");
        method_5749(nbt);
    }

    /** MoveEffect */
    public enum class_5799 {
        /** NONE */
        field_28630,
        /** ALL */
        field_28632
    }
}
