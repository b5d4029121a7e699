// Stand-in for Minecraft's EntityRenderDispatcher (class_898), 1.21.1: only what the mod's mixins use.
package net.minecraft;

public class class_898 {
    public <E extends class_1297> boolean method_3950(E entite, class_4604 frustum, double x, double y, double z) { return true; }   // shouldRender
}
