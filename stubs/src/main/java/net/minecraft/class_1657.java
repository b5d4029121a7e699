// Stand-in for Minecraft's PlayerEntity (class_1657), 1.21.1: only what the mod calls. The server player records
// messages and sounds; here they go nowhere.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
        if (pos != null) method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0f);
    }

    /** getGameProfile */
    public GameProfile method_7334() { return profile; }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    @Override public class_1799 method_6047() { return inventory.method_7391(); }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        // Other slots are dropped; vanilla also stores the offhand and armour.
        if (slot == class_1304.field_6173) inventory.method_5447(inventory.field_7545, stack);
    }

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {}

    /** playSoundToPlayer */
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {}

    /** playSound: the player's own sounds are played by its client, so the world sends them to the others */
    @Override
    public void method_5783(class_3414 sound, float volume, float pitch) {
        method_37908().method_43128(this, method_23317(), method_23318(), method_23321(), sound, class_3419.field_15248, volume, pitch);
    }

    /** isCreative */
    public boolean method_7337() { return false; }

    /** shouldCancelInteraction */
    public boolean method_21823() { return method_5715(); }

    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    /**
     * Empty in this stub: no player data is saved or loaded, unlike vanilla.
     */
    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5749(class_2487 nbt) {}
    @Override protected void method_5652(class_2487 nbt) {}
}
