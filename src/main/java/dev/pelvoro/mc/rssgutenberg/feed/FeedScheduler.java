/*
 * Runs feed checks on one daemon thread. start stores the server and creates the executor.
 * scheduleNext works out the delay to the next cron time and queues a task that runs a check and
 * then schedules the following one. checkNow queues an extra check right away. Each check reloads
 * the config, fetches entries on the scheduler thread, and hands them to BookManager on the server
 * thread. start must run before checkNow or stop, because both use the executor it creates.
 */
package dev.pelvoro.mc.rssgutenberg.feed;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.RSSGutenberg;
import dev.pelvoro.mc.rssgutenberg.config.ModConfig;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSSGutenberg.MOD_ID);

    private ScheduledExecutorService executor;
    /**
     * Holds only the most recently queued timed task, which is the only one stop can cancel.
     */
    private ScheduledFuture<?> pending;
    private MinecraftServer server;

    public void start(MinecraftServer server) {
        this.server = server;
        this.executor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "rss-gutenberg-scheduler");
            // Daemon status keeps this thread from holding the JVM open at shutdown.
            t.setDaemon(true);
            return t;
        });
        scheduleNext();
    }

    public void stop() {
        if (pending != null) pending.cancel(false);
        // Interrupts a running check and drops queued tasks, including any queued by checkNow.
        executor.shutdownNow();
    }

    public void checkNow() {
        // Uses the same single thread as the timed checks, so a manual check waits behind one
        // already running and never overlaps it.
        executor.execute(this::runCheck);
    }

    private void scheduleNext() {
        long delayMs;
        try {
            String expr = ModConfig.getInstance().checkSchedule;
            CronExpression cron = new CronExpression(expr);
            LocalDateTime next = cron.nextTime(LocalDateTime.now());
            // Cron times are local wall-clock times converted through the system zone. For
            // example, if it is 10:00 now and the next match is 12:00, the delay is 7,200,000 ms.
            delayMs = next.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis();
            // Guards against a next time that has already passed by the moment the current millis
            // are read.
            if (delayMs < 0) delayMs = 0;
            LOGGER.info("[RSS Gutenberg] Next feed check scheduled at {}", next);
        } catch (Exception e) {
            LOGGER.error("[RSS Gutenberg] Invalid cron expression, falling back to 12h interval", e);
            delayMs = TimeUnit.HOURS.toMillis(12);
        }

        // Each run queues its successor, so at most one timed task waits at a time. The fresh
        // ModConfig loaded by runCheck decides the following delay.
        pending = executor.schedule(() -> {
            runCheck();
            scheduleNext(); // always reschedule, even if check failed
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    private void runCheck() {
        // Rereads the file on every check, so edits to feedUrl or checkSchedule apply without a
        // restart.
        ModConfig.load();
        String feedUrl = ModConfig.getInstance().feedUrl;
        if (feedUrl == null || feedUrl.isBlank()) {
            LOGGER.warn("[RSS Gutenberg] No feedUrl configured — skipping check");
            return;
        }

        LOGGER.info("[RSS Gutenberg] Checking feed: {}", feedUrl);
        try {
            // The network fetch stays on this thread, keeping it off the server thread.
            List<FeedEntry> entries = FeedFetcher.fetch(feedUrl);
            LOGGER.info("[RSS Gutenberg] Fetched {} entries", entries.size());
            if (server != null) {
                // Passes the entries to the server's task queue, so BookManager is changed on the
                // server thread. If server is null, the fetched entries are logged and dropped.
                server.execute(() -> BookManager.getInstance().processEntries(entries));
            }
        } catch (Exception e) {
            LOGGER.error("[RSS Gutenberg] Feed check failed", e);
        }
    }
}
