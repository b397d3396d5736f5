// Stand-in for Minecraft's ServerPlayer: the one player of the stand-in's singleplayer game.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
