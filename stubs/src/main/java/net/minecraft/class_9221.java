// Stand-in for Minecraft's DataTracked (class_9221), 1.21.1: only what the mod calls.
package net.minecraft;

public interface class_9221 {
    /** onTrackedDataSet: called by the DataTracker after a value changed. */
    void method_5674(class_2940<?> data);
}
