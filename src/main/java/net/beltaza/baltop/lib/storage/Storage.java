/*
 * Caches rows per namespace, loading that namespace's file the first time any call touches it.
 * write marks a namespace dirty, so flush rewrites only those files. Every public method holds the
 * instance lock, which guards the cache and the dirty set. Field values are strings in and out,
 * and write and readAll copy the field maps, so callers never share the cached ones.
 */
package net.beltaza.baltop.lib.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Rows of text fields by namespace and key: one YAML file per namespace in a folder, each rewritten
 * whole on flush. Calls may come from any thread; they take turns.
 */
public final class Storage {

    private final File folder;
    /** namespace -> key -> fields, loaded on first use. */
    private final Map<String, Map<String, Map<String, String>>> rows = new HashMap<>();
    /**
     * If a save throws, the set is not cleared, so the next flush writes every dirty namespace
     * again.
     */
    private final Set<String> dirty = new HashSet<>();

    Storage(File folder) { this.folder = folder; }

    /** Replaces the row's fields; they reach the disk at the next flush. */
    public synchronized void write(String namespace, String key, Map<String, String> fields) {
        namespace(namespace).put(key, new LinkedHashMap<>(fields));
        // Nothing is written to disk here; an unseen namespace is only read from its file first.
        dirty.add(namespace);
    }

    /** Every row of the namespace, key -> fields as written. */
    public synchronized Map<String, Map<String, String>> readAll(String namespace) {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        namespace(namespace).forEach((key, fields) -> copy.put(key, new LinkedHashMap<>(fields)));
        return copy;
    }

    /** Saves each changed namespace; a file is replaced only once its new copy is written. */
    public synchronized void flush() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        for (String namespace : dirty) {
            File file = file(namespace);
            File tmp = new File(folder, namespace + ".yml.tmp");
            try {
                folder.mkdirs();
                // BLOCK style writes one field per line under its key rather than inline maps.
                Files.writeString(tmp.toPath(), new Yaml(options).dump(rows.get(namespace)), StandardCharsets.UTF_8);
                Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save " + file, e);
            }
        }
        dirty.clear();
    }

    /** Saves what is left. */
    public synchronized void close() { flush(); }

    private File file(String namespace) { return new File(folder, namespace + ".yml"); }

    private Map<String, Map<String, String>> namespace(String namespace) {
        // A missing file yields an empty map that stays cached, so this Storage never looks for
        // the file again.
        return rows.computeIfAbsent(namespace, ns -> {
            Map<String, Map<String, String>> loaded = new LinkedHashMap<>();
            File file = file(ns);
            if (!file.exists()) return loaded;
            Object root;
            try {
                root = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                // An exception thrown inside computeIfAbsent records nothing, so a later call
                // tries to read the file again.
                throw new UncheckedIOException("Could not read " + file, e);
            }
            // Every value is kept as text; a row that is not a map keeps its key and no fields.
            if (root instanceof Map<?, ?> map) map.forEach((key, row) -> {
                Map<String, String> fields = new LinkedHashMap<>();
                // Null values are dropped and other values become text, so 12.5 is stored as
                // "12.5".
                if (row instanceof Map<?, ?> m) m.forEach((f, v) -> { if (v != null) fields.put(String.valueOf(f), String.valueOf(v)); });
                loaded.put(String.valueOf(key), fields);
            });
            return loaded;
        });
    }
}
