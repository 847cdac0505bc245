/*
 * Registers a Brigadier command tree rooted at "rssgutenberg" whose "check" branch tells the
 * sender a check is starting and then asks the shared FeedScheduler to run a feed check at once.
 */
package dev.pelvoro.mc.rssgutenberg.command;

import com.mojang.brigadier.CommandDispatcher;

import dev.pelvoro.mc.rssgutenberg.feed.FeedScheduler;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public class FeedCommand {

    public static void register(FeedScheduler scheduler) {
        // buildCommands runs whenever the callback fires, and each run captures the same
        // scheduler. That scheduler's start must have run before anyone uses the command, because
        // checkNow hands work to the executor that start creates.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> buildCommands(dispatcher, scheduler));
    }

    private static void buildCommands(CommandDispatcher<class_2168> dispatcher, FeedScheduler scheduler) {
        dispatcher.register(class_2170.method_9247("rssgutenberg")
                .requires(src -> src.method_9259(2)) // OP level 2 required
                .then(class_2170.method_9247("check")
                        .executes(ctx -> {
                            ctx.getSource().method_9226(() -> class_2561.method_43470("[RSS Gutenberg] Triggering feed check..."), true);
                            // Only queues the check on the scheduler thread. The result of the
                            // fetch never reaches the sender, so the command returns 1 whether or
                            // not the feed later loads.
                            scheduler.checkNow();
                            return 1;
                        })
                )
        );
    }
}
