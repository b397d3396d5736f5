/*
 * Mirrors ClientSettings as MaLiLib config options so they appear on a MaLiLib config screen and
 * its four hotkeys go through MaLiLib's keybind manager. A single instance holds one option per
 * setting; syncFromSettings copies ClientSettings into the options, and value-change callbacks
 * call apply, which copies them back and saves. The syncing flag keeps apply from writing back
 * while options are being filled. Hotkey bindings are not ClientSettings fields: they travel as
 * JSON through ClientSettings.hotkeys and setHotkeys, keyed by option name. install attaches the
 * callbacks and registers the handler, keybind provider and screen factory.
 */
package top.dalvolia.tickweave.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.config.IConfigHandler;
import fi.dy.masa.malilib.config.gui.GuiModConfigs;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigColor;
import fi.dy.masa.malilib.config.options.ConfigDouble;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.config.options.ConfigInteger;
import fi.dy.masa.malilib.event.InputEventHandler;
import fi.dy.masa.malilib.gui.GuiBase;
import fi.dy.masa.malilib.hotkeys.IKeybindManager;
import fi.dy.masa.malilib.hotkeys.IKeybindProvider;
import fi.dy.masa.malilib.registry.Registry;
import fi.dy.masa.malilib.util.data.ModInfo;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

/** Exposes TickWeave settings through MaLiLib when a MaLiLib-based UI is installed. */
public final class MasaConfigBridge implements IConfigHandler, IKeybindProvider {
    private static final String MOD_ID = "tickweave";
    /**
     * The one instance that every static method here works on.
     */
    private static final MasaConfigBridge INSTANCE = new MasaConfigBridge();

    /**
     * Defaults and bounds repeat those in ClientSettings; if they differ, a value accepted here
     * can be clamped to another value on the next ClientSettings.load().
     */
    private final ConfigBoolean enabled = label(new ConfigBoolean("enabled", false), "enabled");
    private final ConfigBoolean showPistonEvents = label(new ConfigBoolean("showPistonEvents", true), "showPistonEvents");
    private final ConfigBoolean showWireUpdates = label(new ConfigBoolean("showWireUpdates", true), "showWireUpdates");
    private final ConfigDouble hudScale = label(new ConfigDouble("hudScale", 1.0, 0.5, 3.0), "hudScale");
    private final ConfigInteger hudX = label(new ConfigInteger("hudX", 5, 0, 1000), "hudX");
    private final ConfigInteger hudY = label(new ConfigInteger("hudY", 5, 0, 1000), "hudY");
    private final ConfigDouble worldTextScale = label(new ConfigDouble("worldTextScale", 1.0, 0.5, 5.0), "worldTextScale");
    private final ConfigDouble pistonNumberScale = label(new ConfigDouble("pistonNumberScale", 0.10, 0.02, 0.25), "pistonNumberScale");
    private final ConfigDouble detailScale = label(new ConfigDouble("detailScale", 0.05, 0.015, 0.15), "detailScale");
    private final ConfigDouble wireScale = label(new ConfigDouble("wireScale", 0.05, 0.015, 0.15), "wireScale");
    private final ConfigInteger renderDistance = label(new ConfigInteger("renderDistance", 64, 8, 96), "renderDistance");
    private final ConfigColor titleColor = color("titleColor", ClientSettings.DEFAULT_TITLE_COLOR);
    private final ConfigColor textColor = color("textColor", ClientSettings.DEFAULT_TEXT_COLOR);
    private final ConfigColor mutedColor = color("mutedColor", ClientSettings.DEFAULT_MUTED_COLOR);
    private final ConfigColor backgroundColor = color("backgroundColor", ClientSettings.DEFAULT_BACKGROUND_COLOR);
    private final ConfigColor triggerArrowColor = color("triggerArrowColor", ClientSettings.DEFAULT_TRIGGER_ARROW_COLOR);
    /**
     * Six entries, matching ClientSettings.depthColors, which syncFromSettings and apply index in
     * step with this array; filled in the constructor.
     */
    private final ConfigColor[] depthColors = new ConfigColor[6];
    /**
     * The empty default leaves these actions unbound until a key is set.
     */
    private final ConfigHotkey toggleKey = label(new ConfigHotkey("toggleKey", ""), "toggleKey");
    private final ConfigHotkey previousKey = label(new ConfigHotkey("previousKey", ""), "previousKey");
    private final ConfigHotkey nextKey = label(new ConfigHotkey("nextKey", ""), "nextKey");
    private final ConfigHotkey configKey = label(new ConfigHotkey("configKey", ""), "configKey");
    private List<IConfigBase> options;
    private List<ConfigHotkey> hotkeyOptions;

