// Stand-in for Minecraft's wire update Orientation: the stand-in's wire rules don't depend on it.
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
