// Stand-in for Minecraft's ClientConnection (class_2535), 1.21.1: a netty handler (for EmbeddedChannel) that drops
// inbound packets and records the ones sent through it.
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_2535 extends SimpleChannelInboundHandler<class_2596<?>> {
    public final List<class_2596<?>> sent = new CopyOnWriteArrayList<>();

    /**
     * The side argument is ignored; Minecraft's ClientConnection keeps it.
     */
    public class_2535(class_2598 side) { }

    public void method_10743(class_2596<?> packet) { sent.add(packet); } // send

    @Override protected void channelRead0(ChannelHandlerContext ctx, class_2596<?> msg) {}
}
