// Stand-in for Minecraft's ChatHud (class_338), 1.21.1: messages kept as vanilla keeps them (newest first, with their
// wrapped visible lines), vanilla's sizes at default options; render draws nothing. A mixin target.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 field_2062;                                // client
    private final List<class_303> field_2061 = new ArrayList<>();      // messages
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();  // visibleMessages
    private int field_2066;                                            // scrolledLines

    public class_338(class_310 client) { this.field_2062 = client; }

    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {}  // render

    /** addMessage(Text, MessageSignatureData, MessageIndicator) */
    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        int tick = field_2062.field_1705.method_1738();
        field_2061.add(0, new class_303(tick, message, signature, indicator));
        List<class_5481> lignes = field_2062.field_1772.method_1728(message, (int) Math.floor(method_1811() / method_1814()));
        for (int i = 0; i < lignes.size(); i++)
            field_2064.add(0, new class_303.class_7590(tick, lignes.get(i), indicator, i == lignes.size() - 1));
        while (field_2061.size() > 100) field_2061.remove(field_2061.size() - 1);
        while (field_2064.size() > 100) field_2064.remove(field_2064.size() - 1);
    }

    public static int method_1818(double heightOption) { return (int) Math.floor(heightOption * 160.0 + 20.0); }  // getHeight
    public int method_1813() { return method_1818(field_2062.field_1690.method_41803().method_41753()) / method_44752(); }  // getVisibleLineCount
    public boolean method_1819() { return field_2062.field_1755 instanceof class_408; }  // isChatFocused
    public int method_1811() { return 320; }         // getWidth
    public double method_1814() { return 1.0; }     // getChatScale
    public int method_44752() { return 9; }         // getLineHeight

    /** toChatLineX */
    public double method_44722(double x) { return x / method_1814() - 4.0; }

    /** getMessageLineIndex(chatLineX, chatLineY): the visible line under that point, or -1. */
    public int method_44725(double chatLineX, double chatLineY) {
        if (!method_1819() || chatLineX < -4.0 || chatLineX > Math.floor(method_1811() / method_1814())) return -1;
        int n = Math.min(method_1813(), field_2064.size());
        if (chatLineY < 0 || chatLineY >= n) return -1;
        int i = (int) (chatLineY + field_2066);
        return i < field_2064.size() ? i : -1;
    }

    public void method_44813() { field_2066 = 0; }  // refresh (lines are kept wrapped already)
}
