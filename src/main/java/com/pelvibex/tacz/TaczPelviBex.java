/*
 * Mod entry point whose constructor does all setup: it registers the server config, subscribes the
 * hitscan handler's static listeners to the Forge event bus and sets up the beam channel.
 */
package com.pelvibex.tacz;

import com.pelvibex.tacz.config.PelviBexConfig;
import com.pelvibex.tacz.net.BeamChannel;
import com.pelvibex.tacz.net.HitscanHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("tacz_pelvibex")
public class TaczPelviBex {

    public static final String MOD_ID = "tacz_pelvibex";
    public static final Logger LOGGER = LogManager.getLogger("TaCZ-PelviBex");

    public TaczPelviBex() {
        // A server config is kept per world and synced to clients, so the client-side tracer
        // settings follow the server's file.
        ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.SERVER, PelviBexConfig.SPEC, "tacz-pelvibex-server.toml");
        MinecraftForge.EVENT_BUS.register(HitscanHandler.class);
        BeamChannel.register();
        LOGGER.info("TaCZ Instant Hit loaded! Bullets will now use instant raycast (explosive projectiles excluded).");
    }
}
