/*
 * Stand-in for the InstallShield MultiPlatform wizard runtime (which cannot be had): its Windows
 * registry service. The registry here is a file in regedit's REGEDIT4 format, named by the
 * environment variable WIN32_REGISTRY (default: win32-registry.reg in the temporary folder), so
 * that the regedit stand-in (bin/regedit) imports into the same registry. Roots: 3 is
 * HKEY_CURRENT_USER, 4 HKEY_LOCAL_MACHINE. Key and value names ignore case, as on Windows.
 */
package com.installshield.wizard.platform.win32;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.installshield.wizard.service.ServiceException;

public class Win32RegistryService {
    public static final String NAME = "win32RegistryService";

    public static File file() {
        String name = System.getenv("WIN32_REGISTRY");
        return name != null ? new File(name) : new File(System.getProperty("java.io.tmpdir"), "win32-registry.reg");
    }

    /** The registry: each key (its name in lower case) with its name and its values. */
    static class Key {
        final String name;
        final Map<String, String[]> values = new LinkedHashMap<String, String[]>();

        Key(String name) {
            this.name = name;
        }
    }

    private static Map<String, Key> load() throws ServiceException {
        Map<String, Key> keys = new TreeMap<String, Key>();
        try {
            if (file().exists())
                merge(keys, Files.readAllLines(file().toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
        return keys;
    }

    /** Adds the keys and values of a .reg file's lines. */
    static void merge(Map<String, Key> keys, List<String> lines) {
        Key key = null;
        for (String line : lines) {
            line = line.trim();
            // Regedit reads a bracketed line that starts with a minus sign as an order to delete
            // that key, but this stub treats it as one more key to create, minus sign and all.
            if (line.startsWith("[") && line.endsWith("]"))
                key = create(keys, line.substring(1, line.length() - 1));
            else if (key != null && line.startsWith("\"")) {
                List<String> strings = new ArrayList<String>();
                StringBuilder s = null;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    if (s == null && c == '"')
                        s = new StringBuilder();
                    else if (s != null && c == '\\' && i + 1 < line.length())
                        s.append(line.charAt(++i));
                    else if (s != null && c == '"') {
                        strings.add(s.toString());
                        s = null;
                    } else if (s != null)
                        s.append(c);
                }
                // Only a line of exactly two quoted strings becomes a value. Regedit also accepts
                // @= for a key's default value, dword: and hex: data, and =- to delete a value,
                // but this stub silently drops all such lines.
                if (strings.size() == 2)
                    key.values.put(strings.get(0).toLowerCase(), new String[] { strings.get(0), strings.get(1) });
            }
        }
    }

    /** Imports a .reg file into the registry (what regedit does). */
    public static void importFile(File reg) throws IOException, ServiceException {
        Map<String, Key> keys = load();
        merge(keys, Files.readAllLines(reg.toPath(), StandardCharsets.ISO_8859_1));
        save(keys);
    }

    private static void save(Map<String, Key> keys) throws ServiceException {
        try (PrintWriter out = new PrintWriter(file(), "UTF-8")) {
            out.println("REGEDIT4");
            for (Key key : keys.values()) {
                out.println();
                out.println("[" + key.name + "]");
                for (String[] value : key.values.values())
                    out.println(quote(value[0]) + "=" + quote(value[1]));
            }
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Key create(Map<String, Key> keys, String name) {
        int at = name.indexOf('\\');
        for (; at > 0; at = name.indexOf('\\', at + 1))
            if (!keys.containsKey(name.substring(0, at).toLowerCase()))
                keys.put(name.substring(0, at).toLowerCase(), new Key(name.substring(0, at)));
        Key key = keys.get(name.toLowerCase());
        if (key == null)
            keys.put(name.toLowerCase(), key = new Key(name));
        return key;
    }

    private static String path(int root, String key) throws ServiceException {
        if (root != 3 && root != 4)
            throw new ServiceException("no registry root " + root);
        return (root == 3 ? "HKEY_CURRENT_USER\\" : "HKEY_LOCAL_MACHINE\\") + key;
    }

    private static Key key(Map<String, Key> keys, int root, String key) throws ServiceException {
        Key k = keys.get(path(root, key).toLowerCase());
        if (k == null)
            throw new ServiceException("no registry key " + path(root, key));
        return k;
    }

    public boolean keyExists(int root, String key) throws ServiceException {
        return load().containsKey(path(root, key).toLowerCase());
    }

    public boolean valueExists(int root, String key, String name) throws ServiceException {
        Key k = load().get(path(root, key).toLowerCase());
        return k != null && k.values.containsKey(name.toLowerCase());
    }

    public String getStringValue(int root, String key, String name, boolean special) throws ServiceException {
        String[] value = key(load(), root, key).values.get(name.toLowerCase());
        if (value == null)
            throw new ServiceException("no registry value " + path(root, key) + "\\" + name);
        return value[1];
    }

    public void setStringValue(int root, String key, String name, boolean special, String value) throws ServiceException {
        Map<String, Key> keys = load();
        create(keys, path(root, key)).values.put(name.toLowerCase(), new String[] { name, value });
        save(keys);
    }

    public void createKey(int root, String parent, String key) throws ServiceException {
        Map<String, Key> keys = load();
        create(keys, path(root, parent + "\\" + key));
        save(keys);
    }

    public void deleteKey(int root, String parent, String key, boolean special) throws ServiceException {
        Map<String, Key> keys = load();
        String name = key(keys, root, parent + "\\" + key).name.toLowerCase();
        keys.keySet().removeIf(k -> k.equals(name) || k.startsWith(name + "\\"));
        save(keys);
    }

    public void deleteValue(int root, String key, String name, boolean special) throws ServiceException {
        Map<String, Key> keys = load();
        if (key(keys, root, key).values.remove(name.toLowerCase()) == null)
            throw new ServiceException("no registry value " + path(root, key) + "\\" + name);
        save(keys);
    }

    public String[] getSubkeyNames(int root, String key) throws ServiceException {
        Map<String, Key> keys = load();
        String parent = key(keys, root, key).name.toLowerCase() + "\\";
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, Key> k : keys.entrySet())
            if (k.getKey().startsWith(parent) && k.getKey().indexOf('\\', parent.length()) < 0)
                names.add(k.getValue().name.substring(parent.length()));
        return names.toArray(new String[0]);
    }
}
