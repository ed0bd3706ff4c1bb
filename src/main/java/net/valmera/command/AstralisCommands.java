/*
 * Builds the /astralisrp operator command tree when the server registers commands, and implements
 * the handlers its branches call. The portal gamerule branches write static flags. The NPC
 * branches spawn an NpcEntity or reconfigure one picked by a short view ray. The profile branches
 * read, change, save and resync the caller's PlayerProfileData, and the fake-name and gate
 * branches hand off to their singleton services. Every branch besides the gamerule ones needs a
 * player as the source, and every profile edit ends in syncCurrentProfile so server attributes,
 * stamina and the client view follow the new data.
 */
package net.valmera.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.text.Normalizer;
import java.util.Locale;

import net.valmera.AstralisPortalRules;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.admin.AdminModeService;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.fakename.FakeNameService;
import net.valmera.gate.GateData;
import net.valmera.gate.GateService;
import net.valmera.gate.GateVariant;
import net.valmera.network.ModNetwork;
import net.valmera.profile.PlayerProfileAttributes;
import net.valmera.registry.ModEntities;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "valmera")
public final class AstralisCommands {
    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private AstralisCommands() {
    }

    /**
     * Runs whenever the server registers commands, including on reloads, so the whole tree is
     * built from scratch on each call.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The level 2 permission check on the root literal covers every subcommand, because
        // Brigadier rejects child nodes when their parent's requires check fails.
        // IntegerArgumentType bounds are enforced by the parser before any handler runs, so a
        // handler never sees an alert range of 3 or a patrol radius of 65. Any handler that calls
        // getPlayerOrException fails with a command error when the source is not a player.
        event.getDispatcher().register(Commands.literal("astralisrp")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("gamerule")
                        .then(Commands.literal("donetherportal")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // Neither gamerule branch needs a player, so both work
                                            // from the console.
                                            boolean value = BoolArgumentType.getBool(ctx, "value");
                                            // The value is stored in a static field, so it takes
                                            // effect for the whole running server at once.
                                            AstralisPortalRules.doNetherPortal = value;
                                            // Passing true to sendSuccess also broadcasts the
                                            // change to other operators and writes it to the
                                            // server log.
                                            ctx.getSource().sendSuccess(() -> Component.literal("donetherportal = " + value), true);
                                            return 1;
                                        })))
                        .then(Commands.literal("doendportal")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            boolean value = BoolArgumentType.getBool(ctx, "value");
                                            AstralisPortalRules.doEndPortal = value;
                                            ctx.getSource().sendSuccess(() -> Component.literal("doendportal = " + value), true);
                                            return 1;
                                        }))))
                .then(Commands.literal("npc")
                        .then(Commands.literal("spawn")
                                .executes(ctx -> spawnNpc(ctx.getSource().getPlayerOrException()))
                                .then(Commands.argument("profession", StringArgumentType.word())
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(ctx -> spawnNpcDetailed(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "profession"),
                                                        StringArgumentType.getString(ctx, "name"))))))
                        .then(Commands.literal("editor")
                                .executes(ctx -> openNpcEditor(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("set")
                                .then(Commands.literal("faction")
                                        .then(Commands.argument("value", StringArgumentType.word())
                                                .executes(ctx -> setTargetNpcFaction(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "value")))))
                                .then(Commands.literal("ai")
                                        .then(Commands.argument("profile", StringArgumentType.word())
                                                .executes(ctx -> setTargetNpcAi(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "profile")))))
                                .then(Commands.literal("alert")
                                        .then(Commands.argument("range", IntegerArgumentType.integer(4, 96))
                                                .executes(ctx -> setTargetNpcAlert(ctx.getSource().getPlayerOrException(),
                                                        IntegerArgumentType.getInteger(ctx, "range")))))
                                .then(Commands.literal("patrol")
                                        .then(Commands.argument("radius", IntegerArgumentType.integer(0, 64))
                                                .executes(ctx -> setTargetNpcPatrol(ctx.getSource().getPlayerOrException(),
                                                        IntegerArgumentType.getInteger(ctx, "radius")))))))
                .then(Commands.literal("admin")
                        .then(Commands.literal("mode")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // Admin mode is toggled only for the player who ran
                                            // the command, and this branch sends no feedback of
                                            // its own.
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            AdminModeService.setAdminMode(player, BoolArgumentType.getBool(ctx, "enabled"));
                                            return 1;
                                        })))
                        .then(Commands.literal("healnpcs")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // The 64.0 radius is measured around the executing player. The
                                    // healed count is also the command's result value, so the
                                    // result is 0 when no NPCs were healed.
                                    int count = AdminModeService.healNearbyNpcs(player, 64.0D);
                                    ctx.getSource().sendSuccess(() -> Component.literal("NPCs curados: " + count), true);
                                    return count;
                                }))
                        .then(Commands.literal("freezenpcs")
                                .then(Commands.argument("enabled", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // Uses the same 64-block radius as healnpcs. The
                                            // boolean is passed straight through, so both true and
                                            // false report how many NPCs were changed.
                                            int count = AdminModeService.freezeNearbyNpcs(
                                                    player,
                                                    64.0D,
                                                    BoolArgumentType.getBool(ctx, "enabled")
                                            );
                                            ctx.getSource().sendSuccess(() -> Component.literal("NPCs alterados: " + count), true);
                                            return count;
                                        }))))
                .then(Commands.literal("profile")
                        .then(Commands.literal("show")
                                .executes(ctx -> showProfile(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("editor")
                                .executes(ctx -> {
                                    // Only asks the client to open the profile screen; the profile
                                    // itself is not changed here.
                                    ModNetwork.sendOpenPlayerProfile(ctx.getSource().getPlayerOrException());
                                    return 1;
                                }))
                        .then(Commands.literal("class")
                                .then(Commands.argument("class", StringArgumentType.word())
                                        .executes(ctx -> setClass(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "class")))))
                        .then(Commands.literal("race")
                                .then(Commands.argument("race", StringArgumentType.word())
                                        .executes(ctx -> setRace(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "race")))))
                        .then(Commands.literal("xp")
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0))
                                        .executes(ctx -> addXp(ctx.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(ctx, "amount")))))
                        .then(Commands.literal("stat")
                                .then(Commands.argument("stat", StringArgumentType.word())
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                .executes(ctx -> addStat(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "stat"),
                                                        IntegerArgumentType.getInteger(ctx, "amount"))))))
                )
                .then(Commands.literal("fakename")
                        .then(Commands.literal("set")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // The name argument is greedy, so it takes the rest of
                                            // the line, spaces included, and must stay the last
                                            // argument in this branch.
                                            FakeNameService.INSTANCE.setFakeName(player, StringArgumentType.getString(ctx, "name"));
                                            ctx.getSource().sendSuccess(() -> Component.literal("FakeName aplicado."), true);
                                            return 1;
                                        })))
                        .then(Commands.literal("clear")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Clears the fake name only for the executing player.
                                    FakeNameService.INSTANCE.clearFakeName(player);
                                    ctx.getSource().sendSuccess(() -> Component.literal("FakeName removido."), true);
                                    return 1;
                                })))
                .then(Commands.literal("gate")
                        .then(Commands.literal("set")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .then(Commands.argument("variant", StringArgumentType.word())
                                                .executes(ctx -> setGate(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "variant"))))))
                        .then(Commands.literal("connect")
                                .then(Commands.argument("from", StringArgumentType.word())
                                        .then(Commands.argument("to", StringArgumentType.word())
                                                .executes(ctx -> connectGate(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "from"),
                                                        StringArgumentType.getString(ctx, "to"))))))
                        .then(Commands.literal("connect2")
                                .then(Commands.argument("from", StringArgumentType.word())
                                        .then(Commands.argument("to", StringArgumentType.word())
                                                .executes(ctx -> connectGateTwoWay(ctx.getSource().getPlayerOrException(),
                                                        StringArgumentType.getString(ctx, "from"),
                                                        StringArgumentType.getString(ctx, "to"))))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> removeGate(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("tp")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> tpGate(ctx.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("nearest")
                                .executes(ctx -> useNearestGate(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    // The list goes to the executing player, which is why this
                                    // branch needs a player source.
                                    GateService.INSTANCE.sendList(ctx.getSource().getPlayerOrException());
                                    return 1;
                                }))));
    }

    /**
     * Spawns a plain NPC two blocks ahead of the player with the fixed visible name "NPC", keeping
     * whatever defaults the entity has after finalizeSpawn.
     */
    private static int spawnNpc(ServerPlayer player) {
        var level = player.serverLevel();
        Vec3 look = player.getViewVector(1.0F);
        // Only the horizontal parts of the unit view vector are used, so the offset shrinks when
        // the player looks up or down. Facing level along +X gives (x + 2, y, z), while looking 60
        // degrees up leaves a horizontal part of 0.5 and places the NPC about 1 block ahead. Y
        // stays at the player's feet.
        double spawnX = player.getX() + look.x * 2.0D;
        double spawnY = player.getY();
        double spawnZ = player.getZ() + look.z * 2.0D;
        // create can return null; that case is reported to the player and the command ends with
        // result 0.
        NpcEntity npc = ModEntities.NPC.get().create(level);
        if (npc == null) {
            player.displayClientMessage(Component.literal("Não foi possível criar o NPC."), false);
            return 0;
        }
        // The position must be set before finalizeSpawn, because the difficulty it receives is
        // looked up at npc.blockPosition().
        npc.moveTo(spawnX, spawnY, spawnZ, player.getYRot(), player.getXRot());
        npc.finalizeSpawn(level, level.getCurrentDifficultyAt(npc.blockPosition()), MobSpawnType.COMMAND, null);
        // The name is set after finalizeSpawn, so this is the name the NPC carries when it is
        // added to the world.
        npc.setCustomName(Component.literal("NPC"));
        npc.setCustomNameVisible(true);
        // Adding the entity last means it enters the world already positioned, initialized and
        // named.
        level.addFreshEntity(npc);
        player.displayClientMessage(Component.literal("NPC criado."), false);
        return 1;
    }

