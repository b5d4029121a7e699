// Stand-in for Minecraft's ComponentHolder (class_9322), 1.21.1.
package net.minecraft;

public interface class_9322 {
    boolean method_57826(class_9331<?> type); // contains
}
