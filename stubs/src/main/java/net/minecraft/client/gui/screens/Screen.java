// Stand-in for Minecraft's Screen: a titled screen; opening one prints it.
package net.minecraft.client.gui.screens;

public class Screen {
    protected final String title;

    public Screen(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Called when the screen becomes current; the console shows it by printing. */
    public void init() {
        System.out.println("[screen] " + title);
    }

    public void onClose() {
    }
}