    /**
     * True while options are set from ClientSettings, so apply() ignores value changes caused by
     * that copying.
     */
    private boolean syncing;

    private MasaConfigBridge() {
        for (int i = 0; i < depthColors.length; i++) {
            depthColors[i] = color("depthColor" + (i + 1), ClientSettings.defaultDepthColor(i));
        }
        // These four are the only options saved through save() and handed to the keybind manager.
        hotkeyOptions = List.of(toggleKey, previousKey, nextKey, configKey);
        // The config screen is built from this list, so it fixes which options the screen holds
        // and in what order.
        options = List.of(enabled, showPistonEvents, showWireUpdates, worldTextScale, hudScale, hudX, hudY,
                pistonNumberScale, detailScale, wireScale, renderDistance, titleColor, textColor, mutedColor,
                backgroundColor, triggerArrowColor, depthColors[0], depthColors[1], depthColors[2],
                depthColors[3], depthColors[4], depthColors[5], toggleKey, previousKey, nextKey, configKey);
    }

    public static void install() {
        // Syncing before attaching callbacks means filling in the current values cannot reach
        // apply() through them.
        INSTANCE.syncFromSettings();
        // Hotkey options get no value-change callback; their bindings are stored only through
        // save().
        for (IConfigBase option : INSTANCE.options) {
            if (option instanceof ConfigBoolean booleanOption) {
                booleanOption.setValueChangeCallback(config -> INSTANCE.apply());
            } else if (option instanceof ConfigDouble doubleOption) {
                doubleOption.setValueChangeCallback(config -> INSTANCE.apply());
            } else if (option instanceof ConfigInteger integerOption) {
                integerOption.setValueChangeCallback(config -> INSTANCE.apply());
            } else if (option instanceof ConfigColor colorOption) {
                colorOption.setValueChangeCallback(config -> INSTANCE.apply());
            }
        }
        // Each callback returns true, reporting the key press as handled.
        INSTANCE.toggleKey.getKeybind().setCallback((action, key) -> { TickWeaveClient.toggleEnabled(); return true; });
        INSTANCE.previousKey.getKeybind().setCallback((action, key) -> { TickWeaveClient.previousTick(); return true; });
        INSTANCE.nextKey.getKeybind().setCallback((action, key) -> { TickWeaveClient.nextTick(); return true; });
        // Opens the config screen with whatever screen is currently shown as its parent.
        INSTANCE.configKey.getKeybind().setCallback((action, key) -> { open(Minecraft.getInstance().gui.screen()); return true; });
        ConfigManager.getInstance().registerConfigHandler(MOD_ID, INSTANCE);
        InputEventHandler.getKeybindManager().registerKeybindProvider(INSTANCE);
        // The factory passes null, so a screen opened through this registry has no parent.
        Registry.CONFIG_SCREEN.registerConfigScreenFactory(new ModInfo(MOD_ID, "TickWeave", () -> createScreen(null)));
    }

    public static void open(Screen parent) {
        GuiBase.openGui(createScreen(parent));
    }

    public static GuiModConfigs createScreen(Screen parent) {
        // Refreshes the three toggles first, as ClientSettings may have changed them since the
        // last full sync; the other options are not refreshed here.
        INSTANCE.syncEnabledOption();
        return (GuiModConfigs) new GuiModConfigs(MOD_ID, INSTANCE.options,
                I18n.get("config.tickweave.title"))
                .setParent(parent);
    }

    /**
     * For callers that change the toggle settings outside the screen and need the options to
     * match.
     */
    public static void syncEnabled() {
        INSTANCE.syncEnabledOption();
    }

    private void syncEnabledOption() {
        syncing = true;
        enabled.setBooleanValue(ClientSettings.enabled);
        showPistonEvents.setBooleanValue(ClientSettings.showPistonEvents);
        showWireUpdates.setBooleanValue(ClientSettings.showWireUpdates);
        syncing = false;
    }

