// Stand-in for Minecraft's ScoreboardObjective (class_266), 1.21.1: a type only (a mixin parameter).
package net.minecraft;

public class class_266 {}
