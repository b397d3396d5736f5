/*
 * Gives Mod Menu TickWeave's config screen, built by MasaConfigBridge.createScreen with the
 * current screen as parent, or null when MaLiLib is not loaded.
 */
package top.dalvolia.tickweave.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.loader.api.FabricLoader;

public final class TickWeaveModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        if (!FabricLoader.getInstance().isModLoaded("malilib")) return null;
        return MasaConfigBridge::createScreen;
    }
}
