// Stand-in for Minecraft's BlockEntityType (class_2591), 1.21.1.
package net.minecraft;

import java.util.Set;

public final class class_2591<T extends class_2586> {
    private final class_5559<? extends T> factory;

    /**
     * The block set is dropped here, so nothing checks which states a type supports; vanilla keeps
     * it for supports(state).
     */
    private class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
    }

    /** instantiate */
    public T method_11032(class_2338 pos, class_2680 state) { return factory.create(pos, state); }

    /** BlockEntityType.BlockEntityFactory. */
    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T create(class_2338 pos, class_2680 state);
    }

    /** BlockEntityType.Builder. */
    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) { // create
            return new class_2592<>(factory, Set.of(blocks));
        }

        public class_2591<T> build() { return new class_2591<>(factory, blocks); }
    }
}
