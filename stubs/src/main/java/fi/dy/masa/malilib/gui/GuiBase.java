// Stand-in for MaLiLib's GuiBase: a screen with a parent that it returns to.
package fi.dy.masa.malilib.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class GuiBase extends Screen {
    private Screen parent;

    public GuiBase(String title) {
        super(title);
    }

    public static void openGui(Screen screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    public GuiBase setParent(Screen parent) {
        this.parent = parent;
        return this;
    }

    public Screen getParent() {
        return parent;
    }

    @Override
    public void init() {
        super.init();
        System.out.println("[screen] parent: " + (parent == null ? "none" : parent.getTitle()));
    }

    /** Closing goes back to the parent screen. */
    public void close() {
        Minecraft.getInstance().setScreen(parent);
    }
}
