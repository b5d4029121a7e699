// Stand-in for Minecraft's Screen (class_437), 1.21.1: title, client, text renderer and scaled size set by init,
// the render/input hooks the mod overrides, close() through setScreen(null), and Fabric's AFTER_INIT event.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 extends class_362 implements class_4068 {
    protected final class_2561 field_22785;   // title
    protected class_310 field_22787;          // client
    protected class_327 field_22793;          // textRenderer
    public int field_22789;                   // width
    public int field_22790;                   // height

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }  // getTitle

    /** init(client, width, height): the fields, then init(), then Fabric's AFTER_INIT. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        sansGlfw(this::method_25426);
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /**
     * Runs a screen hook. The mod's screens may call native GLFW (the cursor), which no run here has: that call
     * fails alone, as if the window ignored it, and the screen goes on.
     */
    static void sansGlfw(Runnable hook) {
        try {
            hook.run();
        } catch (LinkageError e) {
            if (!String.valueOf(e.getMessage()).contains("lwjgl") && !(e.getCause() != null && String.valueOf(e.getCause()).contains("lwjgl"))) throw e;
        }
    }

    protected void method_25426() {}   // init
    public void method_25393() {}      // tick
    public void method_25432() {}      // removed

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {  // render
        // Draws only the background; vanilla Screen also renders its drawable children.
        method_25420(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}  // renderBackground

    public boolean method_25421() { return true; }  // shouldPause
    public boolean method_25422() { return true; }  // shouldCloseOnEsc

    public void method_25419() { if (field_22787 != null) field_22787.method_1507(null); }  // close

    /** keyPressed: Escape closes when shouldCloseOnEsc. */
    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled; vanilla Screen also moves focus with Tab and the arrow keys.
        if (keyCode == 256 && method_25422()) { method_25419(); return true; }
        return false;
    }

    public static boolean method_25442() { return class_3675.enfoncee(340) || class_3675.enfoncee(344); } // hasShiftDown
}
