package com.galvadex.cexmag.settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small key/value store kept in a text file, one "key=value" line per entry in UTF-8; in keys and
 * values a backslash, a line break and a carriage return are written as \\, \n and \r, and in keys
 * "=" as \=. Entries keep the order in which their keys were first written.
 * <p>
 * Use: Ready() reads the file (a missing file is an empty store; Ready creates nothing), then
 * ReadString / ReadInt / FindIdx read and WriteString / DeleteKey change the store in memory,
 * CommitWrite() writes the changes to the file (creating it and its folders), and EndReady() ends
 * the use and drops what was not committed. What is committed is read back by the next Ready on
 * that path.
 * <p>
 * CommitWrite applies this object's changes to the file as it is at that moment, so two users of
 * one file (the download thread and a screen) do not undo each other's keys. Calls other than
 * Ready before Ready or after EndReady throw IllegalStateException; a file that can't be read or
 * written gives an UncheckedIOException.
 */
public class TextPref {

    private static final Map<String, Object> LOCKS = new HashMap<String, Object>();

    private final File file;

    private List<String[]> entries;

    /** The changes since Ready or the last commit, in order: {key, value}, value null for delete. */
    private final List<String[]> changes = new ArrayList<String[]>();

    public TextPref(final String path) {
        this.file = new File(path).getAbsoluteFile();
    }

    public void Ready() {
        synchronized (lock()) {
            entries = read();
        }
        changes.clear();
    }

    /**
     * The value of the key, or defValue when the key is absent.
     */
    public String ReadString(final String key, final String defValue) {
        final int idx = FindIdx(key);
        return idx >= 0 ? entries.get(idx)[1] : defValue;
    }

    /**
     * The value of the key as an int (a decimal such as "1200.0" is cut to 1200), or defValue when
     * the key is absent or its value is no number.
     */
    public int ReadInt(final String key, final int defValue) {
        final String value = ReadString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (final NumberFormatException ex) {
            try {
                return (int) Double.parseDouble(value.trim());
            } catch (final NumberFormatException ex2) {
                return defValue;
            }
        }
    }

    /**
     * Sets the key's value (a null value is kept as ""); a new key goes after the others.
     */
    public void WriteString(final String key, final String value) {
        final String v = value != null ? value : "";
        set(entries, key, v);
        changes.add(new String[] { key, v });
    }

    /**
     * Removes the key; an absent key is no error.
     */
    public void DeleteKey(final String key) {
        final int idx = FindIdx(key);
        if (idx >= 0) {
            entries.remove(idx);
        }
        changes.add(new String[] { key, null });
    }

    /**
     * The position of the key among the entries, or -1 when it is absent.
     */
    public int FindIdx(final String key) {
        checkReady();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i)[0].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the changes made since Ready (or the last commit) into the file.
     */
    public void CommitWrite() {
        checkReady();
        synchronized (lock()) {
            final List<String[]> merged = read();
            for (final String[] c : changes) {
                if (c[1] == null) {
                    final int idx = indexOf(merged, c[0]);
                    if (idx >= 0) {
                        merged.remove(idx);
                    }
                } else {
                    set(merged, c[0], c[1]);
                }
            }
            write(merged);
            entries = merged;
        }
        changes.clear();
    }

    public void EndReady() {
        entries = null;
        changes.clear();
    }

    private void checkReady() {
        if (entries == null) {
            throw new IllegalStateException("TextPref " + file + " is not ready");
        }
    }

    private Object lock() {
        synchronized (LOCKS) {
            Object l = LOCKS.get(file.getPath());
            if (l == null) {
                l = new Object();
                LOCKS.put(file.getPath(), l);
            }
            return l;
        }
    }

    private static int indexOf(final List<String[]> list, final String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private void set(final List<String[]> list, final String key, final String value) {
        checkReady();
        final int idx = indexOf(list, key);
        if (idx >= 0) {
            list.get(idx)[1] = value;
        } else {
            list.add(new String[] { key, value });
        }
    }

    private List<String[]> read() {
        final List<String[]> list = new ArrayList<String[]>();
        if (!file.exists()) {
            return list;
        }
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    final int sep = findSeparator(line);
                    if (sep < 0) {
                        continue;
                    }
                    final String key = unescape(line.substring(0, sep));
                    final String value = unescape(line.substring(sep + 1));
                    final int idx = indexOf(list, key);
                    if (idx >= 0) {
                        list.get(idx)[1] = value;
                    } else {
                        list.add(new String[] { key, value });
                    }
                }
            } finally {
                in.close();
            }
        } catch (final IOException ex) {
            throw new UncheckedIOException("Can't read " + file, ex);
        }
        return list;
    }

    private void write(final List<String[]> list) {
        final File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        final File tmp = new File(file.getPath() + ".tmp");
        try {
            final Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8);
            try {
                for (final String[] e : list) {
                    out.write(escape(e[0], true));
                    out.write('=');
                    out.write(escape(e[1], false));
                    out.write('\n');
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                file.delete();
                if (!tmp.renameTo(file)) {
                    throw new IOException("Can't rename " + tmp + " to " + file);
                }
            }
        } catch (final IOException ex) {
            tmp.delete();
            throw new UncheckedIOException("Can't write " + file, ex);
        }
    }

    /** The position of the first "=" that is not escaped, or -1. */
    private static int findSeparator(final String line) {
        for (int i = 0; i < line.length(); i++) {
            final char c = line.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '=') {
                return i;
            }
        }
        return -1;
    }

    private static String escape(final String s, final boolean key) {
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '=':
                    sb.append(key ? "\\=" : "=");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String unescape(final String s) {
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                final char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
