/*
 * Lets level-2 players inspect a block and toggle four restrictions on its block type: placement,
 * breaking, drops and interaction. The block is chosen by looking at it (specific mode) or by
 * registry id (global mode). The chosen id and mode are stored as strings in the player's
 * persistent data, and later screen actions read them back. Each action updates the policy in
 * RestrictionStore and resends the screen packet with fresh values. Event handlers look up the
 * policy by the block's registry id and cancel the event when the matching flag is false;
 * onCommand also applies the placement flag to /setblock.
 */
package net.valmera.management.block;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.valmera.management.registry.RestrictionStore;
import net.valmera.network.packet.management.block.BlockManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerOpenPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class BlockManagerService {
    /**
     * These persistent-data keys are shared by the open methods, handleAction and sendScreen. The
     * mode key holds SPECIFIC or GLOBAL.
     */
    private static final String SELECTED_BLOCK_KEY = "themod_block_manager_selected";
    private static final String SELECTED_MODE_KEY = "themod_block_manager_mode";
    // Matches /setblock, also behind "execute ... run", and captures the block id.
    private static final Pattern SETBLOCK_PATTERN = Pattern.compile("(?i)(?:^|\\srun\\s+)setblock\\s+\\S+\\s+\\S+\\s+\\S+\\s+([a-z0-9_.-]+(?::[a-z0-9_./-]+)?)");

    public int open(ServerPlayer player) {
        return openSpecific(player);
    }

    /**
     * Returns 1 on success and 0 on refusal, the usual command result convention.
     */
    public int openSpecific(ServerPlayer player) {
        if (!hasPermission(player)) return 0;

        // Ray-picks up to 16 blocks using partial tick 1.0; false means fluids are not hit.
        HitResult hit = player.pick(16.0D, 1.0F, false);
        // A pick that hits nothing can still return a hit object of type MISS, so the type is
        // checked as well as the class.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            player.sendSystemMessage(Component.literal("Olhe para um bloco a até 16 blocos de distância."));
            return 0;
        }

        BlockPos pos = blockHit.getBlockPos();
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) {
            player.sendSystemMessage(Component.literal("O bloco selecionado é ar."));
            return 0;
        }

        ResourceLocation id = blockId(state);
        // The mode must be written before sendScreen, because sendScreen and describe read it back
        // to label the screen.
        player.getPersistentData().putString(SELECTED_MODE_KEY, "SPECIFIC");
        player.getPersistentData().putString(SELECTED_BLOCK_KEY, id.toString());
        sendScreen(player, state, pos);
        return 1;
    }

    public int openGlobalList(ServerPlayer player) {
        if (!hasPermission(player)) return 0;
        PacketDistributor.sendToPlayer(player, new RegistryManagerOpenPacket("BLOCK"));
        return 1;
    }

    public int openGlobal(ServerPlayer player, String rawId) {
        if (!hasPermission(player)) return 0;
        ResourceLocation id = ResourceLocation.tryParse(rawId);
        // tryParse returns null for malformed text and gives a bare id the minecraft namespace. So
        // "stone" is accepted, while "air" becomes minecraft:air and is rejected here.
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id) || "minecraft:air".equals(id.toString())) {
            player.sendSystemMessage(Component.literal("Bloco global inválido: " + rawId));
            return 0;
        }
        player.getPersistentData().putString(SELECTED_MODE_KEY, "GLOBAL");
        player.getPersistentData().putString(SELECTED_BLOCK_KEY, id.toString());
        // In global mode no placed block is selected, so the screen shows the default state at the
        // player's own position.
        sendScreenForId(player, id);
        return 1;
    }

    public void handleAction(ServerPlayer player, String rawAction) {
        if (!hasPermission(player)) return;

        // The selection lives in persistent data and outlasts the screen; the registry check
        // catches stored ids that no longer resolve to a block.
        ResourceLocation id = selectedBlock(player);
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) {
            player.sendSystemMessage(Component.literal("O bloco selecionado não está mais disponível."));
            return;
        }

        RestrictionStore.BlockPolicy current = RestrictionStore.block(id);
        // Null becomes "" because a string switch on null throws; an empty action falls through to
        // the invalid-action message.
        String action = rawAction == null ? "" : rawAction;

        // "list" is checked before the toggles and leaves the policy unchanged.
        if ("list".equals(action)) {
            openGlobalList(player);
            return;
        }

        // Each toggle flips one flag and copies the other three. For example, (true, true, false,
        // true) with toggle_drops becomes (true, true, true, true).
        RestrictionStore.BlockPolicy updated = switch (action) {
            case "toggle_placement" -> new RestrictionStore.BlockPolicy(
                    !current.placementAllowed(), current.breakAllowed(), current.dropsAllowed(), current.interactionAllowed());
            case "toggle_break" -> new RestrictionStore.BlockPolicy(
                    current.placementAllowed(), !current.breakAllowed(), current.dropsAllowed(), current.interactionAllowed());
            case "toggle_drops" -> new RestrictionStore.BlockPolicy(
                    current.placementAllowed(), current.breakAllowed(), !current.dropsAllowed(), current.interactionAllowed());
            case "toggle_interaction" -> new RestrictionStore.BlockPolicy(
                    current.placementAllowed(), current.breakAllowed(), current.dropsAllowed(), !current.interactionAllowed());
            default -> null;
        };

        if (updated != null) {
            RestrictionStore.setBlock(id, updated);
            sendScreenForId(player, id);
            return;
        }

        // A save action starts with "save" and a tab, so it can never equal one of the toggle
        // names above.
        if (action.startsWith("save\t")) {
            handleSave(player, id, action);
            return;
        }

        player.sendSystemMessage(Component.literal("Ação inválida do gerenciador de blocos."));
    }

    private void handleSave(ServerPlayer player, ResourceLocation id, String action) {
        // Limit -1 keeps trailing empty fields, so a message ending in empty values still counts
        // all 18 parts.
        String[] parts = action.split("\t", -1);
        if (parts.length < 18) {
            player.sendSystemMessage(Component.literal("Dados incompletos para salvar."));
            return;
        }
        String name = parts[1];
        String hardness = parts[2];
        String resistance = parts[3];
        String lightLevel = parts[4];
        String friction = parts[5];
        String speedFactor = parts[6];
        String jumpFactor = parts[7];
        String tags = parts[8];
        String properties = parts[9];
        String drops = parts[10];
        String tool = parts[11];
        // Boolean.parseBoolean returns true only for "true" in any letter case; any other text
        // becomes false.
        boolean placementAllowed = Boolean.parseBoolean(parts[12]);
        boolean breakAllowed = Boolean.parseBoolean(parts[13]);
        boolean dropsAllowed = Boolean.parseBoolean(parts[14]);
        boolean interactionAllowed = Boolean.parseBoolean(parts[15]);
        Boolean.parseBoolean(parts[16]);
        Boolean.parseBoolean(parts[17]);

        RestrictionStore.setBlock(id, new RestrictionStore.BlockPolicy(
                placementAllowed, breakAllowed, dropsAllowed, interactionAllowed));

        player.sendSystemMessage(Component.literal("Configurações do bloco salvas."));
        sendScreenForId(player, id);
    }

    /**
     * Checks the placed state's block id. Any placer is cancelled, but only a Player gets the
     * message.
     */
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        BlockState state = event.getPlacedBlock();
        RestrictionStore.BlockPolicy policy = RestrictionStore.block(blockId(state));
        if (policy.placementAllowed()) return;
        event.setCanceled(true);
        if (event.getEntity() instanceof Player player) {
            player.sendSystemMessage(Component.literal("A colocação deste bloco está bloqueada."));
        }
    }

    /**
     * Cancelling the break event leaves the block in place.
     */
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        RestrictionStore.BlockPolicy policy = RestrictionStore.block(blockId(event.getState()));
        if (policy.breakAllowed()) return;
        event.setCanceled(true);
        event.getPlayer().sendSystemMessage(Component.literal("A quebra deste bloco está bloqueada."));
    }

    /**
     * Drops are checked separately from breaking: a block whose break is allowed but whose drops
     * are not is removed without dropping items.
     */
    public void onBlockDrops(BlockDropsEvent event) {
        RestrictionStore.BlockPolicy policy = RestrictionStore.block(blockId(event.getState()));
        if (!policy.dropsAllowed()) {
            event.setCanceled(true);
        }
    }

    /**
     * The state is read from the level at the clicked position. The event is cancelled for any
     * entity, but only a ServerPlayer is told why.
     */
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        BlockState state = event.getLevel().getBlockState(event.getPos());
        RestrictionStore.BlockPolicy policy = RestrictionStore.block(blockId(state));
        if (policy.interactionAllowed()) return;
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player) {
            player.sendSystemMessage(Component.literal("A interação com este bloco está bloqueada."));
        }
    }

    public void onCommand(CommandEvent event) {
        // Reads the full raw command text rather than the parsed arguments, so the regex also sees
        // setblock inside execute chains.
        String input = event.getParseResults().getReader().getString();
        Matcher matcher = SETBLOCK_PATTERN.matcher(input);
        if (!matcher.find()) return;

        // Lowercased because the pattern ignores case while registry ids are lower case. A bare
        // "Stone" becomes minecraft:stone.
        String rawId = matcher.group(1).toLowerCase(Locale.ROOT);
        ResourceLocation id = rawId.contains(":")
                ? ResourceLocation.tryParse(rawId)
                : ResourceLocation.fromNamespaceAndPath("minecraft", rawId);
        // Unparseable or unknown ids are ignored here, and the command runs as usual.
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return;

        if (!RestrictionStore.block(id).placementAllowed()) {
            event.setCanceled(true);
            // The failure goes to the command source, which need not be a player.
            event.getParseResults().getContext().getSource().sendFailure(
                    Component.literal("O /setblock foi cancelado: a colocação de " + id + " está bloqueada pelo THEMOD."));
        }
    }

    /**
     * Callers check that the id is in the block registry before calling this.
     */
    private void sendScreenForId(ServerPlayer player, ResourceLocation id) {
        Block block = BuiltInRegistries.BLOCK.get(id);
        BlockState state = block.defaultBlockState();
        sendScreen(player, state, player.blockPosition());
    }

    private void sendScreen(ServerPlayer player, BlockState state, BlockPos pos) {
        ResourceLocation id = blockId(state);
        RestrictionStore.BlockPolicy policy = RestrictionStore.block(id);
        // The title prefix comes from the stored mode: "[GLOBAL] " for selection by id, "[NA MIRA]
        // " otherwise.
        boolean global = "GLOBAL".equals(player.getPersistentData().getString(SELECTED_MODE_KEY));
        PacketDistributor.sendToPlayer(player, new BlockManagerOpenPacket(
                (global ? "[GLOBAL] " : "[NA MIRA] ") + state.getBlock().getName().getString(),
                describe(player, player.serverLevel(), state, pos, policy),
                policy.placementAllowed(),
                policy.breakAllowed(),
                policy.dropsAllowed(),
                policy.interactionAllowed()
        ));
    }

    /**
     * Builds a newline-separated text report. In global mode pos is the player's position, so the
     * hardness and block-entity lines are computed at that spot in the world.
     */
    private String describe(ServerPlayer player, ServerLevel level, BlockState state, BlockPos pos, RestrictionStore.BlockPolicy policy) {
        ResourceLocation id = blockId(state);
        String properties = state.getValues().isEmpty()
                ? "Nenhuma"
                : state.getValues().toString();
        // Each tag is shown as #namespace:path, joined with commas. No tags gives an empty string,
        // which is replaced by "Nenhuma".
        String tags = state.getTags()
                .map(tag -> "#" + tag.location())
                .collect(Collectors.joining(", "));
        if (tags.isBlank()) tags = "Nenhuma";

        String mode = "GLOBAL".equals(player.getPersistentData().getString(SELECTED_MODE_KEY)) ? "Catálogo global" : "Bloco na mira";
        return "Modo: " + mode
                + "\nNome: " + state.getBlock().getName().getString()
                + "\nID: " + id
                + "\nClasse Java: " + state.getBlock().getClass().getName()
                + "\nPosição selecionada: " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                + "\nEstado: " + state
                + "\nPropriedades: " + properties
                + "\nTags: " + tags
                + "\nDureza: " + state.getDestroySpeed(level, pos)
                + "\nResistência a explosão: " + state.getBlock().getExplosionResistance()
                + "\nEmissão de luz: " + state.getLightEmission()
                + "\nBloco sólido: " + (state.isSolid() ? "Sim" : "Não")
                + "\nPossui entidade de bloco: " + (level.getBlockEntity(pos) != null ? "Sim" : "Não")
                + "\nColocação: " + allowed(policy.placementAllowed())
                + "\nQuebra: " + allowed(policy.breakAllowed())
                + "\nDrop: " + allowed(policy.dropsAllowed())
                + "\nInteração: " + allowed(policy.interactionAllowed());
    }

    /**
     * Uses the same level-2 threshold as ManagementAccess.canManage, but with its own message.
     */
    private boolean hasPermission(ServerPlayer player) {
        if (player.hasPermissions(2)) return true;
        player.sendSystemMessage(Component.literal("Você precisa de permissão de operador para usar este editor."));
        return false;
    }

    private ResourceLocation selectedBlock(ServerPlayer player) {
        String raw = player.getPersistentData().getString(SELECTED_BLOCK_KEY);
        // A missing key reads as an empty string and maps to null, as does a value that tryParse
        // cannot parse.
        return raw.isBlank() ? null : ResourceLocation.tryParse(raw);
    }

    private ResourceLocation blockId(BlockState state) {
        // This is the key of the block type, which every state of the block shares, so one policy
        // covers all of its states.
        return BuiltInRegistries.BLOCK.getKey(state.getBlock());
    }

    private String allowed(boolean value) {
        return value ? "Permitido" : "Bloqueado";
    }
}
