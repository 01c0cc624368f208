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
import java.util.List;

/**
 * A small key/value store kept in a text file, one "key=value" line per entry in UTF-8 (keys hold
 * no "="); in keys and values a backslash, a line break and a carriage return are written as \\,
 * \n and \r. Entries keep the order in which their keys were first written.
 * <p>
 * Use: Ready() reads the file (a missing file is an empty store; Ready creates nothing), then
 * ReadString / ReadInt / FindIdx read and WriteString / DeleteKey change the store in memory,
 * CommitWrite() writes the changes to the file (creating it and its folders), and EndReady() ends
 * the use and drops what was not committed. What is committed is read back by the next Ready on
 * that path.
 * <p>
 * CommitWrite applies this object's changes to the file as it is at that moment, so two users of
 * one file (two download threads, or one and a screen) do not undo each other's keys; reading and
 * committing are serialized over all TextPref files. A file that can't be read or written gives an
 * UncheckedIOException.
 */
public class TextPref {

    private final File file;

    private List<String[]> entries;

    /** The changes since Ready or the last commit, in order: {key, value}, value null for delete. */
    private final List<String[]> changes = new ArrayList<String[]>();

    public TextPref(final String path) {
        this.file = new File(path);
    }

    public void Ready() {
        synchronized (TextPref.class) {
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
     * The value of the key as an int, or defValue when the key is absent or its value is no
     * number.
     */
    public int ReadInt(final String key, final int defValue) {
        final String value = ReadString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (final NumberFormatException ex) {
            return defValue;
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
        return indexOf(entries, key);
    }

    /**
     * Writes the changes made since Ready (or the last commit) into the file.
     */
    public void CommitWrite() {
        synchronized (TextPref.class) {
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

    private static int indexOf(final List<String[]> list, final String key) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i)[0].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private static void set(final List<String[]> list, final String key, final String value) {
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
                    final int sep = line.indexOf('=');
                    set(list, unescape(line.substring(0, sep)), unescape(line.substring(sep + 1)));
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
        file.getParentFile().mkdirs();
        try {
            final Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            try {
                for (final String[] e : list) {
                    out.write(escape(e[0]));
                    out.write('=');
                    out.write(escape(e[1]));
                    out.write('\n');
                }
            } finally {
                out.close();
            }
        } catch (final IOException ex) {
            throw new UncheckedIOException("Can't write " + file, ex);
        }
    }

    private static String escape(final String s) {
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
