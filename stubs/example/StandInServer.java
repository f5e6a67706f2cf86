// Stand-in for the game's server: loads the mod as the loader does, then carries the chat lines
// "name: text" read from standard input for the players given as arguments "name:level:x:y:z".
package example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import ru.mivotia.chatter.ChatterMod;

public final class StandInServer {
    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        String modId;
        try (InputStream modsToml = StandInServer.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            List<Config> mods = TomlFormat.instance().createParser().parse(modsToml).get("mods");
            modId = mods.get(0).get("modId");
        }
        if (!ChatterMod.class.getAnnotation(Mod.class).value().equals(modId)) {
            throw new IllegalStateException("@Mod and neoforge.mods.toml name other mod ids");
        }
        new ChatterMod(new ModContainer(modId));

        MinecraftServer server = new MinecraftServer();
        Map<String, ServerLevel> levels = new HashMap<>();
        Map<String, ServerPlayer> players = new HashMap<>();
        for (String arg : args) {
            String[] part = arg.split(":");
            ServerPlayer player = new ServerPlayer(server, part[0], levels.computeIfAbsent(part[1], name -> new ServerLevel()),
                    Double.parseDouble(part[2]), Double.parseDouble(part[3]), Double.parseDouble(part[4]));
            players.put(part[0], player);
            server.getPlayerList().getPlayers().add(player);
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent());

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            int separator = line.indexOf(": ");
            ServerPlayer player = separator < 0 ? null : players.get(line.substring(0, separator));
            if (player == null) {
                System.err.println("Not 'player: text': " + line);
                continue;
            }
            String text = line.substring(separator + 2);
            if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text)).isCanceled()) {
                // An uncancelled line reaches every online player as a plain system message
                // '<name> text', unlike the game, which sends player chat through its chat type.
                Component chat = Component.literal("<" + player.getName().getString() + "> " + text);
                server.getPlayerList().getPlayers().forEach(target -> target.sendSystemMessage(chat));
            }
        }
    }
}
