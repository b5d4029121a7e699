// Stand-in for Minecraft's NbtElement (class_2520), 1.21.1: type ids as vanilla.
package net.minecraft;

public interface class_2520 {
    byte BYTE_TYPE = 1, SHORT_TYPE = 2, INT_TYPE = 3, LONG_TYPE = 4, FLOAT_TYPE = 5, DOUBLE_TYPE = 6,
            BYTE_ARRAY_TYPE = 7, STRING_TYPE = 8, LIST_TYPE = 9, COMPOUND_TYPE = 10, INT_ARRAY_TYPE = 11, NUMBER_TYPE = 99;

    byte method_10711();        // getType
    class_2520 method_10707();  // copy
}
