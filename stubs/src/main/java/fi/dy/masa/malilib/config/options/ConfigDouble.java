// Stand-in for MaLiLib's ConfigDouble: a decimal kept within its range.
package fi.dy.masa.malilib.config.options;

public class ConfigDouble extends ConfigBase<ConfigDouble> {
    private final double min;
    private final double max;
    private double value;

    public ConfigDouble(String name, double defaultValue, double min, double max) {
        super(name);
        this.min = min;
        this.max = max;
        this.value = defaultValue;
    }

    public double getDoubleValue() {
        return value;
    }

    public void setDoubleValue(double value) {
        double clamped = Math.clamp(value, min, max);
        if (this.value == clamped) return;
        this.value = clamped;
        onValueChanged();
    }

    @Override
    public String getStringValue() {
        return Double.toString(value);
    }

    @Override
    public void setValueFromString(String value) {
        double parsed = Double.parseDouble(value);
        if (!Double.isFinite(parsed)) throw new IllegalArgumentException("Not a finite number: " + value);
        setDoubleValue(parsed);
    }
}
