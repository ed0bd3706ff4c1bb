/*
 * Each test makes a character on a spot apart from other players and presses a race ability key by
 * sending UseRaceAbilityPacket from that player's client. It then checks the action bar text and
 * the effects that follow. Key 1 and key 2 choose the ability slot. Cooldowns are checked by
 * advancing HOST ticks between presses.
 */
package net.valmera.abilities.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.CombatTestSupport;
import net.valmera.network.ModNetwork;
import net.valmera.network.packet.profile.UseRaceAbilityPacket;
import org.junit.jupiter.api.Test;

class RaceAbilityTest extends CombatTestSupport {
    @Test
    void aDwarfsForgeRepairsItsGearThenWaitsForItsCooldown() {
        ServerPlayer dwarf = joinApart(false);
        createCharacter(dwarf, "Heroi", "Guerreiro", "ANAO");
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // The sword lies in hotbar slot 8 with 200 damage. The forge repairs up to 300 per item,
        // so the sword goes back to 0 and the total restored is 200.
        sword.setDamageValue(200);
        dwarf.getInventory().setItem(8, sword);

        send(dwarf, new UseRaceAbilityPacket(1));

        assertEquals(0, sword.getDamageValue());
        assertEquals(List.of("[action bar] Mestre da Forja reparou até 300 de durabilidade de cada item. Total restaurado: 200."), told(dwarf));

        sword.setDamageValue(50);
        // After 20 ticks (one second), the message shows 44s left and the damage stays at 50.
        HOST.tick(20);
        send(dwarf, new UseRaceAbilityPacket(1));

        assertEquals(50, sword.getDamageValue());
        assertEquals(List.of("[action bar] Habilidade em recarga: 44s"), told(dwarf));

        // 20 plus 880 ticks makes 900 ticks, or 45 seconds, after which the ability repairs again.
        HOST.tick(880);
        send(dwarf, new UseRaceAbilityPacket(1));
        assertEquals(0, sword.getDamageValue());
    }

    @Test
    void abilitiesFollowTheProfileAndEachHasItsOwnCooldown() {
        ServerPlayer unnamed = joinApart(false);
        send(unnamed, new UseRaceAbilityPacket(1));
        assertEquals(List.of("[action bar] Crie o personagem antes de usar habilidades raciais."), told(unnamed));

        ServerPlayer human = joinApart(false);
        createCharacter(human, "Heroi", "Guerreiro", "HUMANO");
        send(human, new UseRaceAbilityPacket(1));
        assertEquals(List.of("[action bar] Esta linhagem não possui habilidade ativa."), told(human));

        ServerPlayer goblin = joinApart(false);
        createCharacter(goblin, "Heroi", "Guerreiro", "GOBLIN");
        // A goblin has no second ability. Its first ability gives resistance and marks the player
        // as hurt.
        send(goblin, new UseRaceAbilityPacket(2));
        assertEquals(List.of("[action bar] Esta raça não possui habilidade ativa 2."), told(goblin));
        send(goblin, new UseRaceAbilityPacket(1));
        assertTrue(goblin.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertTrue(goblin.hurtMarked);

        // a hybrid's second key uses the first ability of its second lineage; lineages cool down apart
        ServerPlayer hybrid = joinApart(false);
        // The primary lineage is ANAO and the secondary is ELFOS, so key 2 reaches the elf arrow
        // ability.
        createCharacter(hybrid, "Meio", "Guerreiro", "", "", "HIBRIDO", "ANAO", "ELFOS");
        send(hybrid, new UseRaceAbilityPacket(2));
        assertEquals(List.of("[action bar] A próxima flecha terá precisão élfica e dano aumentado."), told(hybrid));
        send(hybrid, new UseRaceAbilityPacket(1));
        // Key 1 still fires the dwarf forge, even though key 2 was just used.
        assertEquals(1, told(hybrid).stream().filter(line -> line.contains("Mestre da Forja")).count());

        // the older client's endpoint reaches the same ability and cooldown
        asClient(hybrid, () -> ModNetwork.sendUseRaceAbility(2));
        // Key 2 was used moments before, so its cooldown shows 15s left.
        assertEquals(List.of("[action bar] Habilidade em recarga: 15s"), told(hybrid));
    }
}
