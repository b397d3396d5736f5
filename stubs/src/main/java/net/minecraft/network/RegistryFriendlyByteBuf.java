// Stand-in for Minecraft's RegistryFriendlyByteBuf: a byte buffer with the game's wire encodings
// (var-ints, packed block positions, length-prefixed UTF-8).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] in;
    private int readIndex;

    /** Turns what was written so far into the bytes that the read methods take. */
    public RegistryFriendlyByteBuf flip() {
        in = out.toByteArray();
        // Unlike a Netty buffer, reads see only bytes written before the latest flip, and each
        // flip restarts reading at the first byte.
        readIndex = 0;
        return this;
    }

    public int readableBytes() {
        return in.length - readIndex;
    }

    public void writeVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    public long readVarLong() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarLong too big");
    }

    public void writeVarInt(int value) {
        writeVarLong(value & 0xFFFFFFFFL);
    }

    public int readVarInt() {
        long value = readVarLong();
        // Accepts up to ten bytes, unlike the game, which rejects a var-int longer than five;
        // extra high bits fail here instead of being dropped.
        if (value >>> 32 != 0) throw new IllegalStateException("VarInt too big");
        return (int) value;
    }

    public void writeBoolean(boolean value) {
        out.write(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    /** Packs x and z into 26 bits each and y into 12, as the game does. */
    public void writeBlockPos(BlockPos pos) {
        long packed = ((long) pos.getX() & 0x3FFFFFFL) << 38 | ((long) pos.getZ() & 0x3FFFFFFL) << 12
                | (long) pos.getY() & 0xFFFL;
        for (int shift = 56; shift >= 0; shift -= 8) out.write((int) (packed >>> shift));
    }

    public BlockPos readBlockPos() {
        long packed = 0;
        for (int i = 0; i < 8; i++) packed = packed << 8 | (readByte() & 0xFF);
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public void writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3 || length > readableBytes()) {
            throw new IllegalArgumentException("Invalid string length " + length);
        }
        String value = new String(in, readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        if (value.length() > maxLength) throw new IllegalArgumentException("String too long: " + value.length());
        return value;
    }

    private byte readByte() {
        if (readIndex >= in.length) throw new IndexOutOfBoundsException("No bytes left to read");
        return in[readIndex++];
    }
}
