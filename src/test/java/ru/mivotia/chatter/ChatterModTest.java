/*
 * Drives the chat mod end to end through the event bus against the stub server types. Each test
 * places players in levels at chosen x positions, posts a chat event, and checks what each player
 * was sent; one test also checks the styles. The mod is built once for the class, after the config
 * file is removed. Tests that need other settings rewrite the TOML and load the shared spec again,
 * and the after-each hook empties the file so the next test sees defaults. Server and overworld
 * are instance fields, so with JUnit's per-method instances each test starts with no players.
 */
package ru.mivotia.chatter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs in target/, so config/chatter-common.toml here is the test server's own.
final class ChatterModTest {
    /**
     * Relative, so it resolves against the working directory; it has to equal the path
     * ModContainer.registerConfig builds from the mod id and the COMMON type, or configure would
     * write a file the spec never reads.
     */
    private static final Path CONFIG = Path.of("config", "chatter-common.toml");

    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel overworld = new ServerLevel();

    @BeforeAll
    static void loadMod() throws IOException {
        // Removed before the mod is built so a file left by an earlier run cannot carry settings
        // into the defaults the tests expect.
        Files.deleteIfExists(CONFIG);
        new ChatterMod(new ModContainer(ChatterMod.MODID));
    }

    @AfterEach
    void restoreDefaults() throws IOException {
        // An empty file still exists, so the spec writes nothing back and every key, being absent,
        // reads as its default.
        configure("");
    }

    private static void configure(String toml) throws IOException {
        // The spec is loaded again from the new text through a fresh container; ChatterConfig.SPEC
        // is static, so the mod built in loadMod sees the new values on its next chat.
        Files.writeString(CONFIG, toml);
        new ModContainer(ChatterMod.MODID).registerConfig(ModConfig.Type.COMMON, ChatterConfig.SPEC);
    }

