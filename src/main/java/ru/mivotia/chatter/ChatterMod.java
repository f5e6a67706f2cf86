/*
 * Replaces normal server chat with two channels. A line that starts with the configured prefix
 * goes to every online player, and any other line goes only to players in the sender's level
 * within the local radius. Each message is built from a config template by substituting
 * placeholders and then turning "&" codes into styled components. The default chat event is
 * cancelled for every non-blank line, so players see only these formatted copies. Warnings go back
 * to the sender when the global text is empty or, if enabled, when nobody nearby heard a local
 * message.
 */
package ru.mivotia.chatter;

import com.mojang.logging.LogUtils;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;

@Mod(ChatterMod.MODID)
public class ChatterMod {
    public static final String MODID = "chatter";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ChatterMod(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, ChatterConfig.SPEC);
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info(
                "Chat mode loaded: '{}' = global, normal message = local ({} blocks).",
                ChatterConfig.globalPrefix(),
                radiusToText(ChatterConfig.localChatRadius())
        );
    }

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer sender = event.getPlayer();
        String rawText = event.getRawText();

        // Blank input returns before the event is cancelled, so it falls through to default chat
        // handling.
        if (rawText == null || rawText.isBlank()) {
            return;
        }

        String globalPrefix = ChatterConfig.globalPrefix();
        // For example, with prefix "!", the line "!  hi " is global with payload "hi", while "hi
        // !" is local.
        boolean globalMessage = rawText.startsWith(globalPrefix);
        String payload = globalMessage
                ? rawText.substring(globalPrefix.length()).trim()
                : rawText.trim();

        // Cancel vanilla/default chat delivery so players receive only formatted variants.
        event.setCanceled(true);

        // Non-blank raw text that is not global always trims to non-empty text, so only a prefix
        // with nothing after it reaches this branch. The chat is already cancelled, so only the
        // sender sees the warning.
        if (payload.isEmpty()) {
            sender.sendSystemMessage(createFormattedComponent(
                    ChatterConfig.emptyGlobalMessage(),
                    sender,
                    payload,
                    ChatterConfig.localChatRadius(),
                    globalPrefix,
                    0
            ));
            return;
        }

        MinecraftServer server = sender.getServer();
        // The event is already cancelled here, so a missing server drops the message without
        // delivering it.
        if (server == null) {
            return;
        }

        if (globalMessage) {
            // The {listeners} value is the number of online players, which includes the sender.
            // The sender also receives the message in the loop below.
            Component message = createFormattedComponent(
                    ChatterConfig.globalMessageFormat(),
                    sender,
                    payload,
                    ChatterConfig.localChatRadius(),
                    globalPrefix,
                    server.getPlayerList().getPlayers().size()
            );

            for (ServerPlayer target : server.getPlayerList().getPlayers()) {
                target.sendSystemMessage(message);
            }

            return;
        }

        double localRadius = ChatterConfig.localChatRadius();
        // Comparing squared distances avoids a square root. With a radius of 100, a target at
        // squared distance 10000 still hears the message, but one at 10001 does not.
        double localRadiusSqr = localRadius * localRadius;
        // This is built before counting, so {listeners} in the local template always shows 0.
        Component message = createFormattedComponent(
                ChatterConfig.localMessageFormat(),
                sender,
                payload,
                localRadius,
                globalPrefix,
                0
        );

        int listenersCount = 0;

        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            if (target == sender) {
                continue;
            }

            // Level objects are compared by identity, so players in another dimension are skipped
            // even when their coordinates are close.
            if (target.serverLevel() != sender.serverLevel()) {
                continue;
            }

            if (sender.distanceToSqr(target) > localRadiusSqr) {
                continue;
            }

            target.sendSystemMessage(message);
            listenersCount++;
        }

        // The echo is not counted in listenersCount, so a lone sender can see their own message
        // and still get the warning.
        if (ChatterConfig.echoLocalToSender()) {
            sender.sendSystemMessage(message);
        }

        if (listenersCount == 0 && ChatterConfig.warnIfNoListeners()) {
            sender.sendSystemMessage(createFormattedComponent(
                    ChatterConfig.noListenersMessage(),
                    sender,
                    payload,
                    localRadius,
                    globalPrefix,
                    listenersCount
            ));
        }
    }

    private static Component createFormattedComponent(String template, ServerPlayer sender, String message, double radius, String prefix, int listenersCount) {
        // The replacements run in this order on the growing string. Text inserted for {player} or
        // {message} is scanned by the later replacements, so a message containing "{radius}" gets
        // the radius. Any "&" codes in that text are parsed afterwards.
        String text = template
                .replace("{player}", sender.getName().getString())
                .replace("{message}", message)
                .replace("{radius}", radiusToText(radius))
                .replace("{prefix}", prefix)
                .replace("{listeners}", Integer.toString(listenersCount));

        return parseLegacyColorCodes(text);
    }

    private static String radiusToText(double radius) {
        // The config range keeps the int cast in bounds. 100.0 prints as "100", and 12.5 prints as
        // "12.50". Locale.ROOT keeps the dot as the decimal separator.
        if (Math.floor(radius) == radius) {
            return Integer.toString((int) radius);
        }

        return String.format(Locale.ROOT, "%.2f", radius);
    }

    private static Component parseLegacyColorCodes(String text) {
        MutableComponent result = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder chunk = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char current = text.charAt(i);

            // A trailing "&", or one followed by a character with no formatting code, such as
            // "&z", is kept as literal text. The following character is then handled normally on
            // the next pass.
            if (current == '&' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(i + 1));

                // "&&" stands for a literal ampersand
                if (code == '&') {
                    chunk.append('&');
                    i++;
                    continue;
                }

                // Codes are lower-cased first, so "&L" works like "&l". Pending text is flushed
                // with the old style before the new style takes effect.
                ChatFormatting formatting = ChatFormatting.getByCode(code);
                if (formatting != null) {
                    if (!chunk.isEmpty()) {
                        result.append(Component.literal(chunk.toString()).withStyle(style));
                        chunk.setLength(0);
                    }

                    style = applyFormatting(style, formatting);
                    i++;
                    continue;
                }
            }

            chunk.append(current);
        }

        if (!chunk.isEmpty()) {
            result.append(Component.literal(chunk.toString()).withStyle(style));
        }

        return result;
    }

    private static Style applyFormatting(Style current, ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) {
            return Style.EMPTY;
        }

        // A color starts from an empty style, so "&l&6x" shows x in gold without bold. Formats
        // such as bold stack onto the current style.
        if (formatting.isColor()) {
            return Style.EMPTY.withColor(formatting);
        }

        return switch (formatting) {
            case BOLD -> current.withBold(true);
            case ITALIC -> current.withItalic(true);
            case UNDERLINE -> current.withUnderlined(true);
            case STRIKETHROUGH -> current.withStrikethrough(true);
            case OBFUSCATED -> current.withObfuscated(true);
            default -> current;
        };
    }
}
