// Stand-in for Minecraft's KeyBinding (class_304), 1.21.1: press counting as vanilla (wasPressed consumes one press,
// isPressed follows setPressed), with static ways for a run to press a binding by translation key or key code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> TOUTES = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        // Every binding stays listed, even one with a repeated translation key, where the game's
        // map by translation key keeps only the last.
        TOUTES.add(this);
    }

    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** wasPressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public void method_23481(boolean pressed) { this.pressed = pressed; }   // setPressed
    public boolean method_1434() { return pressed; }                         // isPressed

    /** matchesKey(keyCode, scanCode): a keyboard binding on that key code. */
    public boolean method_1417(int keyCode, int scanCode) {
        // The scan code is ignored here, where the game matches it against scan-code bindings when
        // the key code is unknown (-1).
        return type == class_3675.class_307.field_1668 && code == keyCode;
    }

    /** getBoundKeyLocalizedText: the letter or digit (as GLFW names it), else the key's translation key, as the game's
     *  (the names of the codes bound here). */
    public class_2561 method_16007() {
        boolean lettre = type == class_3675.class_307.field_1668 && (code >= 'A' && code <= 'Z' || code >= '0' && code <= '9');
        if (lettre) return class_2561.method_43470(String.valueOf((char) code));
        String nom = type == class_3675.class_307.field_1672
                ? (code == 0 ? "key.mouse.left" : code == 1 ? "key.mouse.right" : code == 2 ? "key.mouse.middle" : "key.keyboard.unknown")
                : code == 32 ? "key.keyboard.space" : code == 340 ? "key.keyboard.left.shift" : "key.keyboard.unknown";
        return class_2561.method_43471(nom);
    }


    /** A press of the binding(s) with this translation key: one more wasPressed. False if none has it. */
    public static boolean appuie(String cle) {
        boolean trouve = false;
        for (class_304 k : TOUTES) if (k.translationKey.equals(cle)) { k.timesPressed++; trouve = true; }
        return trouve;
    }

    /** A keyboard press of this key code, as vanilla's onKeyPressed: one more wasPressed on each binding bound to it. */
    public static void appuieCode(int code) {
        // Every binding on the code gets the press here, where the game keeps one binding per key,
        // so only that one counts.
        for (class_304 k : TOUTES) if (k.method_1417(code, 0)) k.timesPressed++;
    }

    /** Holds or releases the binding(s) with this translation key (isPressed), and its key, as screens see it. False if none has it. */
    public static boolean tient(String cle, boolean tenue) {
        boolean trouve = false;
        for (class_304 k : TOUTES) if (k.translationKey.equals(cle)) {
            k.pressed = tenue;
            trouve = true;
            if (k.type == class_3675.class_307.field_1668) { if (tenue) class_3675.TENUES.add(k.code); else class_3675.TENUES.remove(k.code); }
        }
        return trouve;
    }

    /** The key code of the keyboard binding with this translation key; -1 if none. */
    public static int code(String cle) {
        for (class_304 k : TOUTES) if (k.translationKey.equals(cle) && k.type == class_3675.class_307.field_1668) return k.code;
        return -1;
    }
}
