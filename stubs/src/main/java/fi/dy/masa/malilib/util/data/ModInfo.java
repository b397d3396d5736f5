// Stand-in for MaLiLib's ModInfo: a mod's entry in MaLiLib's list of config screens.
package fi.dy.masa.malilib.util.data;

import java.util.function.Supplier;

import fi.dy.masa.malilib.gui.GuiBase;

public record ModInfo(String modId, String modName, Supplier<GuiBase> configScreenSupplier) {
}
