// Stand-in for Minecraft's Player: a position in the world.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;

public class Player {
    private double x;
    private double y;
    private double z;

    /**
     * Stores the coordinates only; Minecraft's Entity.setPos also moves the bounding box.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
