// Stand-in for Minecraft's ResourceManager (class_3300), 1.21.1: a ResourceFactory.
package net.minecraft;

/**
 * Declares nothing of its own, unlike vanilla's, which also lists namespaces and finds resources.
 */
public interface class_3300 extends class_5912 {}
