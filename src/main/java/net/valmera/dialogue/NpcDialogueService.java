/*
 * Runs server-side NPC conversations. openFirst picks the first eligible dialogue in id order,
 * following fail dialogues when conditions fail. present then sends a client-only copy and stores
 * one Session per player. An answer from handleAnswer, or auto-advance in the tick, completes the
 * dialogue: it consumes items, marks the talk done, sets cooldowns, runs the dialogue's and then
 * the answer's action sequence, and follows the resulting flow to the next dialogue. Delayed
 * actions wait in the shared PENDING list. Completion, once-only, flag and cooldown state lives in
 * the player's persistent NBT, or for global entries in a runtime compound on the NPC.
 */
package net.valmera.dialogue;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import net.valmera.NbtCompat;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.entity.NpcEntity;
import net.valmera.network.OpenNpcDialoguePayload;
import net.valmera.npc.NpcLimits;
import net.valmera.npc.NpcService;
import net.valmera.quest.NpcQuest;
import net.valmera.quest.NpcQuestService;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Conversas com os NPCs do modelo dialogue.*: escolhe a fala, avalia condições, executa ações e segue o fluxo.
 * O estado do jogador usa as mesmas chaves do motor antigo (npc.NpcService), que as copia ao renascer.
 */
public final class NpcDialogueService {
    /**
     * Keys in the player's persistent data; entries in the talks and actions lists are prefixed
     * with the NPC UUID, so one list serves every NPC.
     */
    private static final String PLAYER_TALKS_KEY = "npc_completed_dialogues";
    private static final String PLAYER_ACTIONS_KEY = "npc_executed_actions";
    private static final String PLAYER_FLAGS_KEY = "npc_flags";
    private static final String PLAYER_LAST_CHAT_KEY = "npc_last_chat_message";
    private static final String PLAYER_COOLDOWNS_KEY = "themod_dialogue_cooldowns";
    /**
     * Compound inside the NPC's persistent data that holds the GLOBAL_* lists and cooldowns,
     * shared by all players.
     */
    private static final String NPC_RUNTIME_KEY = "themod_npc_runtime";
    private static final String GLOBAL_TALKS_KEY = "completed_dialogues";
    private static final String GLOBAL_ACTIONS_KEY = "executed_actions";
    private static final String GLOBAL_FLAGS_KEY = "flags";
    private static final String GLOBAL_COOLDOWNS_KEY = "dialogue_cooldowns";
    private static final String GLOBAL_FLAG_PREFIX = "global:";
    private static final String TOO_FAR = "Você se afastou do NPC; a conversa terminou.";
    private static final String REQUIREMENTS = "Você ainda não cumpre os requisitos deste diálogo.";

    /**
     * Squared so range checks compare distanceToSqr without taking a square root.
     */
    private static final double MAX_DISTANCE_SQR = NpcLimits.MAX_DIALOGUE_DISTANCE * NpcLimits.MAX_DIALOGUE_DISTANCE;
    /**
     * 20 ticks per second, so 2400 ticks (two minutes), added on top of the dialogue's own delay.
     */
    private static final long SESSION_TIMEOUT_TICKS = 20L * 120L;
    /**
     * 300 ticks, fifteen seconds of NPC lock before any delay is added.
     */
    private static final int NPC_LOCK_TICKS = 20 * 15;
    private static final long MIN_ANSWER_TICKS = 2L;
    /**
     * Lets answers arrive up to 10 ticks before the delay ends; for a 3-second delay (60 ticks),
     * answers count from tick 50 after opening.
     */
    private static final long DELAY_TOLERANCE_TICKS = 10L;
    /**
     * Bounds fail-redirect chains, so a cycle of fail dialogues stops after depths 0 to 8.
     */
    private static final int MAX_REDIRECTS = 8;
    /**
     * Once a stored list reaches this size, its oldest entries are dropped to make room.
     */
    private static final int MAX_LIST_ENTRIES = 2048;
    /**
     * Delayed actions beyond this many queued are skipped without a message.
     */
    private static final int MAX_PENDING_ACTIONS = 4096;

    /**
     * One open session per player UUID; a new present replaces the previous one.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final List<PendingAction> PENDING = new ArrayList<>();
    private static final Random RANDOM = new Random();
    /**
     * Incremented once per action sequence, so the delayed actions of one run share a batch id for
     * ordering and stop-on-failure.
     */
    private static long nextBatch;

    private NpcDialogueService() {
    }

    /**
     * Scans dialogues in id order and skips a dialogue when any of these holds: it is
     * non-repeatable and already done, it is on cooldown, or it requires the previous id and that
     * one is not completed. The first dialogue that resolves through its own conditions or its
     * fail chain is shown, and the quest talk hook fires only then; when nothing fits, a message
     * is shown and false is returned.
     */
    public static boolean openFirst(ServerPlayer player, NpcEntity npc) {
        if (player == null || npc == null || !npc.hasDialogues() || !validNpc(player, npc)) return false;
        List<NpcDialogue> dialogues = sorted(npc);
        for (NpcDialogue dialogue : dialogues) {
            if (!dialogue.repeatable() && hasCompletedTalk(player, npc, dialogue)) continue;
            if (cooldownSeconds(player, npc, dialogueKey(dialogue), dialogue.global()) > 0) continue;
            if (dialogue.requiresPreviousCompleted()) {
                NpcDialogue previous = previous(dialogues, dialogue.id());
                // The lowest id has no previous dialogue, so the requirement passes for it.
                if (previous != null && !hasCompletedTalk(player, npc, previous)) continue;
            }
            // Condição falhando: abre a fala de falha, se houver; senão tenta a fala seguinte.
            NpcDialogue shown = resolve(player, npc, dialogues, dialogue, 0);
            if (shown == null) continue;
            NpcQuestService.onTalkToNpc(player, npc);
            present(player, npc, shown, false);
            return true;
        }
        player.displayClientMessage(Component.literal(npc.getName().getString() + " não tem nada a dizer agora."), true);
        return false;
    }

