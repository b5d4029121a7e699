// Stand-in for Fantasy's RuntimeWorldConfig: the settings are stored and applied when the world opens.
package xyz.nucleoid.fantasy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1267;
import net.minecraft.class_1928;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_5321;

public class RuntimeWorldConfig {
    long seed;
    long timeOfDay;
    class_2794 generator;
    final Map<class_1928.class_4313<class_1928.class_4310>, Boolean> gameRules = new LinkedHashMap<>();

    public RuntimeWorldConfig setSeed(long seed) { this.seed = seed; return this; }
    public RuntimeWorldConfig setTimeOfDay(long timeOfDay) { this.timeOfDay = timeOfDay; return this; }
    /**
     * Difficulty is discarded, unlike Fantasy, which applies it.
     */
    public RuntimeWorldConfig setDifficulty(class_1267 difficulty) { return this; }
    public RuntimeWorldConfig setGenerator(class_2794 generator) { this.generator = generator; return this; }
    /**
     * The dimension type is discarded, while Fantasy builds the world with it.
     */
    public RuntimeWorldConfig setDimensionType(class_5321<class_2874> type) { return this; }
    public RuntimeWorldConfig setGameRule(class_1928.class_4313<class_1928.class_4310> key, boolean value) { gameRules.put(key, value); return this; }
}
