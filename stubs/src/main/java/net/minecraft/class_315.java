// Stand-in for Minecraft's GameOptions (class_315), 1.21.1: the options the mod reads and sets, with vanilla's
// defaults, the vanilla key bindings it reads, and the language code. Nothing is read from or written to disk.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_315 {
    public boolean field_1842;                 // hudHidden
    public boolean field_1837 = true;          // pauseOnLostFocus
    /**
     * The language comes from a system property here and falls back to en_us, vanilla's default,
     * only when the property is unset.
     */
    public String field_1883 = System.getProperty("peon.langue", "en_us");  // language
    public List<String> field_1887 = new ArrayList<>(List.of("vanilla"));   // resourcePacks
    public final class_304 field_1894 = new class_304("key.forward", 87, "key.categories.movement");   // forwardKey
    public final class_304 field_1903 = new class_304("key.jump", 32, "key.categories.movement");      // jumpKey
    public final class_304 field_1832 = new class_304("key.sneak", 340, "key.categories.movement");    // sneakKey
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay"); // attackKey
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");    // useKey

    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Integer> guiScale = new class_7172<>(0);
    private final class_7172<class_1659> chatVisibility = new class_7172<>(class_1659.field_7538);
    private final class_7172<class_4066> particles = new class_7172<>(class_4066.field_18197);
    private final class_7172<Double> chatHeightFocused = new class_7172<>(1.0);
    private final class_7172<Integer> maxFps = new class_7172<>(120);
    private final class_7172<Boolean> enableVsync = new class_7172<>(true);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private final class_7172<Boolean> bobView = new class_7172<>(true);
    private class_5498 perspective = class_5498.field_26664;

    /**
     * Vanilla's constructor takes the client and the options folder; this one takes neither, so
     * every option keeps the value set above.
     */
    public class_315() { method_1636(); }

    public class_7172<Integer> method_41808() { return fov; }
    public class_7172<Double> method_42473() { return gamma; }
    public class_7172<Integer> method_42474() { return guiScale; }
    public class_7172<class_1659> method_42539() { return chatVisibility; }
    public class_7172<class_4066> method_42475() { return particles; }
    public class_7172<Double> method_41803() { return chatHeightFocused; }
    public class_7172<Integer> method_42524() { return maxFps; }
    public class_7172<Boolean> method_42433() { return enableVsync; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<Boolean> method_42448() { return bobView; }

    public class_5498 method_31044() { return perspective; }                 // getPerspective
    public void method_31043(class_5498 perspective) { this.perspective = perspective; }  // setPerspective

    public void method_1640() {}  // write (nothing on disk)
    public void method_1636() {}  // load (nothing on disk; a mixin target)
}
