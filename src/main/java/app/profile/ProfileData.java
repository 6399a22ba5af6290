/*
 * Parses a profile header from a caller-supplied stream, entirely in the constructor. A leading
 * int of 0xffffffff (-1) marks the profile invalid, and nothing further is read. Otherwise strings
 * and ints follow in a fixed order: a release date from a millisecond long, a count-prefixed list
 * of string key/value pairs into properties, and finally count and size. The stream stays in the
 * public input field, positioned after the last value read.
 */
package app.profile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

public class ProfileData {
    public String title;
    public String author;
    public String description;
    public String homepage;
    public String language;
    public Date releaseDate;

    public int revision;
    public int count;
    public int size;
    public int flags;

    public Hashtable properties = new Hashtable();

    private boolean valid = false;
    public DataInputStream input = null;

    public ProfileData(DataInputStream input) throws IOException {
        this.input = input;

        if (this.input.readInt() != 0xffffffff) {
            this.valid = true;

            this.title = this.input.readUTF();
            this.author = this.input.readUTF();
            this.revision = this.input.readInt();
            this.description = this.input.readUTF();
            this.homepage = this.input.readUTF();
            this.flags = this.input.readInt();
            this.language = this.input.readUTF();
            this.releaseDate = new Date(this.input.readLong());

            int numProperties = this.input.readInt();

            /*
             * read properties as a hashtable
             */
            String key = null;
            String value = null;

            // A count of zero or less reads no pairs; a repeated key keeps its last value.
            for (int i = 0; i < numProperties; i++) {
                key = this.input.readUTF();
                value = this.input.readUTF();
                properties.put(key, value);
            }

            this.count = this.input.readInt();
            this.size = this.input.readInt();

        } else {
            this.valid = false;
        }
    }

    public boolean isValid() {
        return this.valid;
    }
}
