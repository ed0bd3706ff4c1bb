/*
 * Registers the NeoForge payload handlers for player profiles and abilities. The two client-bound
 * packets are passed straight to ClientNetworkBridge. The server-bound packets resolve the sending
 * ServerPlayer, then read or change the profile through Valmera.PROFILE_SERVICE and push the
 * result back to that player. Every handler body goes through context.enqueueWork, so it runs on
 * the main game thread and not the network thread. After a profile change, the code saves the
 * profile, applies attributes, notifies stamina and then syncs the client, in that order.
 */
package net.valmera.network.handlers;

import java.util.Locale;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.RaceAbilityHandler;
import net.valmera.network.AllocateProfileStatPayload;
import net.valmera.network.ClientNetworkBridge;
import net.valmera.network.FakeNamePayload;
import net.valmera.network.ModNetwork;
import net.valmera.network.OpenPlayerProfilePayload;
import net.valmera.network.ProfilePayloadBridge;
import net.valmera.network.RequestPlayerProfilePayload;
import net.valmera.network.SavePlayerProfilePayload;
import net.valmera.network.UseRaceAbilityPayload;
import net.valmera.network.UseStaminaAbilityPayload;
import net.valmera.profile.PlayerProfileAttributes;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RpgNetworkHandlers {
    private RpgNetworkHandlers() {
    }

    /**
     * Each server-bound handler below silently drops the packet when the context player is not a
     * ServerPlayer, so no reply is sent in that case.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToClient(OpenPlayerProfilePayload.TYPE, OpenPlayerProfilePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNetworkBridge.openPlayerProfile(payload)));

        registrar.playToClient(FakeNamePayload.TYPE, FakeNamePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNetworkBridge.applyFakeName(payload)));

        registrar.playToServer(SavePlayerProfilePayload.TYPE, SavePlayerProfilePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // The received profile is converted by ProfilePayloadBridge.toCurrent, and
                    // that converted object, not the payload's own profile, is what gets stored
                    // and applied.
                    PlayerProfileData updated = ProfilePayloadBridge.toCurrent(payload.profile());
                    Valmera.PROFILE_SERVICE.save(player, updated);
                    PlayerProfileAttributes.apply(player, updated);
                    Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
                    // The sync sends what the service reads back after saving rather than
                    // `updated`, so the client receives whatever the service actually kept.
                    Valmera.PROFILE_SERVICE.syncToClient(player, Valmera.PROFILE_SERVICE.read(player));
                }));

        registrar.playToServer(RequestPlayerProfilePayload.TYPE, RequestPlayerProfilePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // The open-screen packet is sent before the profile sync, and both go to the
                    // requesting player.
                    ModNetwork.sendOpenPlayerProfile(player);
                    Valmera.PROFILE_SERVICE.syncToClient(player, Valmera.PROFILE_SERVICE.read(player));
                }));

        registrar.playToServer(AllocateProfileStatPayload.TYPE, AllocateProfileStatPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // The screen reopen and the sync are sent even when allocation spent nothing
                    // (no points or an unknown stat name), so the client is refreshed either way.
                    allocateLegacyStat(player, payload.stat(), payload.amount());
                    ModNetwork.sendOpenPlayerProfile(player);
                    Valmera.PROFILE_SERVICE.syncToClient(player, Valmera.PROFILE_SERVICE.read(player));
                }));

        registrar.playToServer(UseRaceAbilityPayload.TYPE, UseRaceAbilityPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // The freshly read profile and the client-chosen slot are handed on unchanged;
                    // any slot checking happens inside RaceAbilityHandler.
                    RaceAbilityHandler.tryUseActiveAbility(player, Valmera.PROFILE_SERVICE.read(player), payload.slot());
                }));

        registrar.playToServer(UseStaminaAbilityPayload.TYPE, UseStaminaAbilityPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // Action id 0 triggers a dash and 1 a leap with a second argument of 0; any
                    // other id is ignored without a reply.
                    if (payload.actionId() == 0) {
                        Valmera.STAMINA_SERVICE.tryDash(player);
                    } else if (payload.actionId() == 1) {
                        Valmera.STAMINA_SERVICE.tryLeap(player, 0);
                    }
                }));
    }

    /**
     * Spends up to `amount` points on one stat, one point per loop round. Amounts below 1 are
     * raised to 1, so 0 or -5 still spend a single point. The loop returns early once points reach
     * 0 or the stat name is unknown. Example: with 2 points and amount 5, two rounds spend one
     * point each, the third round reads 0 points and returns, and the strength bonus ends up
     * raised by 2.
     */
    private static void allocateLegacyStat(ServerPlayer player, String stat, int amount) {
        int safeAmount = Math.max(1, amount);
        for (int i = 0; i < safeAmount; i++) {
            // The profile is re-read every round so each increment builds on the result saved by
            // the previous round.
            PlayerProfileData current = Valmera.PROFILE_SERVICE.read(player);
            if (current.points() <= 0) {
                return;
            }
            // A null name becomes the empty string and falls to default. Otherwise the name is
            // trimmed and lowercased with Locale.ROOT, so " FORÇA " matches the "força" alias
            // whatever the system locale.
            PlayerProfileData updated = switch (stat == null ? "" : stat.trim().toLowerCase(Locale.ROOT)) {
                // Every branch copies all fields unchanged except two: points minus one and the
                // chosen bonus plus one.
                case "for", "forca", "força", "strength" -> new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(),
                        current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points() - 1, current.strengthBonus() + 1, current.dexterityBonus(), current.healthBonus(), current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
                case "dex", "destreza", "dexterity" -> new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(),
                        current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points() - 1, current.strengthBonus(), current.dexterityBonus() + 1, current.healthBonus(), current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
                case "vida", "saude", "saúde", "health" -> new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(),
                        current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points() - 1, current.strengthBonus(), current.dexterityBonus(), current.healthBonus() + 1, current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
                case "def", "defesa", "defense" -> new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(),
                        current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points() - 1, current.strengthBonus(), current.dexterityBonus(), current.healthBonus(), current.defenseBonus() + 1, current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
                case "sta", "stamina", "estamina" -> new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(),
                        current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points() - 1, current.strengthBonus(), current.dexterityBonus(), current.healthBonus(), current.defenseBonus(), current.staminaBonus() + 1, current.intelligenceBonus(), current.needsSetup());
                case "int", "inteligencia", "inteligência", "intelligence" -> new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(),
                        current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points() - 1, current.strengthBonus(), current.dexterityBonus(), current.healthBonus(), current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus() + 1, current.needsSetup());
                // An unknown name yields the same instance, which the identity check below
                // detects.
                default -> current;
            };
            // Reference comparison: for an unknown stat nothing is saved and no point is spent.
            if (updated == current) {
                return;
            }
            // Save, attribute application and the stamina notification run once per spent point,
            // so amount 3 with enough points runs them three times.
            Valmera.PROFILE_SERVICE.save(player, updated);
            PlayerProfileAttributes.apply(player, updated);
            Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
        }
    }
}
