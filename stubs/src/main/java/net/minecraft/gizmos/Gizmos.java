// Stand-in for Minecraft's Gizmos: collects the world labels and arrows emitted during a frame.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private static final List<GizmoProperties> EMITTED = new ArrayList<>();

    private Gizmos() {
    }

    public static GizmoProperties billboardText(String text, Vec3 pos, TextGizmo.Style style) {
        return emit("label " + pos + " " + style + " \"" + text + "\"");
    }

    public static GizmoProperties arrow(Vec3 start, Vec3 end, int color, float width) {
        return emit(String.format(Locale.ROOT, "arrow %s -> %s #%08X width %.2f", start, end, color, width));
    }

    /** Hands over what this frame emitted and starts the next frame empty. */
    public static List<GizmoProperties> drain() {
        List<GizmoProperties> frame = List.copyOf(EMITTED);
        EMITTED.clear();
        return frame;
    }

    private static GizmoProperties emit(String description) {
        GizmoProperties gizmo = new GizmoProperties(description);
        EMITTED.add(gizmo);
        return gizmo;
    }
}
