// Stand-in for Forge 47's server start, not the real thing: it loads each registered server config from
// <server dir>/serverconfig/.
package net.minecraftforge.server;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public class ServerLifecycleHooks {
    public static void handleServerAboutToStart(Path serverDir) throws IOException {
        for (ModConfig config : ModLoadingContext.get().configs) {
            config.spec.load(serverDir.resolve("serverconfig").resolve(config.fileName));
        }
    }
}
