// Stand-in for Minecraft's VoxelShapes (class_259), 1.21.1: only what the mod and the block stand-ins call.
package net.minecraft;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(null), FULL = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private class_259() {}

    public static class_265 method_1073() { return EMPTY; } // empty
    public static class_265 method_1077() { return FULL; }  // fullCube
    /** cuboid(minX, minY, minZ, maxX, maxY, maxZ), in block units; a degenerate box is empty. */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        return x1 < x2 && y1 < y2 && z1 < z2 ? new class_265(new class_238(x1, y1, z1, x2, y2, z2)) : EMPTY;
    }
}
