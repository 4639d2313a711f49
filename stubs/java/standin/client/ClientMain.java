// Stand-in launcher console: creates the client, starts the mods, then runs typed commands from standard input.
package standin.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;

/**
 * Creates the client, runs startMods if given, then passes stdin lines to Console until EOF or
 * quit.
 */
public final class ClientMain {
    private ClientMain() {
    }

    public static void run(Path gameDir, Runnable startMods) {
        Minecraft minecraft = new Minecraft(gameDir);
        if (startMods != null) {
            startMods.run();
        }
        Console console = new Console(minecraft, System.out);
        System.out.println("ready");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!console.execute(line)) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
