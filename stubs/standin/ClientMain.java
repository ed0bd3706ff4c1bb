// Stand-in for the Minecraft client start, singleplayer (not the real game); see README.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/**
 * Starts the client with an integrated server in the same process and joins it as an operator. Each line of
 * standard input is a command, or ":key <mapping or key name>" to press a key, ":click <label>" to click a
 * widget of the open screen, ":type <field label>=<text>" to type into a field, ":use" or ":attack" to
 * right-click or hit the entity looked at (within 4.5 blocks). After each line the client
 * ticks and prints what the player was told, and the open screen: its title, its widgets and the text drawn.
 */
public final class ClientMain {
    private ClientMain() {
    }

    public static void main(String[] args) throws IOException {
        Host host = Host.start(Dist.CLIENT);
        Minecraft minecraft = host.minecraft;
        ServerPlayer joined = host.join(args.length > 0 ? args[0] : "Dev", true);
        minecraft.joinLocal(host.server, joined);
        Consumer<Object> toClient = sent -> {
            System.out.println("[" + joined.getGameProfile().getName() + "] " + Host.describe(sent));
            minecraft.getConnection().handle(sent);
        };
        joined.connection.drainSent().forEach(toClient);
        joined.connection.setListener(toClient);
        minecraft.getConnection().setRespawnHandler(() -> host.server.getPlayerList().respawn(minecraft.getConnection().getServerPlayer(), false));
        step(host, minecraft, 20);
        System.out.println("Cliente pronto: " + joined.getGameProfile().getName() + " entrou no mundo (um jogador).");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            ServerPlayer player = minecraft.getConnection().getServerPlayer();
            if (line.startsWith(":key ")) {
                String name = line.substring(5).strip();
                KeyMapping mapping = minecraft.findKeyMapping(name);
                int code = mapping != null ? mapping.getKey().getValue() : InputConstants.getKey(name).getValue();
                minecraft.keyPress(code);
                step(host, minecraft, 1);
                minecraft.keyRelease(code);
            } else if (line.startsWith(":click ")) {
                if (minecraft.clickWidget(line.substring(7).strip()) == null) {
                    System.out.println("(nada com esse rótulo na tela)");
                }
            } else if (line.startsWith(":type ") && line.contains("=")) {
                String field = line.substring(6, line.indexOf('=')).strip();
                if (minecraft.findWidget(field) instanceof EditBox box) {
                    minecraft.typeInto(box, line.substring(line.indexOf('=') + 1), true);
                } else {
                    System.out.println("(nenhum campo " + field + ")");
                }
            } else if (line.equals(":use") || line.equals(":attack")) {
                // This stub picks the looked-at entity within 4.5 blocks for every player, while
                // the game's default entity interaction range in survival is 3 blocks.
                Vec3 eye = player.getEyePosition();
                Vec3 reach = player.getLookAngle().scale(4.5D);
                EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, eye.add(reach),
                        player.getBoundingBox().expandTowards(reach).inflate(1.0D), Entity::isPickable, 4.5D * 4.5D);
                if (hit == null) {
                    System.out.println("(nada ao alcance)");
                } else if (line.equals(":use")) {
                    player.interactOn(hit.getEntity(), InteractionHand.MAIN_HAND);
                } else {
                    player.attack(hit.getEntity());
                }
            } else {
                host.command(player, line);
            }
            step(host, minecraft, 2);
            printScreen(minecraft);
        }
        step(host, minecraft, 20);
        System.out.println("Cliente parado.");
    }

    /**
     * In the game, the integrated server ticks on its own thread. This stub runs server and client
     * in lockstep on one thread, ticking the server first in each pass, so every server change is
     * visible to the client's tick right after it.
     */
    private static void step(Host host, Minecraft minecraft, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick(1);
            minecraft.tick();
        }
    }

    private static void printScreen(Minecraft minecraft) {
        if (minecraft.screen == null) {
            return;
        }
        System.out.println("[tela] " + minecraft.screen.getTitle().getString() + " (" + minecraft.screen.getClass().getSimpleName() + ")");
        Set<String> lines = new LinkedHashSet<>();
        for (AbstractWidget widget : minecraft.widgets()) {
            lines.add("  [" + (widget instanceof EditBox box ? "campo: " + box.getValue() : widget.getMessage().getString()) + "]");
        }
        for (GuiGraphics.DrawnText text : minecraft.render()) {
            lines.add("  " + text);
        }
        lines.forEach(System.out::println);
    }
}
