// Stand-in for Minecraft's ServerInfo (class_642), 1.21.1.
package net.minecraft;

public class class_642 {
    /**
     * All three arguments are dropped here, while Minecraft stores them.
     */
    public class_642(String name, String address, class_8678 type) {}

    /** ServerInfo.ServerType (only the constant the mod names). */
    public enum class_8678 {
        field_45611
    }
}
