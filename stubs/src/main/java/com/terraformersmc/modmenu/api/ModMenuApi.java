// Stand-in for ModMenu's ModMenuApi: the "modmenu" entrypoint; a null factory means no config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return null;
    }
}
