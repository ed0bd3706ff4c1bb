/*
 * Provides a client-side editor for the quest list of one NPC, working on a local copy of the
 * quests that is sent back whole through ModNetwork when saving. The screen is split into three
 * tabs: quest fields, one objective at a time and one reward at a time. Every action that changes
 * the selection, the tab or the lists first writes the visible fields back into the quest list
 * with saveCurrentFromFields, then rebuilds every widget through init. Rebuilding ends with
 * loadCurrentIntoFields, so the widgets always show the selected quest and entry. Buttons are
 * drawn by the screen itself from a label map, and some labels are later found again by their
 * text.
 */
package net.valmera.Client.screen;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.valmera.network.ModNetwork;
import net.valmera.quest.NpcQuest;
import net.valmera.quest.NpcQuestObjective;
import net.valmera.quest.NpcQuestObjectiveType;
import net.valmera.quest.NpcQuestReward;
import net.valmera.quest.NpcQuestRewardType;
import net.valmera.quest.NpcQuestStatus;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The constructor makes sure there is at least one quest, so index 0 is valid from the start.
 */
public class NpcQuestEditorScreen extends Screen {

    /**
     * Selects which group of widgets init builds, and which fields save and load read.
     */
    private enum Tab { QUEST, OBJECTIVE, REWARD }

    private static final int PANEL_WIDTH = 500;
    private static final int PANEL_HEIGHT = 352;
    private static final int FIELD_HEIGHT = 20;

    /**
     * Used in the save and back requests to name the NPC being edited.
     */
    private final UUID npcUuid;
    private final int npcEntityId;
    private final String npcName;
    /**
     * Working copy of the quests. Edits stay here until saveAll sends the whole list.
     */
    private final List<NpcQuest> quests;
    /**
     * Every button built by the last init, in creation order, so render can paint them after the
     * widgets.
     */
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Text drawn on each button. The widgets' own messages are empty, so this map is the only
     * place that holds their labels.
     */
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Selected quest, objective and reward. They are clamped against the list sizes when read, not
     * when set.
     */
    private int selectedIndex = 0;
    private int selectedObjectiveIndex = 0;
    private int selectedRewardIndex = 0;
    private Tab activeTab = Tab.QUEST;
    /**
     * Unsaved values of the cycle and toggle buttons. They are copied from the model on load and
     * written into new records on save.
     */
    private NpcQuestStatus status = NpcQuestStatus.AVAILABLE;
    private NpcQuestObjectiveType objectiveType = NpcQuestObjectiveType.KILL;
    private NpcQuestRewardType rewardType = NpcQuestRewardType.STATS_EXPERIENCE;
    private boolean global;
    private boolean repeatable;
    private boolean consumeObjective;

    /**
     * Tab fields are reassigned only when their tab is built. References from earlier builds stay
     * non-null after clearWidgets.
     */
    private EditBox idField;
    private EditBox nameField;
    private EditBox descriptionField;
    private EditBox cooldownField;
    private EditBox timeLimitField;
    private EditBox objectiveTargetField;
    private EditBox objectiveCountField;
    private EditBox rewardTargetField;
    private EditBox rewardAmountField;

    /**
     * A null list counts as empty. A null or blank name falls back to "NPC", and that name is also
     * used for new quests and generated ids.
     */
    public NpcQuestEditorScreen(UUID npcUuid, int npcEntityId, String npcName, List<NpcQuest> initialQuests) {
        super(Component.literal("Editor de Quests"));
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;
        this.npcName = npcName != null && !npcName.isBlank() ? npcName : "NPC";
        this.quests = new ArrayList<>(initialQuests == null ? List.of() : initialQuests);
        if (this.quests.isEmpty()) {
            this.quests.add(NpcQuest.empty(this.npcName));
        }
    }

