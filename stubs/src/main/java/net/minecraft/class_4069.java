// Stand-in for Minecraft's ParentElement (class_4069), 1.21.1: an Element holding children (none are kept here).
package net.minecraft;

public interface class_4069 extends class_364 {}
