package com.pelvibex.tacz;

import com.pelvibex.tacz.config.PelviBexConfig;

import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("tacz_pelvibex")
public class TaczPelviBex {

    public static final String MOD_ID = "tacz_pelvibex";
    public static final Logger LOGGER = LogManager.getLogger("TaCZ-PelviBex");

    public TaczPelviBex() {
        ModLoadingContext.get().registerConfig(net.neoforged.fml.config.ModConfig.Type.SERVER, PelviBexConfig.SPEC, "tacz-pelvibex-server.toml");
        NeoForge.EVENT_BUS.register(this);
        LOGGER.info("TaCZ Instant Hit loaded! Bullets will now use instant raycast (explosive projectiles excluded).");
    }
}
