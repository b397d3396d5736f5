// Stand-in for Minecraft's GuiGraphicsExtractor: prints each fill and text at its screen position after
// the pose, with its colour as #AARRGGBB.
package net.minecraft.client.gui;

import java.util.Locale;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        System.out.printf(Locale.ROOT, "[hud] fill %s-%s #%08X%n", at(x1, y1), at(x2, y2), color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        System.out.printf(Locale.ROOT, "[hud] text %s #%08X%s %s%n", at(x, y), color, shadow ? " shadow" : "", text);
    }

    private String at(int x, int y) {
        Vector2f point = pose.transformPosition(new Vector2f(x, y));
        return String.format(Locale.ROOT, "(%.1f,%.1f)", point.x, point.y);
    }
}
