// Stand-in for Minecraft's Inventory (class_1263), 1.21.1: only what the mod calls; count sums the matching stacks, as vanilla.
package net.minecraft;

public interface class_1263 {
    int method_5439(); // size
    class_1799 method_5438(int slot); // getStack
    void method_5447(int slot, class_1799 stack); // setStack

    default int method_18861(class_1792 item) { // count
        int n = 0;
        for (int i = 0; i < method_5439(); i++) {
            class_1799 s = method_5438(i);
            if (s.method_7909() == item) n += s.method_7947();
        }
        return n;
    }
}
