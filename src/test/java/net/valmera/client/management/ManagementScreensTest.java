/*
 * Drives the operator management screens from the client as a person would: a chat command opens a
 * screen, fields are typed, toggles are clicked and saved, and the effect is checked on the server
 * through held items, spawned mobs, block breaking or chat replies. Each test that saves something
 * resets or overwrites it in a finally block, so a failed assertion still ends with known stored
 * values. The helpers read server messages, run commands with two ticks for the reply, find text
 * fields by label, and scroll a screen's list down.
 */
package net.valmera.client.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.client.ClientTestSupport;
import net.valmera.client.screen.management.entity.DimensionManagerScreen;
import net.valmera.client.screen.management.entity.MobEntityEditorScreen;
import net.valmera.client.screen.management.item.ItemManagerScreen;
import net.valmera.client.screen.management.block.BlockManagerScreen;
import net.valmera.client.screen.management.registry.RegistryManagerScreen;
import net.valmera.entity.monster.ElfEntity;
import net.valmera.network.packet.management.entity.DimensionManagerActionPacket;
import net.valmera.network.packet.management.entity.MobManagerActionPacket;
import net.valmera.network.packet.management.item.ItemManagerActionPacket;
import net.valmera.network.packet.management.block.BlockManagerActionPacket;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;
import standin.Host;

class ManagementScreensTest extends ClientTestSupport {
    /**
     * drainSent empties the player's outgoing queue, so each call sees only the messages sent
     * since the last drain; the tests drain just before saving so that they check only the save's
     * reply.
     */
    private static List<String> told(ServerPlayer player) {
        return player.connection.drainSent().stream().map(Host::describe).toList();
    }

    /**
     * Two ticks give the server's reply time to reach the client and open any screen before the
     * test looks at MC.screen.
     */
    private static void command(ServerPlayer player, String line) {
        HOST.command(player, line);
        tick(2);
    }

    private static EditBox field(String label) {
        return assertInstanceOf(EditBox.class, MC.findWidget(label), label);
    }

    /** Scrolls the field list of the open screen to its end (the permission toggles are below the fold). */
    private static void scrollToTheEnd() {
        // Twenty notches of -1 at the screen's horizontal centre, 120 scaled pixels down, where
        // the field list is.
        for (int i = 0; i < 20; i++) {
            MC.mouseScroll(MC.getWindow().getGuiScaledWidth() / 2.0D, 120.0D, -1.0D);
        }
    }

    @Test
    void theItemManagerOfTheHeldItemSavesTheNameAndRulesTyped() {
        ServerPlayer op = play(true);
        ItemStack shell = new ItemStack(Items.ENDER_EYE);
        op.setItemInHand(InteractionHand.MAIN_HAND, shell);
        command(op, "valmera items");
        ItemManagerScreen screen = assertInstanceOf(ItemManagerScreen.class, MC.screen);
        assertTrue(shown().contains("Gerenciador de Itens"), shown().toString());
        try {
            // The typed name is applied to the very stack held in hand, which the custom-name
            // check after the save reads.
            MC.typeInto(field("screen.valmera.item_manager.item_name"), "Concha Real", true);
            scrollToTheEnd();
            MC.clickWidget("screen.valmera.common.attack");
            op.connection.drainSent();
            MC.clickWidget("screen.valmera.common.save");
            tick(1);
            assertEquals("Concha Real", shell.get(DataComponents.CUSTOM_NAME).getString());
            // After saving, the screen is opened again with the stored values, so a label ending
            // in Não shows that the rule was stored and not just toggled locally.
            assertInstanceOf(ItemManagerScreen.class, MC.screen);
            scrollToTheEnd();
            assertTrue(MC.findWidget("screen.valmera.common.attack").getMessage().getString().endsWith(": Não"),
                    "the reopened screen shows the stored rule");
            assertTrue(MC.findWidget("screen.valmera.common.placement").getMessage().getString().endsWith(": Sim"));
        } finally {
            // Sent straight over the connection rather than through the screen, so it runs even if
            // the screen is gone after a failure, and it leaves the item rules fixed.
            MC.getConnection().send(new ItemManagerActionPacket("save\t\t\t\t\t\t\t\tfalse\ttrue\ttrue\ttrue"));
        }
        MC.clickWidget("screen.valmera.common.close");
        assertEquals(null, MC.screen);
    }

