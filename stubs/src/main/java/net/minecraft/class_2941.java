// Stand-in for Minecraft's TrackedDataHandler (class_2941), 1.21.1: a type tag only (no network encoding here).
package net.minecraft;

public interface class_2941<T> {
}
