// Stand-in for Minecraft's DeltaTracker: the frame's partial tick, which the stand-in keeps at zero.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = () -> 0.0F;

    float getGameTimeDeltaPartialTick();
}
