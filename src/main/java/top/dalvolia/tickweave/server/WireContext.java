/*
 * Keeps a per-thread stack of wire positions under update, so nested calls can read the innermost
 * one. Each push needs a matching pop.
 */
package top.dalvolia.tickweave.server;

import java.util.ArrayDeque;

import net.minecraft.core.BlockPos;

public final class WireContext {
    // Per-thread stack of the wire positions currently being updated
    private static final ThreadLocal<ArrayDeque<BlockPos>> CURRENT =
            ThreadLocal.withInitial(ArrayDeque::new);

    private WireContext() {
    }

    public static void push(BlockPos pos) {
        // Stored immutable so a caller reusing a mutable position cannot alter the entry.
        CURRENT.get().push(pos.immutable());
    }

    public static void pop() {
        var stack = CURRENT.get();
        stack.pop();
        // Removing the empty deque clears the thread-local, and the next get creates a fresh one.
        // Popping an empty stack throws.
        if (stack.isEmpty()) CURRENT.remove();
    }

    public static BlockPos current() {
        // Returns null when no wire is being updated.
        return CURRENT.get().peek();
    }
}
