package standin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Runs standin.Launcher as a child process on a temp game directory and types commands into it. */
final class Session {
    final Path game;
    private final Path log;
    private Process process;
    private OutputStream in;

    Session(Path tmp) throws IOException {
        game = Files.createDirectories(tmp.resolve("game"));
        log = tmp.resolve("console.txt");
    }

    /** Starts the launcher, types the script, then `quit`; returns everything it printed. */
    String run(String script) throws Exception {
        return start(Map.of()).send(script).finish();
    }

    Session start(Map<String, String> env) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"), "standin.Launcher", game.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile());
        builder.environment().putAll(env);
        process = builder.start();
        in = process.getOutputStream();
        return this;
    }

    Session send(String lines) throws IOException {
        in.write((lines + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
        return this;
    }

    /** Waits until the console printed the text `count` times; returns the output so far. */
    String await(String text, int count) throws Exception {
        for (int i = 0; i < 600; i++) {
            String out = Files.readString(log);
            if (out.split(java.util.regex.Pattern.quote(text), -1).length > count) return out;
            if (!process.isAlive()) break;
            Thread.sleep(100);
        }
        throw new AssertionError("no " + count + "x '" + text + "' in:\n" + Files.readString(log));
    }

    String finish() throws Exception {
        send("quit");
        in.close();
        boolean done = process.waitFor(90, TimeUnit.SECONDS);
        if (!done) process.destroyForcibly();
        String out = Files.readString(log);
        assertTrue(done && out.lines().anyMatch("ready"::equals), "launcher failed:\n" + out);
        return out;
    }

    String read(String path) throws IOException {
        return Files.readString(game.resolve(path));
    }

    void write(String path, String text) throws IOException {
        Path file = game.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
