// Stand-in for Minecraft's BlockRenderView (class_1920), 1.21.1: a BlockView (World implements it).
package net.minecraft;

public interface class_1920 extends class_1922 {}
