// Stand-in for Minecraft's Registries: the item registry (air by default) and the item group registry.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(new class_2960("air"));
    public static final class_2378<class_1761> field_44687 = new class_2378<>(null);

    static {
        try {
            // The vanilla items are registered before the registry is used.
            Class.forName("net.minecraft.class_1802", true, class_7923.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
