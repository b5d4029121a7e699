// Stand-in for Minecraft's StringIdentifiable (class_3542), 1.21.1: the name an enum value shows in a state.
package net.minecraft;

public interface class_3542 {
    String method_15434(); // asString
}