    /**
     * Works like spawnNpc, but also applies a profession parsed from the first word and a name
     * taken from the rest of the line.
     */
    private static int spawnNpcDetailed(ServerPlayer player, String professionName, String name) {
        var level = player.serverLevel();
        Vec3 look = player.getViewVector(1.0F);
        double spawnX = player.getX() + look.x * 2.0D;
        double spawnY = player.getY();
        double spawnZ = player.getZ() + look.z * 2.0D;
        NpcEntity npc = ModEntities.NPC.get().create(level);
        if (npc == null) {
            player.displayClientMessage(Component.literal("Não foi possível criar o NPC."), false);
            return 0;
        }
        // The profession drives both the fallback name and every guard-versus-civilian setting
        // below.
        NpcProfession profession = NpcProfession.byName(professionName);
        npc.moveTo(spawnX, spawnY, spawnZ, player.getYRot(), player.getXRot());
        npc.finalizeSpawn(level, level.getCurrentDifficultyAt(npc.blockPosition()), MobSpawnType.COMMAND, null);
        // A null or blank name falls back to the profession's display name. Otherwise the name is
        // trimmed, so "  Gate Keeper " becomes "Gate Keeper".
        npc.setCustomName(Component.literal(name == null || name.isBlank() ? profession.displayName() : name.trim()));
        npc.setCustomNameVisible(true);
        npc.setProfession(profession);
        // Only GUARD turns on stats, walking and the "guard" AI profile. Every other profession
        // gets none of these and the "civilian" profile; the npc set branches can change these
        // defaults later.
        npc.setStatsEnabled(profession == NpcProfession.GUARD);
        npc.setCanWalk(profession == NpcProfession.GUARD);
        npc.setAiProfile(profession == NpcProfession.GUARD ? "guard" : "civilian");
        level.addFreshEntity(npc);
        // getName reflects the custom name set above, so the message shows either the chosen name
        // or the fallback.
        player.displayClientMessage(Component.literal("NPC criado: " + npc.getName().getString() + " / " + profession.displayName()), false);
        return 1;
    }

