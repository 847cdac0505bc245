// Stand-in for Fabric Loader's single-player launcher: calls the mod's entrypoints inside KnotClassLoader and runs an integrated server with one local player.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1646;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3852;
import net.minecraft.class_3988;
import net.minecraft.class_3989;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class KnotClient {
    public static void main(String[] args) throws Throwable {
        try {
            loader().loadClass(KnotClient.class.getName()).getMethod("launch").invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static KnotClassLoader loader() throws IOException {
        List<String> mixins = new ArrayList<>();
        // Each entry must be a plain string here, while Fabric Loader also accepts objects that
        // name a config and an environment; only the config's mixins list is read, not its client
        // or server lists.
        for (JsonElement config : json("fabric.mod.json").getAsJsonArray("mixins")) {
            JsonObject mixinConfig = json(config.getAsString());
            for (JsonElement mixin : mixinConfig.getAsJsonArray("mixins")) {
                mixins.add(mixinConfig.get("package").getAsString() + "." + mixin.getAsString());
            }
        }
        return new KnotClassLoader(KnotClient.class.getClassLoader(), mixins);
    }

    public static void launch() throws Exception {
        JsonObject declared = json("fabric.mod.json").getAsJsonObject("entrypoints");
        if (System.getProperty("fabric-api.datagen") != null) {
            for (DataGeneratorEntrypoint entrypoint : KnotClient.<DataGeneratorEntrypoint>entrypoints(declared, "fabric-datagen")) {
                entrypoint.onInitializeDataGenerator(new FabricDataGenerator());
            }
            return;
        }
        for (ModInitializer entrypoint : KnotClient.<ModInitializer>entrypoints(declared, "main")) entrypoint.onInitialize();
        for (ClientModInitializer entrypoint : KnotClient.<ClientModInitializer>entrypoints(declared, "client")) entrypoint.onInitializeClient();

        MinecraftServer server = new MinecraftServer();
        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        onServerThread(server, () -> {
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.field_25419);
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
            class_3222 player = new class_3222(new class_310(), Set.copyOf(ClientPlayNetworking.RECEIVERS.keySet()));
            server.method_3760().method_14571().add(player);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
        });

        // The console runs commands as the local player, an operator in single player with cheats on.
        class_2168 source = new class_2168(System.out::println, 4);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            String command = line.trim().replaceFirst("^/", "");
            if (command.isEmpty()) continue;
            onServerThread(server, () -> {
                try {
                    dispatcher.execute(command, source);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            });
        }
        onServerThread(server, KnotClient::showWhatThePlayerSees);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    private static void showWhatThePlayerSees() {
        class_1761 tab = class_7923.field_44687.method_10223(new class_2960("rss-gutenberg", "books"));
        System.out.println("Creative tab \"" + tab.method_7737() + "\":");
        for (class_1799 book : tab.method_47313()) {
            class_2499 pages = (class_2499) book.method_7969().method_10580("pages");
            System.out.println("  " + title(book) + " by " + book.method_7969().method_10580("author").method_10714()
                    + ", " + pages.size() + " page(s), first: " + pages.get(0).method_10714());
        }
        showOffers("Librarian", new class_1646(class_3852.field_17060));
        showOffers("Wandering trader", new class_3989());
    }

    private static void showOffers(String merchantName, class_3988 merchant) {
        System.out.println(merchantName + " offers:");
        for (class_1914 offer : merchant.method_8264()) {
            System.out.println("  " + offer.method_8246().method_7947() + " " + offer.method_8246().method_7909()
                    + " -> " + title(offer.method_8250()) + ", max uses " + offer.method_8248());
        }
    }

    private static String title(class_1799 book) {
        class_2487 nbt = book.method_7969();
        return '"' + nbt.method_10580("title").method_10714() + '"';
    }

    private static void onServerThread(MinecraftServer server, Runnable task) {
        CompletableFuture.runAsync(task, server::execute).join();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> entrypoints(JsonObject declared, String key) throws ReflectiveOperationException {
        List<T> entrypoints = new ArrayList<>();
        // The key must be present, since getAsJsonArray gives null otherwise, where Fabric Loader
        // treats an absent key as no entrypoints; each entry must be a class name with a public
        // no-argument constructor, while Fabric Loader also accepts adapter objects and member
        // references.
        for (JsonElement name : declared.getAsJsonArray(key)) {
            entrypoints.add((T) Class.forName(name.getAsString(), true, KnotClient.class.getClassLoader()).getConstructor().newInstance());
        }
        return entrypoints;
    }

    private static JsonObject json(String resource) throws IOException {
        try (Reader reader = new InputStreamReader(KnotClient.class.getClassLoader().getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
