// Stand-in for Minecraft's ServerPlayerEntity (class_3222).
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 {
    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    private final UUID uuid;
    private final String name;

    public class_3222(MinecraftServer server, UUID uuid, String name) {
        this.field_13995 = server;
        this.uuid = uuid;
        this.name = name;
        this.field_13987 = new class_3244(this);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
