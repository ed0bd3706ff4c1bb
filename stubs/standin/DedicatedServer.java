// Stand-in for the Minecraft dedicated server start (not the real game); see README.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/**
 * Starts the mod on a dedicated server, joins one operator, ticks 20 times a second and runs each line typed on
 * standard input as that player's command, printing what the player is told. At the end of input it ticks one
 * more second and stops.
 */
public final class DedicatedServer {
    private static final String END = "\u0000end";

    private DedicatedServer() {
    }

    public static void main(String[] args) throws InterruptedException {
        String name = args.length > 0 ? args[0] : "Dev";
        Host host = Host.start(Dist.DEDICATED_SERVER);
        ServerPlayer player = host.join(name, true);
        System.out.println("Servidor pronto: " + name + " (operador) entrou no mundo. Digite comandos.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        int stopAt = -1;
        for (int tick = 0; stopAt < 0 || tick < stopAt; tick++) {
            long started = System.nanoTime();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals(END)) {
                    stopAt = tick + 20;
                } else if (!line.isBlank()) {
                    System.out.println("> " + line.strip());
                    host.command(player, line.strip());
                    print(player);
                }
            }
            host.tick(1);
            print(player);
            long sleep = 50L - (System.nanoTime() - started) / 1_000_000L;
            if (sleep > 0) {
                Thread.sleep(sleep);
            }
        }
        System.out.println("Servidor parado.");
    }

    private static void print(ServerPlayer player) {
        for (Object sent : player.connection.drainSent()) {
            System.out.println("[" + player.getGameProfile().getName() + "] " + Host.describe(sent));
        }
    }
}
