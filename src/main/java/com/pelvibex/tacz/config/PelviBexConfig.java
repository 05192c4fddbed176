/*
 * Declares the server config spec and its values under a general section. The static block builds
 * everything once, and callers read each value through get() after Forge loads the file, with the
 * ranges clamping what the file may hold.
 */
package com.pelvibex.tacz.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class PelviBexConfig {

    public static ForgeConfigSpec SPEC;
    public static ForgeConfigSpec.BooleanValue ENABLED;
    /**
     * With 0 the mixin uses the bullet's life times its per-tick motion length, capped at 512
     * blocks.
     */
    public static ForgeConfigSpec.IntValue MAX_RAYCAST_DISTANCE;
    public static ForgeConfigSpec.BooleanValue SKIP_EXPLOSIVE;
    public static ForgeConfigSpec.BooleanValue ENABLE_TRACERS;
    /**
     * The tracer code spawns one when Math.random() is at most this, so 1.0 draws every time and
     * 0.0 almost never.
     */
    public static final ForgeConfigSpec.DoubleValue TRACER_CHANCE;
    /**
     * Applied once per bullet, multiplying its shotDamageMultiplier when the raycast runs; 0.5
     * halves damage and 0 removes it.
     */
    public static final ForgeConfigSpec.DoubleValue DAMAGE_MULTIPLIER;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // push opens the general section that the later pop closes, so every key here sits under
        // general in the file.
        builder.comment("TaCZ Instant Hit Configuration").push("general");

        ENABLED = builder
                .comment("Enable instant raycast bullets. Set to false to use normal TaCZ projectile bullets.")
                .define("enabled", true);

        MAX_RAYCAST_DISTANCE = builder
                .comment("Maximum raycast distance in blocks. 0 = use bullet's natural max range (lifeSecond * speed).")
                .defineInRange("maxRaycastDistance", 0, 0, 1024);

        SKIP_EXPLOSIVE = builder
                .comment("If true, explosive projectiles (rockets, grenades) keep normal projectile behavior.")
                .define("skipExplosive", true);

        ENABLE_TRACERS = builder
                .comment("Enable glowing tracer lines for instant hit bullets.")
                .define("enableTracers", true);

        TRACER_CHANCE = builder
                .comment("Chance (0.0 to 1.0) that a tracer will spawn when shooting. 1.0 = every shot, 0.5 = 50% chance.")
                .defineInRange("tracerChance", 1.0D, 0.0D, 1.0D);

        DAMAGE_MULTIPLIER = builder
                .comment("Damage multiplier for instant hit bullets. Default 0.5 means half damage.")
                .defineInRange("damageMultiplier", 0.5D, 0.0D, 100.0D);

        builder.pop();

        // Built after every define, since values defined after build would not belong to the spec.
        SPEC = builder.build();
    }
}
