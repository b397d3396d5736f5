// Stand-in for MaLiLib's ConfigColor: a colour held as an int and shown as #AARRGGBB.
package fi.dy.masa.malilib.config.options;

import java.util.Locale;

public class ConfigColor extends ConfigInteger {
    public ConfigColor(String name, String defaultValue) {
        super(name, parse(defaultValue), Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    private static int parse(String text) {
        if (!text.matches("(#|0x)[0-9A-Fa-f]{1,8}")) throw new IllegalArgumentException("Not a colour: " + text);
        return (int) Long.parseLong(text.substring(text.startsWith("#") ? 1 : 2), 16);
    }

    @Override
    public String getStringValue() {
        return String.format(Locale.ROOT, "#%08X", getIntegerValue());
    }

    @Override
    public void setValueFromString(String value) {
        setIntegerValue(parse(value));
    }
}
