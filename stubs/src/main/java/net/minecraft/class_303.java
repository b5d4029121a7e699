// Stand-in for Minecraft's ChatHudLine (class_303), 1.21.1: a chat message, and its wrapped visible lines.
package net.minecraft;

public record class_303(int creationTick, class_2561 content, class_7469 signature, class_7591 tag) {

    /** ChatHudLine.Visible: addedTime, content, indicator, endOfEntry. */
    public record class_7590(int comp_895, class_5481 comp_896, class_7591 comp_897, boolean comp_898) {}
}
