/*
 * At the end of class_3989.method_7237, adds a single offer for BookManager's most recent book,
 * priced from ModConfig the same way as the class_1646 offers. When there is no recent book,
 * nothing is added.
 */
package dev.pelvoro.mc.rssgutenberg.mixin;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.config.ModConfig;

import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_3989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3989.class)
public class WanderingTraderMixin {

    @Inject(method = "method_7237", at = @At("TAIL"))
    private void rssgutenberg_addBookTrade(CallbackInfo ci) {
        class_3989 self = (class_3989)(Object) this;
        // The lambda runs only when the Optional holds a book.
        BookManager.getInstance().getMostRecentBook().ifPresent(book -> {
            class_1916 offers = self.method_8264();
            if (offers == null) return;
            ModConfig cfg = ModConfig.getInstance();
            class_1799 payment = new class_1799(cfg.getTradeItemObject(), cfg.tradeQuantity);
            // The same arguments as the class_1646 offer, except the third value, which is 1 here
            // instead of 12.
            offers.add(new class_1914(payment, book.method_7972(), 1, 5, 0.05f));
        });
    }
}
