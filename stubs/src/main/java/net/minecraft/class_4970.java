// Stand-in for Minecraft's AbstractBlock (class_4970), 1.21.1: only what the mod calls; settings kept, shapes full or empty.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.Reference2ObjectArrayMap;
import java.util.function.Function;

public abstract class class_4970 {
    protected final class_2251 field_23155; // settings

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    protected abstract MapCodec<? extends class_2248> method_53969(); // getCodec

    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) { // createCodec
        // Gives null in this stub, while Minecraft's createCodec builds a MapCodec from the
        // factory.
        return null;
    }

    protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; } // getRenderType

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { // getOutlineShape
        return field_23155.air ? class_259.method_1073() : class_259.method_1077();
    }

    /**
     * Minecraft picks 0.2 when the state is a full cube, but this stub bases the choice on the
     * opaque setting.
     */
    protected float method_9575(class_2680 state, class_1922 world, class_2338 pos) { // getAmbientOcclusionLightLevel
        return field_23155.opaque ? 0.2f : 1.0f;
    }

    /** AbstractBlock.ContextPredicate. */
    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }

    /** AbstractBlock.TypedContextPredicate. */
    @FunctionalInterface
    public interface class_4972<A> {
        boolean test(class_2680 state, class_1922 world, class_2338 pos, A type);
    }

    /** AbstractBlock.Settings: every value the mod sets is kept. */
    public static class class_2251 {
        public class_2498 sounds = class_2498.field_11544;
        public boolean opaque = true, collidable = true, air, replaceable;

        public static class_2251 method_9637() { return new class_2251(); } // create
        /**
         * Hardness and resistance are dropped here, while Minecraft stores them in the settings.
         */
        public class_2251 method_9629(float hardness, float resistance) { return this; }
        public class_2251 method_9632(float strength) { return method_9629(strength, strength); }
        public class_2251 method_9626(class_2498 sounds) { this.sounds = sounds; return this; }
        /**
         * The map colour, piston behaviour and predicates passed to this method and those below
         * are ignored here, while Minecraft keeps them for later queries.
         */
        public class_2251 method_31710(class_3620 color) { return this; }
        public class_2251 method_50012(class_3619 behavior) { return this; }
        public class_2251 method_22488() { this.opaque = false; return this; } // nonOpaque
        public class_2251 method_45477() { return this; }
        public class_2251 method_42327() { return this; }
        public class_2251 method_9634() { this.collidable = false; this.opaque = false; return this; } // noCollision
        public class_2251 method_26245(class_4973 p) { return this; }
        public class_2251 method_26243(class_4973 p) { return this; }
        public class_2251 method_26236(class_4973 p) { return this; }
        public class_2251 method_26235(class_4972<Object> p) { return this; }
        // not called by the mod: used by the stand-in's Blocks for air, fluids and plants
        class_2251 air() { this.air = true; this.replaceable = true; return method_9634(); }
        class_2251 replaceable() { this.replaceable = true; return this; }
    }

    /** AbstractBlock.AbstractBlockState: answers from its block's settings. */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        private final class_2248 block;

        protected class_4971(class_2248 block, Reference2ObjectArrayMap<class_2769<?>, Comparable<?>> entries, MapCodec<class_2680> codec) {
            super(block, entries, codec);
            this.block = block;
        }

        public class_2248 method_26204() { return block; } // getBlock
        public boolean method_27852(class_2248 b) { return block == b; } // isOf
        public boolean method_26215() { return block.field_23155.air; } // isAir
        public boolean method_45474() { return block.field_23155.replaceable; } // isReplaceable
        public boolean method_26225() { return block.field_23155.opaque; } // isOpaque
        public class_2498 method_26231() { return block.field_23155.sounds; } // getSoundGroup

        public class_265 method_26220(class_1922 world, class_2338 pos) { // getCollisionShape
            return block.field_23155.collidable ? block.method_9530((class_2680) this, world, pos, null) : class_259.method_1073();
        }

        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) { // isSideSolidFullSquare
            // Minecraft tests the face shape on the given side, but this stub ignores the side and
            // accepts any opaque block with a non-empty collision shape.
            return block.field_23155.opaque && !method_26220(world, pos).method_1110();
        }
    }
}