    @Test
    void theGlobalSearchOpensTheManagerOfTheEntryClickedAndABlockRuleSavedThereHolds() {
        ServerPlayer op = play(true);
        command(op, "valmera items global");
        assertInstanceOf(RegistryManagerScreen.class, MC.screen);
        assertTrue(shown().contains("Itens — pesquisa global"), shown().toString());
        // Search results appear only after some ticks, hence the ten ticks before the rows are
        // read; the count line checks that exactly one entry matched.
        MC.typeInto(field("Pesquisar"), "ender_eye", true);
        tick(10);
        List<String> rows = shown();
        assertTrue(rows.contains("minecraft:ender_eye"), rows.toString());
        assertTrue(rows.stream().anyMatch(line -> line.startsWith("1 resultado(s) de ")), rows.toString());
        assertTrue(MC.clickText("minecraft:ender_eye"));
        tick(1);
        assertInstanceOf(ItemManagerScreen.class, MC.screen);
        // Opening from the global search marks the item manager with a [GLOBAL] header line.
        assertTrue(shown().stream().anyMatch(line -> line.startsWith("[GLOBAL] ")), shown().toString());

        command(op, "valmera blocks global");
        MC.typeInto(field("Pesquisar"), "@valmera oricalco_block", true);
        tick(10);
        assertTrue(shown().contains("valmera:oricalco_block"));
        assertTrue(MC.clickText("valmera:oricalco_block"));
        tick(1);
        assertInstanceOf(BlockManagerScreen.class, MC.screen);
        ServerLevel level = HOST.server.overworld();
        BlockPos pos = new BlockPos(7050, 64, 0);
        level.setBlock(pos, ModBlocks.ORICALCO_BLOCK.get().defaultBlockState(), 3);
        ServerPlayer miner = HOST.join("Pedreiro", false);
        miner.teleportTo(level, 7050.5D, 64.0D, 2.5D, 0.0F, 0.0F);
        // A non-operator breaks the block once to show that breaking is allowed before the rule
        // changes; the block is then put back for the real check.
        assertTrue(miner.gameMode.destroyBlock(pos));
        level.setBlock(pos, ModBlocks.ORICALCO_BLOCK.get().defaultBlockState(), 3);
        try {
            scrollToTheEnd();
            // Toggling breaking and saving makes the stored rule read Não, and the same miner can
            // then no longer break the block.
            MC.clickWidget("screen.valmera.common.breaking");
            MC.clickWidget("screen.valmera.common.save");
            tick(1);
            scrollToTheEnd();
            assertTrue(MC.findWidget("screen.valmera.common.breaking").getMessage().getString().endsWith(": Não"));
            assertFalse(miner.gameMode.destroyBlock(pos), "the saved rule stops the breaking");
        } finally {
            // The tick after the fixed save lets the server apply it before the last assertion
            // shows that breaking works again.
            MC.getConnection().send(new BlockManagerActionPacket("save\t\t\t\t\t\t\t\t\t\t\t\ttrue\ttrue\ttrue\ttrue\tfalse\tfalse"));
            tick(1);
        }
        assertTrue(miner.gameMode.destroyBlock(pos));
    }

    @Test
    void theMobEditorOfTheMobLookedAtSavesItsRulesAndRestoresThem() {
        ServerPlayer op = play(true);
        // At yaw 0 the op looks along +z, at the elf three blocks ahead; the mobs command needs a
        // living entity within 16 blocks, as the last test shows.
        op.teleportTo(HOST.server.overworld(), 7000.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        ElfEntity elf = ModEntities.ELF.get().create(op.serverLevel());
        elf.moveTo(7000.5D, 64.0D, 3.5D, 0.0F, 0.0F);
        op.serverLevel().addFreshEntity(elf);
        try {
            command(op, "valmera mobs");
            assertInstanceOf(MobEntityEditorScreen.class, MC.screen, told(op).toString());
            // A max-health entry of 50% raises newly spawned elves by half, so the next elf's max
            // health is its rpgHealth times 1.5.
            MC.typeInto(field("Vida máxima"), "50%", true);
            op.connection.drainSent();
            MC.clickWidget("Salvar");
            tick(1);
            assertTrue(told(op).contains("Configuração salva para valmera:elf. Novos spawns usarão estas regras."));
            ElfEntity next = ModEntities.ELF.get().create(op.serverLevel());
            next.moveTo(7000.5D, 64.0D, 6.5D, 0.0F, 0.0F);
            op.serverLevel().addFreshEntity(next);
            assertEquals(next.rpgHealth() * 1.5F, next.getMaxHealth(), 1.0E-4F);
            next.discard();
        } finally {
            // Restaurar undoes the saved elf rules; its reply is read after the finally block, so
            // the test also fails if the restore sends no answer.
            MC.clickWidget("Restaurar");
            tick(1);
            elf.discard();
        }
        assertTrue(told(op).contains("Configuração da entidade restaurada."));
    }

    @Test
    void theDimensionManagerSavesTheMultipliersTyped() {
        ServerPlayer op = play(true);
        op.teleportTo(HOST.server.overworld(), 7100.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        command(op, "valmera dimension");
        assertInstanceOf(DimensionManagerScreen.class, MC.screen);
        try {
            MC.typeInto(field("Vida máxima"), "2", true);
            // A comma decimal is accepted: after saving, the field shows 1,5 as 1.5, and 2 stays
            // 2.
            MC.typeInto(field("Dano de ataque"), "1,5", true);
            op.connection.drainSent();
            MC.clickWidget("Salvar");
            tick(1);
            assertTrue(told(op).contains("Multiplicadores salvos para minecraft:overworld."));
            assertEquals("2", field("Vida máxima").getValue());
            assertEquals("1.5", field("Dano de ataque").getValue());
        } finally {
            // reset clears the overworld multipliers whatever the assertions did.
            MC.getConnection().send(new DimensionManagerActionPacket("reset"));
            tick(1);
        }
    }

    @Test
    void noManagerOpensForAPlayerWhoIsNoOperatorNorForAnOperatorLookingAtNoMob() {
        // A non-operator's item and mob commands open no screen.
        ServerPlayer player = play(false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_EYE));
        command(player, "valmera items");
        command(player, "valmera mobs");
        assertEquals(null, MC.screen);

        // play disconnects the previous client first; the op stands at x 7150 with no mob in view,
        // and the earlier messages are drained so the reply can be found.
        ServerPlayer op = play(true);
        op.teleportTo(HOST.server.overworld(), 7150.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        op.connection.drainSent();
        command(op, "valmera mobs");
        assertEquals(null, MC.screen);
        assertTrue(told(op).contains("Olhe para uma entidade viva a até 16 blocos."));
    }
}
