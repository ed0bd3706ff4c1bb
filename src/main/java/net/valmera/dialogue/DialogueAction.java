/*
 * Lists the action kinds a dialogue action entry can carry, with lenient text parsing and a
 * Portuguese label for each. parse turns null, blank or unknown text into NONE instead of
 * throwing. Because DialogueActionSequence drops NONE entries, an unknown action name in data ends
 * up removed rather than raising an error.
 */
package net.valmera.dialogue;

import java.util.Locale;

public enum DialogueAction {
    /**
     * The fallback value for parse and for a null type in DialogueActionEntry, and the value that
     * sequences filter out.
     */
    NONE,
    NEXT_TALK,
    REPEAT_TALK,
    START_QUEST,
    COMPLETE_QUEST,
    GIVE_ITEM,
    TAKE_ITEM,
    SET_FLAG,
    CLEAR_FLAG,
    RUN_COMMAND,
    SEND_MESSAGE,
    PLAY_SOUND,
    GIVE_EFFECT,
    CLEAR_EFFECT,
    HEAL_PLAYER,
    DAMAGE_PLAYER,
    ADD_EXPERIENCE,
    ADD_LEVELS,
    ADD_PLAYER_TAG,
    REMOVE_PLAYER_TAG,
    TELEPORT_PLAYER,
    TELEPORT_NPC,
    CLEAR_NPC_TARGET,
    CLOSE;

    public static DialogueAction parse(String value) {
        if (value == null || value.isBlank()) {
            return NONE;
        }
        try {
            // Locale.ROOT keeps upper-casing the same on every system locale. For example "
            // give_item " becomes GIVE_ITEM, while "giveitem" throws and falls back to NONE.
            return DialogueAction.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }

    public String displayName() {
        // The switch has no default case, so adding a constant without a label here stops the code
        // from compiling.
        return switch (this) {
            case NONE -> "Nenhuma";
            case NEXT_TALK -> "Próximo diálogo";
            case REPEAT_TALK -> "Repetir diálogo";
            case START_QUEST -> "Iniciar missão";
            case COMPLETE_QUEST -> "Completar missão";
            case GIVE_ITEM -> "Dar item";
            case TAKE_ITEM -> "Remover item";
            case SET_FLAG -> "Definir flag";
            case CLEAR_FLAG -> "Limpar flag";
            case RUN_COMMAND -> "Executar comando";
            case SEND_MESSAGE -> "Enviar mensagem";
            case PLAY_SOUND -> "Tocar som";
            case GIVE_EFFECT -> "Dar efeito";
            case CLEAR_EFFECT -> "Remover efeito";
            case HEAL_PLAYER -> "Curar jogador";
            case DAMAGE_PLAYER -> "Causar dano";
            case ADD_EXPERIENCE -> "Dar experiência";
            case ADD_LEVELS -> "Dar níveis";
            case ADD_PLAYER_TAG -> "Adicionar tag";
            case REMOVE_PLAYER_TAG -> "Remover tag";
            case TELEPORT_PLAYER -> "Teleportar jogador";
            case TELEPORT_NPC -> "Teleportar NPC";
            case CLEAR_NPC_TARGET -> "Parar combate do NPC";
            case CLOSE -> "Fechar";
        };
    }
}
