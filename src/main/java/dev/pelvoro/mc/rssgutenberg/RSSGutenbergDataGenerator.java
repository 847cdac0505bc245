package dev.pelvoro.mc.rssgutenberg;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/** No generated data — books come entirely from the RSS feed at runtime. */
public class RSSGutenbergDataGenerator implements DataGeneratorEntrypoint {

    /**
     * The entrypoint is kept so datagen runs succeed, even though there is nothing to generate.
     */
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // Intentionally empty: no data generation needed for this mod
    }
}
