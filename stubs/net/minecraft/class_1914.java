// Stand-in for Minecraft's TradeOffer.
package net.minecraft;

public class class_1914 {
    private final class_1799 buyItem;
    private final class_1799 sellItem;
    private final int maxUses;

    /**
     * Experience and price multiplier are ignored here, unlike Minecraft's offer.
     */
    public class_1914(class_1799 buyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this.buyItem = buyItem;
        this.sellItem = sellItem;
        this.maxUses = maxUses;
    }

    public class_1799 method_8246() {
        return buyItem;
    }

    public class_1799 method_8250() {
        return sellItem;
    }

    public int method_8248() {
        return maxUses;
    }
}