    @Override
    protected void init() {
        clearWidgets();
        buttons.clear();
        labels.clear();

        panelWidth = ResponsiveLayout.fitWidth(width, PANEL_WIDTH);
        panelHeight = ResponsiveLayout.fitHeight(height, PANEL_HEIGHT);
        panelLeft = ResponsiveLayout.centeredStart(width, panelWidth);
        panelTop = ResponsiveLayout.centeredStart(height, panelHeight);
        int left = panelLeft + 18;
        int top = panelTop;
        // Horizontal space inside the 18-pixel margins on both sides. With a 500-wide panel this
        // is 464.
        int contentWidth = Math.max(1, panelWidth - 36);

        addButton("<", left, top + 18, 24, 20, b -> previousQuest());
        addButton(">", left + 28, top + 18, 24, 20, b -> nextQuest());
        addButton("Nova", left + 58, top + 18, 54, 20, b -> newQuest());
        addButton("Excluir", left + 118, top + 18, 62, 20, b -> deleteQuest());

        int tabGap = 6;
        // Three tabs with two 6-pixel gaps. With 464 the width is (464 - 12) / 3 = 150, and it is
        // never less than 70.
        int tabWidth = Math.max(70, (contentWidth - tabGap * 2) / 3);
        addButton(tabLabel(Tab.QUEST), left, top + 48, tabWidth, 20, b -> switchTab(Tab.QUEST));
        addButton(tabLabel(Tab.OBJECTIVE), left + tabWidth + tabGap, top + 48, tabWidth, 20, b -> switchTab(Tab.OBJECTIVE));
        addButton(tabLabel(Tab.REWARD), left + (tabWidth + tabGap) * 2, top + 48, tabWidth, 20, b -> switchTab(Tab.REWARD));

        if (activeTab == Tab.QUEST) {
            initQuestTab(left, top);
        } else if (activeTab == Tab.OBJECTIVE) {
            initObjectiveTab(left, top);
        } else {
            initRewardTab(left, top);
        }

        // Footer buttons sit 32 pixels above the bottom edge of the panel, whatever height it was
        // fitted to.
        int footerY = panelTop + panelHeight - 32;
        addButton("Salvar", left, footerY, 82, 20, b -> saveAll());
        // Back saves and sends first, then asks the server to reopen the NPC editor for the same
        // NPC.
        addButton("Voltar", panelLeft + panelWidth - 100, footerY, 82, 20, b -> {
            saveAll();
            ModNetwork.sendOpenNpcEditorRequest(npcUuid);
        });
        // Must run after the widgets exist. It fills them from the model and relabels the toggles,
        // which start with bare names such as "Global".
        loadCurrentIntoFields();
    }

    /**
     * With contentWidth 464, the id field is 464 * 40 / 100 = 185, capped at 180. The name field
     * then gets 464 - 180 - 10 = 274.
     */
    private void initQuestTab(int left, int top) {
        int contentWidth = Math.max(1, panelWidth - 36);
        int idWidth = Math.max(72, Math.min(180, contentWidth * 40 / 100));
        int nameX = left + idWidth + 10;
        int nameWidth = Math.max(80, contentWidth - idWidth - 10);
        idField = createField(left, top + 92, idWidth, 96, "");
        nameField = createField(nameX, top + 92, nameWidth, 96, "");
        descriptionField = createField(left, top + 128, contentWidth, 1024, "");
        cooldownField = createField(left, top + 200, 72, 8, "");
        timeLimitField = createField(left + 84, top + 200, 72, 8, "");
        // (464 - 16) / 3 = 149, capped to 96. Narrow panels still get at least 70 per option
        // button.
        int optionWidth = Math.max(70, Math.min(96, (contentWidth - 16) / 3));
        // Each click changes only the screen state and the label. The quest record is updated on
        // the next save.
        addButton("Status", left, top + 164, optionWidth, 20, b -> { status = status.next(); setButtonLabel(b, statusLabel()); });
        addButton("Global", left + optionWidth + 8, top + 164, optionWidth, 20, b -> { global = !global; setButtonLabel(b, toggle("Global", global)); });
        addButton("Repetir", left + (optionWidth + 8) * 2, top + 164, optionWidth, 20, b -> { repeatable = !repeatable; setButtonLabel(b, toggle("Repetir", repeatable)); });
    }

