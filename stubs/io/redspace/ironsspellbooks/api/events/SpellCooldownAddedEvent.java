// Stand-in for Iron's Spells (not the real game): written from the Valmera mod's calls; see README.
package io.redspace.ironsspellbooks.api.events;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted on NeoForge.EVENT_BUS when a spell goes on cooldown for a player; Pre may change or cancel the cooldown. */
public abstract class SpellCooldownAddedEvent extends PlayerEvent {
    private final AbstractSpell spell;
    private final int originalCooldown;
    protected int effectiveCooldown;

    protected SpellCooldownAddedEvent(AbstractSpell spell, Player player, int cooldown) {
        super(player);
        this.spell = spell;
        this.originalCooldown = cooldown;
        this.effectiveCooldown = cooldown;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public int getOriginalCooldown() {
        return originalCooldown;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    public static class Pre extends SpellCooldownAddedEvent implements ICancellableEvent {
        public Pre(AbstractSpell spell, Player player, int cooldown) {
            super(spell, player, cooldown);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }
}
