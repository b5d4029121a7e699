// Stand-in for Minecraft's DamageSource (class_1282), 1.21.1: a type only (the mod's entities ignore damage).
package net.minecraft;

public class class_1282 {
}