    /**
     * Opens the editor for the NPC the player is looking at within 8 blocks. Only the entity id is
     * sent to the client.
     */
    private static int openNpcEditor(ServerPlayer player) {
        Entity target = getTargetNpc(player);
        if (target == null) {
            player.displayClientMessage(Component.literal("Olhe para um NPC para editá-lo."), false);
            return 0;
        }
        ModNetwork.sendOpenNpcEditor(player, target.getId());
        return 1;
    }

    private static int setTargetNpcFaction(ServerPlayer player, String faction) {
        Entity target = getTargetNpc(player);
        // The pattern match also rejects null, so one check covers both looking at nothing and a
        // non-NPC target.
        if (!(target instanceof NpcEntity npc)) {
            player.displayClientMessage(Component.literal("Olhe para um NPC para configurar."), false);
            return 0;
        }
        npc.setFaction(faction);
        // The message reads back npc.faction() instead of echoing the argument, so it shows what
        // the entity actually stored.
        player.displayClientMessage(Component.literal("Facção do NPC: " + npc.faction()), false);
        return 1;
    }

    private static int setTargetNpcAi(ServerPlayer player, String aiProfile) {
        Entity target = getTargetNpc(player);
        if (!(target instanceof NpcEntity npc)) {
            player.displayClientMessage(Component.literal("Olhe para um NPC para configurar."), false);
            return 0;
        }
        npc.setAiProfile(aiProfile);
        // Like the faction setter, this reads the stored profile back from the NPC.
        player.displayClientMessage(Component.literal("IA do NPC: " + npc.aiProfile()), false);
        return 1;
    }

