/*
 * Client entry point that registers a receiver for the book sync packet; each packet's list is
 * decoded inside the receiver, then handed to the client thread to replace the local book store.
 */
package dev.pelvoro.mc.rssgutenberg;

import dev.pelvoro.mc.rssgutenberg.network.BookSyncPacket;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

@Environment(EnvType.CLIENT)
public class RSSGutenbergClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // When the server sends the full book list, replace the local store.
        ClientPlayNetworking.registerGlobalReceiver(BookSyncPacket.ID, (client, handler, buf, responseSender) -> {
            List<BookManager.StoredBook> books = BookSyncPacket.decode(buf);
            // Running applySync through client.execute keeps the store change on the client's main
            // thread; nothing is written to disk here.
            client.execute(() -> BookManager.getInstance().applySync(books));
        });
    }
}
