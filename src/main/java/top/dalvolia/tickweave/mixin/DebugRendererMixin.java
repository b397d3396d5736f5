package top.dalvolia.tickweave.mixin;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.debug.DebugRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.dalvolia.tickweave.client.TickWeaveClient;

/**
 * The game emits its per-frame world gizmos here, so the trace's labels and arrows are emitted
 * after them with the same camera position.
 */
@Mixin(DebugRenderer.class)
public abstract class DebugRendererMixin {

    @Inject(method = "emitGizmos", at = @At("TAIL"))
    private void tickWeave$emitTraceGizmos(
        Frustum frustum,
        double cameraX,
        double cameraY,
        double cameraZ,
        float partialTick,
        CallbackInfo ci
    ) {
        TickWeaveClient.emitWorldGizmos(cameraX, cameraY, cameraZ);
    }
}
