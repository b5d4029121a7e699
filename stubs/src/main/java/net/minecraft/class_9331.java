// Stand-in for Minecraft's ComponentType (class_9331), 1.21.1: a data-component key.
package net.minecraft;

public final class class_9331<T> {
    private final String name;

    class_9331(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