    /**
     * answerIndex is a position in the list the client was shown; session.answerIndexes maps it
     * back to the dialogue's full answers list as it was when sent.
     */
    public static void handleAnswer(ServerPlayer player, UUID npcUuid, int dialogueId, int answerIndex) {
        if (player == null || npcUuid == null) return;
        Session session = SESSIONS.get(player.getUUID());
        // Respostas de telas antigas (outra fala ou outro NPC) são ignoradas.
        if (session == null || !session.npcUuid().equals(npcUuid) || session.dialogueId() != dialogueId) return;
        long now = player.level().getGameTime();
        NpcEntity npc = loadedNpc(player, npcUuid);
        NpcDialogue dialogue = npc == null ? null : find(npc.dialogues(), dialogueId);
        int[] shown = session.answerIndexes();
        if (now >= session.expiresAt() || dialogue == null || (shown.length > 0 && answerIndex < 0)) {
            // Sessão vencida, fala apagada no editor, ou -1 numa fala com respostas (fechar).
            SESSIONS.remove(player.getUUID());
            return;
        }
        if (!validNpc(player, npc)) {
            SESSIONS.remove(player.getUUID());
            player.displayClientMessage(Component.literal(TOO_FAR), true);
            return;
        }
        // With a 3 s delay, delayTicks is 60 and the threshold is max(2, 50) = 50 ticks; earlier
        // answers are dropped silently and the session stays open.
        if (now - session.openedAt() < Math.max(MIN_ANSWER_TICKS, session.delayTicks() - DELAY_TOLERANCE_TICKS)) return;
        // A dialogue with no answers completes on any index, including -1.
        if (shown.length == 0) {
            complete(player, npc, dialogue, null);
            return;
        }
        // Out-of-range positions are ignored; the second check covers answers removed in the
        // editor after the screen was sent.
        if (answerIndex >= shown.length || shown[answerIndex] >= dialogue.answers().size()) return;
        DialogueAnswer answer = dialogue.answers().get(shown[answerIndex]);
        long wait = cooldownSeconds(player, npc, answerKey(dialogue, answer), answer.cooldownGlobal());
        // Conditions are tested again because they may have changed since the list was filtered in
        // present.
        if (!test(player, npc, answer.effectiveConditions())) {
            player.sendSystemMessage(Component.literal("Você não cumpre os requisitos desta resposta."));
        } else if (wait > 0) {
            String message = answer.cooldownMessage().isBlank()
                    ? "Aguarde {seconds}s para escolher esta resposta novamente." : answer.cooldownMessage();
            player.sendSystemMessage(Component.literal(fill(message, player, npc).replace("{seconds}", Long.toString(wait))));
        } else {
            complete(player, npc, dialogue, answer);
            return;
        }
        // After a refusal the same dialogue is re-sent with resume=true, so its delay is skipped
        // and a fresh session begins.
        present(player, npc, dialogue, true);
    }

