// Stand-in for Minecraft's TickRateManager: only whether the tick rate is frozen.
package net.minecraft.world;

public class TickRateManager {
    private boolean frozen;

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }
}
