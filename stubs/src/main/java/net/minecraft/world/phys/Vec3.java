// Stand-in for Minecraft's Vec3: a point in the world.
package net.minecraft.world.phys;

import java.util.Locale;

import net.minecraft.core.BlockPos;

public record Vec3(double x, double y, double z) {
    public static Vec3 atLowerCornerWithOffset(BlockPos pos, double dx, double dy, double dz) {
        return new Vec3(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
    }

    public static Vec3 atCenterOf(BlockPos pos) {
        return atLowerCornerWithOffset(pos, 0.5, 0.5, 0.5);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    @Override
    public String toString() {
        // Rounds to two decimals; Minecraft's Vec3.toString prints the full values.
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z);
    }
}
