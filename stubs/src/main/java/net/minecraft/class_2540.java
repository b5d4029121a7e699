// Stand-in for Minecraft's PacketByteBuf (class_2540), 1.21.1: only what the mod calls, over a real netty ByteBuf
// (held, not extended: the netty-named reads the mod calls are forwarded). VarInt/VarLong/String as vanilla.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public class class_2540 {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;
    protected final ByteBuf parent;

    public class_2540(ByteBuf parent) { this.parent = parent; }

    public ByteBuf unwrap() { return parent; }

    public class_2540 method_10804(int v) { // writeVarInt
        while ((v & -128) != 0) { parent.writeByte(v & 127 | 128); v >>>= 7; }
        parent.writeByte(v);
        return this;
    }
    public int method_10816() { // readVarInt
        int v = 0, n = 0;
        byte b;
        do {
            b = parent.readByte();
            v |= (b & 127) << n++ * 7;
            if (n > 5) throw new IllegalStateException("VarInt too big");
        } while ((b & 128) == 128);
        return v;
    }
    public class_2540 method_10791(long v) { // writeVarLong
        while ((v & -128L) != 0L) { parent.writeByte((int) (v & 127L) | 128); v >>>= 7; }
        parent.writeByte((int) v);
        return this;
    }
    public long method_10792() { // readVarLong
        long v = 0L;
        int n = 0;
        byte b;
        do {
            b = parent.readByte();
            v |= (long) (b & 127) << n++ * 7;
            if (n > 10) throw new IllegalStateException("VarLong too big");
        } while ((b & 128) == 128);
        return v;
    }

    public class_2540 method_10814(String s) { return method_10788(s, DEFAULT_MAX_STRING_LENGTH); }
    public class_2540 method_10788(String s, int max) {
        // These checks throw IllegalArgumentException, and the string and array reads below throw
        // IllegalStateException, where Minecraft's PacketByteBuf throws netty's EncoderException
        // and DecoderException.
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        if (b.length > max * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + max * 3 + ")");
        method_10804(b.length);
        parent.writeBytes(b);
        return this;
    }
    public String method_19772() { return method_10800(DEFAULT_MAX_STRING_LENGTH); }
    public String method_10800(int max) {
        int n = method_10816();
        if (n > max * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + max * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        if (n > parent.readableBytes()) throw new IllegalStateException("Not enough bytes in buffer, expected " + n + ", but got " + parent.readableBytes());
        String s = parent.toString(parent.readerIndex(), n, StandardCharsets.UTF_8);
        parent.readerIndex(parent.readerIndex() + n);
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    public class_2540 method_10806(int[] a) { // writeIntArray
        method_10804(a.length);
        for (int v : a) method_10804(v);
        return this;
    }
    public int[] method_10787() { // readIntArray
        int n = method_10816();
        if (n > parent.readableBytes()) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + parent.readableBytes());
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = method_10816();
        return a;
    }

    public class_2540 method_52940(double v) { parent.writeDouble(v); return this; }
    public class_2540 method_52941(float v) { parent.writeFloat(v); return this; }
    public class_2540 method_52964(boolean v) { parent.writeBoolean(v); return this; }
    public class_2540 method_52974(long v) { parent.writeLong(v); return this; }
    public class_2540 method_53002(int v) { parent.writeInt(v); return this; }
    public class_2540 method_52997(int v) { parent.writeByte(v); return this; }

    public double readDouble() { return parent.readDouble(); }
    public float readFloat() { return parent.readFloat(); }
    public boolean readBoolean() { return parent.readBoolean(); }
    public long readLong() { return parent.readLong(); }
    public int readInt() { return parent.readInt(); }
    public byte readByte() { return parent.readByte(); }
    public int readableBytes() { return parent.readableBytes(); }
}
