// Stand-in for Minecraft's Team (class_268), 1.21.1: a name and the two rules the mod sets.
package net.minecraft;

public class class_268 extends class_270 {
    private final String name;
    /**
     * Both rules start null here; vanilla teams start with ALWAYS.
     */
    private class_270.class_272 nameTagVisibility;
    private class_270.class_271 collisionRule;

    public class_268(class_269 scoreboard, String name) { this.name = name; }

    public void method_1149(class_270.class_272 rule) { nameTagVisibility = rule; } // setNameTagVisibilityRule
    public void method_1145(class_270.class_271 rule) { collisionRule = rule; } // setCollisionRule

    @Override
    public String toString() { return "Team{" + name + ", nametag=" + nameTagVisibility + ", collision=" + collisionRule + "}"; }
}
