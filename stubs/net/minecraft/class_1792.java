// Stand-in for Minecraft's Item; it prints as its id in the item registry.
package net.minecraft;

public class class_1792 {
    @Override
    public String toString() {
        // Minecraft prints only the path, without the namespace.
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }
}
