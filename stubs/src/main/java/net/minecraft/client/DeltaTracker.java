// Stand-in for Minecraft's DeltaTracker: the frame timing that HUD elements get; the stand-in has none.
package net.minecraft.client;

public final class DeltaTracker {
    public static final DeltaTracker ZERO = new DeltaTracker();

    private DeltaTracker() {
    }
}