    private static int setTargetNpcAlert(ServerPlayer player, int range) {
        Entity target = getTargetNpc(player);
        if (!(target instanceof NpcEntity npc)) {
            player.displayClientMessage(Component.literal("Olhe para um NPC para configurar."), false);
            return 0;
        }
        // The parser has already limited the range to 4 through 96.
        npc.setAlertRange(range);
        player.displayClientMessage(Component.literal("Alcance de alerta: " + npc.alertRange()), false);
        return 1;
    }

    private static int setTargetNpcPatrol(ServerPlayer player, int radius) {
        Entity target = getTargetNpc(player);
        if (!(target instanceof NpcEntity npc)) {
            player.displayClientMessage(Component.literal("Olhe para um NPC para configurar."), false);
            return 0;
        }
        // The parser has already limited the radius to 0 through 64.
        npc.setPatrolRadius(radius);
        player.displayClientMessage(Component.literal("Raio de patrulha: " + npc.patrolRadius()), false);
        return 1;
    }

    /**
     * Shows the caller's own profile as three chat lines: the status text, then class, race, XP
     * and points, then the six stat totals.
     */
    private static int showProfile(ServerPlayer player) {
        PlayerProfileData data = Valmera.PROFILE_SERVICE.read(player);
        player.displayClientMessage(Component.literal(data.statusText()), false);
        player.displayClientMessage(Component.literal("Classe " + data.characterClass()
                + " | Raça " + data.race().displayName()
                + " | XP " + data.experience()
                + " | Pontos " + data.points()), false);
        player.displayClientMessage(Component.literal("For " + data.strength()
                + " Dex " + data.dexterity()
                + " Vida " + data.health()
                + " Def " + data.defense()
                + " Sta " + data.stamina()
                + " Int " + data.intelligence()), false);
        return 1;
    }

