// Stand-in for Minecraft's ToolComponent (class_9424), 1.21.1: the value of the TOOL data component (the mod's missing
// PeonPiocheItem builds one per pick tier); kept, not used for mining. Rules are not modelled (any list is kept as is).
package net.minecraft;

import java.util.List;

/**
 * It has no getSpeed or isCorrectForDrops, and unlike Minecraft's record it compares by identity.
 */
public final class class_9424 {
    private final List<?> rules;
    private final float defaultMiningSpeed;
    private final int damagePerBlock;

    public class_9424(List<?> rules, float defaultMiningSpeed, int damagePerBlock) {
        this.rules = List.copyOf(rules);
        this.defaultMiningSpeed = defaultMiningSpeed;
        this.damagePerBlock = damagePerBlock;
    }

    @Override
    public String toString() { return "Tool{speed=" + defaultMiningSpeed + ", rules=" + rules.size() + ", damage=" + damagePerBlock + "}"; }
}
