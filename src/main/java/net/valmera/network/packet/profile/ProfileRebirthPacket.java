/*
 * Lets a player spend a held rebirth item to reset their points or race, or to pick a new race or
 * class directly. The server queues the work on its main thread and reads a text action: "points",
 * "race", "race:…" or "class:…". It checks that the matching item is in either hand, parses any
 * detailed selection, calls the profile service, removes one item and messages the player. Every
 * successful branch stores the new profile in updated. The shared tail then applies attributes,
 * notifies the stamina service and syncs the client. Failing branches return before that tail
 * runs.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.valmera.Valmera;
import net.valmera.registry.ModItems;
import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.profile.PlayerProfileAttributes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ProfileRebirthPacket(String rebirthType) implements CustomPacketPayload {
    /**
     * Display names of every class enum constant, in enum order, built once; parseClass matches
     * input against these ignoring case and returns the stored spelling.
     */
    private static final List<String> VALID_CLASSES = Arrays.stream(PlayerClassType.values()).map(PlayerClassType::displayName).toList();

    public static final Type<ProfileRebirthPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "profile_rebirth"));
    /**
     * Wire form is a single UTF-8 string of at most 256 characters holding the action text.
     */
    public static final StreamCodec<ByteBuf, ProfileRebirthPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(256), ProfileRebirthPacket::rebirthType,
            ProfileRebirthPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(ProfileRebirthPacket packet, IPayloadContext context) {
        // enqueueWork runs the lambda on the main server thread, so inventory and profile changes
        // do not happen on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // The trimmed text keeps its original case for the parsers, while the lower-case copy
            // only picks the branch; " Race:Humano " becomes "race:humano" for the check, and
            // substring(5) of the raw text gives "Humano".
            String rawAction = packet.rebirthType() == null ? "" : packet.rebirthType().trim();
            String normalized = rawAction.toLowerCase(Locale.ROOT);
            PlayerProfileData updated;
            if (normalized.startsWith("race:")) {
                // The item check runs before parsing, so a player without the item gets the
                // holding message even when the selection is also invalid.
                if (!isHolding(player, ModItems.RACE_REBIRTH.get())) {
                    player.sendSystemMessage(Component.literal("Segure um Rebirth de Raça para usar."));
                    return;
                }

                RaceSelection selection = parseRaceSelection(rawAction.substring("race:".length()));
                if (selection == null) {
                    player.sendSystemMessage(Component.literal("Raça ou linhagens inválidas para este rebirth."));
                    return;
                }

                // For a non-hybrid race both lineage arguments are HUMANO, as set by
                // parseRaceSelection.
                updated = Valmera.PROFILE_SERVICE.rebirthRace(
                        player,
                        selection.race(),
                        selection.hybridPrimary(),
                        selection.hybridSecondary()
                );
                // The item is removed only after the service call returns, so if that call throws,
                // the player keeps the item.
                consumeHeldItem(player, ModItems.RACE_REBIRTH.get());
                String raceMessage = "Rebirth de Raça concluído: " + selection.race().displayName();
                if (selection.race() == PlayerRace.HIBRIDO) {
                    raceMessage += " (" + selection.hybridPrimary().displayName() + " + " + selection.hybridSecondary().displayName() + ")";
                }
                player.sendSystemMessage(Component.literal(raceMessage));
            } else if (normalized.startsWith("class:")) {
                if (!isHolding(player, ModItems.CLASS_REBIRTH.get())) {
                    player.sendSystemMessage(Component.literal("Segure um Rebirth de Classe para usar."));
                    return;
                }

                // "class:" is six characters, so "class:Mago|a|b" passes "Mago|a|b" to the parser.
                ClassSelection selection = parseClassSelection(rawAction.substring("class:".length()));
                if (selection == null) {
                    player.sendSystemMessage(Component.literal("Classe ou elementos de Mago inválidos para este rebirth."));
                    return;
                }

                updated = Valmera.PROFILE_SERVICE.rebirthClass(
                        player,
                        selection.characterClass(),
                        selection.mageSchoolOne(),
                        selection.mageSchoolTwo()
                );
                consumeHeldItem(player, ModItems.CLASS_REBIRTH.get());
                String message = "Rebirth de Classe concluído: " + selection.characterClass();
                // The class string here is the canonical name returned by parseClass, so the exact
                // comparison works whatever case the client sent; other classes carry empty school
                // strings, which are left out of the message.
                if ("Mago".equals(selection.characterClass())) {
                    message += " (" + selection.mageSchoolOne() + " + " + selection.mageSchoolTwo() + ")";
                }
                player.sendSystemMessage(Component.literal(message));
            } else {
                // Without a prefix, only "points" and "race" are accepted, after trimming and
                // lower-casing, so "Points" also matches.
                switch (normalized) {
                    case "points" -> {
                        if (!isHolding(player, ModItems.POINTS_REBIRTH.get())) {
                            player.sendSystemMessage(Component.literal("Segure um Rebirth de Pontos para usar."));
                            return;
                        }
                        updated = Valmera.PROFILE_SERVICE.rebirthPoints(player);
                        consumeHeldItem(player, ModItems.POINTS_REBIRTH.get());
                        player.sendSystemMessage(Component.literal("Rebirth de Pontos concluído."));
                    }
                    case "race" -> {
                        if (!isHolding(player, ModItems.RACE_REBIRTH.get())) {
                            player.sendSystemMessage(Component.literal("Segure um Rebirth de Raça para usar."));
                            return;
                        }
                        // A bare "race" uses the one-argument service overload and asks the player
                        // to set up the profile again.
                        updated = Valmera.PROFILE_SERVICE.rebirthRace(player);
                        consumeHeldItem(player, ModItems.RACE_REBIRTH.get());
                        player.sendSystemMessage(Component.literal("Rebirth de Raça concluído. Configure o perfil novamente."));
                    }
                    // Returning here skips the shared tail and also means updated is definitely
                    // assigned whenever the tail is reached.
                    default -> {
                        player.sendSystemMessage(Component.literal("Rebirth inválido."));
                        return;
                    }
                }
            }

            // Attributes are applied first, then the stamina service and client sync receive the
            // same profile object.
            PlayerProfileAttributes.apply(player, updated);
            Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
            Valmera.PROFILE_SERVICE.syncToClient(player, updated);
        });
    }

    // Expected format: "class" or "Mago|school1|school2"
    private static ClassSelection parseClassSelection(String raw) {
        // The limit of -1 keeps trailing empty fields, so "Mago|x|" still yields three parts, and
        // the empty third part reaches MageSchool.fromName.
        if (raw == null) {
            return null;
        }

        String[] parts = raw.split("\\|", -1);
        String selectedClass = parseClass(parts.length > 0 ? parts[0] : "");
        if (selectedClass == null) {
            return null;
        }

        // Classes other than Mago ignore any extra fields and get empty school strings.
        if (!"Mago".equals(selectedClass)) {
            return new ClassSelection(selectedClass, "", "");
        }

        if (parts.length < 3) {
            return null;
        }

        MageSchool first = MageSchool.fromName(parts[1]);
        MageSchool second = MageSchool.fromName(parts[2]);
        // Mago needs two recognised, distinct schools, which are stored by display name.
        if (first == null || second == null || first == second) {
            return null;
        }

        return new ClassSelection(selectedClass, first.displayName(), second.displayName());
    }

    // Expected format: "race" or "HIBRIDO|primary|secondary"
    private static RaceSelection parseRaceSelection(String raw) {
        if (raw == null) {
            return null;
        }

        String[] parts = raw.split("\\|", -1);
        PlayerRace race = parseRace(parts.length > 0 ? parts[0] : "");
        if (race == null) {
            return null;
        }

        // A non-hybrid race ignores extra fields and fills both lineage slots with HUMANO.
        if (race != PlayerRace.HIBRIDO) {
            return new RaceSelection(race, PlayerRace.HUMANO, PlayerRace.HUMANO);
        }

        if (parts.length < 3) {
            return null;
        }

        PlayerRace first = parseRace(parts[1]);
        PlayerRace second = parseRace(parts[2]);
        // Lineages must be real non-hybrid races and different from each other;
        // "HIBRIDO|HUMANO|HUMANO" is rejected because both lineages match.
        if (first == null || second == null || first == PlayerRace.HIBRIDO || second == PlayerRace.HIBRIDO || first == second) {
            return null;
        }

        return new RaceSelection(PlayerRace.HIBRIDO, first, second);
    }

    /**
     * Trims and upper-cases with Locale.ROOT before the enum lookup, so "humano" resolves to
     * HUMANO; an unknown name or a null input becomes null.
     */
    private static PlayerRace parseRace(String raw) {
        try {
            return PlayerRace.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException exception) {
            return null;
        }
    }

    /**
     * Linear, case-insensitive scan that returns the first match's canonical spelling, or null
     * when nothing matches.
     */
    private static String parseClass(String raw) {
        if (raw == null) {
            return null;
        }

        String clean = raw.trim();
        for (String validClass : VALID_CLASSES) {
            if (validClass.equalsIgnoreCase(clean)) {
                return validClass;
            }
        }

        return null;
    }

    /**
     * In creative (instabuild) mode the check always passes; otherwise the item may be in either
     * hand.
     */
    private static boolean isHolding(ServerPlayer player, Item item) {
        return player.getAbilities().instabuild || player.getMainHandItem().is(item) || player.getOffhandItem().is(item);
    }

    /**
     * Creative players lose nothing; if both hands hold the item, the main hand is reduced by one.
     */
    private static void consumeHeldItem(ServerPlayer player, Item item) {
        if (player.getAbilities().instabuild) {
            return;
        }

        ItemStack mainHand = player.getMainHandItem();
        ItemStack offHand = player.getOffhandItem();
        if (mainHand.is(item)) {
            mainHand.shrink(1);
        } else if (offHand.is(item)) {
            offHand.shrink(1);
        }
    }

    /**
     * Parsed class result; both school fields are "" unless the class is Mago.
     */
    private record ClassSelection(String characterClass, String mageSchoolOne, String mageSchoolTwo) {
    }

    /**
     * Parsed race result; both lineage fields are HUMANO unless the race is HIBRIDO.
     */
    private record RaceSelection(PlayerRace race, PlayerRace hybridPrimary, PlayerRace hybridSecondary) {
    }
}
