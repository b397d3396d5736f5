// Stand-in for Minecraft's Minecraft: the client, with its level, player, open screen and language.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    public Level level;
    public Player player;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final DebugRenderer debugRenderer = new DebugRenderer();
    private final LanguageManager languageManager;

    public Minecraft(String language) {
        this.languageManager = new LanguageManager(language);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    /** Runs a task on the client thread; the stand-in has only one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public void setScreen(Screen screen) {
        Screen previous = gui.screen();
        gui.setScreen(screen);
        if (previous != null && previous != screen) previous.onClose();
        if (screen != null) screen.init();
    }
}
