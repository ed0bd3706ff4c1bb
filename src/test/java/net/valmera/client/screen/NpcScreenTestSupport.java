package net.valmera.client.screen;

import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.valmera.client.ClientTestSupport;
import net.valmera.entity.NpcEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** NPC screen tests: each player plays at a spot of its own, with the NPCs it makes there. */
abstract class NpcScreenTestSupport extends ClientTestSupport {
    /**
     * Shared by every test so that each playApart call gets a spot no other call used.
     */
    private static final AtomicInteger SPOTS = new AtomicInteger();
    /**
     * The scale found before each test, put back after it so other tests keep their own layout.
     */
    private double guiScale;

    /** The editors are laid out for at least 620x450 scaled pixels: GUI scale 2 on the 1920x1080 window (auto gives 4). */
    @BeforeEach
    void largerGui() {
        guiScale = MC.getWindow().getGuiScale();
        MC.getWindow().setGuiScale(2.0D);
    }

    @AfterEach
    void previousGui() {
        MC.getWindow().setGuiScale(guiScale);
    }

    protected static ServerPlayer playApart(boolean operator) {
        ServerPlayer player = play(operator);
        // Each call lands 1000 blocks further west: -31000.5 for the first, -32000.5 for the
        // second. That keeps one test's NPCs out of another's 8-block search.
        player.moveTo(-30_000.5D - SPOTS.incrementAndGet() * 1_000.0D, 64.0D, -30_000.5D, 0.0F, 0.0F);
        tick(1);
        return player;
    }

    /** The operator types the spawn command; the NPC it made. */
    protected static NpcEntity spawn(ServerPlayer operator, String line) {
        HOST.command(operator, line);
        // The highest entity id within 8 blocks is the NPC just spawned. Throws if the command
        // made none.
        return operator.serverLevel().getEntitiesOfClass(NpcEntity.class, operator.getBoundingBox().inflate(8.0D)).stream()
                .max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }

    /** The player right-clicks the NPC (sneaking or not); the click reaches the server as the game sends it. */
    protected static void rightClick(ServerPlayer player, NpcEntity npc, boolean sneaking) {
        // Sneaking is reset so later interactions by the same player are plain clicks.
        player.setShiftKeyDown(sneaking);
        player.interactOn(npc, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        tick(1);
    }

    /** The index-th text field of the open screen. */
    protected static EditBox field(int index) {
        // Indexes count only text fields, in widget order; throws if the screen has fewer.
        return (EditBox) MC.widgets().stream().filter(EditBox.class::isInstance).skip(index).findFirst().orElseThrow();
    }

    /** Types into the field with that label or hint, replacing what it holds. */
    protected static void type(String fieldLabel, String text) {
        MC.typeInto((EditBox) MC.findWidget(fieldLabel), text, true);
    }

    /** Clicks the button on which the screen draws a text starting with the prefix (e.g. a cycling "Tipo: ..."). */
    protected static void clickDrawn(String prefix) {
        // The screen is rendered first so the text to click has been drawn.
        MC.render();
        if (!MC.clickText(prefix)) {
            throw new AssertionError("No text '" + prefix + "' on " + MC.screen + ": " + shown());
        }
        tick(1);
    }

    /** Clicks the slot of the open container screen that holds the player's inventory slot (0-8: the hotbar). */
    protected static void clickPlayerSlot(int inventorySlot) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) MC.screen;
        clickSlot(screen.getMenu().slots.stream().filter(slot -> slot.container instanceof Inventory
                && slot.getContainerSlot() == inventorySlot).findFirst().orElseThrow());
    }

    protected static void clickSlot(Slot slot) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) MC.screen;
        // The +8 aims at the middle of the 16-pixel slot; button 0 is the left button.
        MC.mouseClick(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0);
        tick(1);
    }

    protected static void click(String label) {
        MC.render();
        if (MC.clickWidget(label) == null) {
            // The message lists what the screen shows, so a wrong screen or label can be seen from
            // the failure.
            throw new AssertionError("No widget '" + label + "' on " + MC.screen + ": " + shown());
        }
        tick(1);
    }
}
