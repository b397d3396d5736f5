// Stand-in for Minecraft's DebugRenderer: the per-frame hook where gizmos are emitted; the game's own
// debug gizmos are not part of the stand-in.
package net.minecraft.client.renderer.debug;

import net.minecraft.client.renderer.culling.Frustum;

public class DebugRenderer {
    public void emitGizmos(Frustum frustum, double cameraX, double cameraY, double cameraZ, float partialTick) {
    }
}
