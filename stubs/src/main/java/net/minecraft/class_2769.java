// Stand-in for Minecraft's Property (class_2769), 1.21.1: a named, finite set of values (compared by identity in states).
package net.minecraft;

import java.util.Collection;

/**
 * Unlike the game's Property, there is no equals by name and type, so two separate instances never
 * compare equal.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected class_2769(String name, Class<T> type) { this.name = name; this.type = type; }

    public String method_11899() { return name; }     // getName
    public Class<T> method_11902() { return type; }   // getType
    public abstract Collection<T> method_11898();     // getValues
    public abstract String method_11901(T value);     // name(value)

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + method_11898() + "}"; }
}
