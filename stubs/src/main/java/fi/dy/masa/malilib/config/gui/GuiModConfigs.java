// Stand-in for MaLiLib's config screen: lists a mod's options as name = value, edits them, and on closing
// tells the mod's config handler that they changed.
package fi.dy.masa.malilib.config.gui;

import java.util.List;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.IConfigBase;
import fi.dy.masa.malilib.gui.GuiBase;

public class GuiModConfigs extends GuiBase {
    private final String modId;
    private final List<IConfigBase> options;

    public GuiModConfigs(String modId, List<IConfigBase> options, String title) {
        super(title);
        this.modId = modId;
        this.options = options;
    }

    @Override
    public void init() {
        super.init();
        for (IConfigBase option : options) System.out.println("[screen] " + option.getName() + " = " + option.getStringValue());
    }

    /** An edit as a click on the screen makes it. */
    public void setOption(String name, String value) {
        for (IConfigBase option : options) {
            if (option.getName().equals(name)) {
                option.setValueFromString(value);
                System.out.println("[screen] " + name + " = " + option.getStringValue());
                return;
            }
        }
        throw new IllegalArgumentException("No option " + name);
    }

    @Override
    public void onClose() {
        ConfigManager.getInstance().onConfigsChanged(modId);
    }
}
