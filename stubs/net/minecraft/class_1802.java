// Stand-in for Minecraft's Items: the items the mod names, registered under their minecraft: ids.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = register("air");
    public static final class_1792 field_8687 = register("emerald");
    public static final class_1792 field_8360 = register("written_book");

    private static class_1792 register(String id) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960(id), new class_1792());
    }
}
