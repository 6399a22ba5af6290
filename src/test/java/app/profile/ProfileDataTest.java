/*
 * Writes a profile header with DataOutputStream and reads it back through ProfileData. The header
 * runs as a leading int, title and author, revision, description and homepage, flags and language,
 * the release date as a long of milliseconds, a property count followed by that many key and value
 * pairs, then count and size; a leading -1 instead marks a missing profile. Each test ends with a
 * trailing int 42 to show the reader stops right after the header.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ProfileDataTest {

    private static DataInputStream stream(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void headerIsReadInItsOrderAndTheStreamStopsAfterIt() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeUTF("Title");
        out.writeUTF("Author");
        out.writeInt(3);
        out.writeUTF("About");
        out.writeUTF("http://home/");
        out.writeInt(5);
        out.writeUTF("en");
        out.writeLong(86400000L);
        // Two pairs follow, so the map ends with exactly two keys.
        out.writeInt(2);
        out.writeUTF("a");
        out.writeUTF("1");
        out.writeUTF("b");
        out.writeUTF("2");
        out.writeInt(7);
        out.writeInt(900);
        out.writeInt(42);

        ProfileData profile = new ProfileData(stream(bytes));
        assertTrue(profile.isValid());
        assertEquals("Title Author 3 About http://home/ 5 en", profile.title + " " + profile.author + " "
                + profile.revision + " " + profile.description + " " + profile.homepage + " " + profile.flags
                + " " + profile.language);
        assertEquals(86400000L, profile.releaseDate.getTime());
        assertEquals("2", profile.properties.get("b"));
        assertEquals(2, profile.properties.size());
        assertEquals(7, profile.count);
        assertEquals(900, profile.size);
        // Reading 42 here proves the input was left right after size, neither short of it nor past
        // it.
        assertEquals(42, profile.input.readInt());
    }

    @Test
    public void minusOneMarksAMissingProfile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(-1);
        out.writeInt(42);

        ProfileData profile = new ProfileData(stream(bytes));
        assertFalse(profile.isValid());
        assertNull(profile.title);
        // Only the -1 was consumed, since the next read still returns 42.
        assertEquals(42, profile.input.readInt());
    }
}
