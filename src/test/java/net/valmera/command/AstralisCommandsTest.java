/*
 * Runs the /astralisrp commands as joined players type them. Each test checks what the player is
 * told, the state left on the player or in the rules, and where teleports put them. told() returns
 * the messages gathered since its last call, so some calls only clear them before the next step.
 * The tests cover fake names, gate bookmarks with their cooldown, the nether portal rule and the
 * parser's refusals.
 */
package net.valmera.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.valmera.AstralisPortalRules;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

/** The /astralisrp tree typed by an operator: fake names, gate bookmarks, portal rules, and the game's refusals. */
class AstralisCommandsTest extends HostTestSupport {
    @Test
    void fakenameSetAppliesAndBroadcastsClearRemoves() {
        ServerPlayer op = join(true);
        ServerPlayer watcher = join(false);

        // The & colour code becomes §, and the fake-name payload goes to the watcher as well as to
        // the operator.
        HOST.command(op, "astralisrp fakename set &aZé Ninguém");
        assertEquals(List.of("payload valmera:fake_name", "FakeName aplicado."), told(op));
        assertTrue(told(watcher).contains("payload valmera:fake_name"));
        assertEquals("§aZé Ninguém", op.getPersistentData().getString("fakename"));
        // The visible custom name is the stored fake name with " [E]" added after it.
        assertEquals("§aZé Ninguém [E]", op.getCustomName().getString());
        assertTrue(op.isCustomNameVisible());

        // The command is also accepted with a leading slash.
        HOST.command(op, "/astralisrp fakename clear");
        assertEquals(List.of("payload valmera:fake_name", "FakeName removido."), told(op));
        assertTrue(told(watcher).contains("payload valmera:fake_name"));
        assertFalse(op.getPersistentData().contains("fakename"));
        assertNull(op.getCustomName());
    }

    @Test
    void gateBookmarksSetConnectListTeleportAndRemove() {
        ServerPlayer op = join(true);
        // Gate names are built from the player's name, so they do not clash with gates left by
        // other tests.
        String a = op.getGameProfile().getName().toLowerCase() + "_a";
        String b = op.getGameProfile().getName().toLowerCase() + "_b";

        HOST.command(op, "astralisrp gate set " + a + " blue");
        assertEquals(List.of("Gate " + a + " salvo em 0, 65, 0."), told(op));
        HOST.command(op, "astralisrp gate set " + b + " vermelho");
        // An unknown variant is refused, and gate b is not saved yet.
        assertEquals(List.of("Variante de gate inválida."), told(op));
        // The player moves 40 blocks along x before b is set, so the two gates lie apart.
        op.connection.teleport(40.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        HOST.command(op, "astralisrp gate set " + b + " red");
        told(op);

        // Connecting to a gate that was never set fails.
        HOST.command(op, "astralisrp gate connect " + a + " fantasma");
        assertEquals(List.of("Não foi possível conectar os gates."), told(op));
        HOST.command(op, "astralisrp gate connect " + a + " " + b);
        assertEquals(List.of("Gates conectados."), told(op));
        HOST.command(op, "astralisrp gate list");
        List<String> list = told(op);
        assertTrue(list.contains(a + " [blue] valmera:void 0 65 0 -> " + b), list.toString());
        // The link points one way: a leads to b, while b lists no connection.
        assertTrue(list.contains(b + " [red] valmera:void 40 65 0 -> sem conexão"), list.toString());

        HOST.command(op, "astralisrp gate tp " + a);
        assertEquals(List.of("[action bar] Gate: " + a), told(op));
        assertEquals(0.5D, op.getX(), 1.0E-6);
        // The teleport to a lands at the centre of its saved block, 0.5 on x, and 0.1 above y 65.
        assertEquals(65.1D, op.getY(), 1.0E-6);
        HOST.command(op, "astralisrp gate tp " + b);
        // Right after a teleport, the next one is refused with 3 s left, and the player does not
        // move.
        assertEquals(List.of("[action bar] Gate em recarga: 3s."), told(op));
        assertEquals(0.5D, op.getX(), 1.0E-6);

        // 60 ticks, which is 3 s at 20 ticks per second, let the cooldown run out.
        HOST.tick(60);
        told(op);
        HOST.command(op, "astralisrp gate nearest");
        assertEquals(List.of("[action bar] Gate: " + b), told(op));
        assertEquals(40.5D, op.getX(), 1.0E-6);

        // Removing b also clears a's link to it.
        HOST.command(op, "astralisrp gate remove " + b);
        assertEquals(List.of("Gate removido."), told(op));
        HOST.command(op, "astralisrp gate list");
        assertTrue(told(op).contains(a + " [blue] valmera:void 0 65 0 -> sem conexão"));
        HOST.command(op, "astralisrp gate remove " + a);
        // The second remove of the same gate finds nothing.
        HOST.command(op, "astralisrp gate remove " + a);
        assertEquals(List.of("Gate removido.", "Gate não encontrado."), told(op));
    }

    @Test
    void portalGameruleDecidesNetherTravel() {
        ServerPlayer op = join(true);
        HOST.command(op, "astralisrp gamerule donetherportal true");
        assertEquals(List.of("donetherportal = true"), told(op));
        op.teleportTo(HOST.server.getLevel(Level.NETHER), 0.5D, 70.0D, 0.5D, 0.0F, 0.0F);
        assertEquals(Level.NETHER, op.level().dimension());

        op.teleportTo(HOST.server.overworld(), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        HOST.command(op, "astralisrp gamerule donetherportal false");
        assertEquals(List.of("donetherportal = false"), told(op));
        op.teleportTo(HOST.server.getLevel(Level.NETHER), 0.5D, 70.0D, 0.5D, 0.0F, 0.0F);
        // With the rule off, the teleport into the nether is turned back to the overworld and a
        // portal_block payload is sent.
        assertEquals(Level.OVERWORLD, op.level().dimension());
        assertTrue(told(op).contains("payload valmera:portal_block"));
    }

    @Test
    void nonOperatorIsRefusedAndBadArgumentsAreReported() {
        ServerPlayer player = join(false);
        HOST.command(player, "astralisrp gamerule donetherportal true");
        // A non-operator gets the game's unknown-command reply, and the rule stays off.
        assertEquals(List.of("Unknown or incomplete command, see below for error",
                "astralisrp gamerule donetherportal true<--[HERE]"), told(player));
        assertFalse(AstralisPortalRules.doNetherPortal);

        ServerPlayer op = join(true);
        HOST.command(op, "astralisrp gamerule doendportal talvez");
        assertEquals(List.of("Invalid boolean, expected 'true' or 'false' but found 'talvez'",
                "...endportal talvez<--[HERE]"), told(op));
        // gate with no subcommand is reported as incomplete.
        HOST.command(op, "astralisrp gate");
        assertEquals(List.of("Unknown or incomplete command, see below for error", "...lisrp gate<--[HERE]"), told(op));
    }
}
