/*
 * At the end of class_1646.method_7237, appends one offer per BookManager book when the entity's
 * class_3852 value is field_17060. Each offer asks for tradeQuantity of the configured trade item.
 * Books already present as an offer's method_8250 stack are skipped, so repeated runs do not add
 * them again.
 */
package dev.pelvoro.mc.rssgutenberg.mixin;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.config.ModConfig;

import java.util.List;

import net.minecraft.class_1646;
import net.minecraft.class_1799;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_3852;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1646.class)
public class VillagerEntityMixin {

    @Inject(method = "method_7237", at = @At("TAIL"))
    private void rssgutenberg_addBookTrades(CallbackInfo ci) {
        // The double cast through Object is the usual Mixin way to reach the target instance,
        // since this class does not extend the target.
        class_1646 self = (class_1646)(Object) this;
        if (self.method_7231().method_16924() != class_3852.field_17060) return;

        class_1916 offers = self.method_8264();
        if (offers == null) return;

        List<class_1799> books = BookManager.getInstance().getAllBooks();
        // With no books, the offers are left untouched.
        if (books.isEmpty()) return;

        ModConfig cfg = ModConfig.getInstance();
        for (class_1799 book : books) {
            // A level-up fills the offers again; a book already on offer is not added twice.
            if (offers.stream().anyMatch(offer -> class_1799.method_31577(offer.method_8250(), book))) continue;
            // A fresh payment stack is built for each book, so no two offers share one stack.
            class_1799 payment = new class_1799(cfg.getTradeItemObject(), cfg.tradeQuantity);
            offers.add(new class_1914(payment, book.method_7972(), 12, 5, 0.05f));
        }
    }
}
