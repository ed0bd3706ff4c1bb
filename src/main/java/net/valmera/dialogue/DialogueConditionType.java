/*
 * Lists the condition kinds a dialogue condition can test. parse works like DialogueAction.parse:
 * it trims and upper-cases with Locale.ROOT, and blank or unknown text gives NONE. A NONE
 * condition counts as absent and is dropped from condition sets, so a misspelled type removes the
 * condition instead of failing.
 */
package net.valmera.dialogue;

import java.util.Locale;

public enum DialogueConditionType {
    NONE,
    ITEM,
    NOT_ITEM,
    HOLDING_ITEM,
    NOT_HOLDING_ITEM,
    PROFILE_CLASS,
    PROFILE_RACE,
    PROFILE_LEVEL,
    STRENGTH,
    DEXTERITY,
    HEALTH,
    HEALTH_PERCENT,
    DEFENSE,
    STAMINA,
    INTELLIGENCE,
    FLAG,
    NOT_FLAG,
    PLAYER_TAG,
    NOT_PLAYER_TAG,
    PERMISSION,
    QUEST_STARTED,
    QUEST_NOT_STARTED,
    QUEST_COMPLETED,
    QUEST_NOT_COMPLETED,
    QUEST_CAN_COMPLETE,
    QUEST_AVAILABLE,
    DIMENSION,
    BIOME,
    TIME_RANGE,
    WEATHER,
    GAME_MODE,
    HAS_EFFECT,
    NOT_EFFECT,
    /**
     * The only type whose default comparison is AT_MOST rather than AT_LEAST.
     */
    DISTANCE_TO_NPC,
    RANDOM_CHANCE,
    TALK_COMPLETED,
    TALK_NOT_COMPLETED,
    HAS_ITEM,
    MISSING_ITEM,
    CHAT_MESSAGE,
    QUEST_DONE,
    QUEST_NOT_DONE,
    HAS_FLAG;

    public static DialogueConditionType parse(String value) {
        if (value == null || value.isBlank()) {
            return NONE;
        }
        try {
            return DialogueConditionType.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
