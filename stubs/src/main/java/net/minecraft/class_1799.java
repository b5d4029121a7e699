// Stand-in for Minecraft's ItemStack (class_1799), 1.21.1: item, count and data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0); // EMPTY

    private final class_1792 item;
    private int count;
    /**
     * Holds only components set on this stack; vanilla also exposes the item's default components
     * through get and contains.
     */
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? class_1802.field_8162 : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() { return this == field_8037 || item == class_1802.field_8162 || count <= 0; } // isEmpty
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; } // getItem
    public boolean method_31574(class_1792 other) { return method_7909() == other; } // isOf
    public int method_7947() { return method_7960() ? 0 : count; } // getCount
    public void method_7939(int count) { this.count = count; } // setCount

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) { return (T) components.put(type, value); } // set
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); } // get
    @Override
    public boolean method_57826(class_9331<?> type) { return components.containsKey(type); } // contains

    public class_2561 method_7964() { // getName
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : class_2561.method_43471(method_7909().method_7876());
    }

    public class_1799 method_7972() { // copy
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    @Override
    public String toString() { return count + " " + item; }
}
