// Stand-in for the Minecraft game: one process plays both sides, as singleplayer does. Lines on standard
// input are what the player types (/tick, /setblock, /tp, client commands, and the ':' actions of the
// README); what the game shows is printed.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.gui.GuiModConfigs;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.util.data.ModInfo;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    private final TickRateManager tickRate = new TickRateManager();
    private final ServerPlayer player = new ServerPlayer();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final FabricClientCommandSource chat = message -> System.out.println("[chat] " + message.getString());
    private final FabricLoader loader;
    private final ServerLevel level;
    private final Minecraft client;
    private final boolean malilib;

    private Main(Path gameDir, boolean malilib, boolean experimentalRedstone, String language) throws IOException {
        this.malilib = malilib;
        loader = FabricLoader.start(gameDir, malilib);
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        namespaces.addAll(loader.getModIds());
        Language.load(namespaces, language);
        level = new ServerLevel(tickRate, List.of(player), experimentalRedstone);
        client = new Minecraft(language);
        client.level = new Level(tickRate);
        client.player = player;
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        // Listeners get null as the command build context here, where Fabric passes one built from
        // the game's registries.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(callback -> callback.register(commands, null));
        if (malilib) {
            ConfigManager.getInstance().loadAllConfigs();
            InputEventHandler.getKeybindManager().updateUsedKeys();
        }
        System.out.println("[game] started: mods " + loader.getModIds() + (malilib ? " with" : " without") + " MaLiLib");
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("run");
        boolean malilib = true;
        boolean experimentalRedstone = false;
        String language = "en_us";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--no-malilib" -> malilib = false;
                case "--experimental-redstone" -> experimentalRedstone = true;
                case "--lang" -> language = args[++i];
                // An unknown option stops the start here; the game's own entry point ignores
                // options it does not know.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Main game = new Main(gameDir, malilib, experimentalRedstone, language);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line.strip());
            try {
                game.handle(line.strip().split("\\s+"), line.strip());
            } catch (RuntimeException exception) {
                System.out.println("[error] " + exception.getMessage());
            }
            // One line of input stands for one game tick here, where the game ticks twenty times a
            // second.
            if (!game.tickRate.isFrozen()) game.serverTick();
            game.clientTick();
        }
        if (malilib) ConfigManager.getInstance().saveAllConfigs();
    }

    private void handle(String[] words, String line) {
        switch (words[0]) {
            case "/tick" -> tick(words);
            case "/setblock" -> setBlock(words);
            case "/tp" -> {
                player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                System.out.println("[game] teleported to " + player.getX() + " " + player.getY() + " " + player.getZ());
            }
            case ":frame" -> frame();
            case ":key" -> {
                boolean handled = InputEventHandler.getInputManager().onKeyInput(words[1]);
                System.out.println("[key] " + words[1] + (handled ? "" : " (not bound)"));
            }
            case ":set" -> {
                if (!(client.gui.screen() instanceof GuiModConfigs screen)) throw new IllegalStateException("no config screen is open");
                screen.setOption(words[1], words.length > 2 ? words[2] : "");
            }
            case ":close" -> {
                if (client.gui.screen() instanceof GuiBase screen) screen.close();
                else client.setScreen(null);
            }
            case ":modmenu" -> modMenu();
            case ":malilib" -> {
                ModInfo mod = malilib ? Registry.CONFIG_SCREEN.getModInfo(words[1]) : null;
                if (mod == null) throw new IllegalStateException("MaLiLib lists no config screen for " + words[1]);
                GuiBase.openGui(mod.configScreenSupplier().get());
            }
            case ":disconnect" -> {
                // Listeners get null for the connection handler, where Fabric passes the client's
                // packet listener.
                ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(null, client));
                System.out.println("[game] disconnected");
            }
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("Unknown input: " + line);
                commands.execute(line.substring(1), chat);
            }
        }
    }

    private void tick(String[] words) {
        switch (words[1]) {
            case "freeze" -> tickRate.setFrozen(true);
            case "unfreeze" -> tickRate.setFrozen(false);
            case "step" -> {
                if (!tickRate.isFrozen()) throw new IllegalStateException("Cannot step, the game must be frozen first");
                int steps = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                // All steps run at once, before the status line; the game runs one step per tick
                // over the ticks that follow.
                for (int i = 0; i < steps; i++) serverTick();
            }
            default -> throw new IllegalArgumentException("Unknown /tick " + words[1]);
        }
        System.out.println("[game] tick " + level.getGameTime() + (tickRate.isFrozen() ? ", frozen" : ", running"));
    }

    private void setBlock(String[] words) {
        BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        String spec = words[4];
        int bracket = spec.indexOf('[');
        BlockState state = Blocks.byName(bracket < 0 ? spec : spec.substring(0, bracket)).defaultBlockState();
        if (bracket >= 0) {
            for (String property : spec.substring(bracket + 1, spec.length() - 1).split(",")) {
                String[] pair = property.split("=", 2);
                state = state.with(pair[0], pair[1]);
            }
        }
        if (!level.setBlock(pos, state, 3)) throw new IllegalStateException("Could not set the block");
        level.updateNeighborsAt(pos);
        BlockState placed = level.getBlockState(pos);
        placed.getBlock().neighborChanged(placed, level, pos);
        System.out.println("[game] set " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + " to " + state);
    }

    private void serverTick() {
        level.tick();
        clientTick();
    }

    private void clientTick() {
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
    }

    private void frame() {
        System.out.println("[frame] tick " + level.getGameTime());
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (HudElement element : HudElementRegistry.elements()) element.extractRenderState(graphics, DeltaTracker.ZERO);
        client.debugRenderer.emitGizmos(new Frustum(), player.getX(), player.getY(), player.getZ(), 0.0F);
        for (GizmoProperties gizmo : Gizmos.drain()) System.out.println("[world] " + gizmo);
    }

    private void modMenu() {
        for (ModMenuApi api : loader.getEntrypoints("modmenu", ModMenuApi.class)) {
            ConfigScreenFactory<?> factory = api.getModConfigScreenFactory();
            if (factory == null) {
                System.out.println("[modmenu] " + api.getClass().getSimpleName() + ": this mod has no config screen");
            } else {
                Screen parent = client.gui.screen();
                client.setScreen(factory.create(parent));
            }
        }
    }
}
