// Stand-in for the game's chat text.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent empty() {
        return new MutableComponent("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
