// Stand-in for Minecraft's ParticleManager (class_702), 1.21.1: only what the mod calls. Keeps the particles added
// (nothing ticks or draws them); effects by type create nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particules = new ArrayList<>();

    public void method_3058(class_703 p) { particules.add(p); }   // addParticle

    public class_703 method_3056(class_2394 effet, double x, double y, double z, double vx, double vy, double vz) {   // addParticle
        return null;
    }
}
