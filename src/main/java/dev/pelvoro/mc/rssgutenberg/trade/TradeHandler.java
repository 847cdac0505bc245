/*
 * Adds a level-1 wandering trader offer factory that sells BookManager's most recent book for the
 * configured item and quantity, read from ModConfig each time an offer is built.
 */
package dev.pelvoro.mc.rssgutenberg.trade;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.config.ModConfig;

import net.fabricmc.fabric.api.object.builder.v1.trade.TradeOfferHelper;
import net.minecraft.class_1799;
import net.minecraft.class_1914;

public class TradeHandler {
    public static void register() {
        TradeOfferHelper.registerWanderingTraderOffers(1, factories -> {
            factories.add((entity, random) -> {
                // When BookManager has no recent book, the factory returns null instead of an
                // offer.
                return BookManager.getInstance().getMostRecentBook().map(book -> {
                    ModConfig cfg = ModConfig.getInstance();
                    class_1799 payment = new class_1799(cfg.getTradeItemObject(), cfg.tradeQuantity);
                    // Max uses 1, 5 merchant XP, 0.05 price multiplier
                    return new class_1914(payment, book, 1, 5, 0.05f);
                }).orElse(null);
            });
        });
    }
}
