/*
 * Receives a client's character-creation form and, after validation, saves it as the player's
 * profile. The handler runs on the main server thread. It checks the name, age, gender, race,
 * hybrid lineages, class and mage schools. It refuses to overwrite an already-created profile
 * unless consumeSelectionUnlock returns true. It then builds a new PlayerProfileData that keeps
 * rank, experience and bonuses from the stored profile, saves it, applies attributes and gives
 * brand-new characters a starter kit. Finally it rereads the stored profile for the stamina
 * service and client sync.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerProfileAttributes;
import net.valmera.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SavePlayerProfilePacket(
        String name,
        String rank,
        int age,
        String gender,
        String characterClass,
        String mageSchoolOne,
        String mageSchoolTwo,
        String race,
        String hybridPrimaryRace,
        String hybridSecondaryRace
) implements CustomPacketPayload {

    public static final Type<SavePlayerProfilePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "save_player_profile"));
    /**
     * Hand-written codec with ten fields in record order: nine strings capped at 256 characters
     * and the age as a VarInt in third place. Decode relies on Java evaluating constructor
     * arguments left to right, so encode must write the fields in exactly this order.
     */
    public static final StreamCodec<ByteBuf, SavePlayerProfilePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SavePlayerProfilePacket decode(ByteBuf buffer) {
            return new SavePlayerProfilePacket(
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer),
                    ByteBufCodecs.stringUtf8(256).decode(buffer)
            );
        }

        @Override
        public void encode(ByteBuf buffer, SavePlayerProfilePacket packet) {
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.name());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.rank());
            ByteBufCodecs.VAR_INT.encode(buffer, packet.age());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.gender());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.characterClass());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.mageSchoolOne());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.mageSchoolTwo());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.race());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.hybridPrimaryRace());
            ByteBufCodecs.stringUtf8(256).encode(buffer, packet.hybridSecondaryRace());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(SavePlayerProfilePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            // The name is trimmed and must be non-blank, at most 32 characters long and free of
            // '&'; "  Rowan  " is stored as "Rowan".
            String cleanName = packet.name() == null ? "" : packet.name().trim();
            if (cleanName.isBlank() || cleanName.length() > 32 || cleanName.indexOf('&') >= 0) {
                player.sendSystemMessage(Component.literal("Nome de personagem inválido."));
                return;
            }

            // The age range is inclusive, so 1 and 999 are accepted while 0 and 1000 are not.
            if (packet.age() < 1 || packet.age() > 999) {
                player.sendSystemMessage(Component.literal("A idade deve estar entre 1 e 999."));
                return;
            }

            // Gender and race must match an enum constant name exactly, with no trimming or case
            // folding. Lineages are parsed even for non-hybrid races but are only checked for
            // HIBRIDO. A blank canonical class name counts as invalid.
            PlayerGender parsedGender = parseGender(packet.gender());
            PlayerRace parsedRace = parseRace(packet.race());
            PlayerRace parsedHybridPrimary = parseRace(packet.hybridPrimaryRace());
            PlayerRace parsedHybridSecondary = parseRace(packet.hybridSecondaryRace());
            String characterClass = PlayerClassType.canonicalName(packet.characterClass());
            String mageSchoolOne = cleanText(packet.mageSchoolOne());
            String mageSchoolTwo = cleanText(packet.mageSchoolTwo());
            if (parsedGender == null || parsedRace == null || characterClass.isBlank()) {
                player.sendSystemMessage(Component.literal("Gênero, raça ou classe inválidos."));
                return;
            }

            // A hybrid race needs two distinct, non-hybrid lineages; any other race stores HUMANO
            // in both slots.
            if (parsedRace == PlayerRace.HIBRIDO) {
                if (parsedHybridPrimary == null || parsedHybridSecondary == null
                        || parsedHybridPrimary == PlayerRace.HIBRIDO || parsedHybridSecondary == PlayerRace.HIBRIDO
                        || parsedHybridPrimary == parsedHybridSecondary) {
                    player.sendSystemMessage(Component.literal("Escolha duas linhagens híbridas diferentes e válidas."));
                    return;
                }
            } else {
                parsedHybridPrimary = PlayerRace.HUMANO;
                parsedHybridSecondary = PlayerRace.HUMANO;
            }

            // School text is cleared for classes other than Mago; for Mago, both schools must
            // resolve to different entries and are stored by display name.
            if (!"Mago".equals(characterClass)) {
                mageSchoolOne = "";
                mageSchoolTwo = "";
            } else {
                MageSchool firstSchool = MageSchool.fromName(mageSchoolOne);
                MageSchool secondSchool = MageSchool.fromName(mageSchoolTwo);
                if (firstSchool == null || secondSchool == null || firstSchool == secondSchool) {
                    player.sendSystemMessage(Component.literal("Escolha dois elementos principais diferentes e válidos."));
                    return;
                }
                mageSchoolOne = firstSchool.displayName();
                mageSchoolTwo = secondSchool.displayName();
            }

            PlayerProfileData existing = Valmera.PROFILE_SERVICE.read(player);
            // Because of short-circuit evaluation, consumeSelectionUnlock is only called for a
            // profile that already exists.
            if (existing.isCreated() && !Valmera.PROFILE_SERVICE.consumeSelectionUnlock(player)) {
                player.sendSystemMessage(Component.literal("Seu perfil já foi criado. Use um Rebirth para alterá-lo."));
                return;
            }
            // Only a profile that is not yet created and has zero experience, points and spent
            // points counts as new. Any other profile keeps its point balance and gets no starter
            // kit.
            boolean newCharacter = !existing.isCreated()
                    && existing.experience() == 0
                    && existing.points() == 0
                    && existing.spentAttributePoints() == 0;
            // New characters start with 5 points; everyone else keeps existing.points().
            int startingPoints = newCharacter ? 5 : existing.points();

            PlayerProfileData profile = new PlayerProfileData(
                    cleanName,
                    existing.rank(),
                    packet.age(),
                    parsedGender,
                    characterClass,
                    mageSchoolOne,
                    mageSchoolTwo,
                    parsedRace,
                    parsedHybridPrimary,
                    parsedHybridSecondary,
                    existing.experience(),
                    startingPoints,
                    existing.strengthBonus(),
                    existing.dexterityBonus(),
                    existing.healthBonus(),
                    existing.defenseBonus(),
                    existing.staminaBonus(),
                    existing.intelligenceBonus(),
                    false
            );

            // The profile is saved before attributes are applied. The starter kit comes after
            // both. The stored copy is then reread so the stamina service and client sync use what
            // the service now holds.
            Valmera.PROFILE_SERVICE.save(player, profile);
            PlayerProfileAttributes.apply(player, profile);
            if (newCharacter) {
                grantStarterKit(player, characterClass);
            }
            PlayerProfileData updated = Valmera.PROFILE_SERVICE.read(player);
            Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
            Valmera.PROFILE_SERVICE.syncToClient(player, updated);
        });
    }

    /**
     * Adds four leather armour pieces, a class weapon, 32 arrows for Arqueiro or Caçador, and a
     * shield for Tanker, each through giveOrDrop.
     */
    private static void grantStarterKit(ServerPlayer player, String characterClass) {
        equipArmor(player, ItemStack.EMPTY,
                Items.LEATHER_HELMET,
                Items.LEATHER_CHESTPLATE,
                Items.LEATHER_LEGGINGS,
                Items.LEATHER_BOOTS);

        ItemStack weapon = starterWeapon(characterClass);
        if (!weapon.isEmpty()) {
            giveOrDrop(player, weapon);
        }

        if ("Arqueiro".equals(characterClass) || "Caçador".equals(characterClass)) {
            giveOrDrop(player, new ItemStack(Items.ARROW, 32));
        }
        if ("Tanker".equals(characterClass)) {
            giveOrDrop(player, new ItemStack(Items.SHIELD));
        }
    }

    /**
     * Puts each piece into the inventory through giveOrDrop rather than into an armour slot.
     */
    private static void equipArmor(ServerPlayer player, ItemStack ignored, Item helmet, Item chestplate, Item leggings, Item boots) {
        giveOrDrop(player, new ItemStack(helmet));
        giveOrDrop(player, new ItemStack(chestplate));
        giveOrDrop(player, new ItemStack(leggings));
        giveOrDrop(player, new ItemStack(boots));
    }

    /**
     * Matches the exact canonical class name; "Mago" gets an iron hoe, "Lutador" gets the mod's
     * iron gloves, and any unlisted class gets an iron sword.
     */
    private static ItemStack starterWeapon(String characterClass) {
        return switch (characterClass) {
            case "Guerreiro", "Paladino" -> new ItemStack(Items.IRON_SWORD);
            case "Tanker" -> new ItemStack(Items.IRON_SWORD);
            case "Arqueiro", "Caçador" -> new ItemStack(Items.BOW);
            case "Bárbaro" -> new ItemStack(Items.IRON_AXE);
            case "Ladino", "Assassino", "Bardo" -> new ItemStack(Items.IRON_SWORD);
            case "Necromante", "Mago", "Druida", "Clérigo", "Bruxo" -> new ItemStack(Items.IRON_HOE);
            case "Lutador" -> new ItemStack(ModItems.IRON_GLOVES.get());
            default -> new ItemStack(Items.IRON_SWORD);
        };
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Inventory.add returns false when the stack cannot be fully stored, and whatever remains
        // in the stack is then dropped by the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * Exact enum-name lookup; an unknown value or null returns null instead of throwing.
     */
    private static PlayerGender parseGender(String raw) {
        try {
            return PlayerGender.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return null;
        }
    }

    private static PlayerRace parseRace(String raw) {
        try {
            return PlayerRace.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return null;
        }
    }

    /**
     * Turns null into an empty string and trims other text before the school lookup.
     */
    private static String cleanText(String raw) {
        return raw == null ? "" : raw.trim();
    }
}
