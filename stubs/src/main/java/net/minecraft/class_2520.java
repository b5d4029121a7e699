// Stand-in for Minecraft's NbtElement (class_2520), 1.21.1: type ids as vanilla.
package net.minecraft;

public interface class_2520 {
    byte BYTE_ARRAY_TYPE = 7, STRING_TYPE = 8, LIST_TYPE = 9, COMPOUND_TYPE = 10, INT_ARRAY_TYPE = 11;

    byte method_10711();        // getType
    class_2520 method_10707();  // copy
}