    /**
     * Class names are resolved by PlayerClassType.fromName. A null result ends the command with 0
     * and leaves the profile untouched.
     */
    private static int setClass(ServerPlayer player, String className) {
        PlayerClassType type = PlayerClassType.fromName(className);
        if (type == null) {
            player.displayClientMessage(Component.literal("Classe inválida."), false);
            return 0;
        }
        // rebirthClass receives the class's display name rather than the raw argument. Its
        // returned data is what gets synced and shown.
        PlayerProfileData data = Valmera.PROFILE_SERVICE.rebirthClass(player, type.displayName());
        syncCurrentProfile(player, data);
        player.displayClientMessage(Component.literal("Classe definida: " + data.characterClass()), false);
        return 1;
    }

    private static int setRace(ServerPlayer player, String raceName) {
        // The race lookup ignores case, accents and surrounding spaces; see parseRace.
        PlayerRace race = parseRace(raceName);
        if (race == null) {
            player.displayClientMessage(Component.literal("Raça inválida."), false);
            return 0;
        }
        PlayerProfileData current = Valmera.PROFILE_SERVICE.read(player);
        // The profile is rebuilt field by field with only the race changed. The hybrid sub-races
        // keep their effective values only when the new race is HIBRIDO; any other race sets both
        // to HUMANO.
        PlayerProfileData data = new PlayerProfileData(
                current.name(),
                current.rank(),
                current.age(),
                current.gender(),
                current.characterClass(),
                current.mageSchoolOne(),
                current.mageSchoolTwo(),
                race,
                race == PlayerRace.HIBRIDO ? current.effectiveHybridPrimaryRace() : PlayerRace.HUMANO,
                race == PlayerRace.HIBRIDO ? current.effectiveHybridSecondaryRace() : PlayerRace.HUMANO,
                current.experience(),
                current.points(),
                current.strengthBonus(),
                current.dexterityBonus(),
                current.healthBonus(),
                current.defenseBonus(),
                current.staminaBonus(),
                current.intelligenceBonus(),
                current.needsSetup()
        );
        // The profile is saved before syncing, so the persisted and synced profiles are the same
        // object.
        Valmera.PROFILE_SERVICE.save(player, data);
        syncCurrentProfile(player, data);
        player.displayClientMessage(Component.literal("Raça definida: " + data.race().displayName()), false);
        return 1;
    }

    /**
     * awardExperience applies the XP and returns the updated profile. The argument allows an
     * amount of 0, which still syncs and reports.
     */
    private static int addXp(ServerPlayer player, int amount) {
        PlayerProfileData data = Valmera.PROFILE_SERVICE.awardExperience(player, amount);
        syncCurrentProfile(player, data);
        player.displayClientMessage(Component.literal("XP: " + data.experience() + " | " + data.statusText()), false);
        return 1;
    }

    private static int addStat(ServerPlayer player, String stat, int amount) {
        PlayerProfileData data = allocateCurrentStat(player, stat, amount);
        syncCurrentProfile(player, data);
        // The remaining points are reported even when nothing was spent, so an unknown stat name
        // or an empty balance still gives this message.
        player.displayClientMessage(Component.literal("Atributos atualizados. Pontos restantes: " + data.points()), false);
        return 1;
    }

