// Stand-in for Minecraft's Component: chat text, translated when it is shown.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public final class Component {
    private final String key;
    private final Object[] args;

    private Component(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public String getString() {
        Object[] shown = args.clone();
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] instanceof Component component) shown[i] = component.getString();
        }
        // String.format here accepts %d, which the game's translatable text does not.
        return I18n.get(key, shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}
