// Stand-in for Minecraft's PacketByteBuf: length-prefixed UTF-8 strings in a byte buffer.
package net.minecraft;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] bytes = new byte[0];
    private int readerIndex;

    public class_2540() {
    }

    public class_2540(class_2540 other) {
        bytes = other.bytes.clone();
        readerIndex = other.readerIndex;
    }

    public class_2540 method_10788(String value, int maxLength) {
        if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        int start = bytes.length;
        bytes = Arrays.copyOf(bytes, start + 4 + data.length);
        // The byte length is a 4-byte int here, while Minecraft writes it as a VarInt.
        ByteBuffer.wrap(bytes, start, 4).putInt(data.length);
        System.arraycopy(data, 0, bytes, start + 4, data.length);
        return this;
    }

    public String method_10800(int maxLength) {
        int length = ByteBuffer.wrap(bytes, readerIndex, 4).getInt();
        if (length > maxLength * 3L) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3L + ")");
        String value = new String(bytes, readerIndex + 4, length, StandardCharsets.UTF_8);
        if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        readerIndex += 4 + length;
        return value;
    }
}
