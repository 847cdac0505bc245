// Stand-in for Minecraft's WanderingTraderEntity: fills its offers from the level 1 trade pool.
package net.minecraft;

import java.util.List;

public class class_3989 extends class_3988 {
    @Override
    protected void method_7237() {
        class_5819 random = new class_5819();
        // Unlike the game's wandering trader, which offers a random few trades from level 1 and
        // one from level 2, this stub adds every level 1 trade.
        for (class_3853.class_1652 factory : class_3853.field_17724.getOrDefault(1, List.of())) {
            class_1914 offer = factory.method_7246(this, random);
            if (offer != null) method_8264().add(offer);
        }
    }
}
