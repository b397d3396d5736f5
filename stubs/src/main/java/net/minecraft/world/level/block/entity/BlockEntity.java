// Stand-in for Minecraft's BlockEntity: extra data kept at one block.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
