// Stand-in for Minecraft's Direction (class_2350), 1.21.1: only what the mod calls.
package net.minecraft;

public enum class_2350 implements class_3542 {
    field_11033(0, -1, 0), // DOWN
    field_11036(0, 1, 0),  // UP
    field_11043(0, 0, -1), // NORTH
    field_11035(0, 0, 1),  // SOUTH
    field_11039(-1, 0, 0), // WEST
    field_11034(1, 0, 0);  // EAST

    private final class_2382 vec;

    class_2350(int x, int y, int z) { vec = new class_2382(x, y, z); }

    @Override public String method_15434() { return new String[]{"down", "up", "north", "south", "west", "east"}[ordinal()]; }

    public int method_10148() { return vec.method_10263(); }
    public int method_10164() { return vec.method_10264(); }
    public int method_10165() { return vec.method_10260(); }
    public class_2382 method_10163() { return vec; }
    public class_2351 method_10166() {
        return vec.method_10263() != 0 ? class_2351.field_11048 : vec.method_10264() != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }
    public class_2350 method_10153() { return values()[ordinal() ^ 1]; }
    /** rotateYClockwise: north, east, south, west. */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    /** getFacing(x, y, z): the direction closest to the vector (NORTH for zero). */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        double max = Float.MIN_VALUE;
        for (class_2350 d : values()) {
            double dot = x * d.method_10148() + y * d.method_10164() + z * d.method_10165();
            if (dot > max) { max = dot; best = d; }
        }
        return best;
    }

    /** Direction.Axis */
    public enum class_2351 implements class_3542 {
        field_11048, // X
        field_11052, // Y
        field_11051; // Z

        @Override public String method_15434() { return new String[]{"x", "y", "z"}[ordinal()]; }
    }
}
