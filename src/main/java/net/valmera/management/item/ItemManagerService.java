/*
 * Provides an operator-only, server-side editor for items and enforces per-item rules on
 * right-click use, attacking and block placement. The player picks an item from their hand
 * (openSpecific) or by registry id (openGlobal). The choice and the mode are stored in the
 * player's persistent data, and handleAction and sendScreen read them back later, so an open call
 * has to happen before any action is handled. Each change to a rule builds a new RestrictionStore
 * policy, after which the screen packet is sent again with a text report from describe. The event
 * handlers look up the same policies and cancel events that they forbid.
 */
package net.valmera.management.item;

import java.util.stream.Collectors;

import net.valmera.NbtCompat;
import net.valmera.management.registry.RestrictionStore;
import net.valmera.network.packet.management.item.ItemManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerOpenPacket;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Has no fields of its own, so all shared state lives in RestrictionStore and the player's
 * persistent data.
 */
public class ItemManagerService {
    /**
     * Followed by the item id with ':' replaced by '_', e.g. "minecraft:stone" gives the prefix
     * plus "minecraft_stone"; lastAccessKey builds it.
     */
    private static final String LAST_ACCESS_PREFIX = "themod_item_last_access_";
    private static final String SELECTED_ITEM_KEY = "themod_item_manager_selected";
    /**
     * Holds "SPECIFIC" or "GLOBAL"; sendScreen and describe pick their labels by testing for
     * "GLOBAL" only.
     */
    private static final String SELECTED_MODE_KEY = "themod_item_manager_mode";

    /**
     * Returns 1 on success and 0 on refusal, like the other open methods.
     */
    public int open(ServerPlayer player) {
        return openSpecific(player);
    }

    public int openSpecific(ServerPlayer player) {
        if (!hasPermission(player)) return 0;
        ItemStack stack = player.getMainHandItem();
        // The main hand wins; the offhand is checked only when the main hand is empty.
        if (stack.isEmpty()) stack = player.getOffhandItem();
        if (stack.isEmpty()) {
            player.sendSystemMessage(Component.literal("Segure um item em uma das mãos para abrir o gerenciador."));
            return 0;
        }
        ResourceLocation id = itemId(stack);
        player.getPersistentData().putString(SELECTED_MODE_KEY, "SPECIFIC");
        player.getPersistentData().putString(SELECTED_ITEM_KEY, id.toString());
        // Stores the game tick; only this path writes it, so items opened globally show tick 0 in
        // describe until opened from the hand.
        player.getPersistentData().putLong(lastAccessKey(id), player.level().getGameTime());
        sendScreen(player, id, stack);
        return 1;
    }

    /**
     * Hands off to the registry list screen for items and leaves the stored selection unchanged.
     */
    public int openGlobalList(ServerPlayer player) {
        if (!hasPermission(player)) return 0;
        PacketDistributor.sendToPlayer(player, new RegistryManagerOpenPacket("ITEM"));
        return 1;
    }

