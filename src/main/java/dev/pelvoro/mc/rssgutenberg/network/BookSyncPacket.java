/*
 * Sends the server's stored book list to clients as one JSON string. encode turns the list into
 * JSON with Gson and writes it into a fresh buffer from PacketByteBufs.create(). decode reads that
 * string back and parses it with the same list type. sendTo targets one player. broadcast encodes
 * once and sends that buffer to each player from server.method_3760().method_14571() for which
 * canSend accepts ID.
 */
package dev.pelvoro.mc.rssgutenberg.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.RSSGutenberg;

import java.lang.reflect.Type;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class BookSyncPacket {
    public static final class_2960 ID = new class_2960(RSSGutenberg.MOD_ID, "book_sync");
    private static final Gson GSON = new Gson();
    /**
     * TypeToken keeps the generic element type, so Gson builds StoredBook objects rather than
     * generic maps when decoding.
     */
    private static final Type LIST_TYPE = new TypeToken<List<BookManager.StoredBook>>(){}.getType();

    public static class_2540 encode(List<BookManager.StoredBook> books) {
        class_2540 buf = PacketByteBufs.create();
        String json = GSON.toJson(books);
        buf.method_10788(json, Integer.MAX_VALUE); // Use high max length for large JSONs
        return buf;
    }

    public static List<BookManager.StoredBook> decode(class_2540 buf) {
        // Uses the same Integer.MAX_VALUE bound as encode, so both sides agree on the length
        // limit.
        String json = buf.method_10800(Integer.MAX_VALUE);
        return GSON.fromJson(json, LIST_TYPE);
    }

    public static void sendTo(class_3222 player) {
        List<BookManager.StoredBook> books = BookManager.getInstance().getStoredBooks();
        class_2540 buf = encode(books);
        ServerPlayNetworking.send(player, ID, buf);
    }

    public static void broadcast(MinecraftServer server) {
        List<BookManager.StoredBook> books = BookManager.getInstance().getStoredBooks();
        class_2540 buf = encode(books);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, ID)) {
                ServerPlayNetworking.send(player, ID, buf);
            }
        }
    }
}
