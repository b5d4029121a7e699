// Stand-in for Minecraft's PersistentStateManager (class_26), 1.21.1: states kept by name; with a folder, getOrCreate reads
// <folder>/<name>.dat and save (method_125) writes every dirty state there, as vanilla ({"data":…,"DataVersion":3955}, gzipped NBT).
package net.minecraft;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class class_26 {
    private final Map<String, class_18> loaded = new LinkedHashMap<>();
    private final Path directory;
    private final Supplier<? extends class_7225.class_7874> registries;

    /** directory may be null: nothing is read or written. */
    public class_26(Path directory, Supplier<? extends class_7225.class_7874> registries) {
        this.directory = directory;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) { // getOrCreate
        class_18 s = loaded.get(id);
        if (s == null) {
            class_2487 saved = lire(id);
            // Any read failure propagates as UncheckedIOException and the stored data is used as
            // read; vanilla logs the error and starts a new state, and may first upgrade the data
            // through the data fixer by its DataVersion.
            s = saved != null ? type.deserializer.apply(saved.method_10562("data"), registries.get()) : type.constructor.get();
            loaded.put(id, s);
        }
        return (T) s;
    }

    public void method_125() { // save
        if (directory == null) return;
        loaded.forEach((id, s) -> {
            if (!s.method_79()) return;
            class_2487 root = new class_2487();
            root.method_10566("data", s.method_75(new class_2487(), registries.get()));
            root.method_10569("DataVersion", 3955);
            try {
                Files.createDirectories(directory);
                Path tmp = directory.resolve(id + ".dat_tmp");
                try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp)))) {
                    out.writeByte(10);
                    out.writeUTF("");
                    ecrit(out, root);
                }
                Files.move(tmp, directory.resolve(id + ".dat"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // Vanilla logs a failed save and moves on to the next state; here the exception
                // stops the loop and every later state stays dirty.
                throw new UncheckedIOException("Could not save data " + id, e);
            }
            s.method_78(false);
        });
    }

    private class_2487 lire(String id) {
        Path f = directory == null ? null : directory.resolve(id + ".dat");
        if (f == null || !Files.exists(f)) return null;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(f)))) {
            if (in.readByte() != 10) throw new IOException("Root tag must be a compound");
            in.readUTF();
            return (class_2487) lit(in, (byte) 10, 0);
        } catch (IOException e) {
            throw new UncheckedIOException("Error loading saved data: " + id, e);
        }
    }

    // ---- vanilla's binary NBT layout, for the element types the stand-in NBT has ----

    private static void ecrit(DataOutput out, class_2520 e) throws IOException {
        switch (e.method_10711()) {
            case 1 -> out.writeByte(((class_2514) e).method_10698());
            case 3 -> out.writeInt(((class_2514) e).method_10701());
            case 4 -> out.writeLong(((class_2514) e).method_10699());
            case 5 -> out.writeFloat(((class_2514) e).method_10700());
            case 6 -> out.writeDouble(((class_2514) e).method_10697());
            case 7 -> { byte[] b = ((class_2479) e).method_10521(); out.writeInt(b.length); out.write(b); }
            case 8 -> out.writeUTF(((class_2519) e).method_10714());
            case 9 -> {
                class_2499 l = (class_2499) e;
                out.writeByte(l.isEmpty() ? 0 : l.method_10601());
                out.writeInt(l.size());
                for (class_2520 x : l) ecrit(out, x);
            }
            case 10 -> {
                class_2487 c = (class_2487) e;
                for (String k : c.method_10541()) {
                    class_2520 x = c.method_10580(k);
                    out.writeByte(x.method_10711());
                    out.writeUTF(k);
                    ecrit(out, x);
                }
                out.writeByte(0);
            }
            case 11 -> { int[] a = ((class_2495) e).method_10588(); out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            default -> throw new IOException("Unsupported NBT type " + e.method_10711());
        }
    }

    /**
     * Short (2) and long-array (12) tags are rejected here, though vanilla NBT reads and writes
     * them.
     */
    private static class_2520 lit(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (type) {
            case 1: return class_2481.method_23233(in.readByte());
            case 3: return class_2497.method_23247(in.readInt());
            case 4: return class_2503.method_23251(in.readLong());
            case 5: return class_2494.method_23244(in.readFloat());
            case 6: return class_2489.method_23241(in.readDouble());
            case 7: { byte[] b = new byte[in.readInt()]; in.readFully(b); return new class_2479(b); }
            case 8: return class_2519.method_23256(in.readUTF());
            case 9: {
                byte t = in.readByte();
                int n = in.readInt();
                class_2499 l = new class_2499();
                for (int i = 0; i < n; i++) l.add(lit(in, t, depth + 1));
                return l;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String k = in.readUTF();
                    c.method_10566(k, lit(in, t, depth + 1));
                }
                return c;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new class_2495(a); }
            default: throw new IOException("Unsupported NBT type " + type);
        }
    }
}