    private void initObjectiveTab(int left, int top) {
        int contentWidth = Math.max(1, panelWidth - 36);
        int countWidth = 60;
        int targetWidth = Math.max(90, contentWidth - countWidth - 12);
        // The target field allows 256 characters and the count field 8 digits, so any count typed
        // fits in an int.
        objectiveTargetField = createField(left, top + 140, targetWidth, 256, "");
        objectiveCountField = createField(left + targetWidth + 12, top + 140, countWidth, 8, "");
        addButton("<", left, top + 92, 24, 20, b -> previousObjective());
        addButton(">", left + 30, top + 92, 24, 20, b -> nextObjective());
        addButton("Novo", left + 60, top + 92, 54, 20, b -> newObjective());
        addButton("Excluir", left + 120, top + 92, 62, 20, b -> deleteObjective());
        addButton("Tipo objetivo", left, top + 116, 160, 20, b -> { objectiveType = objectiveType.next(); setButtonLabel(b, objectiveLabel()); });
        // Aligned to the right edge of the content area, 74 pixels wide.
        addButton("Consumir", left + contentWidth - 74, top + 116, 74, 20, b -> { consumeObjective = !consumeObjective; setButtonLabel(b, toggle("Consumir", consumeObjective)); });
    }

    private void initRewardTab(int left, int top) {
        int contentWidth = Math.max(1, panelWidth - 36);
        int amountWidth = 60;
        int targetWidth = Math.max(90, contentWidth - amountWidth - 12);
        // The reward target allows 512 characters, because it may hold a command as well as an
        // item.
        rewardTargetField = createField(left, top + 140, targetWidth, 512, "");
        rewardAmountField = createField(left + targetWidth + 12, top + 140, amountWidth, 8, "");
        addButton("<", left, top + 92, 24, 20, b -> previousReward());
        addButton(">", left + 30, top + 92, 24, 20, b -> nextReward());
        addButton("Nova", left + 60, top + 92, 54, 20, b -> newReward());
        addButton("Excluir", left + 120, top + 92, 62, 20, b -> deleteReward());
        addButton("Tipo recompensa", left, top + 116, 196, 20, b -> { rewardType = rewardType.next(); setButtonLabel(b, rewardLabel()); });
    }

    /**
     * The EditBox sits 5 pixels inside the given box and has no border. drawField later paints an
     * inset 4 pixels around it, which forms the visible frame.
     */
    private EditBox createField(int x, int y, int width, int maxLength, String value) {
        EditBox field = new EditBox(font, x + 5, y + 5, Math.max(10, width - 10), 10, Component.empty());
        field.setMaxLength(maxLength);
        field.setValue(value == null ? "" : value);
        field.setBordered(false);
        field.setTextColor(-790297);
        field.setTextColorUneditable(-4677526);
        addRenderableWidget(field);
        return field;
    }

    /**
     * The widget keeps an empty message and zero alpha, so it still takes clicks while its own
     * look is hidden. drawButton paints the visible surface and the label.
     */
    private Button addButton(String text, int x, int y, int width, int height, Button.OnPress press) {
        Button button = Button.builder(Component.empty(), press).bounds(x, y, width, height).build();
        button.setMessage(Component.empty());
        button.setAlpha(0.0F);
        addRenderableWidget(button);
        buttons.add(button);
        setButtonLabel(button, text);
        return button;
    }

    /**
     * Shortens the text to fit the button width minus 10 pixels of padding before storing it.
     */
    private void setButtonLabel(Button button, String text) {
        labels.put(button, Component.literal(RpgGuiTheme.ellipsize(font, text, button.getWidth() - 10)));
    }

    /**
     * Clamping here keeps the sub-indexes inside the selected quest's lists. If a list is empty,
     * clamp gives 0, since max(0, min(-1, v)) is 0.
     */
    private void loadCurrentIntoFields() {
        NpcQuest quest = currentQuest();
        selectedObjectiveIndex = clamp(selectedObjectiveIndex, 0, quest.objectives().size() - 1);
        selectedRewardIndex = clamp(selectedRewardIndex, 0, quest.rewards().size() - 1);
        if (activeTab == Tab.QUEST) {
            idField.setValue(quest.id());
            nameField.setValue(quest.name());
            descriptionField.setValue(quest.description());
            cooldownField.setValue(String.valueOf(quest.cooldownSeconds()));
            timeLimitField.setValue(String.valueOf(quest.timeLimitSeconds()));
            status = quest.status();
            global = quest.global();
            repeatable = quest.repeatable();
        } else if (activeTab == Tab.OBJECTIVE) {
            NpcQuestObjective objective = quest.objectives().get(selectedObjectiveIndex);
            objectiveType = objective.type();
            consumeObjective = objective.consume();
            objectiveTargetField.setValue(objective.target());
            objectiveCountField.setValue(String.valueOf(objective.count()));
        } else {
            NpcQuestReward reward = quest.rewards().get(selectedRewardIndex);
            rewardType = reward.type();
            rewardTargetField.setValue(reward.target());
            rewardAmountField.setValue(String.valueOf(reward.amount()));
        }
        refreshDynamicButtons();
    }

