/*
 * Builds the /valmera command tree and runs its subcommands. Gate entities are created, found by
 * name or line of sight, paired, moved, switched and timed. Profile stats are read and rewritten,
 * RPG mobs and NPCs are spawned, and fake names, portal travel rules and manager screens hang off
 * the same root. register attaches the tree once, and each executes lambda passes its parsed
 * arguments to one private handler; that handler sends feedback and returns a result, or returns 0
 * after a failure. Profile edits go through PlayerProfileService and are then synced to the
 * client, while gate links live as name strings on each GateEntity.
 */
package net.valmera;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.valmera.entity.monster.RpgMobType;
import net.valmera.gate.GateAlertManager;
import net.valmera.gate.GateEntity;
import net.valmera.gate.GateEvents;
import net.valmera.gate.GateVariant;
import net.valmera.network.ModNetwork;
import net.valmera.network.packet.profile.OpenProfileEditScreenPacket;
import net.valmera.npc.NpcService;
import net.valmera.portal.PortalGameRules;
import net.valmera.profile.PlayerProfileAttributes;
import net.valmera.profile.PlayerProfileService;
import net.valmera.registry.ModEntities;
import net.valmera.server.fakename.FakeNameService;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Commands are built anew on each register call from the three injected services and the static
 * services on Valmera. The instance keeps no per-command state, so handlers depend only on their
 * source, arguments and the world.
 */
public class AstralisCommands {

    /**
     * Size handed to handleGateSummon when create is given only a name and a colour.
     */
    private static final int DEFAULT_GATE_SIZE = 4;
    /**
     * MIN_GATE_SIZE and MAX_GATE_SIZE bound the size argument of both create and edit size.
     * Brigadier therefore rejects a size outside 1..15 while parsing, before any handler runs, so
     * the handlers do no range check of their own.
     */
    private static final int MIN_GATE_SIZE = 1;
    private static final int MAX_GATE_SIZE = 15;
    private final FakeNameService fakeNameService;
    private final PlayerProfileService profileService;
    private final NpcService npcService;

    /**
     * Stores the services; nothing is registered until register is called with the command event.
     */
    public AstralisCommands(FakeNameService fakeNameService, PlayerProfileService profileService, NpcService npcService) {
        this.fakeNameService = fakeNameService;
        this.profileService = profileService;
        this.npcService = npcService;
    }

