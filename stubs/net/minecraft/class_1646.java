// Stand-in for Minecraft's VillagerEntity; its own vanilla offers are none.
package net.minecraft;

public class class_1646 extends class_3988 {
    private final class_3850 villagerData;

    public class_1646(class_3852 profession) {
        villagerData = new class_3850(profession);
    }

    public class_3850 method_7231() {
        return villagerData;
    }

    @Override
    protected void method_7237() {
    }
}
