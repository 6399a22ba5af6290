/*
 * Loads a resource of short-keyed UTF strings into a static Hashtable and serves lookups and "{n}"
 * substitution. load must have filled the table before lookup or format are called, and after
 * clear another load is needed.
 */
package app.strings;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class StringTable {
    private static Hashtable entries;

    private StringTable() {
    }

    /**
     * The resource holds a short entry count, then that many pairs of a short key and a UTF value.
     * Returns false if the resource is missing or reading fails; a failure partway through leaves
     * the entries read so far in the table.
     */
    public static final boolean load(String filename) {
        InputStream str = filename.getClass().getResourceAsStream(filename);
        DataInputStream input = null;
        boolean result = true;

        if (str != null) {
            try {
                input = new DataInputStream(str);

                short numEntries = input.readShort();

                entries = new Hashtable(numEntries);

                Short key = null;
                String value = null;

                for (int i = 0; i < numEntries; ++i) {
                    key = new Short(input.readShort());
                    value = input.readUTF();
                    entries.put(key, value);
                }
            } catch (IOException io) {
                result = false;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException io2) {
                    }
                }
            }

        } else {
            result = false;
        }

        return result;
    }

    public static final void clear() {
        entries.clear();
        entries = null;
    }

    public static final String lookup(short id) {
        // Returns null for an ID that is not in the table.
        return (String) entries.get(new Short(id));
    }

    /*
     * replaces each "{n}" placeholder (single digit n) with objs[n]
     */
    public static final String format(short id, String[] objs) {
        StringBuffer result = new StringBuffer();

        String input = lookup(id);
        int inputLength = input.length();

        int pos = 0;
        int found = 0;

        // For example, "Level {0} of {1}" with objs {"2","4"}: "Level " and "2" are appended and
        // found becomes 9, then " of " and "4" with found at 16, which equals the length, so
        // nothing is left to copy. A "{" that does not begin a valid placeholder ends the scan and
        // copies the rest literally, so placeholders after it stay unreplaced. objs needs an entry
        // for every digit used.
        do {
            pos = input.indexOf("{", found);
            if (pos != -1 && pos + 2 < inputLength && input.charAt(pos + 2) == '}'
                    && Character.isDigit(input.charAt(pos + 1))) {
                result.append(input.substring(found, pos));
                found = pos;
                result.append(objs[input.charAt(pos + 1) - '0']);
                found += 3;
            } else {
                if (found < inputLength) {
                    result.append(input.substring(found));
                }
                break;
            }
        } while (pos != -1);

        return result.toString();
    }

}
