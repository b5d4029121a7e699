// Stand-in for Minecraft's TextFieldWidget (class_342), 1.21.1: a line of text that typed characters and backspace
// edit; render records the text.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return text; }                  // getText
    public void method_1852(String text) { this.text = text; }    // setText

    @Override public boolean method_25400(char chr, int modifiers) {
        if (chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        // Appends at the end, with no cursor and no length cap; vanilla inserts at the cursor and
        // limits text to 32 characters by default.
        text += chr;
        return true;
    }

    @Override public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 259 || text.isEmpty()) return false;   // backspace
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51433(textRenderer, text, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
