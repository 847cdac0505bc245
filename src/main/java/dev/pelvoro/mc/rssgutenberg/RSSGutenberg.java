package dev.pelvoro.mc.rssgutenberg;

import dev.pelvoro.mc.rssgutenberg.command.FeedCommand;
import dev.pelvoro.mc.rssgutenberg.config.ModConfig;
import dev.pelvoro.mc.rssgutenberg.feed.FeedScheduler;
import dev.pelvoro.mc.rssgutenberg.item.ModItemGroup;
import dev.pelvoro.mc.rssgutenberg.network.BookSyncPacket;
import dev.pelvoro.mc.rssgutenberg.trade.TradeHandler;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSSGutenberg implements ModInitializer {
	public static final String MOD_ID = "rss-gutenberg";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private static final FeedScheduler SCHEDULER = new FeedScheduler();
	private static Runnable syncListener;

	@Override
	public void onInitialize() {
		ModConfig.load();
		ModItemGroup.register();
		FeedCommand.register(SCHEDULER);
		TradeHandler.register();

		// Push books to all players whenever the store changes, then start polling.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			// Each start registers a broadcaster for its own server; stopping removes it again.
			syncListener = () -> BookSyncPacket.broadcast(server);
			BookManager.getInstance().addChangeListener(syncListener);
			SCHEDULER.start(server);
		});

		ServerLifecycleEvents.SERVER_STOPPING.register(ignored -> {
			SCHEDULER.stop();
			BookManager.getInstance().removeChangeListener(syncListener);
		});

		// Push current books to any player who connects so they see previous entries.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Every joining player receives the full current store, not just the changes.
			BookSyncPacket.sendTo(handler.method_32311());
		});

		LOGGER.info("[RSS Gutenberg] Initialised. Configure feedUrl in config/rss-gutenberg.json");
	}
}
