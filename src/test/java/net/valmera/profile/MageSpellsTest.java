/*
 * Checks the Iron's Spellbooks bonuses for the Mago class. A mage with two chosen schools gets
 * extra maximum mana, mana regen and spell power, plus extra power in both chosen schools. Spells
 * from those schools get shorter cooldowns, while other schools get longer ones. Changing the
 * class away drops the bonuses. A mage without schools keeps only the general bonuses.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.neoforge.common.NeoForge;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

class MageSpellsTest extends HostTestSupport {
    /**
     * Rounds each value to three decimals so results like 1.1599999 match the literal 1.16.
     */
    private static List<Double> values(ServerPlayer player, List<Holder<Attribute>> attributes) {
        return attributes.stream().map(player::getAttributeValue).map(value -> Math.round(value * 1000.0D) / 1000.0D).toList();
    }

    /**
     * The order here sets the order of every expected list below.
     */
    private static final List<Holder<Attribute>> MAGIC = List.of(AttributeRegistry.MAX_MANA, AttributeRegistry.MANA_REGEN,
            AttributeRegistry.SPELL_POWER, AttributeRegistry.FIRE_SPELL_POWER, AttributeRegistry.ICE_SPELL_POWER,
            AttributeRegistry.HOLY_SPELL_POWER);

    /**
     * An anonymous spell that overrides only its school. The method posts the Pre cooldown event
     * with a base of 100 and returns the cooldown left after all listeners have run.
     */
    private static int cooldown(ServerPlayer player, String school) {
        AbstractSpell spell = new AbstractSpell() {
            @Override
            public SchoolType getSchoolType() {
                return new SchoolType(ResourceLocation.fromNamespaceAndPath(AttributeRegistry.MOD_ID, school));
            }
        };
        return NeoForge.EVENT_BUS.post(new SpellCooldownAddedEvent.Pre(spell, player, 100)).getEffectiveCooldown();
    }

    @Test
    void aMageGetsManaRegenAndPowerInTheTwoChosenSchools() {
        ServerPlayer player = join(false);
        createCharacter(player, "Ilyra", "Mago", "fire", "ice", "HUMANO", "", "");

        // Worked: maximum mana 100 + 150 + 8 × 2 = 266. Regen is 1.15 and spell power is 1.16.
        // Fire and ice are 1.3, while holy stays at 1.0.
        assertEquals(List.of(100.0D + 150.0D + 8 * 2.0D, 1.15D, 1.16D, 1.3D, 1.3D, 1.0D), values(player, MAGIC));
        // Cooldowns in the chosen schools drop from 100 to 85. A holy spell goes up to 150.
        assertEquals(List.of(85, 85, 150), List.of(cooldown(player, "fire"), cooldown(player, "ice"), cooldown(player, "holy")));
    }

    @Test
    void leavingTheMageClassOrLackingSchoolsDropsTheMageBonuses() {
        ServerPlayer admin = join(true);
        createCharacter(admin, "Ilyra", "Mago", "fire", "ice", "HUMANO", "", "");
        HOST.command(admin, "astralisrp profile class Guerreiro");
        // As a Guerreiro every attribute is back at its default.
        assertEquals(List.of(100.0D, 1.0D, 1.0D, 1.0D, 1.0D, 1.0D), values(admin, MAGIC));

        HOST.command(admin, "astralisrp profile class Mago");
        // Back as Mago through the command, only the 8 × 2 mana and the 1.16 spell power return.
        // No school gets its power, and fire now gets the 150 cooldown.
        assertEquals(List.of(100.0D + 8 * 2.0D, 1.0D, 1.16D, 1.0D, 1.0D, 1.0D), values(admin, MAGIC));
        assertEquals(150, cooldown(admin, "fire"));

        ServerPlayer unnamed = join(false);
        // A player with no character gets default attributes and an unchanged cooldown of 100.
        assertEquals(List.of(100.0D, 1.0D, 1.0D, 1.0D, 1.0D, 1.0D), values(unnamed, MAGIC));
        assertEquals(100, cooldown(unnamed, "fire"));
    }
}
