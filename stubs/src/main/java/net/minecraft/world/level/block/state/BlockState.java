// Stand-in for Minecraft's BlockState: a block with the values of its properties.
package net.minecraft.world.level.block.state;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block.id());
        }
        return (T) values.get(property);
    }

    public <T> BlockState setValue(Property<T> property, T value) {
        getValue(property);
        Map<Property<?>, Object> changed = new LinkedHashMap<>(values);
        // Any value is accepted here; Minecraft rejects a value that the property does not allow.
        changed.put(property, value);
        // Builds a new state on each call, whereas Minecraft returns a shared cached state, so
        // states there compare by identity and here by block and values.
        return new BlockState(block, changed);
    }

    /** Sets a property by its name from text, as /setblock does. */
    public BlockState with(String name, String text) {
        for (Property<?> property : values.keySet()) {
            if (property.name().equals(name)) return parsed(property, text);
        }
        throw new IllegalArgumentException(block.id() + " has no property " + name);
    }

    private <T> BlockState parsed(Property<T> property, String text) {
        return setValue(property, property.parser().apply(text));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) return block.id().toString();
        StringJoiner joiner = new StringJoiner(",", block.id() + "[", "]");
        values.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(Property::name)))
                .forEach(entry -> joiner.add(entry.getKey().name() + "=" + entry.getValue()));
        return joiner.toString();
    }
}
