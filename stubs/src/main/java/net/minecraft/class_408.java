// Stand-in for Minecraft's ChatScreen (class_408), 1.21.1: the chat field at the bottom; Enter sends its text (a
// command when it starts with '/') through the network handler and closes. A mixin target.
package net.minecraft;

public class class_408 extends class_437 {
    protected class_342 field_2382;   // chatField
    private final String originalChatText;

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = originalChatText;
    }

    @Override protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        field_2382.method_1852(originalChatText);
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {   // Enter
            method_44056(field_2382.method_1882(), true);
            if (field_22787 != null && field_22787.field_1755 == this) field_22787.method_1507(null);
            return true;
        }
        return field_2382.method_25404(keyCode, scanCode, modifiers) || super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override public boolean method_25400(char chr, int modifiers) { return field_2382.method_25400(chr, modifiers); }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override public boolean method_25402(double mouseX, double mouseY, int button) { return super.method_25402(mouseX, mouseY, button); }

    /** sendMessage(text, addToHistory): trimmed; "/…" goes as a command, anything else as a chat message. */
    public void method_44056(String chatText, boolean addToHistory) {
        // Only trims, and ignores addToHistory; vanilla also adds the sent text to the chat
        // history.
        String t = chatText.trim();
        if (t.isEmpty() || field_22787 == null || field_22787.method_1562() == null) return;
        if (t.startsWith("/")) field_22787.method_1562().method_45730(t.substring(1));
        else field_22787.method_1562().method_45729(t);
    }
}
