// Stand-in for Minecraft's NbtList (class_2499), 1.21.1: only what the mod calls; one element type per list, as vanilla.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * toString is inherited from AbstractList, so it gives "[a, b]" with a space after each comma,
 * where vanilla writes list SNBT without those spaces.
 */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();
    private byte type;

    public class_2499() {}

    public byte method_10601() { return type; } // getHeldType
    public class_2487 method_10602(int i) {
        return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487();
    }

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 e) { check(e); return items.set(i, e); }
    @Override public void add(int i, class_2520 e) { check(e); items.add(i, e); }
    @Override public class_2520 remove(int i) {
        class_2520 e = items.remove(i);
        if (items.isEmpty()) type = 0;
        return e;
    }

    private void check(class_2520 e) {
        if (type == 0 || items.isEmpty()) type = e.method_10711();
        else if (type != e.method_10711()) throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + type);
    }

    @Override public byte method_10711() { return LIST_TYPE; }
    @Override public class_2499 method_10707() {
        class_2499 l = new class_2499();
        for (class_2520 e : items) l.add(e.method_10707());
        return l;
    }
}
