// Stand-in for Minecraft's MessageIndicator (class_7591), 1.21.1.
package net.minecraft;

public record class_7591(int comp_899, class_7591.class_7592 comp_900, class_2561 comp_901, String comp_902) {
    // indicatorColor, icon, text, loggedName

    /** MessageIndicator.Icon (its constants are not used by the mod). */
    public enum class_7592 {}
}
