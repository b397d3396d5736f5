/*
 * Callback for recording a wire's power change at a position.
 */
package top.dalvolia.tickweave.server;

import net.minecraft.core.BlockPos;

public interface TraceCollector {
    void tickWeave$recordWire(BlockPos pos, int oldPower, int newPower);
}