    /**
     * Buttons are not kept in named fields, so each is recognised by the start of its current
     * label. Renaming a label so it no longer starts with these words stops it from being
     * refreshed. The last branch matches the tab buttons, with or without brackets, and redraws
     * them to mark the active tab.
     */
    private void refreshDynamicButtons() {
        for (Button button : buttons) {
            String text = labels.getOrDefault(button, Component.empty()).getString();
            if (text.startsWith("Status")) setButtonLabel(button, statusLabel());
            else if (text.startsWith("Global")) setButtonLabel(button, toggle("Global", global));
            else if (text.startsWith("Repetir")) setButtonLabel(button, toggle("Repetir", repeatable));
            else if (text.startsWith("Tipo objetivo")) setButtonLabel(button, objectiveLabel());
            else if (text.startsWith("Consumir")) setButtonLabel(button, toggle("Consumir", consumeObjective));
            else if (text.startsWith("Tipo recompensa")) setButtonLabel(button, rewardLabel());
            else if (text.contains("Quest") || text.contains("Objetivo") || text.contains("Recompensa")) setButtonLabel(button, tabLabel(labelTab(text)));
        }
    }

    /**
     * Starts from the stored quest and replaces only what the active tab edits, so other tabs'
     * values are kept. The field null checks only cover a tab that has never been built.
     */
    private void saveCurrentFromFields() {
        NpcQuest quest = currentQuest();
        List<NpcQuestObjective> objectives = new ArrayList<>(quest.objectives());
        List<NpcQuestReward> rewards = new ArrayList<>(quest.rewards());
        String id = quest.id();
        String name = quest.name();
        String description = quest.description();
        NpcQuestStatus newStatus = quest.status();
        boolean newGlobal = quest.global();
        boolean newRepeatable = quest.repeatable();
        int cooldown = quest.cooldownSeconds();
        int timeLimit = quest.timeLimitSeconds();
        if (activeTab == Tab.QUEST && idField != null) {
            id = idField.getValue().trim();
            name = nameField.getValue().trim();
            // A blank id is made from the NPC name and quest name. A blank name at that moment
            // gives "quest", so NPC "NPC" with no name yields "npc_quest", and the name then
            // becomes "Nova quest".
            if (id.isBlank()) id = slug(npcName + "_" + (name.isBlank() ? "quest" : name));
            if (name.isBlank()) name = "Nova quest";
            description = descriptionField.getValue();
            newStatus = status;
            newGlobal = global;
            newRepeatable = repeatable;
            // Text that is not a number falls back to 0 for both times. Negative numbers become 0
            // in parseInt.
            cooldown = parseInt(cooldownField.getValue(), 0);
            timeLimit = parseInt(timeLimitField.getValue(), 0);
        } else if (activeTab == Tab.OBJECTIVE && objectiveTargetField != null) {
            selectedObjectiveIndex = clamp(selectedObjectiveIndex, 0, objectives.size() - 1);
            // An unreadable count becomes 1. The record replaces the selected objective in the
            // copied list.
            objectives.set(selectedObjectiveIndex, new NpcQuestObjective(objectiveType, objectiveTargetField.getValue(), parseInt(objectiveCountField.getValue(), 1), consumeObjective));
        } else if (activeTab == Tab.REWARD && rewardTargetField != null) {
            selectedRewardIndex = clamp(selectedRewardIndex, 0, rewards.size() - 1);
            rewards.set(selectedRewardIndex, new NpcQuestReward(rewardType, rewardTargetField.getValue(), parseInt(rewardAmountField.getValue(), 1)));
        }
        // The quest is always rebuilt as a new record at the selected index, even when no tab
        // field was read.
        quests.set(selectedIndex, new NpcQuest(id, name, description, newStatus, newGlobal, newRepeatable, cooldown, timeLimit, objectives, rewards));
    }

