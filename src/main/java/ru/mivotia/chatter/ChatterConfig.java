/*
 * Declares the mod's config schema on one ModConfigSpec builder and exposes typed static getters
 * that the chat handler reads each time it runs. The keys cover the global-chat prefix, the local
 * radius, four text templates and two on/off switches. The string getters pass each value through
 * a fallback check, so callers never receive a null or blank template or prefix. The getters read
 * the live config, so they are meant to be called once SPEC has been registered and loaded.
 */
package ru.mivotia.chatter;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ChatterConfig {
    private static final String DEFAULT_GLOBAL_PREFIX = "!";
    private static final String DEFAULT_GLOBAL_FORMAT = "&6[G] <{player}> {message}";
    private static final String DEFAULT_LOCAL_FORMAT = "&7[L] <{player}> {message}";
    private static final String DEFAULT_EMPTY_GLOBAL_MESSAGE = "&cПосле {prefix} должен быть текст сообщения.";
    private static final String DEFAULT_NO_LISTENERS_MESSAGE = "&cНикто не услышал вас в радиусе {radius} блоков.";

    /**
     * Every define call below adds its key to this shared builder, so SPEC must be built only
     * after all of them have run.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * An empty or blank prefix is replaced by "!" in globalPrefix(). Without that fallback,
     * rawText.startsWith("") would be true for every line and all chat would become global.
     */
    private static final ModConfigSpec.ConfigValue<String> GLOBAL_PREFIX = BUILDER
            .comment("Prefix for global chat messages. Example: !")
            .define("globalPrefix", DEFAULT_GLOBAL_PREFIX);

    /**
     * The range is 1 to 10000 blocks, so the radius is always positive and fits in an int when it
     * is turned into text.
     */
    private static final ModConfigSpec.DoubleValue LOCAL_CHAT_RADIUS = BUILDER
            .comment("Local chat radius in blocks.")
            .defineInRange("localChatRadius", 100.0D, 1.0D, 10000.0D);

    private static final ModConfigSpec.ConfigValue<String> GLOBAL_MESSAGE_FORMAT = BUILDER
            .comment(
                    "Global message format. Placeholders: {player}, {message}, {radius}, {prefix}, {listeners}.",
                    "Color codes with &: &0..&f, &l, &o, &n, &m, &k, &r."
            )
            .define("globalMessageFormat", DEFAULT_GLOBAL_FORMAT);

    private static final ModConfigSpec.ConfigValue<String> LOCAL_MESSAGE_FORMAT = BUILDER
            .comment(
                    "Local message format. Placeholders: {player}, {message}, {radius}, {prefix}, {listeners}.",
                    "Color codes with &: &0..&f, &l, &o, &n, &m, &k, &r."
            )
            .define("localMessageFormat", DEFAULT_LOCAL_FORMAT);

    private static final ModConfigSpec.ConfigValue<String> EMPTY_GLOBAL_MESSAGE = BUILDER
            .comment(
                    "Message shown when global prefix was used without text.",
                    "Placeholders: {player}, {message}, {radius}, {prefix}, {listeners}."
            )
            .define("emptyGlobalMessage", DEFAULT_EMPTY_GLOBAL_MESSAGE);

    private static final ModConfigSpec.ConfigValue<String> NO_LISTENERS_MESSAGE = BUILDER
            .comment(
                    "Message shown to sender when nobody heard local chat.",
                    "Placeholders: {player}, {message}, {radius}, {prefix}, {listeners}."
            )
            .define("noListenersMessage", DEFAULT_NO_LISTENERS_MESSAGE);

    private static final ModConfigSpec.BooleanValue ECHO_LOCAL_TO_SENDER = BUILDER
            .comment("Show local message to the sender as well.")
            .define("echoLocalToSender", true);

    private static final ModConfigSpec.BooleanValue WARN_IF_NO_LISTENERS = BUILDER
            .comment("Show warning to sender when no one heard local chat.")
            .define("warnIfNoListeners", true);

    /**
     * Built last because static initializers run in textual order. Building earlier would leave
     * out every key defined after this point.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ChatterConfig() {
    }

    /**
     * Each string getter falls back to its compiled default when the stored value is null, empty
     * or whitespace only.
     */
    public static String globalPrefix() {
        return sanitize(GLOBAL_PREFIX.get(), DEFAULT_GLOBAL_PREFIX);
    }

    public static double localChatRadius() {
        return LOCAL_CHAT_RADIUS.get();
    }

    public static String globalMessageFormat() {
        return sanitize(GLOBAL_MESSAGE_FORMAT.get(), DEFAULT_GLOBAL_FORMAT);
    }

    public static String localMessageFormat() {
        return sanitize(LOCAL_MESSAGE_FORMAT.get(), DEFAULT_LOCAL_FORMAT);
    }

    public static String emptyGlobalMessage() {
        return sanitize(EMPTY_GLOBAL_MESSAGE.get(), DEFAULT_EMPTY_GLOBAL_MESSAGE);
    }

    public static String noListenersMessage() {
        return sanitize(NO_LISTENERS_MESSAGE.get(), DEFAULT_NO_LISTENERS_MESSAGE);
    }

    public static boolean echoLocalToSender() {
        return ECHO_LOCAL_TO_SENDER.get();
    }

    public static boolean warnIfNoListeners() {
        return WARN_IF_NO_LISTENERS.get();
    }

    /**
     * isBlank also rejects values made only of whitespace, such as "   ", so these return the
     * fallback just as an empty string does.
     */
    private static String sanitize(String value, String fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }

        return value;
    }
}
