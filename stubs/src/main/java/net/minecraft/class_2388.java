// Stand-in for Minecraft's BlockStateParticleEffect (class_2388), 1.21.1.
package net.minecraft;

public class class_2388 implements class_2394 {
    /**
     * Both arguments are dropped here; Minecraft's BlockStateParticleEffect stores the type and
     * the block state.
     */
    public class_2388(class_2396<class_2388> type, class_2680 state) {
    }
}