    /**
     * Sessions and pending actions advance only from here, so this must be registered for the post
     * server tick.
     */
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        if (!SESSIONS.isEmpty()) tickSessions(server);
        if (!PENDING.isEmpty()) tickPendingActions(server);
    }

    // ----- Sessões -----

    private static void tickSessions(MinecraftServer server) {
        // Due players are collected and completed after the loop, because complete can call
        // present, which writes to SESSIONS while this iterator is still open.
        List<UUID> due = new ArrayList<>();
        Iterator<Map.Entry<UUID, Session>> iterator = SESSIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Session> entry = iterator.next();
            Session session = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // A missing player is removed before now is used, so the 0 placeholder never reaches
            // the comparisons.
            long now = player == null ? 0L : player.level().getGameTime();
            if (player == null || !player.isAlive() || now >= session.expiresAt()) {
                iterator.remove();
            } else if (session.autoAdvanceAt() >= 0L && now >= session.autoAdvanceAt()) {
                due.add(entry.getKey());
            } else if (now % 20L == 0L) {
                NpcEntity npc = loadedNpc(player, session.npcUuid());
                if (npc == null || !validNpc(player, npc)) {
                    iterator.remove();
                    player.displayClientMessage(Component.literal(TOO_FAR), true);
                }
            }
        }
        // Falas sem resposta avançam sozinhas depois do atraso.
        for (UUID playerId : due) {
            Session session = SESSIONS.get(playerId);
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (session == null || player == null) continue;
            NpcEntity npc = loadedNpc(player, session.npcUuid());
            // The NPC and dialogue are looked up again, since either may have been removed or left
            // range after the session was stored.
            NpcDialogue dialogue = npc == null || !validNpc(player, npc) ? null : find(npc.dialogues(), session.dialogueId());
            if (dialogue == null) {
                SESSIONS.remove(playerId);
            } else {
                complete(player, npc, dialogue, null);
            }
        }
    }

    /**
     * Only answers whose conditions pass now are sent, stripped of conditions and actions; indexes
     * keeps each sent answer's position in the full list for handleAnswer. The text has {player},
     * {npc} and {npc_uuid} filled in before sending.
     */
    private static void present(ServerPlayer player, NpcEntity npc, NpcDialogue dialogue, boolean resume) {
        List<DialogueAnswer> answers = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < dialogue.answers().size(); i++) {
            DialogueAnswer answer = dialogue.answers().get(i);
            if (!test(player, npc, answer.effectiveConditions())) continue;
            // O cliente só precisa do texto; condições e ações ficam no servidor.
            answers.add(new DialogueAnswer(answer.text(), answer.nextDialogueId(), DialogueCondition.NONE, answer.id(),
                    DialogueConditionSet.NONE, DialogueActionSequence.NONE, answer.cooldownSeconds(), answer.cooldownGlobal(), ""));
            indexes.add(i);
        }
        int delaySeconds = resume ? 0 : dialogue.delaySeconds();
        // O botão diz "Continuar" quando há próxima fala (também por ação de fluxo), senão "Fechar".
        boolean flows = dialogue.effectiveActions().actions().stream()
                .anyMatch(a -> a.type() == DialogueAction.NEXT_TALK || a.type() == DialogueAction.REPEAT_TALK);
        // Without a fixed next id, the dialogue's own id is sent so the client sees a next value;
        // runSequence later chooses the real target.
        Integer shownNext = dialogue.nextDialogueId() != null ? dialogue.nextDialogueId() : flows ? Integer.valueOf(dialogue.id()) : null;
        NpcDialogue sent = new NpcDialogue(dialogue.id(), fill(dialogue.text(), player, npc), delaySeconds, DialogueCondition.NONE,
                DialogueAction.NONE, "", 0, shownNext, null, false, "", dialogue.repeatable(), 0, false, false, false,
                !answers.isEmpty(), answers, DialogueConditionSet.NONE, DialogueActionSequence.NONE);

        long now = player.level().getGameTime();
        // Auto-advance applies only with no visible answers and a positive delay; a 5 s delay
        // opened at tick 1000 advances at 1100, and the session expires at 1000 + 100 + 2400 =
        // 3500.
        long autoAdvanceAt = answers.isEmpty() && delaySeconds > 0 ? now + delaySeconds * 20L : -1L;
        SESSIONS.put(player.getUUID(), new Session(npc.getUUID(), dialogue.id(), now, now + delaySeconds * 20L + SESSION_TIMEOUT_TICKS,
                autoAdvanceAt, delaySeconds * 20L, indexes.stream().mapToInt(Integer::intValue).toArray()));
        // O NPC fica parado enquanto fala (o atraso conta até 30s).
        npc.lockDialogueForTicks(NPC_LOCK_TICKS + Math.min(delaySeconds, 30) * 20);
        PacketDistributor.sendToPlayer(player, new OpenNpcDialoguePayload(npc.getUUID(), npc.getId(),
                NpcLimits.text(npc.getName().getString(), 128), NpcLimits.text(NpcService.displayProfession(npc), 64), sent));
    }

    /**
     * The session is removed first, so a present triggered by a fail or next dialogue starts a
     * fresh one. Dialogue conditions are re-tested and consumed, then the talk is marked done,
     * then the dialogue cooldown is set and its actions run. After that come the answer's
     * consumption, cooldown and actions. Both sequences share one Flow, so an answer's flow action
     * overrides the dialogue's.
     */
    private static void complete(ServerPlayer player, NpcEntity npc, NpcDialogue dialogue, DialogueAnswer answer) {
        SESSIONS.remove(player.getUUID());
        List<NpcDialogue> dialogues = sorted(npc);
        DialogueConditionSet conditions = dialogue.effectiveConditions();
        if (!test(player, npc, conditions)) {
            // Os requisitos deixaram de valer enquanto a tela estava aberta.
            NpcDialogue fail = dialogue.failDialogueId() == null ? null
                    : resolve(player, npc, dialogues, find(dialogues, dialogue.failDialogueId()), 1);
            if (fail != null) {
                present(player, npc, fail, false);
            } else {
                player.sendSystemMessage(Component.literal(REQUIREMENTS));
            }
            return;
        }
        consume(player, npc, conditions);
        markTalkCompleted(player, npc, dialogue);
        setCooldown(player, npc, dialogueKey(dialogue), dialogue.cooldownSeconds(), dialogue.global());
        Flow flow = new Flow();
        runSequence(player, npc, dialogue, dialogues, dialogue.effectiveActions(), dialogueKey(dialogue), flow);
        if (answer != null) {
            consume(player, npc, answer.effectiveConditions());
            setCooldown(player, npc, answerKey(dialogue, answer), answer.cooldownSeconds(), answer.cooldownGlobal());
            runSequence(player, npc, dialogue, dialogues, answer.effectiveActions(), answerKey(dialogue, answer), flow);
        }
        // Priority: a CLOSE action wins, then a target set by a flow action, then the answer's
        // next id, then the dialogue's next id.
        Integer next = flow.close ? null
                : flow.next != null ? flow.next
                : answer != null && answer.nextDialogueId() != null ? answer.nextDialogueId()
                : dialogue.nextDialogueId();
        // The next dialogue opens only while the player is alive and the NPC is still valid and in
        // range.
        if (next != null && player.isAlive() && validNpc(player, npc)) openLinked(player, npc, next);
    }

    /**
     * Checks only the cooldown and conditions of the target; unlike openFirst it ignores
     * repeatable and previous-completion rules and does not fire the quest talk hook.
     */
    private static void openLinked(ServerPlayer player, NpcEntity npc, int id) {
        List<NpcDialogue> dialogues = sorted(npc);
        NpcDialogue target = find(dialogues, id);
        if (target == null) return;
        long wait = cooldownSeconds(player, npc, dialogueKey(target), target.global());
        NpcDialogue shown = wait > 0 ? null : resolve(player, npc, dialogues, target, 0);
        if (shown != null) {
            present(player, npc, shown, false);
        } else {
            player.sendSystemMessage(Component.literal(wait > 0 ? "Aguarde " + wait + "s para falar sobre isso novamente." : REQUIREMENTS));
        }
    }

    /**
     * Returns the dialogue when its conditions pass, otherwise follows failDialogueId; a missing
     * target or a depth over MAX_REDIRECTS returns null.
     */
    private static NpcDialogue resolve(ServerPlayer player, NpcEntity npc, List<NpcDialogue> dialogues, NpcDialogue dialogue, int depth) {
        if (dialogue == null || depth > MAX_REDIRECTS) return null;
        if (test(player, npc, dialogue.effectiveConditions())) return dialogue;
        return dialogue.failDialogueId() == null ? null
                : resolve(player, npc, dialogues, find(dialogues, dialogue.failDialogueId()), depth + 1);
    }

    // ----- Condições -----

    private static boolean test(ServerPlayer player, NpcEntity npc, DialogueConditionSet set) {
        // Null or empty sets pass. For ALL the result starts true and the first failing condition
        // makes it false; for ANY it starts false and the first passing condition makes it true.
        // Each condition's own negation is applied first and the set's negation last. ANY over
        // [false, true] gives true, and the negated set gives false.
        if (set == null || set.isEmpty()) return true;
        boolean any = set.operator() == DialogueConditionOperator.ANY;
        boolean result = !any;
        for (DialogueCondition condition : set.conditions()) {
            boolean passed = check(player, npc, condition) != condition.negated();
            if (passed == any) {
                result = any;
                break;
            }
        }
        return result != set.negated();
    }

    /**
     * Item conditions treat an unknown item as a count of zero and an amount below 1 as 1.
     */
    private static boolean check(ServerPlayer player, NpcEntity npc, DialogueCondition condition) {
        String value = condition.value();
        int amount = condition.amount();
        Level level = player.level();
        return switch (condition.type()) {
            case NONE -> true;
            case ITEM, HAS_ITEM -> countItem(player, item(value)) >= Math.max(1, amount);
            case NOT_ITEM, MISSING_ITEM -> countItem(player, item(value)) < Math.max(1, amount);
            case HOLDING_ITEM -> holding(player, item(value), amount);
            case NOT_HOLDING_ITEM -> !holding(player, item(value), amount);
            case PROFILE_CLASS -> matchesClass(profile(player).characterClass(), value);
            case PROFILE_RACE -> matchesRace(profile(player), value);
            case PROFILE_LEVEL -> condition.compare(profile(player).level());
            case STRENGTH -> condition.compare(profile(player).strength());
            case DEXTERITY -> condition.compare(profile(player).dexterity());
            case HEALTH -> condition.compare(profile(player).health());
            // Percentage of max health; a max health of zero counts as 0%.
            case HEALTH_PERCENT -> condition.compare(player.getMaxHealth() <= 0.0F ? 0.0D : player.getHealth() * 100.0D / player.getMaxHealth());
            case DEFENSE -> condition.compare(profile(player).defense());
            case STAMINA -> condition.compare(profile(player).stamina());
            case INTELLIGENCE -> condition.compare(profile(player).intelligence());
            case FLAG, HAS_FLAG -> hasFlag(player, npc, value);
            case NOT_FLAG -> !hasFlag(player, npc, value);
            case PLAYER_TAG -> player.getTags().contains(value);
            case NOT_PLAYER_TAG -> !player.getTags().contains(value);
            // The required level is value read as a number, else amount when positive, else 2,
            // clamped to 0..4.
            case PERMISSION -> player.hasPermissions(Math.max(0, Math.min(4, parseInt(value, amount > 0 ? amount : 2))));
            case QUEST_STARTED -> NpcQuestService.isStarted(player, questId(npc, value));
            case QUEST_NOT_STARTED -> !NpcQuestService.isStarted(player, questId(npc, value));
            case QUEST_COMPLETED, QUEST_DONE -> NpcQuestService.isCompleted(player, questId(npc, value));
            case QUEST_NOT_COMPLETED, QUEST_NOT_DONE -> !NpcQuestService.isCompleted(player, questId(npc, value));
            case QUEST_CAN_COMPLETE -> NpcQuestService.canCompleteQuest(player, npc, questId(npc, value));
            case QUEST_AVAILABLE -> NpcQuestService.canStartQuest(player, npc, questId(npc, value));
            case DIMENSION -> anyMatch(value, part -> matchesId(part, level.dimension().location()));
            case BIOME -> anyMatch(value, part -> {
                ResourceLocation id = parseId(part);
                return id != null && level.getBiome(player.blockPosition()).is(id);
            });
            // Day time is wrapped into 0..23999, so only the position within the current day is
            // compared.
            case TIME_RANGE -> anyMatch(value, part -> inTimeRange(Math.floorMod(level.getDayTime(), 24000L), part));
            case WEATHER -> anyMatch(value, part -> switch (normalize(part)) {
                case "clear", "limpo", "sol" -> !level.isRaining();
                case "rain", "chuva" -> level.isRaining() && !level.isThundering();
                case "thunder", "tempestade", "trovoada" -> level.isThundering();
                default -> false;
            });
            case GAME_MODE -> anyMatch(value, part -> gameModeName(part).equals(player.gameMode.getGameModeForPlayer().getName()));
            case HAS_EFFECT -> hasEffect(player, value);
            case NOT_EFFECT -> !hasEffect(player, value);
            case DISTANCE_TO_NPC -> condition.compare(Math.sqrt(player.distanceToSqr(npc)));
            // The roll is 0..99, so amount 30 passes about 30% of the time, and the result is
            // fixed for that player, NPC and day.
            case RANDOM_CHANCE -> dailyRoll(player, npc, value) < amount;
            // value is read as a dialogue id, with amount as the fallback when value is not a
            // number.
            case TALK_COMPLETED -> hasCompletedTalkId(player, npc, parseInt(value, amount));
            case TALK_NOT_COMPLETED -> !hasCompletedTalkId(player, npc, parseInt(value, amount));
            // Compares against the last stored chat message, ignoring case and surrounding spaces.
            case CHAT_MESSAGE -> NbtCompat.getString(player.getPersistentData(), PLAYER_LAST_CHAT_KEY, "").trim().equalsIgnoreCase(value.trim());
        };
    }

    // Consome os itens das condições "Possui item" marcadas para consumir (só a primeira no modo QUALQUER).
    private static void consume(ServerPlayer player, NpcEntity npc, DialogueConditionSet set) {
        // A negated set requires nothing to be held, so nothing is taken; each consuming condition
        // is re-checked, so items are removed only when the full amount is present.
        if (set == null || set.negated()) return;
        for (DialogueCondition condition : set.conditions()) {
            boolean itemType = condition.type() == DialogueConditionType.ITEM || condition.type() == DialogueConditionType.HAS_ITEM;
            if (!condition.consume() || condition.negated() || !itemType || !check(player, npc, condition)) continue;
            removeItem(player, item(condition.value()), Math.max(1, condition.amount()));
            if (set.operator() == DialogueConditionOperator.ANY) return;
        }
    }

    private static PlayerProfileData profile(ServerPlayer player) {
        return Valmera.PROFILE_SERVICE.read(player);
    }

    /**
     * Each comma part is compared as a class type when it parses to one; otherwise the normalized
     * texts are compared.
     */
    private static boolean matchesClass(String actual, String expected) {
        PlayerClassType actualType = PlayerClassType.fromName(actual);
        return anyMatch(expected, part -> {
            PlayerClassType type = PlayerClassType.fromName(part);
            return type != null ? type == actualType : normalize(part).equals(normalize(actual));
        });
    }

    // Híbridos também batem com as duas linhagens.
    private static boolean matchesRace(PlayerProfileData profile, String expected) {
        List<PlayerRace> races = new ArrayList<>();
        races.add(profile.race());
        if (profile.isHybrid()) {
            races.add(profile.effectiveHybridPrimaryRace());
            races.add(profile.effectiveHybridSecondaryRace());
        }
        return anyMatch(expected, part -> races.stream().anyMatch(race -> race != null
                && (normalize(race.name()).equals(normalize(part)) || normalize(race.displayName()).equals(normalize(part)))));
    }

    private static boolean hasEffect(ServerPlayer player, String value) {
        return anyMatch(value, part -> {
            Holder<MobEffect> effect = effect(part);
            return effect != null && player.hasEffect(effect);
        });
    }

    // Faixa "início-fim" em ticks do dia (pode virar a meia-noite) ou manhã/tarde/noite/dia.
    private static boolean inTimeRange(long time, String raw) {
        String range = switch (normalize(raw)) {
            case "manha", "morning" -> "0-5999";
            case "tarde", "afternoon" -> "6000-11999";
            case "noite", "night" -> "12000-23999";
            case "dia", "day" -> "0-11999";
            default -> raw.trim();
        };
        String[] parts = range.split("-");
        int start = parts.length == 2 ? parseInt(parts[0], -1) : -1;
        int end = parts.length == 2 ? parseInt(parts[1], -1) : -1;
        if (start < 0 || end < 0) return false;
        // When start is greater than end the range wraps past midnight: "22000-2000" matches 23000
        // and 1000 but not 12000.
        return start <= end ? time >= start && time <= end : time >= start || time <= end;
    }

    /**
     * Portuguese names and the numbers 0..3 map to vanilla game-mode names; any other text is
     * returned normalized.
     */
    private static String gameModeName(String raw) {
        String value = normalize(raw);
        return switch (value) {
            case "sobrevivencia", "0" -> "survival";
            case "criativo", "1" -> "creative";
            case "aventura", "2" -> "adventure";
            case "espectador", "3" -> "spectator";
            default -> value;
        };
    }

    // Chance estável por jogador e NPC durante o mesmo dia do jogo.
    private static int dailyRoll(ServerPlayer player, NpcEntity npc, String salt) {
        long day = Math.floorDiv(player.level().getDayTime(), 24000L);
        // The seed mixes both UUID hashes with the day index, and the salt (the condition value)
        // gives each condition its own roll.
        long seed = (player.getUUID().hashCode() * 31L + npc.getUUID().hashCode()) * 31L + day;
        return new Random(seed * 31L + salt.hashCode()).nextInt(100);
    }

    // ----- Ações -----

    private static void runSequence(ServerPlayer player, NpcEntity npc, NpcDialogue dialogue, List<NpcDialogue> dialogues,
                                    DialogueActionSequence sequence, String key, Flow flow) {
        // Each call gets a new batch id. Once-only actions already recorded are skipped, and so
        // are actions that lose their chance roll. Flow actions set flow immediately. Other
        // actions with a delay are queued; undelayed ones execute now, and a failure with
        // stopOnFailure ends the whole sequence.
        if (sequence == null || sequence.isEmpty()) return;
        long batch = ++nextBatch;
        long now = player.level().getGameTime();
        List<DialogueActionEntry> actions = sequence.actions();
        for (int i = 0; i < actions.size(); i++) {
            DialogueActionEntry action = actions.get(i);
            // The once key is the caller's key plus the action position, for example "d4:r2:a1",
            // prefixed with the NPC UUID unless the action is globalOnce.
            String onceKey = onceKey(npc.getUUID(), action, key + ":a" + i);
            if (action.once() && wasExecuted(player, npc, action, onceKey)) continue;
            // With chancePercent 25, the action runs only when nextInt(100) returns 0..24.
            if (action.chancePercent() < 100 && RANDOM.nextInt(100) >= action.chancePercent()) continue;
            // Ações de fluxo valem na hora, mesmo com atraso.
            switch (action.type()) {
                case NEXT_TALK -> {
                    int target = parseInt(action.target(), -1);
                    flow.close = false;
                    // Without a numeric target, the dialogue's nextDialogueId is used, else the
                    // next higher id among the NPC's dialogues; if neither exists next stays null
                    // and complete falls back to the answer's or dialogue's own next id.
                    flow.next = target >= 0 ? Integer.valueOf(target)
                            : dialogue.nextDialogueId() != null ? dialogue.nextDialogueId() : nextById(dialogues, dialogue.id());
                }
                case REPEAT_TALK -> {
                    flow.close = false;
                    flow.next = dialogue.id();
                }
                case CLOSE -> {
                    flow.close = true;
                    flow.next = null;
                }
                default -> {
                    if (action.delayTicks() > 0) {
                        // O atraso conta a partir do início da sequência; a marca de "1x" é feita ao executar.
                        if (PENDING.size() < MAX_PENDING_ACTIONS) {
                            // Queued actions can only stop later delayed actions of this batch,
                            // since undelayed actions later in the list run in this loop right
                            // away.
                            PENDING.add(new PendingAction(player.getUUID(), npc.getUUID(), action, onceKey, now + action.delayTicks(), batch, i));
                        }
                        continue;
                    }
                    if (!execute(player, npc, action)) {
                        if (action.stopOnFailure()) return;
                        continue;
                    }
                }
            }
            // Reached by flow actions and successful executions; failures leave through continue
            // or return and are not marked.
            if (action.once()) markExecuted(player, npc, action, onceKey);
        }
    }

    private static void tickPendingActions(MinecraftServer server) {
        // The removeIf predicate both selects due actions and adds them to due in one pass;
        // sorting by batch then index keeps editor order for actions due in the same tick.
        long now = server.overworld().getGameTime();
        List<PendingAction> due = new ArrayList<>();
        PENDING.removeIf(pending -> pending.dueTick() <= now && due.add(pending));
        due.sort(Comparator.comparingLong(PendingAction::batch).thenComparingInt(PendingAction::index));
        Map<Long, Integer> stopped = new HashMap<>();
        for (PendingAction pending : due) {
            Integer stopAt = stopped.get(pending.batch());
            ServerPlayer player = server.getPlayerList().getPlayer(pending.playerId());
            // Actions after a failed stopOnFailure action in the same batch are skipped, and
            // actions for missing or dead players are dropped.
            if ((stopAt != null && pending.index() > stopAt) || player == null || !player.isAlive()) continue;
            // The NPC may be null when it is not loaded; NPC actions then return false in execute.
            NpcEntity npc = loadedNpc(player, pending.npcUuid());
            DialogueActionEntry action = pending.action();
            if (execute(player, npc, action)) {
                if (action.once()) markExecuted(player, npc, action, pending.onceKey());
            } else if (action.stopOnFailure()) {
                // Para o resto da mesma sequência, na ordem do editor.
                stopped.put(pending.batch(), pending.index());
                // Later actions of the batch that are not yet due are removed as well.
                PENDING.removeIf(other -> other.batch() == pending.batch() && other.index() > pending.index());
            }
        }
    }

    /**
     * Returns whether the action took effect. Flow types return true because runSequence already
     * applied them, and done counts void calls as success.
     */
    private static boolean execute(ServerPlayer player, NpcEntity npc, DialogueActionEntry action) {
        String target = action.target();
        int amount = action.amount();
        return switch (action.type()) {
            case NONE, NEXT_TALK, REPEAT_TALK, CLOSE -> true;
            case START_QUEST -> npc != null && NpcQuestService.startQuest(player, npc, questId(npc, target));
            case COMPLETE_QUEST -> npc != null && NpcQuestService.completeQuest(player, npc, questId(npc, target));
            case GIVE_ITEM -> giveItem(player, item(target), Math.max(1, amount));
            case TAKE_ITEM -> removeItem(player, item(target), Math.max(1, amount));
            case SET_FLAG -> setFlag(player, npc, target, action.globalOnce(), true);
            case CLEAR_FLAG -> setFlag(player, npc, target, action.globalOnce(), false);
            case RUN_COMMAND -> runCommands(player, npc, target);
            case SEND_MESSAGE -> done(() -> player.sendSystemMessage(Component.literal(fill(target, player, npc))));
            case PLAY_SOUND -> {
                ResourceLocation id = parseId(target);
                SoundEvent sound = id == null ? null
                        : BuiltInRegistries.SOUND_EVENT.getOptional(id).orElseGet(() -> SoundEvent.createVariableRangeEvent(id));
                yield sound != null && done(() -> player.level().playSound(null, player.blockPosition(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F));
            }
            case GIVE_EFFECT -> giveEffect(player, target, amount);
            case CLEAR_EFFECT -> {
                // A blank target, "*" or "all" clears every effect.
                if (target.isBlank() || target.equals("*") || target.equalsIgnoreCase("all")) yield done(player::removeAllEffects);
                Holder<MobEffect> effect = effect(target);
                yield effect != null && done(() -> player.removeEffect(effect));
            }
            // abs turns a negative amount into its magnitude, so an amount of -4 still heals 4.
            case HEAL_PLAYER -> done(() -> player.heal(Math.abs(amount)));
            case DAMAGE_PLAYER -> done(() -> player.hurt(player.damageSources().magic(), Math.abs(amount)));
            case ADD_EXPERIENCE -> done(() -> player.giveExperiencePoints(amount));
            case ADD_LEVELS -> done(() -> player.giveExperienceLevels(amount));
            // Counts as success when the tag was added or was already present.
            case ADD_PLAYER_TAG -> !target.isBlank() && (player.addTag(target) || player.getTags().contains(target));
            case REMOVE_PLAYER_TAG -> done(() -> player.removeTag(target));
            case TELEPORT_PLAYER -> {
                Vec3 pos = coordinates(target, player.position());
                yield pos != null && done(() -> player.teleportTo(player.serverLevel(), pos.x, pos.y, pos.z, player.getYRot(), player.getXRot()));
            }
            case TELEPORT_NPC -> {
                Vec3 pos = npc == null ? null : coordinates(target, npc.position());
                yield pos != null && done(() -> {
                    npc.getNavigation().stop();
                    npc.teleportTo(pos.x, pos.y, pos.z);
                });
            }
            case CLEAR_NPC_TARGET -> npc != null && done(() -> {
                npc.setTarget(null);
                npc.getNavigation().stop();
            });
        };
    }

    private static boolean done(Runnable action) {
        action.run();
        return true;
    }

    // Alvo: namespace:id[:segundos[:nível[:hide]]]; sem segundos usa a quantidade ou 30s.
    private static boolean giveEffect(ServerPlayer player, String target, int amount) {
        // The first two parts form the effect id, so a target without a namespace fails. For
        // "minecraft:speed:10:2:hide" the player gets 200 ticks at amplifier 1 with no particles
        // or icon. The amplifier is level - 1 clamped to 0..255.
        String[] parts = target.trim().split(":");
        Holder<MobEffect> effect = parts.length < 2 ? null : effect(parts[0] + ":" + parts[1]);
        if (effect == null) return false;
        int seconds = parts.length > 2 ? parseInt(parts[2], 30) : amount > 0 ? amount : 30;
        int level = parts.length > 3 ? parseInt(parts[3], 1) : 1;
        boolean visible = parts.length <= 4 || !parts[4].trim().equalsIgnoreCase("hide");
        player.addEffect(new MobEffectInstance(effect, Math.max(1, seconds) * 20, Math.max(0, Math.min(255, level - 1)), false, visible, visible));
        return true;
    }

    // Uma linha por comando; aceita {player}, {npc}, {npc_uuid} e @p.
    private static boolean runCommands(ServerPlayer player, NpcEntity npc, String commands) {
        MinecraftServer server = player.getServer();
        if (server == null || commands == null || commands.isBlank()) return false;
        // Lines run from the player's own source at permission level 4 with output suppressed;
        // only an empty list or a missing server fails, and individual command results are not
        // checked.
        CommandSourceStack source = player.createCommandSourceStack().withPermission(4).withSuppressedOutput();
        for (String raw : commands.split("\\R")) {
            // @p is replaced by the player's name as text before the command runs.
            String command = fill(raw, player, npc).replace("@p", player.getGameProfile().getName()).trim();
            if (!command.isBlank()) server.getCommands().performPrefixedCommand(source, command);
        }
        return true;
    }

    // "x y z" com coordenadas relativas (~) à origem dada.
    private static Vec3 coordinates(String raw, Vec3 origin) {
        // Commas count as spaces, so "10,64,~-3" parses; any count other than three parts returns
        // null.
        String[] parts = raw == null ? new String[0] : raw.trim().replace(',', ' ').split("\\s+");
        if (parts.length != 3) return null;
        try {
            return new Vec3(coordinate(parts[0], origin.x), coordinate(parts[1], origin.y), coordinate(parts[2], origin.z));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private static double coordinate(String part, double base) {
        if (!part.startsWith("~")) return Double.parseDouble(part);
        // "~" alone gives the origin value, and "~5" adds 5 to it.
        return base + (part.length() > 1 ? Double.parseDouble(part.substring(1)) : 0.0D);
    }

    // ----- Itens -----

    private static Item item(String raw) {
        if (raw == null || raw.isBlank()) return null;
        // Only the first word is used, so "diamond 5" reads as minecraft:diamond; unknown ids and
        // air give null.
        ResourceLocation id = parseId(raw.trim().split("\\s+")[0]);
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return item == Items.AIR ? null : item;
    }

    private static int countItem(ServerPlayer player, Item item) {
        if (item == null) return 0;
        int found = 0;
        // Sums every slot of the inventory container; in vanilla that container also covers the
        // armor and offhand slots.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(item)) found += stack.getCount();
        }
        return found;
    }

    private static boolean holding(ServerPlayer player, Item item, int amount) {
        int needed = Math.max(1, amount);
        // Each hand is checked on its own, so counts are not added across the two hands.
        return item != null && ((player.getMainHandItem().is(item) && player.getMainHandItem().getCount() >= needed)
                || (player.getOffhandItem().is(item) && player.getOffhandItem().getCount() >= needed));
    }

    private static boolean removeItem(ServerPlayer player, Item item, int amount) {
        // The total is checked first, so nothing is taken unless the full amount is present;
        // stacks are taken from the lowest slots first.
        if (item == null || countItem(player, item) < amount) return false;
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty() || !stack.is(item)) continue;
            int taken = Math.min(remaining, stack.getCount());
            stack.shrink(taken);
            remaining -= taken;
        }
        // Sends the changed slots to the client.
        player.inventoryMenu.broadcastChanges();
        return true;
    }

    private static boolean giveItem(ServerPlayer player, Item item, int amount) {
        if (item == null) return false;
        int maxStack = Math.max(1, new ItemStack(item).getMaxStackSize());
        // Splits the amount into max-stack chunks: 100 of a 64-stack item gives 64 and then 36,
        // and any chunk that does not fit is dropped at the player.
        for (int remaining = amount; remaining > 0; remaining -= maxStack) {
            ItemStack stack = new ItemStack(item, Math.min(maxStack, remaining));
            if (!player.addItem(stack)) player.drop(stack, false);
        }
        return true;
    }

    // ----- Estado: falas concluídas, ações únicas, flags e cooldowns -----

    // "Entre NPCs" (global) guarda no NPC e vale para todos os jogadores, como no motor antigo.
    private static boolean hasCompletedTalk(ServerPlayer player, NpcEntity npc, NpcDialogue dialogue) {
        return dialogue.global()
                ? contains(runtime(npc), GLOBAL_TALKS_KEY, Integer.toString(dialogue.id()))
                : contains(player.getPersistentData(), PLAYER_TALKS_KEY, npc.getUUID() + ":" + dialogue.id());
    }

    private static boolean hasCompletedTalkId(ServerPlayer player, NpcEntity npc, int id) {
        // Both stores are checked, because a numeric condition does not know whether that dialogue
        // is global.
        return id >= 0 && (contains(runtime(npc), GLOBAL_TALKS_KEY, Integer.toString(id))
                || contains(player.getPersistentData(), PLAYER_TALKS_KEY, npc.getUUID() + ":" + id));
    }

    private static void markTalkCompleted(ServerPlayer player, NpcEntity npc, NpcDialogue dialogue) {
        if (dialogue.global()) {
            add(runtime(npc), GLOBAL_TALKS_KEY, Integer.toString(dialogue.id()));
        } else {
            add(player.getPersistentData(), PLAYER_TALKS_KEY, npc.getUUID() + ":" + dialogue.id());
        }
    }

    // "1x entre NPCs" (globalOnce) guarda no NPC, como actionGlobal no motor antigo.
    private static String onceKey(UUID npcUuid, DialogueActionEntry action, String key) {
        return action.globalOnce() ? key : npcUuid + ":" + key;
    }

    private static boolean wasExecuted(ServerPlayer player, NpcEntity npc, DialogueActionEntry action, String onceKey) {
        return action.globalOnce()
                ? npc != null && contains(runtime(npc), GLOBAL_ACTIONS_KEY, onceKey)
                : contains(player.getPersistentData(), PLAYER_ACTIONS_KEY, onceKey);
    }

    private static void markExecuted(ServerPlayer player, NpcEntity npc, DialogueActionEntry action, String onceKey) {
        if (!action.globalOnce()) {
            add(player.getPersistentData(), PLAYER_ACTIONS_KEY, onceKey);
        } else if (npc != null) {
            add(runtime(npc), GLOBAL_ACTIONS_KEY, onceKey);
        }
    }

    // Flags do jogador, ou do NPC (para todos) com o prefixo "global:".
    private static boolean hasFlag(ServerPlayer player, NpcEntity npc, String raw) {
        String flag = raw.trim();
        if (flag.startsWith(GLOBAL_FLAG_PREFIX)) {
            return contains(runtime(npc), GLOBAL_FLAGS_KEY, flag.substring(GLOBAL_FLAG_PREFIX.length()).trim());
        }
        // A flag without the prefix matches either the player's own list or the NPC's global list.
        return contains(player.getPersistentData(), PLAYER_FLAGS_KEY, flag) || contains(runtime(npc), GLOBAL_FLAGS_KEY, flag);
    }

    private static boolean setFlag(ServerPlayer player, NpcEntity npc, String raw, boolean global, boolean value) {
        String flag = raw == null ? "" : raw.trim();
        if (flag.startsWith(GLOBAL_FLAG_PREFIX)) {
            // The prefix forces the NPC store even when the action is not globalOnce.
            global = true;
            flag = flag.substring(GLOBAL_FLAG_PREFIX.length()).trim();
        }
        if (flag.isBlank() || (global && npc == null)) return false;
        CompoundTag owner = global ? runtime(npc) : player.getPersistentData();
        String key = global ? GLOBAL_FLAGS_KEY : PLAYER_FLAGS_KEY;
        if (value) {
            add(owner, key, flag);
            return true;
        }
        ListTag list = owner.getList(key, Tag.TAG_STRING);
        // Walks backwards so removals do not shift unvisited indexes, removing every copy of the
        // flag.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.getString(i).equals(flag)) list.remove(i);
        }
        return true;
    }

    private static long cooldownSeconds(ServerPlayer player, NpcEntity npc, String key, boolean global) {
        CompoundTag store = cooldowns(player, npc, global);
        // Global cooldowns live on the NPC and omit the NPC UUID from the key; per-player ones
        // include it.
        String id = global ? key : npc.getUUID() + ":" + key;
        // A missing key reads as 0, giving a negative remainder and no cooldown.
        long remaining = store.getLong(id) - player.level().getGameTime();
        // Rounds up to whole seconds: 21 ticks left reports 2 s; expired entries are removed
        // below.
        if (remaining > 0L) return (remaining + 19L) / 20L;
        store.remove(id);
        return 0L;
    }

    private static void setCooldown(ServerPlayer player, NpcEntity npc, String key, int seconds, boolean global) {
        if (seconds <= 0) return;
        // Stores the absolute game tick at which the cooldown ends.
        cooldowns(player, npc, global).putLong(global ? key : npc.getUUID() + ":" + key, player.level().getGameTime() + seconds * 20L);
    }

    private static CompoundTag cooldowns(ServerPlayer player, NpcEntity npc, boolean global) {
        return global ? child(runtime(npc), GLOBAL_COOLDOWNS_KEY) : child(player.getPersistentData(), PLAYER_COOLDOWNS_KEY);
    }

    private static String dialogueKey(NpcDialogue dialogue) {
        return "d" + dialogue.id();
    }

    private static String answerKey(NpcDialogue dialogue, DialogueAnswer answer) {
        // Negative answer ids share the r0 key.
        return "d" + dialogue.id() + ":r" + Math.max(0, answer.id());
    }

    private static CompoundTag runtime(NpcEntity npc) {
        return child(npc.getPersistentData(), NPC_RUNTIME_KEY);
    }

    private static CompoundTag child(CompoundTag owner, String key) {
        // Attaches a new compound when the key is missing, so writes into the returned child are
        // kept.
        if (!owner.contains(key, Tag.TAG_COMPOUND)) owner.put(key, new CompoundTag());
        return owner.getCompound(key);
    }

    private static boolean contains(CompoundTag owner, String key, String value) {
        ListTag list = owner.getList(key, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static void add(CompoundTag owner, String key, String value) {
        // Blank and duplicate values are ignored.
        if (value == null || value.isBlank() || contains(owner, key, value)) return;
        ListTag list = owner.getList(key, Tag.TAG_STRING);
        while (list.size() >= MAX_LIST_ENTRIES) list.remove(0);
        // Stored values pass through NpcLimits.text with a limit of 256.
        list.add(StringTag.valueOf(NpcLimits.text(value, 256)));
        // Putting the list back matters when getList returned a new list because the key was
        // missing.
        owner.put(key, list);
    }

    // ----- Utilitários -----

    private static List<NpcDialogue> sorted(NpcEntity npc) {
        // Sorts a copy, so the NPC's own list keeps its order.
        List<NpcDialogue> dialogues = new ArrayList<>(npc.dialogues());
        dialogues.sort(Comparator.comparingInt(NpcDialogue::id));
        return dialogues;
    }

    private static NpcDialogue find(List<NpcDialogue> dialogues, Integer id) {
        if (id == null) return null;
        for (NpcDialogue dialogue : dialogues) {
            if (dialogue.id() == id) return dialogue;
        }
        return null;
    }

    // A fala de id imediatamente menor (lista ordenada), como no motor antigo.
    private static NpcDialogue previous(List<NpcDialogue> sortedDialogues, int id) {
        // Returns the highest id below the given one: with ids 1, 3 and 7 and id 7, the result is
        // 3.
        NpcDialogue previous = null;
        for (NpcDialogue dialogue : sortedDialogues) {
            if (dialogue.id() < id) previous = dialogue;
        }
        return previous;
    }

    private static Integer nextById(List<NpcDialogue> sortedDialogues, int id) {
        for (NpcDialogue dialogue : sortedDialogues) {
            if (dialogue.id() > id) return dialogue.id();
        }
        return null;
    }

    private static NpcEntity loadedNpc(ServerPlayer player, UUID uuid) {
        return uuid != null && player.serverLevel().getEntity(uuid) instanceof NpcEntity npc && npc.isAlive() ? npc : null;
    }

    private static boolean validNpc(ServerPlayer player, NpcEntity npc) {
        // The NPC must be alive, able to talk, in the player's level and within
        // MAX_DIALOGUE_DISTANCE.
        return npc.isAlive() && npc.canTalk() && npc.level() == player.level() && player.distanceToSqr(npc) <= MAX_DISTANCE_SQR;
    }

    // Aceita o id ou o nome de uma quest do NPC; vazio usa a primeira quest dele.
    private static String questId(NpcEntity npc, String raw) {
        String value = raw == null ? "" : raw.trim();
        List<NpcQuest> quests = npc == null ? List.of() : npc.quests();
        // Text that matches no quest id or name is returned as typed.
        if (value.isBlank()) return quests.isEmpty() ? "" : quests.get(0).id();
        for (NpcQuest quest : quests) {
            if (quest.id().equalsIgnoreCase(value) || quest.name().equalsIgnoreCase(value)) return quest.id();
        }
        return value;
    }

    private static Holder<MobEffect> effect(String raw) {
        ResourceLocation id = parseId(raw);
        return id == null ? null : BuiltInRegistries.MOB_EFFECT.getHolder(id).orElse(null);
    }

    private static ResourceLocation parseId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String value = raw.trim().toLowerCase(Locale.ROOT);
        // The value is lower-cased, and a bare path gets the minecraft namespace: "Speed" becomes
        // minecraft:speed; tryParse yields null for invalid ids.
        return ResourceLocation.tryParse(value.contains(":") ? value : "minecraft:" + value);
    }

    private static boolean matchesId(String expected, ResourceLocation actual) {
        String value = expected.trim().toLowerCase(Locale.ROOT);
        // "overworld" matches minecraft:overworld, and a bare path matches that path under any
        // namespace.
        return value.equals(actual.toString()) || (!value.contains(":") && value.equals(actual.getPath()));
    }

    // Valores com vírgula valem como alternativas: "overworld, minecraft:the_nether".
    private static boolean anyMatch(String raw, Predicate<String> test) {
        if (raw == null) return false;
        for (String part : raw.split(",")) {
            if (!part.isBlank() && test.test(part.trim())) return true;
        }
        return false;
    }

    private static String fill(String text, ServerPlayer player, NpcEntity npc) {
        if (text == null) return "";
        String result = text.replace("{player}", player.getGameProfile().getName());
        return npc == null ? result : result.replace("{npc}", npc.getName().getString()).replace("{npc_uuid}", npc.getUUID().toString());
    }

    private static String normalize(String value) {
        // Strips accents and then every non-alphanumeric character: "Manhã" becomes "manha" and
        // "Half-Elf" becomes "halfelf".
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]", "");
    }

    private static int parseInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw == null ? "" : raw.trim());
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Mutable result shared by the dialogue's and the answer's sequences within one complete call;
     * the last flow action that runs decides.
     */
    private static final class Flow {
        private Integer next;
        private boolean close;
    }

    /**
     * answerIndexes maps each shown position to an index in the full answers list; autoAdvanceAt
     * is -1 when the dialogue waits for an answer.
     */
    private record Session(UUID npcUuid, int dialogueId, long openedAt, long expiresAt, long autoAdvanceAt,
                           long delayTicks, int[] answerIndexes) {
    }

    /**
     * batch and index restore editor order across ticks and mark which queued actions a failure
     * stops.
     */
    private record PendingAction(UUID playerId, UUID npcUuid, DialogueActionEntry action, String onceKey,
                                 long dueTick, long batch, int index) {
    }
}
