// Stand-in for Minecraft's GizmoProperties: one emitted world label or arrow, printed at the end of the frame.
package net.minecraft.gizmos;

public class GizmoProperties {
    private final String description;
    private boolean alwaysOnTop;

    GizmoProperties(String description) {
        this.description = description;
    }

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    @Override
    public String toString() {
        return description + (alwaysOnTop ? " on-top" : "");
    }
}
