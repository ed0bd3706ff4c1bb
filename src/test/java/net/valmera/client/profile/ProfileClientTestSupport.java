package net.valmera.client.profile;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.valmera.client.ClientTestSupport;
import net.valmera.network.packet.profile.SavePlayerProfilePacket;
import standin.Host;

/** Profile client tests: a player who logs in as a real client does (the login's syncs reach the client). */
abstract class ProfileClientTestSupport extends ClientTestSupport {
    /** A new player joins; what the server sent at login (profile and stamina syncs) reaches the client. */
    protected static ServerPlayer login() {
        // play(false) leaves the login's packets queued on the connection; handing each one to the
        // client's connection gives the client what a real login delivers.
        ServerPlayer player = play(false);
        player.connection.drainSent().forEach(MC.getConnection()::handle);
        // One tick lets the client act on what it was handed.
        tick(1);
        return player;
    }

    /** What the server sent the player since last asked, one line each (action bar messages, payload ids). */
    protected static List<String> told(ServerPlayer player) {
        return player.connection.drainSent().stream().map(Host::describe).toList();
    }

    /** The character the setup screen would save, sent as the client sends it. */
    protected static void createCharacter(String name, String characterClass, String race) {
        // Everything except name, class and race is fixed ("E", 30, "MALE" and empty texts), so
        // tests differ only in those three.
        MC.getConnection().send(new SavePlayerProfilePacket(name, "E", 30, "MALE", characterClass, "", "", race, "", ""));
        tick(1);
    }

    /** Clicks the list entry drawn with exactly that name (or selected, "> name"), turning pages with "Próxima". */
    protected static void pick(String entry) {
        // Gives up after four pages; an entry further on fails with the last page's text in the
        // message.
        for (int page = 0; page < 4; page++) {
            for (GuiGraphics.DrawnText text : MC.render()) {
                // Tooltips are skipped so text floating over the list is never clicked as an
                // entry; the "> " form matches the selected entry.
                if (!text.tooltip() && (text.text().equals(entry) || text.text().equals("> " + entry))) {
                    // +2 lands just inside the top-left corner of the drawn text.
                    MC.mouseClick(text.x() + 2, text.y() + 2, 0);
                    return;
                }
            }
            MC.clickWidget("Próxima");
        }
        throw new AssertionError("no entry " + entry + " in " + shown());
    }

    protected static EditBox field(String hint) {
        return (EditBox) MC.findWidget(hint);
    }

    /** Points the mouse over the screen until the hotspot shows that tooltip, then clicks it there. */
    protected static void clickHotspot(String tooltip) {
        int width = MC.getWindow().getGuiScaledWidth();
        int height = MC.getWindow().getGuiScaledHeight();
        // Samples every 4 scaled pixels starting 2 in, so a hotspot narrower than 4 pixels can be
        // missed.
        for (int y = 2; y < height; y += 4) {
            for (int x = 2; x < width; x += 4) {
                MC.moveMouse(x, y);
                // Each position needs a fresh render, because the tooltip shown depends on where
                // the mouse is.
                for (GuiGraphics.DrawnText text : MC.render()) {
                    if (text.tooltip() && text.text().equals(tooltip)) {
                        MC.mouseClick(x, y, 0);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no hotspot shows " + tooltip);
    }
}