    /**
     * Runs from RegisterCommandsEvent and attaches the whole tree with one register call under the
     * literal valmera. Gate names, dimensions and other name_id arguments use
     * StringArgumentType.string(), so a value with spaces must be quoted. fakename set takes a
     * greedy string instead and swallows the rest of the line, spaces included. Numeric limits
     * such as mob level 1..100 and gate rotation 0..90 are enforced by the argument types at parse
     * time.
     */
    public void register(RegisterCommandsEvent event) {
        // Most branches carry requires(hasCommandPermission) on their first literal, which makes
        // them unusable and unsuggested below level 2; stats checks the same permission inside
        // buildStatsCommand. gui profile_edit, gui selecionargui without a target, and quests are
        // open to anyone, and only the alvo argument of selecionargui needs permission.
        // itens/items and blocos/blocks are aliases. For items, blocks and mobs, the bare literal
        // opens the player-specific manager, while global and, where present, manager open the
        // global one.
        event.getDispatcher().register(
            Commands.literal("valmera")
                .then(buildStatsCommand())
                .then(Commands.literal("itens")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> handleItemManager(ctx.getSource(), false))
                    .then(Commands.literal("global")
                        .executes(ctx -> handleItemManager(ctx.getSource(), true))))
                .then(Commands.literal("blocos")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> handleBlockManager(ctx.getSource(), false))
                    .then(Commands.literal("global")
                        .executes(ctx -> handleBlockManager(ctx.getSource(), true))))
                .then(Commands.literal("mobs")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> handleMobManager(ctx.getSource(), false))
                    .then(Commands.literal("global")
                        .executes(ctx -> handleMobManager(ctx.getSource(), true)))
                    .then(Commands.literal("manager")
                        .executes(ctx -> handleMobManager(ctx.getSource(), true)))
                    .then(Commands.literal("list")
                        .executes(ctx -> handleListRpgMobs(ctx.getSource())))
                    .then(Commands.literal("spawn")
                        .then(Commands.argument("tipo", StringArgumentType.word())
                            .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                Arrays.stream(RpgMobType.values()).map(RpgMobType::id),
                                builder
                            ))
                            .executes(ctx -> handleSpawnRpgMob(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "tipo"),
                                null
                            ))
                            .then(Commands.argument("nivel", IntegerArgumentType.integer(1, 100))
                                .executes(ctx -> handleSpawnRpgMob(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "tipo"),
                                    IntegerArgumentType.getInteger(ctx, "nivel")
                                ))))))
                .then(Commands.literal("items")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> handleItemManager(ctx.getSource(), false))
                    .then(Commands.literal("global")
                        .executes(ctx -> handleItemManager(ctx.getSource(), true)))
                    .then(Commands.literal("manager")
                        .executes(ctx -> handleItemManager(ctx.getSource(), true))))
                .then(Commands.literal("blocks")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> handleBlockManager(ctx.getSource(), false))
                    .then(Commands.literal("global")
                        .executes(ctx -> handleBlockManager(ctx.getSource(), true)))
                    .then(Commands.literal("manager")
                        .executes(ctx -> handleBlockManager(ctx.getSource(), true))))
                .then(Commands.literal("dimension")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> Valmera.ENTITY_MANAGER_SERVICE.openDimensionManager(ctx.getSource().getPlayerOrException()))
                    .then(Commands.literal("manager")
                        .executes(ctx -> Valmera.ENTITY_MANAGER_SERVICE.openDimensionManager(ctx.getSource().getPlayerOrException()))))
                .then(Commands.literal("world")
                    .requires(this::hasCommandPermission)
                    .then(Commands.literal("mobs")
                        .executes(ctx -> handleMobManager(ctx.getSource(), true))))
                .then(Commands.literal("gui")
                    .then(Commands.literal("profile_edit")
                        .executes(ctx -> handleOpenProfileEdit(ctx.getSource())))
                    .then(Commands.literal("selecionargui")
                        .executes(ctx -> handleOpenSelectionGui(ctx.getSource(), null))
                        .then(Commands.argument("alvo", EntityArgument.player())
                            .requires(this::hasCommandPermission)
                            .executes(ctx -> handleOpenSelectionGui(ctx.getSource(), EntityArgument.getPlayer(ctx, "alvo"))))))
                .then(Commands.literal("quests")
                    .executes(ctx -> npcService.showQuestLog(ctx.getSource())))
                .then(Commands.literal("gate")
                    .requires(this::hasCommandPermission)
                    .executes(ctx -> handleGateHelp(ctx.getSource()))
                    .then(Commands.literal("id")
                        .executes(ctx -> handleGateId(ctx.getSource())))
                    .then(Commands.literal("alert")
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .then(Commands.argument("time", StringArgumentType.word())
                                .executes(ctx -> handleGateAlert(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "name_id"),
                                    StringArgumentType.getString(ctx, "time")
                                )))))
                    .then(Commands.literal("off")
                        .executes(ctx -> handleGateActive(ctx.getSource(), null, false))
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateActive(ctx.getSource(), StringArgumentType.getString(ctx, "name_id"), false))))
                    .then(Commands.literal("on")
                        .executes(ctx -> handleGateActive(ctx.getSource(), null, true))
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateActive(ctx.getSource(), StringArgumentType.getString(ctx, "name_id"), true))))
                    .then(Commands.literal("create")
                        .then(buildGateCreateArguments()))
                    .then(Commands.literal("edit")
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateEditHelp(ctx.getSource(), StringArgumentType.getString(ctx, "name_id")))
                            .then(Commands.literal("color")
                                .then(Commands.argument("cor", StringArgumentType.word())
                                    .suggests((context, builder) -> SharedSuggestionProvider.suggest(GateVariant.COMMAND_NAMES, builder))
                                    .executes(ctx -> handleGateEditColor(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name_id"),
                                        StringArgumentType.getString(ctx, "cor")
                                    ))))
                            .then(Commands.literal("size")
                                .then(Commands.argument("size", IntegerArgumentType.integer(MIN_GATE_SIZE, MAX_GATE_SIZE))
                                    .executes(ctx -> handleGateEditSize(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name_id"),
                                        IntegerArgumentType.getInteger(ctx, "size")
                                    ))))
                            .then(Commands.literal("rotation")
                                .then(Commands.argument("rotation", IntegerArgumentType.integer(0, 90))
                                    .executes(ctx -> handleGateEditRotation(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name_id"),
                                        IntegerArgumentType.getInteger(ctx, "rotation")
                                    ))))))
                    .then(Commands.literal("connect")
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateConnect(ctx.getSource(), null, StringArgumentType.getString(ctx, "name_id")))
                            .then(Commands.argument("connected_name_id", StringArgumentType.string())
                                .executes(ctx -> handleGateConnect(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "name_id"),
                                    StringArgumentType.getString(ctx, "connected_name_id")
                                )))))
                    .then(Commands.literal("set")
                        .then(Commands.argument("dimension", StringArgumentType.string())
                            .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(ctx -> handleGateSet(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "dimension"),
                                    Vec3Argument.getVec3(ctx, "pos")
                                )))))
                    .then(Commands.literal("move")
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateMove(ctx.getSource(), StringArgumentType.getString(ctx, "name_id"), null))
                            .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(ctx -> handleGateMove(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "name_id"),
                                    Vec3Argument.getVec3(ctx, "pos")
                                )))))
                    .then(Commands.literal("disconnect")
                        .executes(ctx -> handleGateDisconnect(ctx.getSource(), null))
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateDisconnect(ctx.getSource(), StringArgumentType.getString(ctx, "name_id")))))
                    .then(Commands.literal("remove")
                        .executes(ctx -> handleGateRemove(ctx.getSource(), null))
                        .then(Commands.argument("name_id", StringArgumentType.string())
                            .executes(ctx -> handleGateRemove(ctx.getSource(), StringArgumentType.getString(ctx, "name_id"))))))
                .then(Commands.literal("gamerule")
                    .requires(this::hasCommandPermission)
                    .then(Commands.literal("can_travel_end")
                        .executes(ctx -> showPortalRule(ctx.getSource(), true))
                        .then(Commands.argument("value", BoolArgumentType.bool())
                            .executes(ctx -> setPortalRule(ctx.getSource(), true, BoolArgumentType.getBool(ctx, "value")))))
                    .then(Commands.literal("can_travel_nether")
                        .executes(ctx -> showPortalRule(ctx.getSource(), false))
                        .then(Commands.argument("value", BoolArgumentType.bool())
                            .executes(ctx -> setPortalRule(ctx.getSource(), false, BoolArgumentType.getBool(ctx, "value"))))))
                .then(Commands.literal("fakename")
                    .requires(this::hasCommandPermission)
                    .then(Commands.literal("set")
                        .then(Commands.argument("nome", StringArgumentType.greedyString())
                            .executes(ctx -> handleSet(
                                ctx.getSource(),
                                List.of(ctx.getSource().getPlayerOrException()),
                                StringArgumentType.getString(ctx, "nome")
                            ))))
                    .then(Commands.literal("real")
                        .executes(ctx -> handleRealName(ctx.getSource())))
                    .then(Commands.literal("reset")
                        .executes(ctx -> handleClear(ctx.getSource(), List.of(ctx.getSource().getPlayerOrException()))))
                    .then(Commands.argument("target", EntityArgument.player())
                        .then(Commands.literal("clear")
                            .executes(ctx -> handleClear(
                                ctx.getSource(),
                                List.of(EntityArgument.getPlayer(ctx, "target"))
                            )))
                        .then(Commands.literal("set")
                            .then(Commands.argument("fakename", StringArgumentType.greedyString())
                                .executes(ctx -> handleSet(
                                    ctx.getSource(),
                                    List.of(EntityArgument.getPlayer(ctx, "target")),
                                    StringArgumentType.getString(ctx, "fakename")
                                ))))))
                .then(Commands.literal("npc")
                    .requires(this::hasCommandPermission)
                    .then(Commands.literal("summon")
                        .executes(ctx -> handleNpcSummon(ctx.getSource())))
                    .then(Commands.literal("editor")
                        .executes(ctx -> handleNpcEditor(ctx.getSource())))
                )
        );
    }

    /**
     * Builds name_id, colour, optional size and optional rotation as nested arguments, with each
     * level executable. create X blue uses DEFAULT_GATE_SIZE and Float.NaN, create X blue 6 adds
     * the size, and create X blue 6 90 adds the rotation. NaN marks an omitted rotation, which
     * handleGateSummon turns into pitch 0 without the 0-or-90 check. The rotation argument accepts
     * any integer in 0..90, so values like 45 parse here and are refused later.
     */
    private ArgumentBuilder<CommandSourceStack, ?> buildGateCreateArguments() {
        ArgumentBuilder<CommandSourceStack, ?> nameNode = Commands.argument("name_id", StringArgumentType.string());
        nameNode.then(Commands.argument("cor", StringArgumentType.word())
            .suggests((context, builder) -> SharedSuggestionProvider.suggest(GateVariant.COMMAND_NAMES, builder))
            .executes(ctx -> handleGateSummon(
                ctx.getSource(),
                StringArgumentType.getString(ctx, "name_id"),
                StringArgumentType.getString(ctx, "cor"),
                DEFAULT_GATE_SIZE,
                Float.NaN
            ))
            .then(Commands.argument("size", IntegerArgumentType.integer(MIN_GATE_SIZE, MAX_GATE_SIZE))
                .executes(ctx -> handleGateSummon(
                    ctx.getSource(),
                    StringArgumentType.getString(ctx, "name_id"),
                    StringArgumentType.getString(ctx, "cor"),
                    IntegerArgumentType.getInteger(ctx, "size"),
                    Float.NaN
                ))
                .then(Commands.argument("rotation", IntegerArgumentType.integer(0, 90))
                    .executes(ctx -> handleGateSummon(
                        ctx.getSource(),
                        StringArgumentType.getString(ctx, "name_id"),
                        StringArgumentType.getString(ctx, "cor"),
                        IntegerArgumentType.getInteger(ctx, "size"),
                        IntegerArgumentType.getInteger(ctx, "rotation")
                    )))));
        return nameNode;
    }

    /**
     * Prints usage for the gate subcommands as fixed text, independent of the tree built in
     * register.
     */
    private int handleGateHelp(CommandSourceStack source) {
        source.sendSystemMessage(Component.literal("Gate commands:"));
        source.sendSystemMessage(Component.literal("/valmera gate id"));
        source.sendSystemMessage(Component.literal("/valmera gate create <name_id> <color> [size] [rotation]"));
        source.sendSystemMessage(Component.literal("/valmera gate alert <name_id> <00.01|01:00|01.00.00>"));
        source.sendSystemMessage(Component.literal("/valmera gate edit <name_id> color <color>"));
        source.sendSystemMessage(Component.literal("/valmera gate edit <name_id> size <1-15>"));
        source.sendSystemMessage(Component.literal("/valmera gate edit <name_id> rotation <0|90>"));
        source.sendSystemMessage(Component.literal("/valmera gate connect <name_id> [connected_name_id]"));
        source.sendSystemMessage(Component.literal("/valmera gate set <dimension> <pos>"));
        source.sendSystemMessage(Component.literal("/valmera gate move <name_id> [pos]"));
        source.sendSystemMessage(Component.literal("/valmera gate on|off [name_id]"));
        source.sendSystemMessage(Component.literal("/valmera gate disconnect [name_id]"));
        source.sendSystemMessage(Component.literal("/valmera gate remove [name_id]"));
        return 1;
    }

    /**
     * Spawns a new gate at the centre of the block the player stands in. It first checks, in
     * order, that the colour name resolves, that an explicit rotation is 0 or 90, and that no gate
     * already answers to name_id. Facing comes from the player's yaw, and the 0/90 rotation is
     * stored separately through setGateRotation. For example, a player at x=12.3, y=70, z=-4.6
     * stands in block 12 70 -5 and gets a gate at 12.5, 70, -4.5.
     */
    private int handleGateSummon(CommandSourceStack source, String nameId, String colorName, int size, float rotation) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            GateVariant variant = GateVariant.byName(colorName);
            if (variant == null) {
                source.sendFailure(Component.literal("Invalid color. Use: blue, green, red, purple, or black."));
                return 0;
            }
            // NaN means the rotation argument was omitted and skips this check. Since the argument
            // type already limits input to 0..90, this line is what refuses in-between values such
            // as 45.
            if (!Float.isNaN(rotation) && rotation != 0.0F && rotation != 90.0F) {
                source.sendFailure(Component.literal("Invalid rotation. Use only 0 or 90."));
                return 0;
            }

            ServerLevel level = (ServerLevel) player.level();
            // The name is checked before the entity exists, so a duplicate is refused and nothing
            // is spawned.
            if (findGateByName(level, player, nameId) != null) {
                source.sendFailure(Component.literal("Gate name_id already exists: " + nameId));
                return 0;
            }

            // The entity is fully configured before addFreshEntity, so it enters the world with
            // its name, variant and size already set.
            GateEntity gate = new GateEntity(ModEntities.GATE.get(), level);
            BlockPos anchor = player.blockPosition();
            gate.setNameId(nameId);
            gate.setVariant(variant);
            gate.setGateSize(size);
            float finalYaw = GateEntity.snapGateRotationAxis(player.getYRot());
            // An omitted rotation becomes pitch 0 directly; an explicit 0 or 90 goes through
            // GateEntity.snapGatePitch.
            float finalPitch = Float.isNaN(rotation) ? 0.0F : GateEntity.snapGatePitch(rotation);
            // moveTo is given the snapped yaw and pitch 0, and the gate rotation is set only after
            // it, so the move call cannot overwrite it.
            gate.moveTo(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5, finalYaw, 0.0F);
            gate.setGateRotation(finalPitch);
            level.addFreshEntity(gate);

            // Size and rotation are read back from the gate after its setters ran, so the message
            // shows the stored values; facing is derived from the gate's yaw by gateDirectionName.
            source.sendSystemMessage(Component.literal(
                "Gate " + gate.getNameId()
                    + " spawned at block " + anchor.getX() + " " + anchor.getY() + " " + anchor.getZ()
                    + " | color=" + variant.name().toLowerCase(Locale.ROOT)
                    + " | size=" + gate.getGateSize() + "x" + gate.getGateSize()
                    + " | facing=" + gateDirectionName(gate.getYRot())
                    + " | rotation=" + (int) gate.getGateRotation()
            ));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Only prints the edit forms for the given name; it does not check that the gate exists.
     */
    private int handleGateEditHelp(CommandSourceStack source, String nameId) {
        source.sendSystemMessage(Component.literal("Edit gate " + nameId + " with:"));
        source.sendSystemMessage(Component.literal("/valmera gate edit " + nameId + " color <color>"));
        source.sendSystemMessage(Component.literal("/valmera gate edit " + nameId + " size <1-15>"));
        source.sendSystemMessage(Component.literal("/valmera gate edit " + nameId + " rotation <0|90>"));
        return 1;
    }

    /**
     * The colour is validated before the gate lookup, so a bad colour is reported even when the
     * name is also unknown.
     */
    private int handleGateEditColor(CommandSourceStack source, String nameId, String colorName) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            GateVariant variant = GateVariant.byName(colorName);
            if (variant == null) {
                source.sendFailure(Component.literal("Invalid color. Use: blue, green, red, purple, or black."));
                return 0;
            }
            GateEntity gate = findGateByName((ServerLevel) player.level(), player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal("Gate not found: " + nameId));
                return 0;
            }
            gate.setVariant(variant);
            source.sendSystemMessage(Component.literal("Edited gate " + gate.getNameId() + " | color=" + variant.name().toLowerCase(Locale.ROOT)));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    private int handleGateEditSize(CommandSourceStack source, String nameId, int size) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            GateEntity gate = findGateByName((ServerLevel) player.level(), player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal("Gate not found: " + nameId));
                return 0;
            }
            // No range check here, because the size argument is already limited to
            // MIN_GATE_SIZE..MAX_GATE_SIZE; the message reads the size back from the gate.
            gate.setGateSize(size);
            source.sendSystemMessage(Component.literal("Edited gate " + gate.getNameId() + " | size=" + gate.getGateSize() + "x" + gate.getGateSize()));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    private int handleGateEditRotation(CommandSourceStack source, String nameId, int rotation) {
        try {
            // The argument type admits 0..90, so this check refuses anything in between, such as
            // 45, before the player and gate lookups run. Unlike create, the accepted value is
            // passed on without snapGatePitch.
            if (rotation != 0 && rotation != 90) {
                source.sendFailure(Component.literal("Invalid rotation. Use only 0 or 90."));
                return 0;
            }
            ServerPlayer player = source.getPlayerOrException();
            GateEntity gate = findGateByName((ServerLevel) player.level(), player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal("Gate not found: " + nameId));
                return 0;
            }
            gate.setGateRotation(rotation);
            source.sendSystemMessage(Component.literal("Edited gate " + gate.getNameId() + " | rotation=" + (int) gate.getGateRotation()));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Reports the name and partner name of the gate the player is looking at within 16 blocks; a
     * blank partner name is shown as none.
     */
    private int handleGateId(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            GateEntity gate = findLookedGate(player);
            if (gate == null) {
                source.sendFailure(Component.literal("Look at a gate first."));
                return 0;
            }
            source.sendSystemMessage(Component.literal(
                "Gate id=" + gate.getNameId()
                    + " | connected=" + (gate.getConnectedNameId().isBlank() ? "none" : gate.getConnectedNameId())
            ));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Pairs two gates in both directions. With one argument (connect X), the gate in the player's
     * sight is the source and X is the target; with two (connect X Y), X is the source and Y the
     * target. Both gates are resolved before either failure is reported.
     */
    private int handleGateConnect(CommandSourceStack source, String sourceNameId, String targetNameId) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            GateEntity sourceGate = sourceNameId == null ? findLookedGate(player) : findGateByName(level, player, sourceNameId);
            GateEntity targetGate = findGateByName(level, player, targetNameId);
            if (sourceGate == null) {
                source.sendFailure(Component.literal("Source gate not found."));
                return 0;
            }
            if (targetGate == null) {
                source.sendFailure(Component.literal("Target gate not found: " + targetNameId));
                return 0;
            }
            // Compared by identity, so one gate resolved through both routes is refused as a
            // self-link.
            if (sourceGate == targetGate) {
                source.sendFailure(Component.literal("A gate cannot connect to itself."));
                return 0;
            }

            // Old links are broken before the new ones are written. Example: A is paired with B
            // and C with D; connect A C clears B's link because B still names A, and clears D's
            // link because D still names C, then A and C name each other. Without these calls, B
            // and D would keep pointing at gates that no longer point back.
            clearPreviousLink(level, player, sourceGate, targetGate);
            clearPreviousLink(level, player, targetGate, sourceGate);
            sourceGate.setConnectedNameId(targetGate.getNameId());
            targetGate.setConnectedNameId(sourceGate.getNameId());
            source.sendSystemMessage(Component.literal("Connected gate " + sourceGate.getNameId() + " <-> " + targetGate.getNameId()));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Breaks the link of a named gate or, with no name, of the gate in sight. Running it on an
     * unlinked gate still succeeds and only reports that there was nothing to disconnect.
     */
    private int handleGateDisconnect(CommandSourceStack source, String nameId) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            GateEntity gate = nameId == null ? findLookedGate(player) : findGateByName(level, player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal(nameId == null ? "Look at a gate first." : "Gate not found: " + nameId));
                return 0;
            }

            // The partner is resolved and the old name saved before the link is cleared, because
            // clearing it erases the name both steps need.
            GateEntity connected = gate.getConnectedNameId().isBlank()
                ? null
                : findGateByName(level, player, gate.getConnectedNameId());
            String oldConnection = gate.getConnectedNameId();
            gate.setConnectedNameId("");
            // The partner is cleared only while it still names this gate, so a partner already
            // paired elsewhere keeps its own link.
            if (connected != null && gate.getNameId().equals(connected.getConnectedNameId())) {
                connected.setConnectedNameId("");
            }

            source.sendSystemMessage(Component.literal(oldConnection.isBlank()
                ? "Gate " + gate.getNameId() + " was not connected."
                : "Disconnected gate " + gate.getNameId() + " from " + oldConnection));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Turns a gate on or off by name or by sight. Only the flag is set here; what an inactive gate
     * does is decided by GateEntity.
     */
    private int handleGateActive(CommandSourceStack source, String nameId, boolean active) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            GateEntity gate = nameId == null ? findLookedGate(player) : findGateByName(level, player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal(nameId == null ? "Look at a gate first." : "Gate not found: " + nameId));
                return 0;
            }
            gate.setActive(active);
            source.sendSystemMessage(Component.literal("Gate " + gate.getNameId() + " is now " + (active ? "ON" : "OFF")));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Removes a gate and also its partner, if the stored partner name resolves. Unlike disconnect,
     * the partner is discarded even when its own link names some other gate.
     */
    private int handleGateRemove(CommandSourceStack source, String nameId) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            GateEntity gate = nameId == null ? findLookedGate(player) : findGateByName(level, player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal(nameId == null ? "Look at a gate first." : "Gate not found: " + nameId));
                return 0;
            }

            GateEntity connected = gate.getConnectedNameId().isBlank()
                ? null
                : findGateByName(level, player, gate.getConnectedNameId());
            // The name is copied before discard so the message can still use it.
            String removedName = gate.getNameId();
            gate.discard();
            if (connected != null) {
                connected.discard();
            }

            source.sendSystemMessage(Component.literal(
                connected == null
                    ? "Removed gate " + removedName
                    : "Removed gate " + removedName + " and connected gate " + connected.getNameId()
            ));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Moves a gate to the given position or, with no position, to the centre of the player's
     * block. x and z are snapped to block centres while y is kept as given. The gate's facing is
     * replaced by the player's snapped yaw even when a position is supplied.
     */
    private int handleGateMove(CommandSourceStack source, String nameId, Vec3 position) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            GateEntity gate = findGateByName(level, player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal("Gate not found: " + nameId));
                return 0;
            }

            Vec3 target = position != null
                ? position
                : new Vec3(player.blockPosition().getX() + 0.5, player.blockPosition().getY(), player.blockPosition().getZ() + 0.5);
            float newRotation = GateEntity.snapGateRotationAxis(player.getYRot());
            // The 0/90 rotation is read before moveTo and applied again after it, since moveTo is
            // passed pitch 0; the gate keeps its rotation while its facing changes.
            float gatePitch = gate.getGateRotation();
            gate.moveTo(
                snapGateBlockCenter(target.x),
                target.y,
                snapGateBlockCenter(target.z),
                newRotation,
                0.0F
            );
            gate.setGateRotation(gatePitch);

            // Example: pos 10.7 64 -3.2 moves the gate to 10.5, 64, -3.5, and the message shows 10
            // 64.0 -4, since x and z are floored and y is printed as the raw double.
            source.sendSystemMessage(Component.literal(
                "Moved gate " + gate.getNameId()
                    + " to block " + (int) Math.floor(target.x) + " " + target.y + " " + (int) Math.floor(target.z)
            ));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Points the gate in sight at a fixed dimension and position instead of a partner gate. The
     * dimension string is passed on as typed, and the message reports what the gate stored through
     * getDestinationDimensionId.
     */
    private int handleGateSet(CommandSourceStack source, String dimensionId, Vec3 position) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            GateEntity gate = findLookedGate(player);
            if (gate == null) {
                source.sendFailure(Component.literal("Look at a gate first."));
                return 0;
            }

            // The link is cleared only on this gate, so its old partner keeps naming it.
            gate.setConnectedNameId("");
            gate.setDestination(dimensionId, position);
            source.sendSystemMessage(Component.literal(
                "Gate " + gate.getNameId()
                    + " now sends to " + gate.getDestinationDimensionId()
                    + " @ " + (int) Math.floor(position.x) + " " + (int) Math.floor(position.y) + " " + (int) Math.floor(position.z)
            ));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }
    }

    /**
     * Every name lookup in this class goes through here. Only the player's server and the name
     * reach GateEvents.findGateByName, with null as the last argument, so the level and player
     * parameters matter only for supplying the server.
     */
    private GateEntity findGateByName(ServerLevel level, ServerPlayer player, String nameId) {
        return GateEvents.findGateByName(player.getServer(), nameId, null);
    }

    /**
     * Clears the back-link of the gate's current partner before the gate is re-paired. It does
     * nothing when the gate has no link or is already linked to newPartner. It touches the old
     * partner only if that partner still names the gate, so a partner already paired elsewhere
     * keeps its link.
     */
    private void clearPreviousLink(ServerLevel level, ServerPlayer player, GateEntity gate, GateEntity newPartner) {
        String old = gate.getConnectedNameId();
        if (old.isBlank() || old.equals(newPartner.getNameId())) {
            return;
        }
        GateEntity previous = findGateByName(level, player, old);
        if (previous != null && gate.getNameId().equals(previous.getConnectedNameId())) {
            previous.setConnectedNameId("");
        }
    }

    /**
     * Returns the nearest living gate whose hit box the 16-block eye ray passes through, or null.
     * Only entities are tested, so a wall between the player and a gate does not stop the match.
     */
    private GateEntity findLookedGate(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(16.0));
        // The candidate box is the player's box stretched 16 blocks along the look vector and
        // padded by 2, which bounds the entity query. 16.0 * 16.0 is the squared distance limit,
        // so hits beyond 16 blocks are dropped.
        AABB searchBox = player.getBoundingBox().expandTowards(player.getLookAngle().scale(16.0)).inflate(2.0);
        EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
            player,
            start,
            end,
            searchBox,
            entity -> entity instanceof GateEntity && entity.isAlive(),
            16.0 * 16.0
        );
        return hitResult != null && hitResult.getEntity() instanceof GateEntity gate ? gate : null;
    }

    /**
     * Example: 7.9 becomes 7.5 and -0.2 becomes -0.5, because floor rounds toward negative
     * infinity.
     */
    private static double snapGateBlockCenter(double value) {
        return Math.floor(value) + 0.5;
    }

    /**
     * Names the nearest quarter turn using Minecraft's yaw convention, where 0 faces south and 90
     * faces west.
     */
    private static String gateDirectionName(float yaw) {
        // The double modulo brings any yaw, negatives included, into 0..360; for example, -90
        // becomes 270.
        float normalized = ((yaw % 360.0F) + 360.0F) % 360.0F;
        // Dividing by 90 and rounding picks the nearest quarter, and & 3 folds 4 back to 0. So 270
        // gives 3 (East), 350 gives round(3.89)=4, which becomes 0 (South), and 45 rounds half up
        // to 1 (West).
        int index = Math.round(normalized / 90.0F) & 3;
        return switch (index) {
            case 0 -> "South";
            case 1 -> "West";
            case 2 -> "North";
            case 3 -> "East";
            default -> "South";
        };
    }

    /**
     * Builds the stats subtree in two shapes. In the verb-first shape the action comes first:
     * stats get strength [player], stats set strength 12 [player], stats xp add 50 [player]. In
     * the stat-first shape the stat comes first: stats strength get, stats strength set 12, stats
     * modifier xp add 50, and the same again after a leading player argument. The permission check
     * sits on the stats literal, so every form inherits it.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildStatsCommand() {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("stats")
            .requires(this::hasCommandPermission)
            .executes(ctx -> showStatsHelp(ctx.getSource()));
        root.then(Commands.literal("help").executes(ctx -> showStatsHelp(ctx.getSource())));
        root.then(Commands.literal("list")
            .executes(ctx -> listStats(ctx.getSource(), ctx.getSource().getPlayerOrException()))
            .then(Commands.argument("target", EntityArgument.player())
                .executes(ctx -> listStats(ctx.getSource(), EntityArgument.getPlayer(ctx, "target")))));
        root.then(buildStatsGetCommand());
        root.then(buildStatsSetCommand());
        root.then(buildStatsXpCommand());
        // Stat-first forms added directly under stats pass a null getter, which makes the caller
        // the target.
        addStatsFields(root, null);
        addStatsModifiers(root, null);

        // The same field and modifier nodes also hang under a player argument, with a getter that
        // reads that argument. Brigadier prefers a matching literal child over an argument
        // sibling, so a player whose name equals a literal such as list or help is reached only
        // through the verb-first forms.
        ArgumentBuilder<CommandSourceStack, ?> targetNode = Commands.argument("target", EntityArgument.player());
        addStatsFields(targetNode, ctx -> EntityArgument.getPlayer(ctx, "target"));
        addStatsModifiers(targetNode, ctx -> EntityArgument.getPlayer(ctx, "target"));
        root.then(targetNode);
        return root;
    }

    /**
     * Adds one literal per StatField, usable alone for the caller or followed by a player
     * argument. Each lambda captures its own field, so every branch reads its own stat.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildStatsGetCommand() {
        LiteralArgumentBuilder<CommandSourceStack> get = Commands.literal("get");
        for (StatField field : StatField.values()) {
            get.then(Commands.literal(field.id)
                .executes(ctx -> getStat(ctx.getSource(), ctx.getSource().getPlayerOrException(), field))
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(ctx -> getStat(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), field))));
        }
        return get;
    }

    /**
     * Like get, but the value comes before the optional player and any int is accepted; clamping
     * is left to StatField.write.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildStatsSetCommand() {
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.literal("set");
        for (StatField field : StatField.values()) {
            set.then(Commands.literal(field.id)
                .then(Commands.argument("value", IntegerArgumentType.integer())
                    .executes(ctx -> setStat(ctx.getSource(), ctx.getSource().getPlayerOrException(), field, IntegerArgumentType.getInteger(ctx, "value")))
                    .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> setStat(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), field, IntegerArgumentType.getInteger(ctx, "value"))))));
        }
        return set;
    }

    /**
     * amount is held to at least 1 by its argument type, and both forms call
     * addExperienceModifier.
     */
    private LiteralArgumentBuilder<CommandSourceStack> buildStatsXpCommand() {
        return Commands.literal("xp")
            .then(Commands.literal("add")
                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                    .executes(ctx -> addExperienceModifier(ctx.getSource(), ctx.getSource().getPlayerOrException(), IntegerArgumentType.getInteger(ctx, "amount")))
                    .then(Commands.argument("target", EntityArgument.player())
                        .executes(ctx -> addExperienceModifier(ctx.getSource(), EntityArgument.getPlayer(ctx, "target"), IntegerArgumentType.getInteger(ctx, "amount"))))));
    }

    /**
     * Fixed help text: the command prefix and the stat list are typed out here, not taken from the
     * tree or from StatField.
     */
    private int showStatsHelp(CommandSourceStack source) {
        source.sendSystemMessage(Component.literal("Stats commands:"));
        source.sendSystemMessage(Component.literal("/themod stats list [player]"));
        source.sendSystemMessage(Component.literal("/themod stats get <stat> [player]"));
        source.sendSystemMessage(Component.literal("/themod stats set <stat> <value> [player]"));
        source.sendSystemMessage(Component.literal("/themod stats xp add <amount> [player]"));
        source.sendSystemMessage(Component.literal("Stats: strength, dexterity, health, defense, stamina, intelligence, xp, lvl, points"));
        return 1;
    }

    /**
     * Reads the profile once and prints the nine stats StatField exposes over two lines; the
     * result is 1.
     */
    private int listStats(CommandSourceStack source, ServerPlayer player) {
        PlayerProfileData profile = profileService.read(player);
        source.sendSystemMessage(Component.literal("Stats de " + player.getName().getString() + ":"));
        source.sendSystemMessage(Component.literal("strength=" + profile.strength() + " dexterity=" + profile.dexterity() + " health=" + profile.health() + " defense=" + profile.defense()));
        source.sendSystemMessage(Component.literal("stamina=" + profile.stamina() + " intelligence=" + profile.intelligence() + " xp=" + profile.experience() + " lvl=" + profile.level() + " points=" + profile.points()));
        return 1;
    }

    /**
     * Adds <stat> get and <stat> set <value> under node for every StatField. targetGetter decides
     * whose profile is used: null means the command source's own player, otherwise the getter
     * reads a player argument from the context.
     */
    private void addStatsFields(ArgumentBuilder<CommandSourceStack, ?> node, StatsTargetGetter targetGetter) {
        for (StatField field : StatField.values()) {
            node.then(Commands.literal(field.id)
                .then(Commands.literal("get")
                    .executes(ctx -> {
                        // The target is resolved inside the lambda at execution time, because the
                        // player argument exists only in the context of that run.
                        ServerPlayer target = targetGetter == null ? ctx.getSource().getPlayerOrException() : targetGetter.get(ctx);
                        return getStat(ctx.getSource(), target, field);
                    }))
                .then(Commands.literal("set")
                    .then(Commands.argument("value", IntegerArgumentType.integer())
                        .executes(ctx -> {
                            ServerPlayer target = targetGetter == null ? ctx.getSource().getPlayerOrException() : targetGetter.get(ctx);
                            return setStat(ctx.getSource(), target, field, IntegerArgumentType.getInteger(ctx, "value"));
                        }))));
        }
    }

    /**
     * Adds modifier xp add <amount> under node. Despite the modifier literal, this awards profile
     * experience through addExperienceModifier and does not touch attribute modifiers.
     */
    private void addStatsModifiers(ArgumentBuilder<CommandSourceStack, ?> node, StatsTargetGetter targetGetter) {
        node.then(Commands.literal("modifier")
            .then(Commands.literal("xp")
                .then(Commands.literal("add")
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                        .executes(ctx -> {
                            ServerPlayer target = targetGetter == null ? ctx.getSource().getPlayerOrException() : targetGetter.get(ctx);
                            return addExperienceModifier(ctx.getSource(), target, IntegerArgumentType.getInteger(ctx, "amount"));
                        })))));
    }

    /**
     * Prints the entity's display name, registry type key and UUID for getLookedEntityId.
     */
    private int getEntityDetails(CommandSourceStack source, Entity entity) {
        source.sendSystemMessage(Component.literal(
            "name=" + entity.getName().getString()
                + " type=" + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                + " uuid=" + entity.getUUID()
        ));
        return 1;
    }

    /**
     * Asks the client to open the profile editor by sending OpenProfileEditScreenPacket(true) to
     * the caller; no profile data changes on the server here.
     */
    private int handleOpenProfileEdit(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            PacketDistributor.sendToPlayer(player, new OpenProfileEditScreenPacket(true));
            source.sendSystemMessage(Component.literal("Abrindo editor de personagem."));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando so pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Opens the selection GUI for the caller, or for alvo when given. The catch covers a console
     * source that names no target.
     */
    private int handleOpenSelectionGui(CommandSourceStack source, ServerPlayer explicitTarget) {
        try {
            ServerPlayer target = explicitTarget == null
                ? source.getPlayerOrException()
                : explicitTarget;
            // The selection setup is unlocked on the server first, then a freshly read profile is
            // synced, and only then is the screen packet sent. This way the client holds the
            // updated profile before its screen opens.
            profileService.unlockSelectionSetup(target);
            profileService.syncToClient(target, profileService.read(target));
            PacketDistributor.sendToPlayer(target, new OpenProfileEditScreenPacket(true, true));
            source.sendSystemMessage(Component.literal("Abrindo GUI de selecao para " + target.getName().getString() + "."));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Use como jogador ou informe um alvo."));
            return 0;
        }
    }

    /**
     * Reads the End or Nether travel flag, chosen by endRule, from the overworld's
     * PortalGameRules, whichever dimension the command runs in.
     */
    private int showPortalRule(CommandSourceStack source, boolean endRule) {
        PortalGameRules rules = PortalGameRules.get(getServerLevel(source));
        boolean enabled = endRule ? rules.canTravelEnd() : rules.canTravelNether();
        String ruleName = endRule ? "can_travel_end" : "can_travel_nether";
        source.sendSystemMessage(Component.literal(ruleName + " = " + enabled));
        return 1;
    }

    /**
     * Writes one flag to the same overworld-held PortalGameRules that showPortalRule reads, so
     * both commands share one setting per server.
     */
    private int setPortalRule(CommandSourceStack source, boolean endRule, boolean value) {
        PortalGameRules rules = PortalGameRules.get(getServerLevel(source));
        String ruleName = endRule ? "can_travel_end" : "can_travel_nether";
        if (endRule) {
            rules.setCanTravelEnd(value);
        } else {
            rules.setCanTravelNether(value);
        }
        source.sendSystemMessage(Component.literal("Definido " + ruleName + " = " + value));
        return 1;
    }

    /**
     * Starts a countdown alert for a named gate. The gate lookup runs before the time is parsed,
     * so an unknown name is reported even when the time is also bad.
     */
    private int handleGateAlert(CommandSourceStack source, String nameId, String rawTime) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            GateEntity gate = findGateByName((ServerLevel) player.level(), player, nameId);
            if (gate == null) {
                source.sendFailure(Component.literal("Gate not found: " + nameId));
                return 0;
            }

            // parseGateAlertTime returns ticks or -1, so any non-positive value means the text was
            // rejected.
            int ticks = parseGateAlertTime(rawTime);
            if (ticks <= 0) {
                source.sendFailure(Component.literal("Tempo inválido. Use 00.01, 01:00 ou 01.00.00."));
                return 0;
            }

            // The alert is handed to GateAlertManager with the server, gate and tick count. The
            // confirmation formats the ticks back with formatTicks and takes its colour from the
            // gate variant.
            GateAlertManager.schedule(source.getServer(), gate, ticks);
            source.sendSystemMessage(Component.literal(
                "Alerta do Gate " + gate.getNameId() + " iniciado por " + GateAlertManager.formatTicks(ticks) + "."
            ).withStyle(gate.getVariant().nameColor()));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando só pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Converts a duration into server ticks at 20 per second and returns -1 for anything it
     * rejects. Accepted shapes are mm:ss, mm.ss and hh.mm.ss. For example, 00.01 is 1 second or 20
     * ticks, 01:00 is 60 seconds or 1200 ticks, and 01.00.00 is 3600 seconds or 72000 ticks.
     */
    private int parseGateAlertTime(String raw) {
        if (raw == null || raw.isBlank()) {
            return -1;
        }
        try {
            int hours = 0;
            int minutes;
            int seconds;
            if (raw.contains(":")) {
                // The -1 limit keeps trailing empty parts, so 01: splits into 01 and an empty
                // string, whose parseInt throws and ends in -1. 1:2:3 gives three parts and is
                // refused.
                String[] parts = raw.split(":", -1);
                if (parts.length != 2) {
                    return -1;
                }
                minutes = Integer.parseInt(parts[0]);
                seconds = Integer.parseInt(parts[1]);
            } else {
                // Dots are split as a regex, hence the escape. Two parts are minutes and seconds,
                // three add hours in front, and any other count is refused.
                String[] parts = raw.split("\\.", -1);
                if (parts.length == 2) {
                    minutes = Integer.parseInt(parts[0]);
                    seconds = Integer.parseInt(parts[1]);
                } else if (parts.length == 3) {
                    hours = Integer.parseInt(parts[0]);
                    minutes = Integer.parseInt(parts[1]);
                    seconds = Integer.parseInt(parts[2]);
                } else {
                    return -1;
                }
            }

            // parseInt accepts a leading minus, so negative parts are refused here; seconds must
            // stay below 60 in every shape.
            if (hours < 0 || minutes < 0 || seconds < 0 || seconds > 59) {
                return -1;
            }
            // Minutes above 59 are refused only when hours are given, so 90.00 is accepted as 90
            // minutes or 5400 seconds, while 01.90.00 is refused.
            if (hours > 0 && minutes > 59) {
                return -1;
            }

            // The sum is built in long, so large hour counts cannot overflow before the bound
            // check, and a total of 0, as in 00.00, is refused. Capping at Integer.MAX_VALUE / 20,
            // which is 107374182 seconds, keeps the tick product within int.
            long totalSeconds = (hours * 3600L) + (minutes * 60L) + seconds;
            if (totalSeconds <= 0 || totalSeconds > Integer.MAX_VALUE / 20) {
                return -1;
            }
            // The cast applies to totalSeconds before the multiplication by 20, and the cap above
            // keeps that int product in range.
            return (int) totalSeconds * 20;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    /**
     * The block, item and mob manager handlers share one shape. Each requires a player, then opens
     * either the global list or the player-specific screen from a static service on Valmera,
     * passing that service's int result through as the command result.
     */
    private int handleBlockManager(CommandSourceStack source, boolean global) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            return global
                ? Valmera.BLOCK_MANAGER_SERVICE.openGlobalList(player)
                : Valmera.BLOCK_MANAGER_SERVICE.openSpecific(player);
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando só pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Same shape as handleBlockManager, using the item manager service.
     */
    private int handleItemManager(CommandSourceStack source, boolean global) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            return global
                ? Valmera.ITEM_MANAGER_SERVICE.openGlobalList(player)
                : Valmera.ITEM_MANAGER_SERVICE.openSpecific(player);
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando só pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Same shape again, using the entity manager's mob screens.
     */
    private int handleMobManager(CommandSourceStack source, boolean global) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            return global
                ? Valmera.ENTITY_MANAGER_SERVICE.openGlobalMobManager(player)
                : Valmera.ENTITY_MANAGER_SERVICE.openSpecificMobManager(player);
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando só pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Joins every RpgMobType id with comma separators and returns the number of types; with no
     * types, the list is empty and the result is 0.
     */
    private int handleListRpgMobs(CommandSourceStack source) {
        String ids = Arrays.stream(RpgMobType.values())
            .map(RpgMobType::id)
            .reduce((left, right) -> left + ", " + right)
            .orElse("");
        source.sendSystemMessage(Component.literal("Mobs RPG disponíveis: " + ids));
        return RpgMobType.values().length;
    }

    /**
     * Spawns an RPG mob at the source position without requiring a player. The id is trimmed and
     * lower-cased, matched against RpgMobType ids, then resolved to an entity type; each failed
     * step reports and returns 0 without spawning.
     */
    private int handleSpawnRpgMob(CommandSourceStack source, String mobId, Integer requestedLevel) {
        String normalized = mobId == null ? "" : mobId.trim().toLowerCase(Locale.ROOT);
        RpgMobType selected = Arrays.stream(RpgMobType.values())
            .filter(type -> type.id().equals(normalized))
            .findFirst()
            .orElse(null);
        if (selected == null) {
            source.sendFailure(Component.literal("Mob RPG inválido: " + normalized));
            return 0;
        }

        // The registry path is the RpgMobType id itself, so a type with id x resolves to
        // valmera:x.
        ResourceLocation registryId = ResourceLocation.fromNamespaceAndPath("valmera", selected.id());
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(registryId).orElse(null);
        if (entityType == null) {
            source.sendFailure(Component.literal("Entidade não registrada: " + registryId));
            return 0;
        }

        Entity created = entityType.create(source.getLevel());
        // Only AbstractRpgMobEntity instances have the stat initialisation used below, so any
        // other type registered under that name is refused before it is added.
        if (!(created instanceof AbstractRpgMobEntity mob)) {
            source.sendFailure(Component.literal("O tipo registrado não é um mob RPG: " + registryId));
            return 0;
        }

        Vec3 position = source.getPosition();
        // Yaw and pitch are fixed at 0, whatever the source is facing.
        mob.moveTo(position.x, position.y, position.z, 0.0F, 0.0F);
        // Without a level argument, ensureStatsInitialized picks the stats; with one,
        // initializeStatsAtLevel uses the given level. Stats are set before addFreshEntity, so the
        // mob enters the world already initialised.
        if (requestedLevel == null) {
            mob.ensureStatsInitialized();
        } else {
            mob.initializeStatsAtLevel(requestedLevel);
        }
        // addFreshEntity returns false when the level refuses the entity, and that case is
        // reported as a failure.
        if (!source.getLevel().addFreshEntity(mob)) {
            source.sendFailure(Component.literal("Falha ao adicionar " + registryId + " ao mundo."));
            return 0;
        }

        // The level shown is read back from the mob with rpgLevel, so it reflects the initialised
        // value rather than the argument.
        source.sendSystemMessage(Component.literal("Spawnado " + selected.id() + " no nível " + mob.rpgLevel() + "."));
        return 1;
    }

    /**
     * Stores the fake name as the profile name of each player and syncs that profile to the
     * client. Every call site passes a one-player list, and the result is 1 whatever the list
     * size.
     */
    private int handleSet(CommandSourceStack source, Collection<ServerPlayer> players, String fakeName) {
        for (ServerPlayer player : players) {
            profileService.setProfileName(player, fakeName);
            syncProfile(player);
            source.sendSystemMessage(Component.literal("Set fake name for " + player.getName().getString() + " to " + fakeName));
        }
        return 1;
    }

    /**
     * Clears the profile name for each player and syncs; as in handleSet, the result is 1 even for
     * an empty collection.
     */
    private int handleClear(CommandSourceStack source, Collection<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            profileService.clearProfileName(player);
            syncProfile(player);
            source.sendSystemMessage(Component.literal("Cleared fake name for " + player.getName().getString()));
        }
        return 1;
    }

    /**
     * Restores the real name by writing the account name from the game profile into the profile
     * name, rather than clearing it as reset does, then syncs the client.
     */
    private int handleRealName(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            profileService.setProfileName(player, player.getGameProfile().getName());
            syncProfile(player);
            source.sendSystemMessage(Component.literal("Nome real restaurado para " + player.getGameProfile().getName() + "."));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando so pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * The stat value itself is the command result, so a stat of 0 also yields 0.
     */
    private int getStat(CommandSourceStack source, ServerPlayer player, StatField field) {
        PlayerProfileData profile = profileService.read(player);
        int value = field.read(profile);
        source.sendSystemMessage(Component.literal(player.getName().getString() + " " + field.id + " = " + value));
        return value;
    }

    /**
     * Writes one stat and passes the same updated record on at each step: the profile is saved,
     * its attributes applied to the player entity, the stamina service notified and the client
     * synced. The reply and result read the stat back from updated, so they show the stored
     * outcome after clamping; for example, set xp -5 stores and reports 0.
     */
    private int setStat(CommandSourceStack source, ServerPlayer player, StatField field, int value) {
        PlayerProfileData current = profileService.read(player);
        PlayerProfileData updated = field.write(current, value);
        profileService.save(player, updated);
        PlayerProfileAttributes.apply(player, updated);
        Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
        profileService.syncToClient(player, updated);
        source.sendSystemMessage(Component.literal("Definido " + field.id + " de " + player.getName().getString() + " para " + field.read(updated)));
        return field.read(updated);
    }

    /**
     * Awards experience through profileService.awardExperience and syncs the returned profile. The
     * reply shows total experience and level from that profile, and the result is the amount
     * added.
     */
    private int addExperienceModifier(CommandSourceStack source, ServerPlayer player, int amount) {
        // The argument types already demand at least 1; this guard refuses a non-positive amount
        // from any caller that bypasses them.
        if (amount <= 0) {
            source.sendFailure(Component.literal("O valor precisa ser maior que zero."));
            return 0;
        }
        PlayerProfileData updated = profileService.awardExperience(player, amount);
        profileService.syncToClient(player, updated);
        source.sendSystemMessage(Component.literal(
            "Adicionado " + amount + " de xp para " + player.getName().getString()
                + ". XP total=" + updated.experience() + " nivel=" + updated.level()
        ));
        return amount;
    }

    /**
     * Lists every modifier on the attribute mapped to field, one line each with its id, amount and
     * lower-cased operation. Stats without an attribute, or a player lacking the instance, go to
     * unsupportedModifierField. The result is the number of modifiers, or 0 when there are none.
     */
    private int getModifiers(CommandSourceStack source, ServerPlayer player, StatField field) {
        AttributeInstance instance = getAttributeInstance(player, field);
        if (instance == null) {
            return unsupportedModifierField(source, field);
        }
        Set<AttributeModifier> modifiers = instance.getModifiers();
        if (modifiers.isEmpty()) {
            source.sendSystemMessage(Component.literal(player.getName().getString() + " " + field.id + " sem modifiers."));
            return 0;
        }
        for (AttributeModifier modifier : modifiers) {
            source.sendSystemMessage(Component.literal(modifier.id() + " amount=" + modifier.amount() + " operation=" + modifier.operation().name().toLowerCase(Locale.ROOT)));
        }
        return modifiers.size();
    }

    /**
     * Adds a permanent modifier to the attribute behind field, replacing any existing modifier
     * with the same id.
     */
    private int addModifier(
        CommandSourceStack source,
        ServerPlayer player,
        StatField field,
        String id,
        double amount,
        AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = getAttributeInstance(player, field);
        if (instance == null) {
            return unsupportedModifierField(source, field);
        }
        // id must parse as a resource location such as namespace:path; ResourceLocation.parse
        // throws on malformed text, and that exception propagates from this method.
        ResourceLocation identifier = ResourceLocation.parse(id);
        instance.addOrReplacePermanentModifier(new AttributeModifier(identifier, amount, operation));
        source.sendSystemMessage(Component.literal("Modifier " + id + " aplicado em " + field.id + " de " + player.getName().getString()));
        return 1;
    }

    /**
     * Prints only the ids of the modifiers on field's attribute and returns their count.
     */
    private int listModifierIds(CommandSourceStack source, ServerPlayer player, StatField field) {
        AttributeInstance instance = getAttributeInstance(player, field);
        if (instance == null) {
            return unsupportedModifierField(source, field);
        }
        Set<AttributeModifier> modifiers = instance.getModifiers();
        if (modifiers.isEmpty()) {
            source.sendSystemMessage(Component.literal("Nenhum id em " + field.id + "."));
            return 0;
        }
        for (AttributeModifier modifier : modifiers) {
            source.sendSystemMessage(Component.literal(modifier.id().toString()));
        }
        return modifiers.size();
    }

    /**
     * Removes the modifier with the parsed id, reports whether one was present, and returns 1 or 0
     * to match.
     */
    private int removeModifier(CommandSourceStack source, ServerPlayer player, StatField field, String id) {
        AttributeInstance instance = getAttributeInstance(player, field);
        if (instance == null) {
            return unsupportedModifierField(source, field);
        }
        boolean removed = instance.removeModifier(ResourceLocation.parse(id));
        source.sendSystemMessage(Component.literal(removed ? "Removido " + id : "Nao encontrado " + id));
        return removed ? 1 : 0;
    }

    /**
     * Looks up one modifier by id and reports its amount times scale.
     */
    private int getModifierValue(CommandSourceStack source, ServerPlayer player, StatField field, String id, double scale) {
        AttributeInstance instance = getAttributeInstance(player, field);
        if (instance == null) {
            return unsupportedModifierField(source, field);
        }
        AttributeModifier modifier = instance.getModifier(ResourceLocation.parse(id));
        if (modifier == null) {
            source.sendFailure(Component.literal("Modifier nao encontrado: " + id));
            return 0;
        }
        // The result is that product rounded; for example, amount 0.25 with scale 100 prints 25.0
        // and returns 25.
        double value = modifier.amount() * scale;
        source.sendSystemMessage(Component.literal(id + " = " + value));
        return (int) Math.round(value);
    }

    /**
     * Shared failure for a stat whose StatField has no attribute, or whose attribute instance is
     * missing on the player.
     */
    private int unsupportedModifierField(CommandSourceStack source, StatField field) {
        source.sendFailure(Component.literal("Modifier nao suportado para " + field.id));
        return 0;
    }

    /**
     * Reports the nearest living entity other than the caller that the 12-block eye ray passes
     * through, using a box padded by 1.5 and a squared distance limit of 144.
     */
    private int getLookedEntityId(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(12.0));
            AABB searchBox = player.getBoundingBox().expandTowards(player.getLookAngle().scale(12.0)).inflate(1.5);
            EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
                player,
                start,
                end,
                searchBox,
                candidate -> candidate != player && candidate.isAlive(),
                12.0 * 12.0
            );
            if (hitResult == null) {
                source.sendFailure(Component.literal("Nenhuma entidade na mira."));
                return 0;
            }
            Entity entity = hitResult.getEntity();
            return getEntityDetails(source, entity);
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando so pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Spawns an NPC named NPC at the point resolveNpcSpawnPosition picks from the player's view.
     */
    private int handleNpcSummon(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            ServerLevel level = (ServerLevel) player.level();
            Vec3 position = resolveNpcSpawnPosition(player, level);
            npcService.spawnNpc(level, position, "NPC");
            source.sendSystemMessage(Component.literal("NPC spawned where you are looking."));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando so pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * Casts a 12-block ray from the eyes against block collision shapes, ignoring fluids.
     */
    private Vec3 resolveNpcSpawnPosition(ServerPlayer player, ServerLevel level) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(12.0));
        BlockHitResult hit = level.clip(new ClipContext(
            start,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        // On a block hit, the point is pushed 0.65 out along the struck face's normal, away from
        // the block's surface. Hitting the top of a block at y=64 gives y=64.65.
        if (hit.getType() == HitResult.Type.BLOCK) {
            return hit.getLocation().add(new Vec3(
                hit.getDirection().getStepX(),
                hit.getDirection().getStepY(),
                hit.getDirection().getStepZ()
            ).scale(0.65));
        }
        // With no block within reach, the NPC goes 4 blocks ahead of the eyes along the look
        // direction, possibly in mid-air.
        return start.add(player.getLookAngle().normalize().scale(4.0));
    }

    /**
     * Opens the NPC editor on the client for the entity in sight, using the same 12-block ray as
     * getLookedEntityId.
     */
    private int handleNpcEditor(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(12.0));
            AABB searchBox = player.getBoundingBox().expandTowards(player.getLookAngle().scale(12.0)).inflate(1.5);
            EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
                player,
                start,
                end,
                searchBox,
                candidate -> candidate != player && candidate.isAlive(),
                12.0 * 12.0
            );
            if (hitResult == null) {
                source.sendFailure(Component.literal("Nenhuma entidade na mira."));
                return 0;
            }

            Entity entity = hitResult.getEntity();
            // The ray can hit any living entity, so npcService decides whether it counts as an NPC
            // before anything is sent.
            if (!npcService.isNpc(entity)) {
                source.sendFailure(Component.literal("A entidade na mira nao e um NPC."));
                return 0;
            }

            // The editor is addressed by the entity's runtime network id from getId, not its UUID,
            // so the id is meaningful only within the running session.
            ModNetwork.sendOpenNpcEditor(player, entity.getId());
            source.sendSystemMessage(Component.literal("Editor de NPC aberto para: " + entity.getName().getString()));
            return 1;
        } catch (Exception ex) {
            source.sendFailure(Component.literal("Este comando so pode ser usado por um jogador."));
            return 0;
        }
    }

    /**
     * field.attribute is null for stamina, intelligence, xp, lvl and points, which short-circuits
     * to null; for the other stats, player.getAttribute may also return null.
     */
    private AttributeInstance getAttributeInstance(ServerPlayer player, StatField field) {
        Holder<Attribute> attribute = field.attribute;
        return attribute == null ? null : player.getAttribute(attribute);
    }

    /**
     * Re-reads the stored profile and pushes it to the client after a name change.
     */
    private void syncProfile(ServerPlayer player) {
        profileService.syncToClient(player, profileService.read(player));
    }

    /**
     * Permission level 2 is the level vanilla uses for commands such as gamemode.
     */
    private boolean hasCommandPermission(CommandSourceStack source) {
        return source.hasPermission(2);
    }

    /**
     * Always the overworld, whatever dimension the source is in, so portal rules are kept in one
     * place per server.
     */
    private ServerLevel getServerLevel(CommandSourceStack source) {
        return source.getServer().overworld();
    }

    /**
     * Lets a lambda read a player argument; the throws clause allows EntityArgument.getPlayer to
     * be used directly.
     */
    @FunctionalInterface
    private interface StatsTargetGetter {
        ServerPlayer get(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;
    }

    /**
     * Each constant ties a command id to how its stat is read from and written into a
     * PlayerProfileData, plus an optional vanilla attribute used by the modifier helpers. write
     * builds a new record through copy instead of changing the one passed in.
     */
    private enum StatField {
        STRENGTH("strength", Attributes.ATTACK_DAMAGE) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.strength();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                // Setting a stat stores only the bonus above its base. With base 12, value 15
                // stores bonus 3, while value 8 would give -4 and is clamped to 0. The other
                // bonuses, experience and points are copied unchanged.
                return copy(profile, Math.max(0, value - base(profile, profile.race().strength(), profile.effectiveHybridPrimaryRace().strength(), profile.effectiveHybridSecondaryRace().strength())), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), profile.experience(), profile.points());
            }
        },
        DEXTERITY("dexterity", Attributes.MOVEMENT_SPEED) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.dexterity();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                return copy(profile, profile.strengthBonus(), Math.max(0, value - base(profile, profile.race().dexterity(), profile.effectiveHybridPrimaryRace().dexterity(), profile.effectiveHybridSecondaryRace().dexterity())), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), profile.experience(), profile.points());
            }
        },
        HEALTH("health", Attributes.MAX_HEALTH) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.health();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), Math.max(0, value - base(profile, profile.race().health(), profile.effectiveHybridPrimaryRace().health(), profile.effectiveHybridSecondaryRace().health())), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), profile.experience(), profile.points());
            }
        },
        DEFENSE("defense", Attributes.ARMOR) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.defense();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), Math.max(0, value - base(profile, profile.race().defense(), profile.effectiveHybridPrimaryRace().defense(), profile.effectiveHybridSecondaryRace().defense())), profile.staminaBonus(), profile.intelligenceBonus(), profile.experience(), profile.points());
            }
        },
        /**
         * STAMINA and the constants after it have no attribute, so the modifier helpers refuse
         * them.
         */
        STAMINA("stamina", null) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.stamina();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), Math.max(0, value - base(profile, profile.race().stamina(), profile.effectiveHybridPrimaryRace().stamina(), profile.effectiveHybridSecondaryRace().stamina())), profile.intelligenceBonus(), profile.experience(), profile.points());
            }
        },
        INTELLIGENCE("intelligence", null) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.intelligence();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), Math.max(0, value - base(profile, profile.race().intelligence(), profile.effectiveHybridPrimaryRace().intelligence(), profile.effectiveHybridSecondaryRace().intelligence())), profile.experience(), profile.points());
            }
        },
        XP("xp", null) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.experience();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                // Experience is stored directly, floored at 0.
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), Math.max(0, value), profile.points());
            }
        },
        LVL("lvl", null) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.level();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                // Levels below 1 become 1. The level is stored indirectly: experience is replaced
                // by experienceForLevel of that level, while bonuses and points stay.
                int clamped = Math.max(1, value);
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), experienceForLevel(clamped), profile.points());
            }
        },
        POINTS("points", null) {
            @Override
            int read(PlayerProfileData profile) {
                return profile.points();
            }

            @Override
            PlayerProfileData write(PlayerProfileData profile, int value) {
                // Points are stored directly, floored at 0.
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), profile.experience(), Math.max(0, value));
            }
        };

        /**
         * Literal used in every stats command path and in messages.
         */
        private final String id;
        /**
         * Attribute for the modifier helpers, or null when the stat has none.
         */
        private final Holder<Attribute> attribute;

        StatField(String id, Holder<Attribute> attribute) {
            this.id = id;
            this.attribute = attribute;
        }

        abstract int read(PlayerProfileData profile);

        abstract PlayerProfileData write(PlayerProfileData profile, int value);

        /**
         * True exactly when getAttributeInstance has an attribute to look up.
         */
        boolean supportsModifiers() {
            return attribute != null;
        }

        /**
         * Rebuilds the profile with new bonuses, experience and points, copying every other
         * component from profile. The hybrid slots receive effectiveHybridPrimaryRace and
         * effectiveHybridSecondaryRace, so the new record holds the effective races.
         */
        static PlayerProfileData copy(PlayerProfileData profile, int strengthBonus, int dexterityBonus, int healthBonus, int defenseBonus, int staminaBonus, int intelligenceBonus, int experience, int points) {
            return new PlayerProfileData(
                profile.name(),
                profile.rank(),
                profile.age(),
                profile.gender(),
                profile.characterClass(),
                profile.mageSchoolOne(),
                profile.mageSchoolTwo(),
                profile.race(),
                profile.effectiveHybridPrimaryRace(),
                profile.effectiveHybridSecondaryRace(),
                experience,
                points,
                strengthBonus,
                dexterityBonus,
                healthBonus,
                defenseBonus,
                staminaBonus,
                intelligenceBonus,
                profile.needsSetup()
            );
        }

        /**
         * Delegates to PlayerProfileData, so LVL writes use the same level-to-experience mapping
         * as the profile.
         */
        static int experienceForLevel(int level) {
            return PlayerProfileData.experienceForLevel(level);
        }

        /**
         * Base value of a stat before bonuses: the race's own value for a non-hybrid, otherwise
         * the hybridStat blend of the two effective parent races.
         */
        static int base(PlayerProfileData profile, int raceValue, int primaryHybrid, int secondaryHybrid) {
            if (!profile.isHybrid()) {
                return raceValue;
            }
            return hybridStat(primaryHybrid, secondaryHybrid);
        }

        // Hybrids start at 10 and take 70% of each parent race's bonus above 10, but all of any penalty.
        static int hybridStat(int primary, int secondary) {
            // Example: parents at 14 and 8 give 10 + round(4 * 0.7) + (-2) = 10 + 3 - 2 = 11, and
            // parents at 16 and 10 give 10 + round(4.2) + 0 = 14.
            return 10 + weightedDelta(primary - 10) + weightedDelta(secondary - 10);
        }

        static int weightedDelta(int delta) {
            if (delta > 0) {
                // Positive deltas are scaled by 0.7 and rounded half up by Math.round, so 3
                // becomes 2 and 4 becomes 3; zero and negative deltas pass through unchanged.
                return (int) Math.round(delta * 0.7D);
            }
            return delta;
        }
    }
}
