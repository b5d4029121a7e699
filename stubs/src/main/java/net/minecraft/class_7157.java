// Stand-in for Minecraft's CommandRegistryAccess (class_7157), 1.21.1: a type only (the mod's commands ignore it).
package net.minecraft;

public interface class_7157 {
}
