/*
 * Keeps a captured NpcEntity's saved data inside an item and restores it on use. createCore writes
 * the entity into the stack's custom data and names the stack after it. On the server, useOn
 * creates a fresh NPC, loads that data, places the NPC beside the clicked block and uses up the
 * core.
 */
package net.valmera.item;

import net.valmera.entity.NpcEntity;
import net.valmera.registry.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Núcleo de NPC: guarda o NPC capturado e o devolve ao mundo quando usado em um bloco.
 */
public class NpcCoreItem extends Item {
    private static final String NPC_KEY = "npc";

    public NpcCoreItem() {
        super(new Properties().stacksTo(1));
    }

    public ItemStack createCore(NpcEntity npc) {
        ItemStack core = new ItemStack(this);
        CompoundTag data = new CompoundTag();
        // saveWithoutId leaves out the entity-type id, so useOn creates the NPC type itself.
        data.put(NPC_KEY, npc.saveWithoutId(new CompoundTag()));
        core.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        core.set(DataComponents.CUSTOM_NAME, Component.literal("Núcleo de " + npc.getName().getString()));
        return core;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        CompoundTag data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Without stored data, the click passes on. On the client, a loaded core reports SUCCESS
        // so the hand swings while the server spawns the NPC.
        if (!data.contains(NPC_KEY) || !(context.getLevel() instanceof ServerLevel level)) {
            return data.contains(NPC_KEY) ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }
        NpcEntity npc = ModEntities.NPC.get().create(level);
        if (npc == null) {
            return InteractionResult.FAIL;
        }
        npc.load(data.getCompound(NPC_KEY));
        // The saved position is replaced. Clicking the top face of block (10, 64, -3) targets (10,
        // 65, -3), and the NPC stands at (10.5, 65, -2.5). It keeps its saved yaw, and its pitch
        // is set to 0.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        npc.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, npc.getYRot(), 0.0F);
        level.addFreshEntity(npc);
        stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
