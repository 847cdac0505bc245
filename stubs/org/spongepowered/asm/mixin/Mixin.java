// Stand-in for Mixin's @Mixin; the stand-in launcher applies it.
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value();
}
