// Stand-in for Minecraft's DisconnectedScreen (class_419), 1.21.1: the parent, title and reason, shown as texts.
package net.minecraft;

public class class_419 extends class_437 {
    private final class_437 parent;
    private final class_2561 reason;

    public class_419(class_437 parent, class_2561 title, class_2561 reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51439(field_22793, field_22785, (field_22789 - field_22793.method_27525(field_22785)) / 2, field_22790 / 2 - 20, 0xFFAAAAAA, false);
        context.method_51439(field_22793, reason, (field_22789 - field_22793.method_27525(reason)) / 2, field_22790 / 2, 0xFFFFFFFF, false);
    }

    /**
     * Esc also reaches here, since shouldCloseOnEsc stays true; vanilla DisconnectedScreen returns
     * false there.
     */
    @Override public void method_25419() { field_22787.method_1507(parent); }
}
