// Stand-in for the loader's config spec; the TOML file is read and written with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    // A missing file is written with every default and its comment. A value that the file lacks,
    // of the wrong type or out of range reads as its default.
    public void load(Path path) {
        boolean missing = Files.notExists(path);
        try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder()
                .onFileNotFound((missingFile, format) -> {
                    Files.createDirectories(missingFile.getParent());
                    return false;
                }).build()) {
            file.load();
            for (ConfigValue<?> value : values) {
                if (missing) {
                    file.set(value.path, value.defaultValue);
                    file.setComment(value.path, " " + String.join("\n ", value.comment));
                }
                // A value the file lacks, mistypes or has out of range only reads as its default
                // here, and the file is left as it is; the loader's spec also corrects such
                // entries and saves the file.
                value.read(file.get(value.path));
            }
            if (missing) {
                file.save();
            }
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(path, defaultValue, raw -> raw instanceof String text ? text : null));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, raw -> raw instanceof Boolean flag ? flag : null));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, raw -> raw instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max ? number.doubleValue() : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = new String[0];
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> check;
        String[] comment;
        private T value;

        ConfigValue(String path, T defaultValue, Function<Object, T> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.check = check;
        }

        void read(Object raw) {
            value = check.apply(raw);
        }

        /**
         * Before any load this gives the default, where the loader's get() throws because the
         * config is not loaded yet.
         */
        public T get() {
            return value != null ? value : defaultValue;
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, Function<Object, Double> check) {
            super(path, defaultValue, check);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, Function<Object, Boolean> check) {
            super(path, defaultValue, check);
        }
    }
}