    private ServerPlayer join(String name, ServerLevel level, double x) {
        // Every player has y 64 and z 0, so the distance between two players is the gap in x
        // alone.
        ServerPlayer player = new ServerPlayer(server, name, level, x, 64, 0);
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    private static ServerChatEvent chat(ServerPlayer sender, String text) {
        // post hands back the same event after the listeners have run, so a test can read
        // isCanceled from the result.
        return NeoForge.EVENT_BUS.post(new ServerChatEvent(sender, text));
    }

    private static List<String> texts(ServerPlayer player) {
        // Only plain text is kept here; styles are checked in ampersandCodesStyleTheText.
        return player.received.stream().map(Component::getString).toList();
    }

    @Test
    void localChatReachesOnlyPlayersInTheSameLevelWithinTheRadius() {
        ServerPlayer alice = join("Alice", overworld, 0);
        // Together with the next player this brackets the default radius of 100: a listener
        // exactly at 100 blocks hears, one half block further does not.
        ServerPlayer atRadius = join("Edge", overworld, 100);
        ServerPlayer beyond = join("Far", overworld, 100.5);
        // A separate ServerLevel object, so it counts as another level even at the same x.
        ServerPlayer nether = join("Nether", new ServerLevel(), 0);

        // The surrounding spaces are trimmed, and the event is cancelled, which keeps the default
        // chat from sending the line again.
        assertTrue(chat(alice, " hello ").isCanceled());

        assertEquals(List.of("[L] <Alice> hello"), texts(atRadius));
        assertEquals(List.of("[L] <Alice> hello"), texts(alice));
        assertEquals(List.of(), texts(beyond));
        assertEquals(List.of(), texts(nether));
    }

    @Test
    void senderWithNobodyInRangeIsWarned() {
        ServerPlayer alice = join("Alice", overworld, 0);

        chat(alice, "hello");

        // The echo to the sender does not count as a listener, so the warning follows it.
        assertEquals(List.of("[L] <Alice> hello", "Никто не услышал вас в радиусе 100 блоков."), texts(alice));
    }

    @Test
    void prefixedChatReachesEveryLevel() throws IOException {
        configure("globalMessageFormat = \"{player} to {listeners}: {message}\"\n");
        ServerPlayer alice = join("Alice", overworld, 0);
        ServerPlayer nether = join("Nether", new ServerLevel(), 5000);

        // The two spaces after '!' are trimmed; {listeners} comes out as 2 because the sender is
        // counted along with the player in the other level.
        assertTrue(chat(alice, "!  news").isCanceled());

        assertEquals(List.of("Alice to 2: news"), texts(alice));
        assertEquals(List.of("Alice to 2: news"), texts(nether));
    }

    @Test
    void barePrefixWarnsTheSenderAlone() {
        ServerPlayer alice = join("Alice", overworld, 0);
        ServerPlayer bob = join("Bob", overworld, 1);

        // Only a space follows the prefix, so no one else is sent anything, yet the event is still
        // cancelled.
        assertTrue(chat(alice, "! ").isCanceled());

        assertEquals(List.of("После ! должен быть текст сообщения."), texts(alice));
        assertEquals(List.of(), texts(bob));
    }

    @Test
    void blankTextIsLeftToTheDefaultChat() {
        ServerPlayer alice = join("Alice", overworld, 0);

        // Whitespace-only text is left alone: the event stays uncancelled and nothing is sent.
        assertFalse(chat(alice, "   ").isCanceled());

        assertEquals(List.of(), texts(alice));
    }

    @Test
    void configFileChangesWhatPlayersGet() throws IOException {
        configure("""
                globalPrefix = "#"
                localChatRadius = 12.5
                localMessageFormat = "{player} ({radius}): {message}"
                echoLocalToSender = false
                warnIfNoListeners = false
                """);
        ServerPlayer alice = join("Alice", overworld, 0);
        ServerPlayer bob = join("Bob", overworld, 12.5);
        ServerPlayer carol = join("Carol", overworld, 500);

        // With '#' as the prefix, '!hi' is local text: Bob, exactly 12.5 away, hears it and
        // {radius} prints as 12.50. Alice gets no echo, and Carol, 500 away, gets no warning.
        chat(alice, "!hi");
        chat(carol, "anyone?");
        assertEquals(List.of("Alice (12.50): !hi"), texts(bob));
        assertEquals(List.of(), texts(alice));
        assertEquals(List.of(), texts(carol));

        // The other keys are gone and fall back to defaults; the test expects a one-space prefix
        // to leave '!' working as the global prefix.
        configure("globalPrefix = \" \"\n");
        chat(alice, "!all");
        assertEquals(List.of("[G] <Alice> all"), texts(carol));
    }

    @Test
    void serverStartLogsPrefixAndRadius() {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The startup line is expected on standard error, so that stream is captured and restored
        // in finally even if posting throws.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent());
        } finally {
            System.setErr(stderr);
        }

        assertTrue(log.toString(StandardCharsets.UTF_8)
                .contains("Chat mode loaded: '!' = global, normal message = local (100 blocks)."));
    }

    @Test
    void ampersandCodesStyleTheText() {
        ServerPlayer alice = join("Alice", overworld, 0);

        // Traced: &6 makes 'a' gold, and &l adds bold to the gold for 'b'. &c turns 'c' red and
        // drops the bold, and &r clears the style for 'd'. && gives a literal '&', so 'e' is not
        // read as a code. The unknown &z stays as text, uppercase &A still means green, and a lone
        // trailing '&' is kept.
        chat(alice, "!&6a&lb&cc&rd&&e&zf&Ag&");

        // The root's siblings are the styled pieces, and the test expects the header '[G] <Alice>
        // ' in gold ahead of them.
        List<Component> parts = ((MutableComponent) alice.received.get(0)).getSiblings();
        Style gold = Style.EMPTY.withColor(ChatFormatting.GOLD);
        assertEquals(List.of("[G] <Alice> ", "a", "b", "c", "d&e&zf", "g&"),
                parts.stream().map(Component::getString).toList());
        assertEquals(List.of(gold, gold, gold.withBold(true), Style.EMPTY.withColor(ChatFormatting.RED), Style.EMPTY,
                        Style.EMPTY.withColor(ChatFormatting.GREEN)),
                parts.stream().map(part -> ((MutableComponent) part).getStyle()).toList());
    }
}
