// Stand-in for Minecraft's ServerCommandSource: a permission level and an output for feedback.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final Consumer<class_2561> output;
    private final int level;

    public class_2168(Consumer<class_2561> output, int level) {
        this.output = output;
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * Ignores broadcastToOps, which Minecraft uses to notify operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.accept(feedback.get());
    }
}
