// The example start, not part of the mod: it does the host's part (Mixin, Forge's mod construction and server start,
// a level, a client, the shots as TACZ fires them, ticks and one render frame) and prints what the mod made of it.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.entity.EntityKineticBullet;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

public class Example {
    public static void main(String[] args) throws Exception {
        MixinHost.boot();
        World.run();
    }

    // loaded after the boot: its verification loads the bullet class, which the mixin must meet first
    static class World {
        static LivingEntity near, far;

        static final ResourceLocation GUN = new ResourceLocation("tacz", "ak47");

        static void run() throws Exception {
            Class<?> mod = Class.forName("com.pelvibex.tacz.TaczPelviBex");
            System.out.println("== constructing mod " + mod.getAnnotation(Mod.class).value());
            // Forge constructs a @Mod class itself while it loads mods; here its public
            // no-argument constructor is called by reflection, once MixinHost.boot() has run in
            // main.
            mod.getConstructor().newInstance();
            // In the game this hook takes the running server and reads server configs from its
            // world's serverconfig folder; here the current directory is passed as the server
            // directory.
            ServerLifecycleHooks.handleServerAboutToStart(Path.of("."));

            // the gun's muzzle-flash path: body, barrel, muzzle (model pixels)
            BedrockPart body = new BedrockPart(4, -3, 0), barrel = new BedrockPart(0, 0, -12), muzzle = new BedrockPart(0, 0, -6);
            barrel.xRot = 0.05f;
            TimelessAPI.loadGunDisplay(GUN, new GunDisplayInstance(new BedrockGunModel(List.of(body, barrel, muzzle))));

            // server level: a shooter looking along +z, two targets on its line of fire, a wall behind them
            Level level = new Level(Level.OVERWORLD, false);
            LivingEntity shooter = spawn(level, EntityType.PLAYER, new Vec3(0, 0, 0), 0);
            near = spawn(level, EntityType.ZOMBIE, new Vec3(0, 0.5, 10), 0);
            far = spawn(level, EntityType.ZOMBIE, new Vec3(0, 0.5, 20), 0);
            for (int x = -8; x <= 8; x++) for (int y = 0; y < 4; y++) level.solidBlocks.add(new BlockPos(x, y, 30));

            // the client joined to the same world: copies with the same entity ids, its player holding the gun
            Minecraft mc = new Minecraft();
            mc.level = new Level(Level.OVERWORLD, true);
            mc.player = spawn(mc.level, EntityType.PLAYER, shooter.position(), shooter.getId());
            mc.player.setItemInHand(new ItemStack(GUN));
            spawn(mc.level, EntityType.ZOMBIE, near.position(), near.getId());

            System.out.println("== server: four shots (damage 10, speed 5, life 100)");
            fire(level, shooter, "pierce 1", 1, false);
            fire(level, shooter, "pierce 2", 2, false);
            EntityKineticBullet explosive = fire(level, shooter, "explosive", 1, true);
            shooter.setYRot(12);
            mc.player.setYRot(12);
            fire(level, shooter, "turned 12 degrees, past the targets", 1, false);
            for (int i = 0; i < 5; i++) level.tick();
            System.out.printf("after 5 server ticks the explosive is %s; near target health %.1f, far target health %.1f%n",
                    explosive.isRemoved() ? "removed" : "still flying", near.getHealth(), far.getHealth());

            System.out.println("== client: beams from the server, one render frame from the shooter's eyes");
            Vec3 cam = mc.player.getEyePosition();
            frame(mc, cam);
            for (int i = 0; i < 5; i++) mc.tick();
            System.out.println("after 5 client ticks the beams' fronts have moved on:");
            frame(mc, cam);
            for (int i = 0; i < 40; i++) mc.tick();
            System.out.println("after 40 more client ticks:");
            frame(mc, cam);

            System.out.println("== client: a bullet ticking on the client level draws the particle tracer");
            mc.player.setYRot(0);
            EntityKineticBullet local = new EntityKineticBullet(mc.level, mc.player, 10, 5, 100, 1, false);
            mc.level.addFreshEntity(local);
            mc.tick();
            List<Particle> particles = mc.particleEngine.particles;
            double reach = particles.stream().mapToDouble(p -> p.position.distanceTo(local.position())).max().orElse(0);
            System.out.printf("end_rod particles: %d, reaching %.2f blocks (the near target's front face is at z=%.2f)%n",
                    particles.size(), reach, near.getBoundingBox().minZ);
            mc.tick();
            System.out.println("client bullet removed on the next tick: " + local.isRemoved());
        }

        static LivingEntity spawn(Level level, EntityType<LivingEntity> type, Vec3 pos, int id) {
            LivingEntity e = new LivingEntity(type, level);
            e.setPos(pos);
            if (id > 0) e.setId(id);
            level.addFreshEntity(e);
            return e;
        }

        static EntityKineticBullet fire(Level level, LivingEntity shooter, String name, int pierce, boolean explosive) {
            EntityKineticBullet bullet = new EntityKineticBullet(level, shooter, 10, 5, 100, pierce, explosive);
            boolean flying = level.addFreshEntity(bullet);
            System.out.printf("shot '%s': %s; near target health %.1f, far target health %.1f%s%n", name,
                    flying ? "spawned, flies" : "spawn cancelled, resolved at once", near.getHealth(), far.getHealth(),
                    bullet.blockImpact != null ? "; hit a block at " + bullet.blockImpact : "");
            return bullet;
        }

        static void frame(Minecraft mc, Vec3 cam) {
            // The game posts this event from its level renderer for each render stage of every
            // frame; here only the AFTER_PARTICLES stage is posted, once per call, with a new pose
            // stack and a camera at the given eye position.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera(cam)));
            MultiBufferSource.BufferSource.DRAWN.forEach((type, v) -> System.out.println("  drawn " + v.size() + " vertices of " + type.name()));
            List<Vector3f> lines = MultiBufferSource.BufferSource.DRAWN.getOrDefault(RenderType.lines(), List.of());
            for (int i = 0; i + 1 < lines.size(); i += 2) {
                System.out.println("  beam from " + cam.add(at(lines.get(i))) + " to " + cam.add(at(lines.get(i + 1))));
            }
        }

        static Vec3 at(Vector3f v) { return new Vec3(v.x, v.y, v.z); }
    }
}
