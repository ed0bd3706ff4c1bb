/*
 * Holds item ids for six equipment slots and normalizes each one in the compact constructor. Each
 * id is trimmed, cut to 128 characters, lowercased and cut at the first whitespace, and it is kept
 * only if it has namespace:path form; otherwise the slot becomes "". isEmpty is true when every
 * slot is blank.
 */
package net.valmera.npc;

import java.util.Locale;
import java.util.regex.Pattern;

public record NpcEquipment(String head, String body, String legs, String feet, String hand, String offHand) {
    /**
     * The id needs exactly one colon with non-empty parts, for example "minecraft:iron_sword";
     * "stone" fails the check and becomes "".
     */
    private static final Pattern ITEM_ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");
    public static final NpcEquipment EMPTY = new NpcEquipment("", "", "", "", "", "");

    public NpcEquipment {
        head = sanitize(head);
        body = sanitize(body);
        legs = sanitize(legs);
        feet = sanitize(feet);
        hand = sanitize(hand);
        offHand = sanitize(offHand);
    }

    public boolean isEmpty() {
        return head.isBlank()
                && body.isBlank()
                && legs.isBlank()
                && feet.isBlank()
                && hand.isBlank()
                && offHand.isBlank();
    }

    private static String sanitize(String raw) {
        String value = NpcLimits.text(raw, NpcLimits.MAX_ITEM_ID).toLowerCase(Locale.ROOT);
        if (value.isBlank()) return "";
        // For example, "Minecraft:Iron_Sword x2" is lowercased, finds its first whitespace at
        // index 20, and is cut to "minecraft:iron_sword".
        int separator = firstWhitespace(value);
        String id = separator < 0 ? value : value.substring(0, separator);
        return ITEM_ID.matcher(id).matches() ? id : "";
    }

    private static int firstWhitespace(String value) {
        for (int index = 0; index < value.length(); index++) {
            if (Character.isWhitespace(value.charAt(index))) return index;
        }
        return -1;
    }
}
