// Stand-in for the game's dimension: one object per level, compared by identity.
package net.minecraft.server.level;

public class ServerLevel {
}
