// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Fireball;

/** Factory of the common damage sources (entity.damageSources()). */
public class DamageSources {
    /**
     * The game's DamageSources is built from a registry access and resolves each key through the
     * damage type registry; this stub takes no argument and builds its sources from bare keys.
     */
    private final DamageSource generic = new DamageSource(DamageTypes.GENERIC);
    private final DamageSource genericKill = new DamageSource(DamageTypes.GENERIC_KILL);
    private final DamageSource magic = new DamageSource(DamageTypes.MAGIC);
    private final DamageSource wither = new DamageSource(DamageTypes.WITHER);
    private final DamageSource fall = new DamageSource(DamageTypes.FALL);
    private final DamageSource inFire = new DamageSource(DamageTypes.IN_FIRE);
    private final DamageSource onFire = new DamageSource(DamageTypes.ON_FIRE);
    private final DamageSource lava = new DamageSource(DamageTypes.LAVA);
    private final DamageSource starve = new DamageSource(DamageTypes.STARVE);
    private final DamageSource fellOutOfWorld = new DamageSource(DamageTypes.FELL_OUT_OF_WORLD);

    public DamageSource source(net.minecraft.resources.ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(key, direct, causing);
    }

    public DamageSource generic() { return generic; }

    public DamageSource genericKill() { return genericKill; }

    public DamageSource magic() { return magic; }

    public DamageSource wither() { return wither; }

    public DamageSource fall() { return fall; }

    public DamageSource inFire() { return inFire; }

    public DamageSource onFire() { return onFire; }

    public DamageSource lava() { return lava; }

    public DamageSource starve() { return starve; }

    public DamageSource fellOutOfWorld() { return fellOutOfWorld; }

    public DamageSource indirectMagic(Entity direct, Entity causing) { return new DamageSource(DamageTypes.INDIRECT_MAGIC, direct, causing); }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return new DamageSource(DamageTypes.ARROW, arrow, owner); }

    public DamageSource trident(Entity trident, Entity owner) { return new DamageSource(DamageTypes.TRIDENT, trident, owner); }

    public DamageSource fireball(Fireball fireball, Entity owner) { return new DamageSource(DamageTypes.FIREBALL, fireball, owner); }

    public DamageSource thrown(Entity thrown, Entity owner) { return new DamageSource(DamageTypes.THROWN, thrown, owner); }

}
