// Stand-in for Minecraft's Scoreboard (class_269), 1.21.1: teams by name, a score holder in at most one team.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamsByHolder = new HashMap<>();

    public class_268 method_1153(String name) { return teams.get(name); } // getTeam

    public class_268 method_1171(String name) { // addTeam
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 t = new class_268(this, name);
        teams.put(name, t);
        return t;
    }

    /**
     * Always true here; vanilla returns whether the team's player list gained the holder.
     */
    public boolean method_1172(String holder, class_268 team) { // addScoreHolderToTeam
        teamsByHolder.put(holder, team);
        return true;
    }
}
