// Stand-in for MaLiLib's ConfigBoolean.
package fi.dy.masa.malilib.config.options;

public class ConfigBoolean extends ConfigBase<ConfigBoolean> {
    private boolean value;

    public ConfigBoolean(String name, boolean defaultValue) {
        super(name);
        this.value = defaultValue;
    }

    public boolean getBooleanValue() {
        return value;
    }

    public void setBooleanValue(boolean value) {
        if (this.value == value) return;
        this.value = value;
        onValueChanged();
    }

    @Override
    public String getStringValue() {
        return Boolean.toString(value);
    }

    @Override
    public void setValueFromString(String value) {
        if (!value.equals("true") && !value.equals("false")) throw new IllegalArgumentException("Expected true or false: " + value);
        setBooleanValue(Boolean.parseBoolean(value));
    }
}
