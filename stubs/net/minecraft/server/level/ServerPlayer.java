// Stand-in for the game's player: a name, a level, a position, and the chat the player receives.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class ServerPlayer {
    public final List<Component> received = new ArrayList<>();
    private final MinecraftServer server;
    private final String name;
    private final ServerLevel level;
    private final double x;
    private final double y;
    private final double z;

    public ServerPlayer(MinecraftServer server, String name, ServerLevel level, double x, double y, double z) {
        this.server = server;
        this.name = name;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public double distanceToSqr(ServerPlayer other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Records the message and prints it to standard output, where the game's method sends it to
     * the player's client.
     */
    public void sendSystemMessage(Component message) {
        received.add(message);
        System.out.println("[" + name + "] " + message.getString());
    }
}
