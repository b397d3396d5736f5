// Stand-in for Minecraft's NoteBlock: a neighbour update that newly powers it queues event 0, which succeeds.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NoteBlock extends Block {
    public static final Property<Boolean> POWERED = Property.bool("powered");

    public NoteBlock() {
        super("note_block", Map.of(POWERED, false));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos) {
        boolean powered = level.hasNeighborSignal(pos, null);
        if (powered == state.getValue(POWERED)) return;
        // Queues the note whatever block sits above, unlike Minecraft, whose note block needs air
        // above for most instruments.
        if (powered && level instanceof ServerLevel server) server.blockEvent(pos, this, 0, 0);
        level.setBlock(pos, state.setValue(POWERED, powered), 3);
    }

    @Override
    public boolean triggerEvent(BlockState state, Level level, BlockPos pos, int action, int param) {
        return true;
    }
}
