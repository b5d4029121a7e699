// Stand-in for Minecraft's Widget (class_8021), 1.21.1.
package net.minecraft;

public interface class_8021 {
    void method_46421(int x);  // setX
}
