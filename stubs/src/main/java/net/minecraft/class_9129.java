// Stand-in for Minecraft's RegistryByteBuf (class_9129), 1.21.1: a PacketByteBuf.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    /**
     * Drops registryManager, unlike Minecraft's buffer, which keeps it for registry-aware codecs.
     */
    public class_9129(ByteBuf buf, class_5455 registryManager) { super(buf); }
}