    /**
     * Also clamps selectedIndex in place, so later uses of the index agree with the returned
     * quest.
     */
    private NpcQuest currentQuest() {
        selectedIndex = clamp(selectedIndex, 0, quests.size() - 1);
        return quests.get(selectedIndex);
    }

    /**
     * Saving before switching matters: init rebuilds the fields, and loadCurrentIntoFields would
     * overwrite unsaved input.
     */
    private void switchTab(Tab tab) {
        saveCurrentFromFields();
        activeTab = tab;
        init();
    }

    private void previousQuest() {
        saveCurrentFromFields();
        // Stops at the first quest instead of wrapping. The sub-selections reset because the new
        // quest may have fewer entries.
        selectedIndex = Math.max(0, selectedIndex - 1);
        selectedObjectiveIndex = 0;
        selectedRewardIndex = 0;
        init();
    }

    private void nextQuest() {
        saveCurrentFromFields();
        selectedIndex = Math.min(quests.size() - 1, selectedIndex + 1);
        selectedObjectiveIndex = 0;
        selectedRewardIndex = 0;
        init();
    }

    private void newQuest() {
        saveCurrentFromFields();
        // Adds at the end, selects it and jumps to the Quest tab to edit its fields.
        quests.add(NpcQuest.empty(npcName));
        selectedIndex = quests.size() - 1;
        activeTab = Tab.QUEST;
        init();
    }

    /**
     * Does not save the fields first, because the quest they show is removed or reset. The last
     * remaining quest is replaced with an empty one, so the list never becomes empty.
     */
    private void deleteQuest() {
        if (quests.size() <= 1) {
            quests.set(0, NpcQuest.empty(npcName));
        } else {
            quests.remove(selectedIndex);
            // The selection moves to the previous quest. Deleting index 2 of 4 selects index 1.
            selectedIndex = Math.max(0, selectedIndex - 1);
        }
        init();
    }

