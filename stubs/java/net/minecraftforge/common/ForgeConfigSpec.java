// Stand-in for Forge 47's ForgeConfigSpec, not the real thing: typed values with defaults and ranges, loaded from
// plain `key = value` lines under `[section]` headers.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file (absent: all defaults); a missing, mistyped or out-of-range value gets its default. */
    public void load(Path file) throws IOException {
        Map<String, String> raw = new HashMap<>();
        String section = "";
        // Reads plain lines rather than TOML. A `# note` after a value stays in the value, which
        // then fails to parse and gets its default. The file is never written back, as Forge does
        // with corrected values.
        for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
            line = line.strip();
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
            } else if (!line.startsWith("#") && line.contains("=")) {
                String[] kv = line.split("=", 2);
                raw.put(section + kv[0].strip(), kv[1].strip().replace("\"", ""));
            }
        }
        for (ConfigValue<?> v : values) v.load(raw.get(v.path));
    }

    public static class ConfigValue<T extends Comparable<T>> {
        private final String path;
        private final T defaultValue, min, max;
        private T value;

        ConfigValue(String path, T defaultValue, T min, T max) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.min = min;
            this.max = max;
            this.value = defaultValue;
        }

        public T get() { return value; }
        public void set(T value) { this.value = value; }

        @SuppressWarnings("unchecked")
        private void load(String text) {
            T parsed = null;
            try {
                if (text == null) parsed = defaultValue;
                else if (defaultValue instanceof Boolean) parsed = text.matches("true|false") ? (T) Boolean.valueOf(text) : null;
                else if (defaultValue instanceof Integer) parsed = (T) Integer.valueOf(text);
                else parsed = (T) Double.valueOf(text);
            } catch (NumberFormatException ignored) {
            }
            if (parsed == null || (min != null && (parsed.compareTo(min) < 0 || parsed.compareTo(max) > 0))) {
                System.out.println("[Forge] config value " + path + " = " + text + " is invalid, using default " + defaultValue);
                parsed = defaultValue;
            }
            value = parsed;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue, null, null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) { super(path, defaultValue, min, max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) { super(path, defaultValue, min, max); }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops the comment; Forge keeps it and writes it above the value in the file.
         */
        public Builder comment(String comment) { return this; }

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), defaultValue, min, max));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }

        private String key(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return String.join(".", full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
