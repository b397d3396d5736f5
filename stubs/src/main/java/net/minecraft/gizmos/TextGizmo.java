// Stand-in for Minecraft's TextGizmo: only its style (colour, centring and scale).
package net.minecraft.gizmos;

import java.util.Locale;

public final class TextGizmo {
    private TextGizmo() {
    }

    public record Style(int color, boolean centered, float scale) {
        public static Style forColorAndCentered(int color) {
            return new Style(color, true, 1.0F);
        }

        public Style withScale(float scale) {
            return new Style(color, centered, scale);
        }

        @Override
        public String toString() {
            return String.format(Locale.ROOT, "#%08X scale %.3f", color, scale);
        }
    }
}
