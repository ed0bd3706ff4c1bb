/*
 * Holds an ordered, immutable list of dialogue actions. The compact constructor removes nulls and
 * NONE entries and keeps at most 32, so a null list, an empty list and a list of only NONE entries
 * all end up empty.
 */
package net.valmera.dialogue;

import java.util.ArrayList;
import java.util.List;

public record DialogueActionSequence(List<DialogueActionEntry> actions) {
    public static final int MAX_ACTIONS = 32;
    public static final DialogueActionSequence NONE = new DialogueActionSequence(List.of());

    public DialogueActionSequence {
        actions = sanitize(actions);
    }

    public static DialogueActionSequence of(DialogueActionEntry action) {
        // A null or NONE action gives the shared NONE instance instead of a new sequence.
        return action == null || action.isNone() ? NONE : new DialogueActionSequence(List.of(action));
    }

    public boolean isEmpty() {
        return this.actions.isEmpty();
    }

    private static List<DialogueActionEntry> sanitize(List<DialogueActionEntry> raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of();
        }
        List<DialogueActionEntry> safe = new ArrayList<>();
        for (DialogueActionEntry action : raw) {
            if (action == null || action.isNone()) {
                continue;
            }
            safe.add(action);
            // The loop stops after the 32nd kept entry, so any valid actions after it are dropped.
            if (safe.size() >= MAX_ACTIONS) {
                break;
            }
        }
        // List.copyOf returns an unmodifiable list, so the record's list cannot be changed through
        // its accessor.
        return List.copyOf(safe);
    }
}