    /**
     * Moves up to amount unspent points into one stat's bonus, using spend = min(points, max(1,
     * amount)). With 3 points and an amount of 5 it spends 3. With 0 points, spend is 0 and the
     * current profile returns without being saved. The max(1, ...) makes a direct call with 0 or a
     * negative amount spend one point.
     */
    private static PlayerProfileData allocateCurrentStat(ServerPlayer player, String stat, int amount) {
        PlayerProfileData current = Valmera.PROFILE_SERVICE.read(player);
        int spend = Math.min(current.points(), Math.max(1, amount));
        if (spend <= 0) {
            return current;
        }
        // Normalizing lets "Força", "FORCA" and " forca " all reach the same case label.
        String normalized = normalize(stat);
        // Each case adds spend to one stat slot and passes -spend to points, so points plus
        // bonuses stays the same total. An unrecognized name yields the unchanged profile, which
        // is still saved below.
        PlayerProfileData data = switch (normalized) {
            case "for", "forca", "strength" -> copyWithStatDelta(current, spend, 0, 0, 0, 0, 0, -spend);
            case "dex", "destreza", "dexterity" -> copyWithStatDelta(current, 0, spend, 0, 0, 0, 0, -spend);
            case "vida", "saude", "health" -> copyWithStatDelta(current, 0, 0, spend, 0, 0, 0, -spend);
            case "def", "defesa", "defense" -> copyWithStatDelta(current, 0, 0, 0, spend, 0, 0, -spend);
            case "sta", "stamina", "estamina" -> copyWithStatDelta(current, 0, 0, 0, 0, spend, 0, -spend);
            case "int", "inteligencia", "intelligence" -> copyWithStatDelta(current, 0, 0, 0, 0, 0, spend, -spend);
            default -> current;
        };
        Valmera.PROFILE_SERVICE.save(player, data);
        return data;
    }

    /**
     * Copies every field and adds each delta to its matching bonus. Points are clamped at zero, so
     * a delta larger than the balance leaves 0 instead of a negative count. Because
     * allocateCurrentStat caps spend at the balance, that clamp is not reached from there.
     */
    private static PlayerProfileData copyWithStatDelta(PlayerProfileData current, int strength, int dexterity,
            int health, int defense, int stamina, int intelligence, int points) {
        return new PlayerProfileData(
                current.name(),
                current.rank(),
                current.age(),
                current.gender(),
                current.characterClass(),
                current.mageSchoolOne(),
                current.mageSchoolTwo(),
                current.race(),
                current.effectiveHybridPrimaryRace(),
                current.effectiveHybridSecondaryRace(),
                current.experience(),
                Math.max(0, current.points() + points),
                current.strengthBonus() + strength,
                current.dexterityBonus() + dexterity,
                current.healthBonus() + health,
                current.defenseBonus() + defense,
                current.staminaBonus() + stamina,
                current.intelligenceBonus() + intelligence,
                current.needsSetup()
        );
    }

    /**
     * Pushes a profile change to the three places that depend on it: the player's attributes, the
     * stamina service and the client. All three receive the same data object, so they see
     * identical values.
     */
    private static void syncCurrentProfile(ServerPlayer player, PlayerProfileData data) {
        PlayerProfileAttributes.apply(player, data);
        Valmera.STAMINA_SERVICE.onProfileChanged(player, data);
        Valmera.PROFILE_SERVICE.syncToClient(player, data);
    }

    /**
     * Accepts either the enum constant name or the display name, both normalized, so "humano" and
     * "HUMANO" match the same constant. Blank input returns null without scanning. Constants are
     * checked in declaration order, and the first match wins.
     */
    private static PlayerRace parseRace(String raw) {
        String normalized = normalize(raw);
        if (normalized.isBlank()) {
            return null;
        }
        for (PlayerRace race : PlayerRace.values()) {
            if (normalize(race.name()).equals(normalized) || normalize(race.displayName()).equals(normalized)) {
                return race;
            }
        }
        return null;
    }

