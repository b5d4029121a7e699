// Stand-in for Minecraft's NbtCompound (class_2487), 1.21.1: only what the mod calls; typed getters with vanilla defaults.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries;

    public class_2487() { this(new HashMap<>()); }
    protected class_2487(Map<String, class_2520> entries) { this.entries = entries; }

    /**
     * A null element is stored as is here, where Minecraft's NbtCompound.put throws
     * IllegalArgumentException.
     */
    public class_2520 method_10566(String k, class_2520 v) { return entries.put(k, v); }
    public void method_10569(String k, int v) { entries.put(k, class_2497.method_23247(v)); }
    public void method_10544(String k, long v) { entries.put(k, class_2503.method_23251(v)); }
    public void method_10549(String k, double v) { entries.put(k, class_2489.method_23241(v)); }
    public void method_10548(String k, float v) { entries.put(k, class_2494.method_23244(v)); }
    public void method_10567(String k, byte v) { entries.put(k, class_2481.method_23233(v)); } // putByte
    public void method_10556(String k, boolean v) { method_10567(k, (byte) (v ? 1 : 0)); }
    public void method_10582(String k, String v) { entries.put(k, class_2519.method_23256(v)); }
    public void method_10539(String k, int[] v) { entries.put(k, new class_2495(v)); }
    public void method_10570(String k, byte[] v) { entries.put(k, new class_2479(v)); }
    public void method_25927(String k, UUID v) { entries.put(k, class_2512.method_25929(v)); }

    public class_2520 method_10580(String k) { return entries.get(k); }
    public boolean method_10545(String k) { return entries.containsKey(k); }
    public Set<String> method_10541() { return entries.keySet(); }

    private class_2514 num(String k) { return entries.get(k) instanceof class_2514 n ? n : null; }
    public byte method_10571(String k) { class_2514 n = num(k); return n == null ? 0 : n.method_10698(); } // getByte
    public int method_10550(String k) { class_2514 n = num(k); return n == null ? 0 : n.method_10701(); }
    public long method_10537(String k) { class_2514 n = num(k); return n == null ? 0L : n.method_10699(); }
    public float method_10583(String k) { class_2514 n = num(k); return n == null ? 0f : n.method_10700(); }
    public double method_10574(String k) { class_2514 n = num(k); return n == null ? 0d : n.method_10697(); }
    public boolean method_10577(String k) { return method_10571(k) != 0; }
    public String method_10558(String k) { return entries.get(k) instanceof class_2519 s ? s.method_10714() : ""; }
    public int[] method_10561(String k) { return entries.get(k) instanceof class_2495 a ? a.method_10588() : new int[0]; }
    public byte[] method_10547(String k) { return entries.get(k) instanceof class_2479 a ? a.method_10521() : new byte[0]; }
    public class_2487 method_10562(String k) { return entries.get(k) instanceof class_2487 c ? c : new class_2487(); }
    public class_2499 method_10554(String k, int type) {
        return entries.get(k) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type) ? l : new class_2499();
    }
    public UUID method_25926(String k) { return class_2512.method_25930(entries.get(k)); }

    @Override public byte method_10711() { return COMPOUND_TYPE; }
    @Override public class_2487 method_10707() { return method_10553(); }
    public class_2487 method_10553() { // copy (deep)
        Map<String, class_2520> m = new HashMap<>();
        entries.forEach((k, v) -> m.put(k, v.method_10707()));
        return new class_2487(m);
    }

    @Override public boolean equals(Object o) { return this == o || o instanceof class_2487 c && entries.equals(c.entries); }
    @Override public int hashCode() { return entries.hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        entries.keySet().stream().sorted().forEach(k -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(entries.get(k)));
        return sb.append('}').toString();
    }
}