    public int openGlobal(ServerPlayer player, String rawId) {
        if (!hasPermission(player)) return 0;
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        // tryParse gives null for malformed text; unregistered ids and air are refused too, so a
        // valid id always yields a real item.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || "minecraft:air".equals(id.toString())) {
            player.sendSystemMessage(Component.literal("Item global inválido: " + rawId));
            return 0;
        }
        player.getPersistentData().putString(SELECTED_MODE_KEY, "GLOBAL");
        player.getPersistentData().putString(SELECTED_ITEM_KEY, id.toString());
        // A new stack of count 1, not tied to any inventory slot.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        sendScreen(player, id, stack);
        return 1;
    }

    /**
     * Uses the id stored by the last open call; a blank or unregistered stored id stops here with
     * a message.
     */
    public void handleAction(ServerPlayer player, String rawAction) {
        if (!hasPermission(player)) return;
        ResourceLocation id = this.selectedItem(player);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            player.sendSystemMessage(Component.literal("O item selecionado não está mais disponível."));
            return;
        }
        RestrictionStore.ItemPolicy current = RestrictionStore.item(id);
        // A null action becomes "" and so reaches the default branch as an invalid action.
        String action = rawAction == null ? "" : rawAction;
        switch (action) {
            // Each toggle flips one flag and copies the other two from the policy read above.
            case "toggle_right_click" -> RestrictionStore.setItem(id, new RestrictionStore.ItemPolicy(!current.rightClickAllowed(), current.attackAllowed(), current.placementAllowed()));
            case "toggle_attack" -> RestrictionStore.setItem(id, new RestrictionStore.ItemPolicy(current.rightClickAllowed(), !current.attackAllowed(), current.placementAllowed()));
            case "toggle_placement" -> RestrictionStore.setItem(id, new RestrictionStore.ItemPolicy(current.rightClickAllowed(), current.attackAllowed(), !current.placementAllowed()));
            case "reset_durability" -> {
                // Acts on the first matching inventory slot, which may not be the stack the player
                // is holding.
                ItemStack selected = this.findSelectedStack(player, id);
                if (selected.isEmpty()) {
                    player.sendSystemMessage(Component.literal("O item selecionado não está mais no inventário."));
                } else if (selected.isDamageableItem()) {
                    selected.setDamageValue(0);
                    player.sendSystemMessage(Component.literal("Durabilidade resetada."));
                } else {
                    player.sendSystemMessage(Component.literal("Este item não possui durabilidade."));
                }
            }
            case "delete" -> {
                int removed = this.removeAllSelectedItems(player, id);
                player.sendSystemMessage(Component.literal(removed > 0 ? "Foram removidos " + removed + " item(ns) de " + id + "." : "Nenhum item selecionado foi encontrado no inventário.").withStyle(ChatFormatting.RED));
                // After a successful delete the selection is cleared and no screen is resent; when
                // nothing was removed, control goes on to the refresh below.
                if (removed > 0) {
                    player.getPersistentData().remove(SELECTED_ITEM_KEY);
                    return;
                }
            }
            case "list" -> {
                this.openGlobalList(player);
                return;
            }
            default -> {
                // Save payloads start with "save" and a tab, with the fields separated by tabs.
                if (action.startsWith("save\t")) {
                    this.handleSave(player, id, action);
                    return;
                }
                player.sendSystemMessage(Component.literal("Ação inválida do gerenciador de itens."));
                return;
            }
        }
        // The refresh shows the first matching inventory stack, or a fresh count-1 stack once none
        // remain.
        ItemStack selected = this.findSelectedStack(player, id);
        if (selected.isEmpty()) {
            selected = new ItemStack(BuiltInRegistries.ITEM.get(id));
        }
        this.sendScreen(player, id, selected);
    }

    private void handleSave(ServerPlayer player, ResourceLocation id, String action) {
        // The limit of -1 keeps trailing empty fields, so twelve parts need eleven tabs even when
        // the last fields are blank. Index 0 is "save" and indexes 1 to 11 follow the order below.
        String[] parts = action.split("\t", -1);
        if (parts.length < 12) {
            player.sendSystemMessage(Component.literal("Dados incompletos para salvar."));
            return;
        }
        String name = parts[1];
        String lore = parts[2];
        String maxStackSize = parts[3];
        String durability = parts[4];
        String enchantments = parts[5];
        String attributes = parts[6];
        String nbt = parts[7];
        // parseBoolean is true only for "true" in any case; blank or other text gives false.
        boolean safeMode = Boolean.parseBoolean(parts[8]);
        boolean rightClickAllowed = Boolean.parseBoolean(parts[9]);
        boolean attackAllowed = Boolean.parseBoolean(parts[10]);
        boolean placementAllowed = Boolean.parseBoolean(parts[11]);
        // The policy is saved even when the item is no longer in the inventory; only the stack
        // edits below need a stack.
        RestrictionStore.setItem(id, new RestrictionStore.ItemPolicy(rightClickAllowed, attackAllowed, placementAllowed));
        ItemStack selected = this.findSelectedStack(player, id);
        if (!selected.isEmpty()) {
            // An empty name leaves any existing custom name in place.
            if (!name.isEmpty()) {
                selected.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            }
            if (!maxStackSize.isEmpty()) {
                try {
                    int size = Integer.parseInt(maxStackSize);
                } catch (NumberFormatException e) {
                    // Non-numeric input is ignored.
                }
            }
            // Any positive number repairs the stack fully: "250" and "1" both set damage to 0, and
            // zero or negative values change nothing.
            if (!durability.isEmpty() && selected.isDamageableItem()) {
                try {
                    int maxDurability = Integer.parseInt(durability);
                    if (maxDurability > 0) {
                        selected.setDamageValue(0);
                    }
                } catch (NumberFormatException nfe) {
                    // Non-numeric input is ignored.
                }
            }
        }
        player.sendSystemMessage(Component.literal("Configurações do item salvas."));
        // Falls back to a fresh count-1 stack when the inventory holds none of the item.
        this.sendScreen(player, id, selected.isEmpty() ? new ItemStack(BuiltInRegistries.ITEM.get(id)) : selected);
    }

    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Client-side entities are skipped, so checks and messages happen only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemStack();
        if (!stack.isEmpty() && !RestrictionStore.item(this.itemId(stack)).rightClickAllowed()) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("Uso com botão direito bloqueado para este item."));
        }
    }

    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;
        RestrictionStore.ItemPolicy policy = RestrictionStore.item(this.itemId(stack));
        // Blocks the click when right-click is forbidden, or when a block item is held and
        // placement is forbidden.
        if (!policy.rightClickAllowed() || stack.getItem() instanceof BlockItem && !policy.placementAllowed()) {
            event.setCanceled(true);
            // Picks the placement message whenever placement is forbidden, e.g. a non-block item
            // with both flags off gets the placement text.
            player.sendSystemMessage(Component.literal(!policy.placementAllowed() ? "Colocação bloqueada para este item." : "Uso com botão direito bloqueado para este item."));
        }
    }

    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Only the main hand decides whether an attack is allowed.
        ItemStack stack = player.getMainHandItem();
        if (!stack.isEmpty() && !RestrictionStore.item(this.itemId(stack)).attackAllowed()) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("Ataque bloqueado para este item."));
        }
    }

    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // Both hands are checked, so a forbidden block item in either hand cancels any placement
        // by this player.
        if (this.isPlacementBlocked(main) || this.isPlacementBlocked(off)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal("Colocação bloqueada para o item selecionado."));
        }
    }

    private void sendScreen(ServerPlayer player, ResourceLocation id, ItemStack stack) {
        RestrictionStore.ItemPolicy policy = RestrictionStore.item(id);
        boolean global = "GLOBAL".equals(player.getPersistentData().getString(SELECTED_MODE_KEY));
        // The title gets a mode tag; the three flags are sent apart from the text to drive the
        // screen's toggles.
        PacketDistributor.sendToPlayer(player, new ItemManagerOpenPacket((global ? "[GLOBAL] " : "[NA MÃO] ") + stack.getHoverName().getString(), this.describe(player, stack, id, policy), policy.rightClickAllowed(), policy.attackAllowed(), policy.placementAllowed()));
    }

    private boolean isPlacementBlocked(ItemStack stack) {
        // Only block items can be blocked here; other items always pass.
        return !stack.isEmpty() && stack.getItem() instanceof BlockItem && !RestrictionStore.item(this.itemId(stack)).placementAllowed();
    }

    private String describe(ServerPlayer player, ItemStack stack, ResourceLocation id, RestrictionStore.ItemPolicy policy) {
        // Adds up the counts of every inventory slot whose item id matches, whatever their
        // components; e.g. stacks of 64 and 10 give 74.
        int totalCount = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
            ItemStack inventoryStack = player.getInventory().getItem(i);
            if (inventoryStack.isEmpty() || !this.itemId(inventoryStack).equals(id)) continue;
            totalCount += inventoryStack.getCount();
        }
        // Defaults to 0 when no access tick was ever stored for this id.
        long lastAccess = NbtCompat.getLong(player.getPersistentData(), this.lastAccessKey(id), 0L);
        ItemLore lore = stack.get(DataComponents.LORE);
        // Lore lines are joined with " | "; missing or empty lore shows "Nenhuma".
        String loreText = lore == null || lore.lines().isEmpty() ? "Nenhuma" : lore.lines().stream().map(Component::getString).collect(Collectors.joining(" | "));
        String blockId = "N/A";
        if (stack.getItem() instanceof BlockItem blockItem) {
            blockId = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).toString();
        }
        String mode = "GLOBAL".equals(player.getPersistentData().getString(SELECTED_MODE_KEY)) ? "Catálogo global" : "Item segurado";
        // Durability shows what remains, e.g. max 250 with damage 40 gives "210/250"; stacks
        // without durability show "N/A".
        return "Modo: " + mode + "\nNome: " + stack.getHoverName().getString() + "\nID: " + id + "\nClasse Java: " + stack.getItem().getClass().getName() + "\nLore: " + loreText + "\nQuantidade na pilha: " + stack.getCount() + "/" + stack.getMaxStackSize() + "\nQuantidade no inventário: " + totalCount + "\nRaridade: " + String.valueOf(stack.getRarity()) + "\nDurabilidade: " + (stack.isDamageableItem() ? stack.getMaxDamage() - stack.getDamageValue() + "/" + stack.getMaxDamage() : "N/A") + "\nIndestrutível: " + (stack.has(DataComponents.UNBREAKABLE) ? "Sim" : "Não") + "\nEncantamentos: " + String.valueOf(stack.getEnchantments()) + "\nAtributos: " + String.valueOf(stack.getAttributeModifiers()) + "\nNBT/Data Components: " + String.valueOf(stack.getComponents()) + "\nÉ item de bloco: " + (stack.getItem() instanceof BlockItem ? "Sim" : "Não") + "\nBloco colocado: " + blockId + "\nUso com botão direito: " + this.allowed(policy.rightClickAllowed()) + "\nAtaque: " + this.allowed(policy.attackAllowed()) + "\nColocação: " + this.allowed(policy.placementAllowed()) + "\nÚltimo acesso ao manager: tick " + lastAccess;
    }

    /**
     * Scans slots in index order and returns the first stack with the matching id, or EMPTY.
     * Callers edit the returned stack directly.
     */
    private ItemStack findSelectedStack(ServerPlayer player, ResourceLocation id) {
        for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !this.itemId(stack).equals(id)) continue;
            return stack;
        }
        return ItemStack.EMPTY;
    }

    /**
     * Adds each matching slot's count before emptying that slot, so the result is the total number
     * of items removed, not slots.
     */
    private int removeAllSelectedItems(ServerPlayer player, ResourceLocation id) {
        int removed = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); ++i) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !this.itemId(stack).equals(id)) continue;
            removed += stack.getCount();
            player.getInventory().setItem(i, ItemStack.EMPTY);
        }
        return removed;
    }

    private ResourceLocation selectedItem(ServerPlayer player) {
        String raw = player.getPersistentData().getString(SELECTED_ITEM_KEY);
        // getString yields an empty string when the key is absent, so a missing selection becomes
        // null, as does text that tryParse rejects.
        return raw.isBlank() ? null : ResourceLocation.tryParse(raw);
    }

    private boolean hasPermission(ServerPlayer player) {
        // Needs permission level 2 or higher; on refusal the player is told why, so each public
        // entry point that checks this replies.
        if (player.hasPermissions(2)) {
            return true;
        }
        player.sendSystemMessage(Component.literal("Você precisa de permissão de operador para usar este editor."));
        return false;
    }

    private String lastAccessKey(ResourceLocation id) {
        return LAST_ACCESS_PREFIX + id.toString().replace(':', '_');
    }

    private String allowed(boolean value) {
        return value ? "Permitido" : "Bloqueado";
    }

    /**
     * The registry key of the stack's item, used as the policy key throughout.
     */
    private ResourceLocation itemId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }
}
