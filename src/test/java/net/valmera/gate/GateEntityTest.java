/*
 * Checks that a gate entity's variant, name ids, destination, size, rotation and active flag
 * survive a save and a recreation through EntityType.create. It also checks what happens when a
 * hand-written tag holds out-of-range or unparsable values, and that the gate cannot be hurt.
 */
package net.valmera.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.valmera.CombatTestSupport;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class GateEntityTest extends CombatTestSupport {
    @Test
    void aGateKeepsItsVariantNameAndLinksThroughSaveAndLoad() {
        ServerPlayer player = joinApart(false);
        GateEntity gate = spawn(ModEntities.GATE.get(), player, 5.0D);
        gate.setVariant(GateVariant.RED);
        gate.setNameId("portao_norte");
        gate.setConnectedNameId("portao_sul");
        gate.setDestination("minecraft:the_nether", new Vec3(10.5D, 70.0D, -3.5D));
        gate.setGateSize(6);
        gate.setGateRotation(90.0F);
        gate.setActive(false);

        CompoundTag saved = new CompoundTag();
        gate.save(saved);
        // EntityType.create picks the type from the tag's id and loads the rest; orElseThrow fails
        // the test if no entity is built.
        GateEntity loaded = assertInstanceOf(GateEntity.class, EntityType.create(saved, player.level()).orElseThrow());

        assertEquals(GateVariant.RED, loaded.getVariant());
        assertEquals("portao_norte", loaded.getNameId());
        assertEquals("portao_sul", loaded.getConnectedNameId());
        assertEquals("minecraft:the_nether", loaded.getDestinationDimensionId());
        assertEquals(new Vec3(10.5D, 70.0D, -3.5D), loaded.getDestinationPosition());
        assertEquals(6, loaded.getGateSize());
        assertEquals(90.0F, loaded.getGateRotation());
        assertFalse(loaded.isActive());
        // The loaded custom name reads as the variant's key, here the one for red.
        assertEquals("entity.valmera.gate.red", loaded.getCustomName().getString());
    }

    @Test
    void anEditedSaveIsClampedAndSnappedAndTheGateCannotBeHurt() {
        ServerPlayer player = joinApart(false);
        CompoundTag tag = new CompoundTag();
        tag.putString("id", "valmera:gate");
        // Variant index 3 loads as PURPLE.
        tag.putInt("gate_variant", 3);
        // A size of 40 is clamped to MAX_GATE_SIZE.
        tag.putInt("gate_size", 40);
        // A rotation of 30 loads as 0.
        tag.putFloat("gate_rotation", 30.0F);
        tag.putString("gate_destination_dimension", "minecraft:overworld");
        // The position is not numeric, so the gate has no destination even though a dimension is
        // given.
        tag.putString("gate_destination_position", "nao,e,numero");

        GateEntity gate = (GateEntity) EntityType.create(tag, player.level()).orElseThrow();
        // The yaw passed here is 100, and after one tick the entity yaw reads 90.
        gate.moveTo(player.getX() + 5.0D, player.getY(), player.getZ(), 100.0F, 0.0F);
        player.level().addFreshEntity(gate);
        try {
            assertEquals(GateVariant.PURPLE, gate.getVariant());
            assertEquals(GateEntity.MAX_GATE_SIZE, gate.getGateSize());
            assertEquals(0.0F, gate.getGateRotation());
            assertFalse(gate.hasDestination());
            assertTrue(gate.isActive());
            HOST.tick(1);
            assertEquals(90.0F, gate.getYRot());
            assertFalse(gate.hurt(gate.damageSources().playerAttack(player), 100.0F));
            assertFalse(gate.isRemoved());
        } finally {
            gate.discard();
        }
    }
}
