// Stand-in for Minecraft's MinecraftServer (1.21.1).
package net.minecraft.server;

public class MinecraftServer {
    public void execute(Runnable task) {
        task.run();
    }
}
