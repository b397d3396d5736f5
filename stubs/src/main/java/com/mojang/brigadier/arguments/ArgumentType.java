// Stand-in for Mojang's brigadier: parses one word; throws IllegalArgumentException when it can't.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String word);
}
