// Stand-in for Minecraft's MerchantEntity: its offers are filled the first time they are asked for.
package net.minecraft;

public abstract class class_3988 extends class_1297 {
    private class_1916 offers;

    public class_1916 method_8264() {
        if (offers == null) {
            offers = new class_1916();
            method_7237();
        }
        return offers;
    }

    protected abstract void method_7237();
}
