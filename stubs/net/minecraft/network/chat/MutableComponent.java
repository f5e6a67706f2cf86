// Stand-in for the game's chat text: its own text and style, then the parts appended to it.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public final class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Replaces the style outright; the game's withStyle merges the given style over the current
     * one.
     */
    public MutableComponent withStyle(Style style) {
        this.style = style;
        return this;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder result = new StringBuilder(text);
        siblings.forEach(sibling -> result.append(sibling.getString()));
        return result.toString();
    }
}
