/*
 * Checks the mob and dimension management editors. An operator selects, saves and resets an entity
 * profile with MobManagerActionPacket and reads it back through MobManagerOpenPacket. Elves added
 * directly or spawned by command then show the saved health, power, gear, effects and custom
 * attributes. Dimension multipliers are saved for the dimension the operator is in. Invalid input
 * gets one error message per packet, in order. Each test resets its profile or multipliers in
 * finally, since they outlive the test.
 */
package net.valmera.management.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.valmera.HostTestSupport;
import net.valmera.entity.monster.ElfEntity;
import net.valmera.network.packet.management.entity.DimensionManagerActionPacket;
import net.valmera.network.packet.management.entity.DimensionManagerOpenPacket;
import net.valmera.network.packet.management.entity.MobManagerActionPacket;
import net.valmera.network.packet.management.entity.MobManagerOpenPacket;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class EntityManagerTest extends HostTestSupport {
    /** The editor's save line: max health, power and max power rules, custom attributes, main hand and effects. */
    private static String save(String entity, String maxHealth, String power, String maxPower, String custom, String mainHand, String effects) {
        return String.join("\t", "save", entity, maxHealth, "0", "0", "0", "0", "0", "0", "0", "0", power, maxPower,
                custom, mainHand, "", "", "", "", "", effects);
    }

    /**
     * Exactly one elf must be within a block of the operator, which is why every test discards the
     * elves it makes.
     */
    private static ElfEntity spawnElf(ServerPlayer op) {
        HOST.command(op, "valmera mobs spawn elf");
        List<ElfEntity> elves = op.serverLevel().getEntitiesOfClass(ElfEntity.class, new AABB(op.blockPosition()).inflate(1.0D));
        assertEquals(1, elves.size());
        return elves.get(0);
    }

    /** A mob added to the level as a spawn egg or a natural spawn adds it, its RPG stats not rolled yet. */
    private static ElfEntity addElf(ServerPlayer op) {
        ElfEntity elf = ModEntities.ELF.get().create(op.serverLevel());
        elf.moveTo(op.getX(), op.getY(), op.getZ(), 0.0F, 0.0F);
        assertTrue(op.serverLevel().addFreshEntity(elf));
        return elf;
    }

    @Test
    void aSavedMobProfileReachesABalancedMobThatJoinsIncludingItsPower() {
        ServerPlayer op = join(true);
        op.teleportTo(HOST.server.overworld(), 5200.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        send(op, new MobManagerActionPacket("select\tvalmera:elf"));
        // Selecting returns a payload that starts with the entity id and then a 0 field.
        assertTrue(lastSent(op, MobManagerOpenPacket.class).payload().startsWith("valmera:elf\t0\t"));
        try {
            send(op, new MobManagerActionPacket(save("valmera:elf", "50%", "40", "60", "", "minecraft:iron_sword",
                    "minecraft:strength:infinity,2,hide")));
            assertTrue(told(op).contains("Configuração salva para valmera:elf. Novos spawns usarão estas regras."));

            ElfEntity elf = addElf(op);
            assertEquals(elf.rpgHealth() * 1.5F, elf.getMaxHealth(), 1.0E-4F);
            // Current health is raised to the new maximum rather than left at the base.
            assertEquals(elf.getMaxHealth(), elf.getHealth(), 1.0E-4F);
            assertEquals(60, elf.rpgMaxPower());
            assertEquals(40, elf.rpgPower());
            assertTrue(elf.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.IRON_SWORD));
            assertEquals(1, elf.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
            elf.discard();
        } finally {
            send(op, new MobManagerActionPacket("reset\tvalmera:elf"));
        }
        assertTrue(told(op).contains("Configuração da entidade restaurada."));
        ElfEntity plain = addElf(op);
        // After the reset, a new elf again has its base health and an empty main hand.
        assertEquals(plain.rpgHealth(), plain.getMaxHealth(), 1.0E-4F);
        assertTrue(plain.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty());
        plain.discard();
    }

    @Test
    void dimensionMultipliersScaleTheMobsThatJoinTheOperatorsDimension() {
        ServerPlayer op = join(true);
        ServerLevel dungeon = HOST.server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("valmera", "dungeon")));
        // The dimension editor acts on the operator's current level, so the operator is moved into
        // valmera:dungeon first.
        op.teleportTo(dungeon, 5300.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        try {
            // The second multiplier is written "1,5" with a comma and echoed back as "1.5". The
            // first multiplier, 2, doubles max health. Attack damage becomes rpgStrength × 0.5 ×
            // 1.5, for example 7.5 for a strength of 10.
            send(op, new DimensionManagerActionPacket("save\t2\t1,5\t1\t1\t1\t1\t1\t1\t1"));
            DimensionManagerOpenPacket screen = lastSent(op, DimensionManagerOpenPacket.class);
            assertEquals("valmera:dungeon", screen.dimensionId());
            assertTrue(screen.payload().startsWith("2\t1.5\t1\t"));
            assertTrue(told(op).contains("Multiplicadores salvos para valmera:dungeon."));

            ElfEntity elf = spawnElf(op);
            assertEquals(elf.rpgHealth() * 2.0F, elf.getMaxHealth(), 1.0E-4F);
            assertEquals(elf.rpgStrength() * 0.5D * 1.5D, elf.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6D);
            elf.discard();
        } finally {
            send(op, new DimensionManagerActionPacket("reset"));
        }
        assertTrue(told(op).contains("Multiplicadores da dimensão restaurados."));
        ElfEntity plain = spawnElf(op);
        assertEquals(plain.rpgHealth(), plain.getMaxHealth(), 1.0E-4F);
        plain.discard();
    }

    @Test
    void invalidEditorInputIsRefusedAndTheVirtualDodgeCancelsHits() {
        ServerPlayer player = join(false);
        send(player, new MobManagerActionPacket("select\tvalmera:elf"));
        assertEquals(List.of("Você precisa de permissão de operador para usar o gerenciamento."), told(player));

        ServerPlayer op = join(true);
        op.teleportTo(HOST.server.overworld(), 5400.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        send(op, new MobManagerActionPacket("select\tminecraft:player"));
        send(op, new MobManagerActionPacket("save\tvalmera:elf"));
        send(op, new MobManagerActionPacket(save("valmera:elf", "muito", "0", "0", "", "", "")));
        send(op, new MobManagerActionPacket(save("valmera:elf", "0", "0", "0", "", "60%minecraft:iron_sword,50%minecraft:bow", "")));
        send(op, new MobManagerActionPacket(save("valmera:elf", "0", "0", "0", "", "minecraft:nada", "")));
        send(op, new MobManagerActionPacket(save("valmera:elf", "0", "0", "0", "sorte:5", "", "")));
        send(op, new MobManagerActionPacket(save("valmera:elf", "0", "0", "0", "", "", "minecraft:strength:10")));
        send(op, new DimensionManagerActionPacket("save\t-1\t1\t1\t1\t1\t1\t1\t1\t1"));
        send(op, new DimensionManagerActionPacket("save\t2"));
        assertEquals(List.of(
                "Entidade inválida.",
                "Dados incompletos do editor de entidade.",
                "Vida máxima inválido. Exemplos: 0, -1, +2, 25%, -50%.",
                "A soma das chances de um slot não pode passar de 100%.",
                "Item não registrado: minecraft:nada",
                "Atributo desconhecido: sorte. Adicione um JSON em config/valmera/entity_attributes.",
                "Efeito inválido. Use: 50%minecraft:resistance:infinity,2,hide,20%minecraft:jump_boost:60,3,show",
                "Multiplicadores devem ficar entre 0 e 100000.",
                "Dados inválidos no gerenciador de dimensão."), told(op));

        try {
            // A custom dodge of 100% makes the elf avoid the operator's hit, so its health stays
            // the same.
            send(op, new MobManagerActionPacket(save("valmera:elf", "0", "0", "0", "esquiva:100%", "", "")));
            ElfEntity elf = spawnElf(op);
            float health = elf.getHealth();
            op.attack(elf);
            assertEquals(health, elf.getHealth());
            elf.discard();
        } finally {
            send(op, new MobManagerActionPacket("reset\tvalmera:elf"));
        }
    }
}
