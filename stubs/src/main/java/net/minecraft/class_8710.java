// Stand-in for Minecraft's CustomPayload (class_8710), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479(); // getId

    /** CustomPayload.Id */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
        @Override public String toString() { return comp_2242.toString(); }
    }

    /** CustomPayload.Type: an id with its codec. */
    record class_9155<B, T extends class_8710>(class_9154<T> comp_2243, class_9139<B, T> comp_2244) {
    }
}