    /**
     * Copies every ClientSettings value, including the six depth colors, into the options; a
     * hotkey whose name has no entry in the saved JSON keeps its current binding.
     */
    private void syncFromSettings() {
        syncing = true;
        enabled.setBooleanValue(ClientSettings.enabled);
        showPistonEvents.setBooleanValue(ClientSettings.showPistonEvents);
        showWireUpdates.setBooleanValue(ClientSettings.showWireUpdates);
        hudScale.setDoubleValue(ClientSettings.hudScale);
        hudX.setIntegerValue(ClientSettings.hudX);
        hudY.setIntegerValue(ClientSettings.hudY);
        worldTextScale.setDoubleValue(ClientSettings.worldTextScale);
        pistonNumberScale.setDoubleValue(ClientSettings.pistonNumberScale);
        detailScale.setDoubleValue(ClientSettings.detailScale);
        wireScale.setDoubleValue(ClientSettings.wireScale);
        renderDistance.setIntegerValue(ClientSettings.renderDistance);
        titleColor.setIntegerValue(ClientSettings.titleColor);
        textColor.setIntegerValue(ClientSettings.textColor);
        mutedColor.setIntegerValue(ClientSettings.mutedColor);
        backgroundColor.setIntegerValue(ClientSettings.backgroundColor);
        triggerArrowColor.setIntegerValue(ClientSettings.triggerArrowColor);
        for (int i = 0; i < depthColors.length; i++) depthColors[i].setIntegerValue(ClientSettings.depthColors[i]);
        JsonObject savedHotkeys = ClientSettings.hotkeys();
        for (ConfigHotkey hotkey : hotkeyOptions) {
            JsonElement saved = savedHotkeys.get(hotkey.getName());
            if (saved != null) hotkey.setValueFromJsonElement(saved);
        }
        syncing = false;
    }

    /**
     * Copies all non-hotkey options into ClientSettings and saves the file; returns at once during
     * a sync.
     */
    private void apply() {
        if (syncing) return;
        ClientSettings.enabled = enabled.getBooleanValue();
        ClientSettings.showPistonEvents = showPistonEvents.getBooleanValue();
        ClientSettings.showWireUpdates = showWireUpdates.getBooleanValue();
        ClientSettings.hudScale = hudScale.getDoubleValue();
        ClientSettings.hudX = hudX.getIntegerValue();
        ClientSettings.hudY = hudY.getIntegerValue();
        ClientSettings.worldTextScale = worldTextScale.getDoubleValue();
        ClientSettings.pistonNumberScale = pistonNumberScale.getDoubleValue();
        ClientSettings.detailScale = detailScale.getDoubleValue();
        ClientSettings.wireScale = wireScale.getDoubleValue();
        ClientSettings.renderDistance = renderDistance.getIntegerValue();
        ClientSettings.titleColor = titleColor.getIntegerValue();
        ClientSettings.textColor = textColor.getIntegerValue();
        ClientSettings.mutedColor = mutedColor.getIntegerValue();
        ClientSettings.backgroundColor = backgroundColor.getIntegerValue();
        ClientSettings.triggerArrowColor = triggerArrowColor.getIntegerValue();
        for (int i = 0; i < depthColors.length; i++) ClientSettings.depthColors[i] = depthColors[i].getIntegerValue();
        ClientSettings.save();
    }

    /**
     * Rereads the file, which resets ClientSettings first, then pushes the result into the
     * options.
     */
    @Override public void load() { ClientSettings.load(); syncFromSettings(); }

    @Override
    public void save() {
        JsonObject saved = new JsonObject();
        for (ConfigHotkey hotkey : hotkeyOptions) {
            saved.add(hotkey.getName(), hotkey.getAsJsonElement());
        }
        ClientSettings.setHotkeys(saved);
    }

    @Override
    public void onConfigsChanged() { apply(); save(); InputEventHandler.getKeybindManager().updateUsedKeys(); }

    @Override
    public void addKeysToMap(IKeybindManager manager) {
        for (ConfigHotkey hotkey : hotkeyOptions) {
            manager.addKeybindToMap(hotkey.getKeybind());
        }
    }

    @Override
    public void addHotkeys(IKeybindManager manager) {
        manager.addHotkeysForCategory(MOD_ID, "TickWeave", hotkeyOptions);
    }

    /**
     * ConfigColor takes its default as a string, so the int goes through ClientSettings.hex, e.g.
     * -1 becomes "#FFFFFFFF".
     */
    private static ConfigColor color(String name, int argb) {
        return label(new ConfigColor(name, ClientSettings.hex(argb)), name);
    }

    /**
     * Sets translation keys built from name, e.g. "hudX" gives config.tickweave.name.hudX, and
     * returns the same option so it can wrap a constructor call in a field initializer.
     */
    private static <T extends IConfigBase> T label(T option, String name) {
        option.setPrettyName("config.tickweave.prettyName." + name);
        option.setTranslatedName("config.tickweave.name." + name);
        option.setComment("config.tickweave.comment." + name);
        return option;
    }
}
