/*
 * Runs DedicatedServer.main on the calling thread, feeding it three console lines through a
 * replaced System.in and capturing everything it prints through a replaced System.out. The output
 * is then checked from the ready greeting through to the stop message. In between, each line must
 * be echoed after "> " and each reply to Dev printed with a "[Dev]" prefix, including the parse
 * error for an unknown command. Both streams are put back in the finally block so later tests in
 * the same JVM print to the real console.
 */
package net.valmera.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;
import standin.DedicatedServer;

/** The dedicated-server start: each console line runs as the operator Dev's command and what Dev is told is printed. */
class DedicatedServerConsoleTest extends HostTestSupport {
    @Test
    void consoleLinesRunAsTheOperatorsCommands() throws Exception {
        // Kept so the finally block can restore them even if main throws.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // main must return once this input runs out, because the assertions run after it and
            // the output must end with the stop message.
            System.setIn(new ByteArrayInputStream("astralisrp profile show\nvalmera gate\nnada\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
            DedicatedServer.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text.startsWith("Servidor pronto: Dev (operador) entrou no mundo. Digite comandos."), text);
        assertTrue(text.contains("> astralisrp profile show\n"), text);
        assertTrue(text.contains("[Dev] Configuração necessária\n[Dev] Classe Guerreiro | Raça Humano (Padrão) | XP 0 | Pontos 0\n"), text);
        assertTrue(text.contains("[Dev] For 10 Dex 10 Vida 10 Def 10 Sta 10 Int 10\n"), text);
        assertTrue(text.contains("[Dev] Gate commands:\n[Dev] /valmera gate id\n"), text);
        assertTrue(text.contains("[Dev] Unknown or incomplete command, see below for error\n[Dev] nada<--[HERE]\n"), text);
        assertTrue(text.endsWith("Servidor parado.\n"), text);
    }
}