    /**
     * Each arrow saves the current entry first, then moves the index within bounds without
     * wrapping.
     */
    private void previousObjective() { saveCurrentFromFields(); selectedObjectiveIndex = Math.max(0, selectedObjectiveIndex - 1); init(); }
    private void nextObjective() { saveCurrentFromFields(); selectedObjectiveIndex = Math.min(currentQuest().objectives().size() - 1, selectedObjectiveIndex + 1); init(); }
    private void newObjective() {
        saveCurrentFromFields();
        NpcQuest q = currentQuest();
        List<NpcQuestObjective> list = new ArrayList<>(q.objectives());
        // New objectives start as KILL with an empty target and count 1. They are added at the end
        // and selected.
        list.add(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1));
        quests.set(selectedIndex, replaceObjectives(q, list));
        selectedObjectiveIndex = list.size() - 1;
        init();
    }

    private void deleteObjective() {
        saveCurrentFromFields();
        NpcQuest q = currentQuest();
        List<NpcQuestObjective> list = new ArrayList<>(q.objectives());
        // The only remaining objective is reset instead of removed, so the Objective tab always
        // has an entry to load.
        if (list.size() <= 1) {
            list.set(0, new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1));
        } else {
            list.remove(selectedObjectiveIndex);
        }
        quests.set(selectedIndex, replaceObjectives(q, list));
        // Steps back one entry after a delete. Deleting index 0 keeps 0, which now holds the next
        // entry.
        selectedObjectiveIndex = Math.max(0, selectedObjectiveIndex - 1);
        init();
    }

    private void previousReward() { saveCurrentFromFields(); selectedRewardIndex = Math.max(0, selectedRewardIndex - 1); init(); }
    private void nextReward() { saveCurrentFromFields(); selectedRewardIndex = Math.min(currentQuest().rewards().size() - 1, selectedRewardIndex + 1); init(); }
    private void newReward() {
        saveCurrentFromFields();
        NpcQuest q = currentQuest();
        List<NpcQuestReward> list = new ArrayList<>(q.rewards());
        // New rewards start as STATS_EXPERIENCE with an empty target and amount 1.
        list.add(new NpcQuestReward(NpcQuestRewardType.STATS_EXPERIENCE, "", 1));
        quests.set(selectedIndex, replaceRewards(q, list));
        selectedRewardIndex = list.size() - 1;
        init();
    }

    private void deleteReward() {
        saveCurrentFromFields();
        NpcQuest q = currentQuest();
        List<NpcQuestReward> list = new ArrayList<>(q.rewards());
        // As with objectives, the last reward is reset rather than removed.
        if (list.size() <= 1) {
            list.set(0, new NpcQuestReward(NpcQuestRewardType.STATS_EXPERIENCE, "", 1));
        } else {
            list.remove(selectedRewardIndex);
        }
        quests.set(selectedIndex, replaceRewards(q, list));
        selectedRewardIndex = Math.max(0, selectedRewardIndex - 1);
        init();
    }

    /**
     * Saves first so the typed values are in the list that is sent. The whole list is sent, with
     * both the NPC UUID and the entity id.
     */
    private void saveAll() {
        saveCurrentFromFields();
        ModNetwork.sendSaveNpcQuests(npcUuid, npcEntityId, quests);
    }

    /**
     * Copies every other quest value unchanged. The two helpers differ only in which list they
     * swap.
     */
    private static NpcQuest replaceObjectives(NpcQuest q, List<NpcQuestObjective> objectives) {
        return new NpcQuest(q.id(), q.name(), q.description(), q.status(), q.global(), q.repeatable(), q.cooldownSeconds(), q.timeLimitSeconds(), objectives, q.rewards());
    }

    private static NpcQuest replaceRewards(NpcQuest q, List<NpcQuestReward> rewards) {
        return new NpcQuest(q.id(), q.name(), q.description(), q.status(), q.global(), q.repeatable(), q.cooldownSeconds(), q.timeLimitSeconds(), q.objectives(), rewards);
    }

    /**
     * Left empty so that only the frame drawn in render appears behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the frame, texts and field insets come before super.render so the edit
        // boxes draw on top. The buttons come after, so their painted surfaces show over the
        // hidden widgets.
        RpgGuiTheme.drawScreenFrame(graphics, font, width, height, panelLeft, panelTop, panelWidth, panelHeight, "Editor de Quests", null);
        drawHeader(graphics);
        drawLabels(graphics);
        drawFields(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : buttons) {
            drawButton(graphics, button, mouseX, mouseY);
        }
    }

    private void drawHeader(GuiGraphics g) {
        NpcQuest quest = currentQuest();
        g.drawString(font, "Quests de " + npcName, panelLeft + 18, panelTop + 10, -4677526, false);
        // The header line is ellipsized to panelWidth - 224, at least 80. A 500-wide panel gives
        // 276 pixels.
        g.drawString(font, RpgGuiTheme.ellipsize(font, "Quest " + (selectedIndex + 1) + "/" + quests.size() + " - " + quest.name(), Math.max(80, panelWidth - 224)), panelLeft + 206, panelTop + 12, -4677526, false);
    }

    /**
     * The quest is read even for the Quest tab. That tab draws only fixed labels, and the rest
     * reads the lists.
     */
    private void drawLabels(GuiGraphics g) {
        NpcQuest quest = currentQuest();
        if (activeTab == Tab.QUEST) {
            renderQuestTab(g);
        } else if (activeTab == Tab.OBJECTIVE) {
            renderObjectiveTab(g, quest);
        } else {
            renderRewardTab(g, quest);
        }
    }

    private void drawFields(GuiGraphics g) {
        if (activeTab == Tab.QUEST) {
            drawField(g, idField);
            drawField(g, nameField);
            drawField(g, descriptionField);
            drawField(g, cooldownField);
            drawField(g, timeLimitField);
        } else if (activeTab == Tab.OBJECTIVE) {
            drawField(g, objectiveTargetField);
            drawField(g, objectiveCountField);
        } else {
            drawField(g, rewardTargetField);
            drawField(g, rewardAmountField);
        }
    }

    private void renderQuestTab(GuiGraphics g) {
        g.drawString(font, "ID", panelLeft + 18, panelTop + 82, -4677526, false);
        // Placed from the name field's position, which createField shifted by 5, so the label
        // lines up with its inset.
        g.drawString(font, "Nome", nameField.getX() - 5, panelTop + 82, -4677526, false);
        g.drawString(font, "Descrição", panelLeft + 18, panelTop + 118, -4677526, false);
        g.drawString(font, "Cooldown", panelLeft + 18, panelTop + 190, -4677526, false);
        g.drawString(font, "Tempo", panelLeft + 102, panelTop + 190, -4677526, false);
    }

    private void renderObjectiveTab(GuiGraphics g, NpcQuest quest) {
        g.drawString(font, "Objetivo " + (selectedObjectiveIndex + 1) + "/" + quest.objectives().size(), panelLeft + 18, panelTop + 78, -790297, false);
        g.drawString(font, "Alvo: item, mob, NPC, local x,y,z,raio ou advancement flag", panelLeft + 18, panelTop + 128, -4677526, false);
        g.drawString(font, "Qtd.", objectiveCountField.getX() - 5, panelTop + 128, -4677526, false);
    }

    private void renderRewardTab(GuiGraphics g, NpcQuest quest) {
        g.drawString(font, "Recompensa " + (selectedRewardIndex + 1) + "/" + quest.rewards().size(), panelLeft + 18, panelTop + 78, -790297, false);
        g.drawString(font, "Alvo: item, comando ou vazio para XP/status XP", panelLeft + 18, panelTop + 128, -4677526, false);
        g.drawString(font, "Qtd.", rewardAmountField.getX() - 5, panelTop + 128, -4677526, false);
    }

    /**
     * Skips null or hidden fields. The inset is 8 pixels wider than the EditBox and 20 tall, to
     * match createField's offsets.
     */
    private void drawField(GuiGraphics g, EditBox field) {
        if (field == null || !field.visible) {
            return;
        }
        RpgGuiTheme.drawInset(g, field.getX() - 4, field.getY() - 4, field.getWidth() + 8, FIELD_HEIGHT);
    }

    /**
     * The surface reflects the enabled and hover states. Label colour shows whether the button is
     * active.
     */
    private void drawButton(GuiGraphics g, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(
                g,
                button.getX(),
                button.getY(),
                button.getWidth(),
                button.getHeight(),
                button.active,
                button.isMouseOver(mouseX, mouseY));
        Component label = labels.get(button);
        if (label != null) {
            g.drawCenteredString(font, label, button.getX() + button.getWidth() / 2, button.getY() + 6, button.active ? -790297 : -4677526);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Trims and rejects negatives: "-5" becomes 0. Anything Integer.parseInt rejects, such as
     * "abc" or "99999999999", returns the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try { return Math.max(0, Integer.parseInt(value.trim())); } catch (NumberFormatException ignored) { return fallback; }
    }

    private static String toggle(String label, boolean value) { return label + ": " + (value ? "Sim" : "Não"); }
    private String statusLabel() { return "Status: " + status.displayName(); }
    private String objectiveLabel() { return "Tipo objetivo: " + objectiveType.displayName(); }
    private String rewardLabel() { return "Tipo recompensa: " + rewardType.displayName(); }
    /**
     * The active tab is shown in brackets. refreshDynamicButtons reads these labels back through
     * labelTab.
     */
    private String tabLabel(Tab tab) { return switch (tab) { case QUEST -> activeTab == Tab.QUEST ? "[Quest]" : "Quest"; case OBJECTIVE -> activeTab == Tab.OBJECTIVE ? "[Objetivo]" : "Objetivo"; case REWARD -> activeTab == Tab.REWARD ? "[Recompensa]" : "Recompensa"; }; }
    private Tab labelTab(String text) { return text.contains("Objetivo") ? Tab.OBJECTIVE : text.contains("Recompensa") ? Tab.REWARD : Tab.QUEST; }
    /**
     * When max is below min, min wins. clamp(3, 0, -1) returns 0.
     */
    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
    /**
     * Strips accents by splitting letters from their marks and dropping the marks. It then
     * lowercases and turns each run of other characters into one underscore, with no underscore at
     * either end. "NPC_Caça Lobos" becomes "npc_caca_lobos".
     */
    private static String slug(String value) { return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", ""); }
}
