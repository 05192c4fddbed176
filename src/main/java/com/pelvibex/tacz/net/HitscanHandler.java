/*
 * Makes TACZ kinetic bullets hit instantly on the server. When such a bullet joins a server level
 * and the config allows it, onEntityJoinLevel reads the bullet's fields through the cached
 * BulletRefl handles and works out a range. It then casts one block ray, gathers entity hits with
 * scanEntities and sorts them by distance. After that it cancels the spawn and calls TACZ's own
 * hit handlers directly, finishing with an optional tracer. Every check before the cancel returns
 * early, so the bullet keeps normal flight, and each reason is printed once through note. The
 * shared state is the NOTED set, the armedLogged flag and the BulletRefl cache.
 */
package com.pelvibex.tacz.net;

import com.pelvibex.tacz.config.PelviBexConfig;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.TacHitResult;
import com.tacz.guns.util.block.BlockRayTrace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class HitscanHandler {

    /**
     * Guards the one-time "armed" message, which is printed after the first spawn this handler
     * cancels.
     */
    private static volatile boolean armedLogged = false;

    // Aggregates the rare no-op branches so a config-gated/incompatible shot reports
    // ONCE with its reason instead of looking silently broken.
    private static final Set<String> NOTED = Collections.synchronizedSet(new HashSet<>());
    /**
     * NOTED.add returns true only the first time a key is added, so each key prints at most once
     * per run whatever its detail text. For example, the three "velocity" messages share a key, so
     * only the first one to fire is ever shown.
     */
    static void note(String key, String detail) {
        try {
            if (NOTED.add(key)) {
                System.out.println("[PelviBex] " + detail);
            }
        } catch (Throwable ignored) {
        }
    }

    // Reflective handles onto TACZ internals the instant-hit path reuses. Resolved once;
    // if any name is missing we keep the bullet vanilla instead of crashing.
    static final class BulletRefl {
        /**
         * Bullet fields read in onEntityJoinLevel: whether it explodes, its pierce count, its life
         * in ticks, and its existing damage multiplier.
         */
        final Field explosive, pierce, life, dmgMult;
        /**
         * The two bullet hit handlers are called on the bullet itself, while getHitResult is a
         * static EntityUtil method invoked with a null receiver.
         */
        final Method onHitEntity, onHitBlock, getHitResult;
        private BulletRefl(Field explosive, Field pierce, Field life, Field dmgMult,
                           Method onHitEntity, Method onHitBlock, Method getHitResult) {
            this.explosive = explosive; this.pierce = pierce; this.life = life;
            this.dmgMult = dmgMult; this.onHitEntity = onHitEntity; this.onHitBlock = onHitBlock;
            this.getHitResult = getHitResult;
        }
        /**
         * Both flags are sticky: after one success every call reuses CACHED, and after one failure
         * every call returns null without another lookup.
         */
        private static volatile BulletRefl CACHED = null;
        private static volatile boolean FAILED = false;

        /**
         * Double-checked locking: the fast path reads the volatile CACHED once into a local, and
         * the locked block checks both flags again so only one thread runs the lookup.
         */
        static BulletRefl get() {
            BulletRefl c = CACHED;
            if (c != null) return c;
            if (FAILED) return null;
            synchronized (HitscanHandler.class) {
                if (CACHED != null) return CACHED;
                if (FAILED) return null;
                try {
                    Class<?> bc = EntityKineticBullet.class;
                    Field explosive = bc.getDeclaredField("explosion");   explosive.setAccessible(true);
                    Field pierce   = bc.getDeclaredField("pierce");       pierce.setAccessible(true);
                    Field life     = bc.getDeclaredField("life");         life.setAccessible(true);
                    Field dmgMult  = bc.getDeclaredField("shotDamageMultiplier"); dmgMult.setAccessible(true);
                    Method onEnt   = bc.getDeclaredMethod("onHitEntity", TacHitResult.class, Vec3.class, Vec3.class); onEnt.setAccessible(true);
                    Method onBlk   = bc.getDeclaredMethod("onHitBlock", BlockHitResult.class, Vec3.class, Vec3.class); onBlk.setAccessible(true);
                    Method getHit  = EntityUtil.class.getDeclaredMethod("getHitResult",
                            Projectile.class, Entity.class, Vec3.class, Vec3.class);
                    getHit.setAccessible(true);
                    CACHED = new BulletRefl(explosive, pierce, life, dmgMult, onEnt, onBlk, getHit);
                    return CACHED;
                } catch (Throwable t) {
                    // Any missing field or method, or an access failure, lands here and turns
                    // hitscan off for the rest of the run.
                    FAILED = true;
                    System.out.println("[PelviBex] hitscan unavailable (bullet layout mismatch, using vanilla ballistics): " + t);
                    return null;
                }
            }
        }
    }

    /** Collects every live entity hit along one ray via TACZ's reflected getHitResult. */
    static List<EntityKineticBullet.EntityResult> scanEntities(Level level, EntityKineticBullet bullet,
                                                               final Vec3 start, Vec3 end,
                                                               boolean stopAtFirst, BulletRefl refl) throws Throwable {
        // Every setup failure returns this list empty, which the caller treats as "no entity hit".
        List<EntityKineticBullet.EntityResult> results = new ArrayList<>();
        Vec3 motion;
        try {
            motion = end.subtract(start);
        } catch (Throwable t) {
            return results;
        }
        if (motion == null) return results;
        AABB box;
        try {
            // The bullet's box is stretched along the whole ray and grown one block on each side,
            // so entities near the line become candidates; getHitResult then does the exact test.
            box = bullet.getBoundingBox().expandTowards(motion).inflate(1.0D);
        } catch (Throwable t) {
            return results;
        }
        if (box == null) return results;

        List<Entity> found;
        try {
            // Passing the bullet as the first argument keeps the bullet itself out of the results.
            found = level.getEntities(bullet, box, new Predicate<Entity>() {
                @Override public boolean test(Entity e) {
                    try {
                        return e != null && e.isPickable() && !e.isSpectator();
                    } catch (Throwable t) {
                        return false;
                    }
                }
            });
        } catch (Throwable t) {
            return results;
        }
        if (found == null) return results;

        Entity owner = null;
        Entity shooterVehicle = null;
        try {
            owner = bullet.getOwner();
            if (owner != null) shooterVehicle = owner.getVehicle();
        } catch (Throwable t) {
            owner = null;
            shooterVehicle = null;
        }

        for (Entity e : found) {
            try {
                if (e == null) continue;
                if (owner != null && e.equals(owner)) continue;
                // A single-hit shot skips anything that shares a vehicle with the shooter, while a
                // piercing shot skips only the vehicle the shooter is directly riding.
                if (stopAtFirst) {
                    boolean riding = false;
                    try { riding = owner != null && e.isPassengerOfSameVehicle(owner); } catch (Throwable t) { riding = false; }
                    if (riding) continue;
                } else {
                    if (owner != null && shooterVehicle != null && e.equals(shooterVehicle)) continue;
                }

                Object raw;
                try {
                    // A result that is not an EntityResult, such as null for a miss, drops this
                    // candidate.
                    raw = refl.getHitResult.invoke(null, bullet, e, start, end);
                } catch (Throwable t) {
                    continue;
                }
                if (!(raw instanceof EntityKineticBullet.EntityResult r)) continue;

                boolean alive = false;
                // Liveness is checked after the hit test, so dead entities that the ray crosses
                // are never returned.
                try { alive = e.isAlive(); } catch (Throwable t) { alive = false; }
                if (!alive) continue;

                results.add(r);
            } catch (Throwable t) {
                // one bad candidate must not abort the whole scan; keep checking others
            }
        }
        // The results come back in the order getEntities gave them; the caller sorts them.
        return results;
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity;
        Level level;
        try {
            if (event == null) return;
            entity = event.getEntity();
            level = event.getLevel();
            if (entity == null || level == null) return;
            // Only EntityKineticBullet is handled; everything else stays vanilla.
            if (!(entity instanceof EntityKineticBullet)) return;
        } catch (Throwable t) {
            return;
        }

        boolean isClient;
        try {
            isClient = level.isClientSide();
        } catch (Throwable t) {
            return;
        }
        note("join", "saw bullet join client=" + isClient);
        // Only the server resolves hits, so client copies of the bullet are left alone.
        if (isClient) { note("join-client", "client-side bullet join ignored"); return; }
        EntityKineticBullet bullet = (EntityKineticBullet) entity;

        // read config
        boolean skipExplosive, enableTracers;
        int maxDist;
        double multiplier, tracerChance;
        try {
            if (!PelviBexConfig.ENABLED.get()) { note("disabled", "instant hit disabled in config, vanilla fallback"); return; }
            skipExplosive = PelviBexConfig.SKIP_EXPLOSIVE.get();
            maxDist = PelviBexConfig.MAX_RAYCAST_DISTANCE.get();
            multiplier = PelviBexConfig.DAMAGE_MULTIPLIER.get();
            enableTracers = PelviBexConfig.ENABLE_TRACERS.get();
            tracerChance = PelviBexConfig.TRACER_CHANCE.get();
        } catch (Throwable t) {
            note("config", "config read failed, vanilla fallback: " + t);
            return;
        }

        // A null result means the reflection lookup failed, and that failure was already printed
        // once by BulletRefl.get.
        BulletRefl refl = BulletRefl.get();
        if (refl == null) return;

        // read bullet fields + velocity
        boolean explosive;
        int pierce, life;
        float shotDamageMultiplier;
        Vec3 start, velocity;
        try {
            explosive = refl.explosive.getBoolean(bullet);
            if (explosive && skipExplosive) { note("explosive", "explosive round skipped, vanilla fallback"); return; }
            pierce = refl.pierce.getInt(bullet);
            life = refl.life.getInt(bullet);
            shotDamageMultiplier = refl.dmgMult.getFloat(bullet);

            start = bullet.position();
            velocity = bullet.getDeltaMovement();
            if (start == null || velocity == null) { note("fields", "null start/velocity, vanilla fallback"); return; }
        } catch (Throwable t) {
            note("fields", "bullet field read failed, vanilla fallback: " + t);
            return;
        }

        double speed;
        Vec3 direction;
        try {
            double vlen2 = velocity.lengthSqr();
            // The negated comparisons also reject NaN, because every comparison with NaN is false.
            if (!(vlen2 > 1e-7D)) { note("velocity", "zero velocity vlen2=" + vlen2 + ", vanilla fallback"); return; }
            speed = velocity.length();
            // Speed must lie between 1e-6 and 1e4 blocks per tick; otherwise the shot keeps normal
            // flight.
            if (!(speed > 1e-6D) || !(speed < 1e4D)) { note("velocity", "bad speed=" + speed + ", vanilla fallback"); return; }
            direction = velocity.normalize();
            if (direction == null) { note("velocity", "null direction, vanilla fallback"); return; }
        } catch (Throwable t) {
            note("velocity", "velocity read failed, vanilla fallback: " + t);
            return;
        }

        double maxRange;
        // A positive configured distance is used directly, capped at 1024. Otherwise the range is
        // life times speed, capped at 512; for example, life 200 at speed 5 gives 1000, which
        // becomes 512, and life 20 at speed 3 gives 60.
        if (maxDist > 0) {
            maxRange = Math.min(maxDist, 1024.0D);
        } else {
            int safeLife = Math.max(1, Math.min(life, 72000));
            maxRange = Math.min(safeLife * speed, 512.0D);
        }
        // Rejects NaN and ranges of half a block or less.
        if (!(maxRange > 0.5D) || !(maxRange <= 1024.0D)) {
            note("range", "bad maxRange=" + maxRange + " life=" + life + " speed=" + speed + ", vanilla fallback");
            return;
        }
        try {
            float safeMult = (float) multiplier;
            // A configured multiplier that is NaN or outside 0 to 100 is replaced by 1. The result
            // is multiplied into the bullet's own value, so 1.2 times 1.5 becomes 1.8.
            if (!(safeMult >= 0f) || !(safeMult <= 100f)) safeMult = 1.0F;
            bullet.setShotDamageMultiplier(shotDamageMultiplier * safeMult);
        } catch (Throwable t) {
            note("dmgmult", "damage multiplier failed, vanilla fallback: " + t);
            return;
        }

        // block raycast
        BlockHitResult blockHit;
        Vec3 rayEnd;
        try {
            Vec3 far = start.add(direction.scale(maxRange));
            if (far == null) return;
            // Only collision shapes stop the ray, and fluids are ignored. rayEnd becomes the block
            // hit point or the far point, which bounds the entity scan that follows.
            blockHit = BlockRayTrace.rayTraceBlocks(level,
                    new ClipContext(start, far, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, bullet));
            if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
                Vec3 hp = blockHit.getLocation();
                rayEnd = (hp != null) ? hp : far;
            } else {
                rayEnd = far;
            }
        } catch (Throwable t) {
            note("raycast", "block raycast failed, vanilla fallback: " + t);
            return;
        }

        // scan entities between the start and the ray end, nearest first
        List<EntityKineticBullet.EntityResult> entityHits;
        try {
            // A single-hit shot, meaning pierce of 1 or less or an explosive round, changes which
            // vehicle entities scanEntities skips.
            boolean stopAtFirst = (pierce <= 1) || explosive;
            entityHits = scanEntities(level, bullet, start, rayEnd, stopAtFirst, refl);
            if (entityHits == null) entityHits = Collections.emptyList();
            // Sorts nearest first by hit position. A position that cannot be read counts as
            // infinitely far, so it sorts last.
            entityHits.sort(new Comparator<EntityKineticBullet.EntityResult>() {
                @Override public int compare(EntityKineticBullet.EntityResult a, EntityKineticBullet.EntityResult b) {
                    double da, db;
                    try { da = start.distanceTo(a.getHitPos()); } catch (Throwable t) { da = Double.MAX_VALUE; }
                    try { db = start.distanceTo(b.getHitPos()); } catch (Throwable t) { db = Double.MAX_VALUE; }
                    return Double.compare(da, db);
                }
            });
        } catch (Throwable t) {
            note("scan", "entity scan failed, vanilla fallback: " + t);
            return;
        }

        // cancel spawn + resolve damage in place
        try { event.setCanceled(true); } catch (Throwable t) {
            note("cancel", "spawn cancel failed, vanilla fallback: " + t);
            return;
        }
        if (!armedLogged) {
            armedLogged = true;
            System.out.println("[PelviBex] hitscan armed and resolving shots");
        }

        Vec3 tracerEnd = null;
        try {
            // With no block hit, blockDist stays at MAX_VALUE, so no entity is treated as
            // shielded.
            double blockDist = Double.MAX_VALUE;
            Vec3 blockPos = null;
            if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) {
                try {
                    blockPos = blockHit.getLocation();
                    if (blockPos != null) blockDist = start.distanceTo(blockPos);
                } catch (Throwable t) { }
            }

            boolean blockResolved = false;
            // A pierce of zero or less still allows one hit. A pierce of 3 damages up to the three
            // nearest entities in front of the block.
            int budget = (pierce <= 0) ? 1 : pierce;
            for (EntityKineticBullet.EntityResult hit : entityHits) {
                if (hit == null) continue;
                Vec3 hp;
                try { hp = hit.getHitPos(); } catch (Throwable t) { continue; }
                if (hp == null) continue;
                double d;
                try { d = start.distanceTo(hp); } catch (Throwable t) { continue; }
                // entities behind the block hit are shielded by it
                if (d > blockDist) break;
                try { refl.onHitEntity.invoke(bullet, new TacHitResult(hit), start, rayEnd); } catch (Throwable t) {
                    note("damage", "entity damage failed, keeping partial: " + t);
                    break;
                }
                tracerEnd = hp;
                budget--;
                // An explosive round stops at its first entity. Setting blockResolved means the
                // block handler is skipped once the hit budget is used up.
                if (budget < 1 || explosive) { blockResolved = true; break; }
            }
            // The block is hit only when the loop ended without using the budget: fewer entities
            // than pierce, a shielded entity, or a damage failure. The tracer then ends at the
            // block unless an entity was hit.
            if (!blockResolved) {
                try { if (blockHit != null && blockHit.getType() != HitResult.Type.MISS) refl.onHitBlock.invoke(bullet, blockHit, start, rayEnd); } catch (Throwable t) { /* block damage is best-effort */ }
                if (tracerEnd == null) tracerEnd = blockPos;
            }
        } catch (Throwable t) {
            // swallow: the spawn is already cancelled even if part of the damage pass threw
        }

        // tracer
        try {
            // Math.random returns a value in [0, 1), so a chance of 0.25 draws a tracer about a
            // quarter of the time, and a chance of 1 or more always draws one.
            if (enableTracers && tracerChance >= Math.random()) {
                Vec3 endPoint = tracerEnd;
                // hitSomething is true when an entity or block stopped the shot; otherwise the
                // tracer runs out to full range.
                boolean hitSomething = (endPoint != null);
                if (endPoint == null) {
                    try { endPoint = start.add(direction.scale(maxRange)); } catch (Throwable t) { endPoint = null; }
                }
                if (endPoint != null) {
                    // An id of -1 stands for a shot with no readable owner.
                    int shooterEntityId = -1;
                    try { Entity owner = bullet.getOwner(); if (owner != null) shooterEntityId = owner.getId(); } catch (Throwable t) { shooterEntityId = -1; }
                    BeamChannel.sendNear(level, shooterEntityId, start, direction, endPoint, hitSomething);
                }
            }
        } catch (Throwable t) {
            // swallow: tracer is the easiest thing to drop, never crash a shot over it
        }
    }
}
