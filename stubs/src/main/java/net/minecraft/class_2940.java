// Stand-in for Minecraft's TrackedData (class_2940), 1.21.1: an id within its entity class and a handler.
package net.minecraft;

/**
 * Compared by identity here, unlike the game's, which compares by id.
 */
public final class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override public String toString() { return "<entity data: " + id + " " + handler + ">"; }
}
