// Stand-in for Minecraft's ServerInfo (class_642), 1.21.1: name, address and type.
package net.minecraft;

public class class_642 {
    final String name, address;
    final class_8678 type;

    public class_642(String name, String address, class_8678 type) {
        this.name = name;
        this.address = address;
        this.type = type;
    }

    /** ServerInfo.ServerType (only the constant the mod names). */
    public enum class_8678 {
        field_45611
    }
}
