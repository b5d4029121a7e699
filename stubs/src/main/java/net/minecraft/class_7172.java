// Stand-in for Minecraft's SimpleOption (class_7172), 1.21.1: a value holder.
package net.minecraft;

public final class class_7172<T> {
    private T value;

    public class_7172(T value) { this.value = value; }

    public T method_41753() { return value; }              // getValue
    /**
     * Stores any value as given, unlike Minecraft, which validates it and runs the option's change
     * callback.
     */
    public void method_41748(T value) { this.value = value; } // setValue
}
