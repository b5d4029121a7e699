// Stand-in for Minecraft's EntitySetHeadYawS2CPacket (class_2726), 1.21.1: a recorded value.
package net.minecraft;

/**
 * Keeps the entity itself, where the game's packet stores only its id.
 */
public record class_2726(class_1297 entity, byte headYaw) implements class_2596<class_2602> {
}
