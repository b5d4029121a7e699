// Stand-in for Minecraft's Block (class_2248), 1.21.1: only what the mod calls; states built by the StateManager.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 extends class_4970 implements class_1935 {
    private static final Map<class_2680, Integer> RAW_IDS = new IdentityHashMap<>();
    private static final List<class_2680> BY_RAW_ID = new ArrayList<>();

    protected final class_2689<class_2248, class_2680> field_10647; // stateManager
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        field_10647 = builder.method_11668(class_2248::method_9564, class_2680::new);
        method_9590(field_10647.method_11664());
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() { return null; }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {} // appendProperties

    public class_2689<class_2248, class_2680> method_9595() { return field_10647; } // getStateManager
    public final class_2680 method_9564() { return defaultState; } // getDefaultState
    protected final void method_9590(class_2680 state) { defaultState = state; } // setDefaultState

    /** Raw ids are handed out in first-asked order (stable for one run). */
    public static int method_9507(class_2680 state) { // getRawIdFromState
        synchronized (RAW_IDS) {
            // Vanilla assigns state ids when blocks are registered, so the numbers here differ
            // from vanilla's and depend on which code asks first.
            return RAW_IDS.computeIfAbsent(state, s -> { BY_RAW_ID.add(s); return BY_RAW_ID.size() - 1; });
        }
    }

    public String method_9539() { // getTranslationKey
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832();
    }

    public class_5250 method_9518() { return class_2561.method_43471(method_9539()); } // getName

    @Override
    public class_1792 method_8389() { // asItem
        return class_1792.field_8003.getOrDefault(this, class_1802.field_8162);
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
