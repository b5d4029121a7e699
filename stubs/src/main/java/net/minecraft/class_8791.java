// Stand-in for Minecraft's SyncedClientOptions (class_8791), 1.21.1: language, view distance, chat visibility.
package net.minecraft;

public record class_8791(String comp_1951, int comp_1952, class_1659 comp_1953) {
    public static class_8791 method_53821() { return new class_8791("en_us", 2, class_1659.field_7538); } // createDefault
}
