// Stand-in for Minecraft's PlayerInventory (class_1661), 1.21.1: 36 main slots and the selected hotbar slot.
package net.minecraft;

public class class_1661 implements class_1263 {
    private final class_1799[] main = new class_1799[36];
    /** selectedSlot */
    public int field_7545;

    private static boolean vide(class_1799 s) {
        return s == null || s.method_7960();
    }

    @Override public int method_5439() { return main.length; }

    /** getStack */
    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < main.length && !vide(main[slot]) ? main[slot] : new class_1799(class_1802.field_8162);
    }

    /** setStack */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < main.length) main[slot] = stack;
    }

    /** insertStack: the selected slot if empty, else the first empty slot (a copy; the given stack empties, as vanilla); false when full */
    public boolean method_7394(class_1799 stack) {
        if (vide(stack)) return false;
        // Vanilla first tops up a matching stack, then takes the first empty slot, without
        // preferring the selected one.
        int slot = vide(main[field_7545]) ? field_7545 : -1;
        for (int i = 0; slot < 0 && i < main.length; i++) if (vide(main[i])) slot = i;
        if (slot < 0) return false;
        main[slot] = stack.method_7972();
        stack.method_7939(0);
        return true;
    }

    /** getMainHandStack */
    public class_1799 method_7391() {
        return method_5438(field_7545);
    }
}
