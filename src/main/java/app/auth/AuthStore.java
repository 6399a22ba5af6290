/*
 * Holds one set of credentials (user name, password, portal code, entry point) in static fields.
 * They are filled from the MIDlet suite properties or from a single record in the "authentication"
 * record store. authenticate prefers the properties and takes from the record only the values the
 * properties lacked; save writes all four to the record and, once that succeeds, to the fields.
 * The getters return null until authenticate or save has supplied a value.
 */
package app.auth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class AuthStore {
    private static final String storeName = "authentication";
    private static final String entryPointKey = "UNITYENTRYPOINT";
    private static final String portalCodeKey = "UNITYPORTALCODE";
    private static final String userNameKey = "UNITYUSERNAME";
    private static final String passwordKey = "UNITYPASSWORD";

    private static String userName = null;
    private static String password = null;
    private static String portalCode = null;
    private static String entryPoint = null;

    private AuthStore() {
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPassword() {
        return password;
    }

    public static String getPortalCode() {
        return portalCode;
    }

    public static String getEntryPoint() {
        return entryPoint;
    }

    /**
     * Returns true when all four properties are present, or else when the stored record could be
     * read; in that case a value found in the properties wins over the stored one.
     */
    public static boolean authenticate(MIDlet midlet) {

        if (!readProperties(midlet)) {
            /*
             * properties incomplete, so attempt to read authentication data
             * from record storage
             */
            if (!restore()) {
                /*
                 * fail if unable to read authentication data from either source
                 */
                return false;
            }
        }

        return true;
    }

    /**
     * Serialises the four values in fixed order as UTF strings. A null argument makes writeUTF
     * throw; the exception is swallowed and the fields stay unchanged. Every failure is silent, so
     * callers cannot tell whether the save happened.
     */
    public static void save(String userName, String password, String portalCode, String entryPoint) {
        RecordStore store = null;
        byte[] buffer;

        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store != null) {
                ByteArrayOutputStream bin = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bin);
                out.writeUTF(userName);
                out.writeUTF(password);
                out.writeUTF(portalCode);
                out.writeUTF(entryPoint);
                buffer = bin.toByteArray();
                bin = null;
                out.close();

                // The store keeps one record: the first save adds it, and later saves overwrite
                // record ID 1, the ID that restore reads.
                if (store.getNumRecords() == 0) {
                    store.addRecord(buffer, 0, buffer.length);
                } else {
                    store.setRecord(1, buffer, 0, buffer.length);
                }

                buffer = null;
                store.closeRecordStore();

                // The fields change only after the record has been written and the store closed.
                AuthStore.userName = userName;
                AuthStore.password = password;
                AuthStore.portalCode = portalCode;
                AuthStore.entryPoint = entryPoint;
            }
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException re) {
                }
            }
        }

    }

    /**
     * Opening with create set to false throws when no store exists, which ends in false without
     * touching any field.
     */
    private static boolean restore() {

        RecordStore store = null;
        byte[] buffer;

        try {
            store = RecordStore.openRecordStore(storeName, false);
            if (store != null) {
                buffer = store.getRecord(1);

                DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));

                // Every field is read, so each value comes from its own place in the record.
                String storedUserName = in.readUTF();
                String storedPassword = in.readUTF();
                String storedPortalCode = in.readUTF();
                String storedEntryPoint = in.readUTF();
                // Values already taken from the suite properties are kept; only null fields take
                // the stored value.
                if (userName == null) {
                    userName = storedUserName;
                }
                if (password == null) {
                    password = storedPassword;
                }
                if (portalCode == null) {
                    portalCode = storedPortalCode;
                }
                if (entryPoint == null) {
                    entryPoint = storedEntryPoint;
                }

                in.close();
                buffer = null;
                store.closeRecordStore();

                return true;
            }
        } catch (Exception e) {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException re) {
                }
            }
        }

        return false;
    }

    /**
     * Overwrites all four fields, with null for any missing key, and reports whether every key was
     * present.
     */
    private static boolean readProperties(MIDlet midlet) {
        userName = midlet.getAppProperty(userNameKey);
        password = midlet.getAppProperty(passwordKey);
        portalCode = midlet.getAppProperty(portalCodeKey);
        entryPoint = midlet.getAppProperty(entryPointKey);

        return (userName != null && password != null && portalCode != null && entryPoint != null);
    }

}