    /**
     * Trims the input, splits accented letters into a base letter plus combining marks (NFD),
     * strips the marks and lower-cases with Locale.ROOT, which avoids locale-specific rules such
     * as the Turkish dotless i. For example, " Inteligência " becomes "inteligencia". Null becomes
     * the empty string, which parseRace treats as no match.
     */
    private static String normalize(String raw) {
        if (raw == null) {
            return "";
        }
        return Normalizer.normalize(raw.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Checks the variant before anything is stored. An unknown variant ends the command with 0,
     * and no gate is created.
     */
    private static int setGate(ServerPlayer player, String name, String variantName) {
        GateVariant variant = GateVariant.byName(variantName);
        if (variant == null) {
            player.displayClientMessage(Component.literal("Variante de gate inválida."), false);
            return 0;
        }
        GateData gate = GateService.INSTANCE.setGate(player, name, variant);
        // The coordinates come from the returned GateData rather than from the player, so the
        // message shows the position that was stored.
        player.displayClientMessage(Component.literal("Gate " + gate.name() + " salvo em " + gate.pos().getX() + ", " + gate.pos().getY() + ", " + gate.pos().getZ() + "."), false);
        return 1;
    }

    private static int connectGate(ServerPlayer player, String from, String to) {
        // This makes a one-way link; the service's boolean alone decides between success and the
        // failure message.
        if (!GateService.INSTANCE.connect(from, to)) {
            player.displayClientMessage(Component.literal("Não foi possível conectar os gates."), false);
            return 0;
        }
        player.displayClientMessage(Component.literal("Gates conectados."), false);
        return 1;
    }

    private static int connectGateTwoWay(ServerPlayer player, String from, String to) {
        // This links the gates in both directions with a single service call, and failure is
        // reported as one message.
        if (!GateService.INSTANCE.connectTwoWay(from, to)) {
            player.displayClientMessage(Component.literal("Não foi possível conectar os gates em duas vias."), false);
            return 0;
        }
        player.displayClientMessage(Component.literal("Gates conectados em duas vias."), false);
        return 1;
    }

    private static int removeGate(ServerPlayer player, String name) {
        if (!GateService.INSTANCE.removeGate(name)) {
            player.displayClientMessage(Component.literal("Gate não encontrado."), false);
            return 0;
        }
        player.displayClientMessage(Component.literal("Gate removido."), false);
        return 1;
    }

    private static int tpGate(ServerPlayer player, String name) {
        // On success there is no message from here, so any feedback after the teleport comes from
        // the service.
        if (!GateService.INSTANCE.teleport(player, name)) {
            player.displayClientMessage(Component.literal("Gate não encontrado."), false);
            return 0;
        }
        return 1;
    }

    /**
     * Looks for a gate within 5 blocks and teleports through that gate's connection. There are
     * three outcomes: no gate nearby (0), a gate without a connection (0), or a completed teleport
     * (1).
     */
    private static int useNearestGate(ServerPlayer player) {
        return GateService.INSTANCE.nearest(player, 5.0D).map(gate -> {
            if (!GateService.INSTANCE.teleportConnected(player, gate.name())) {
                player.displayClientMessage(Component.literal("Gate próximo não possui conexão."), false);
                return 0;
            }
            return 1;
        }).orElseGet(() -> {
            player.displayClientMessage(Component.literal("Nenhum gate próximo."), false);
            return 0;
        });
    }

    /**
     * Picks the nearest pickable NPC whose slightly enlarged box is crossed by the player's view
     * ray, or returns null when none is hit.
     */
    private static Entity getTargetNpc(ServerPlayer player) {
        Vec3 eyePos = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0F);
        // The ray runs 8 blocks from the eyes along the view direction.
        Vec3 end = eyePos.add(look.scale(8.0D));
        // The broad search box is the player's box stretched 8 blocks toward the view and grown by
        // 1 on every side, so it contains every NPC the ray could reach.
        AABB searchBox = player.getBoundingBox().expandTowards(look.scale(8.0D)).inflate(1.0D);
        NpcEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (NpcEntity npc : player.level().getEntitiesOfClass(NpcEntity.class, searchBox, Entity::isPickable)) {
            // Each NPC's box is grown by 0.25, so a ray that only grazes its edge still counts as
            // a hit.
            AABB box = npc.getBoundingBox().inflate(0.25D);
            Vec3 hit = box.clip(eyePos, end).orElse(null);
            if (hit == null) {
                continue;
            }
            // Squared distance is enough for comparing hits. Keeping the smallest means an NPC
            // standing behind another is never chosen.
            double distance = eyePos.distanceToSqr(hit);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = npc;
            }
        }
        return best;
    }
}
