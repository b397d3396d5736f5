// Stand-in for MaLiLib's ConfigInteger: a whole number kept within its range.
package fi.dy.masa.malilib.config.options;

public class ConfigInteger extends ConfigBase<ConfigInteger> {
    private final int min;
    private final int max;
    private int value;

    public ConfigInteger(String name, int defaultValue, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
        this.value = defaultValue;
    }

    public int getIntegerValue() {
        return value;
    }

    public void setIntegerValue(int value) {
        int clamped = Math.clamp(value, min, max);
        if (this.value == clamped) return;
        this.value = clamped;
        onValueChanged();
    }

    @Override
    public String getStringValue() {
        return Integer.toString(value);
    }

    @Override
    public void setValueFromString(String value) {
        setIntegerValue(Integer.parseInt(value));
    }
}
