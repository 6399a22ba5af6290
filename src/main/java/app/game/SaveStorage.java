/*
 * Stores the game's two option flags and a five-entry high score table in MIDP record stores, each
 * keeping its data in record 1. loadStorage reads each store into the caller's arrays. When a read
 * fails, it writes the arrays' current contents back as the stored defaults. The four load and
 * save methods catch every exception and close the store in the catch block, so failures show only
 * through the load methods' boolean results.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStorage {
	private static final String settingsStoreName = "mib2settings";
	private static final String levelDataStoreName = "mib2leveldata";
	private static final String hiscoreStoreName = "mib2hiscores";

	/**
	 * Callers must fill optionFlags, hiN and hiS with defaults first, because any failed load (a
	 * missing store on first run, for example) overwrites the store with whatever the arrays hold
	 * at that moment.
	 */
	public final static void loadStorage(boolean[] levelMarked, boolean[] levelVisible,
			boolean[] optionFlags, String[] hiN, int[] hiS) {
		
		if (!loadSettings(optionFlags))
			saveSettings(optionFlags); // set default values
		if (!loadHiscores(hiN, hiS))
			saveHiscores(hiN, hiS); // set default values
	}

	private final static boolean loadSettings(boolean[] optionFlags) {
		RecordStore rs = null;
		try {
			// Opening with create set to false throws when the store does not exist yet; the catch
			// then leads to a false return.
			rs = RecordStore.openRecordStore(settingsStoreName, false);
			if (rs != null) {
				final byte[] b = rs.getRecord(1);
				final DataInputStream ds = new DataInputStream(
						new ByteArrayInputStream(b));
				// The record holds two booleans in fixed order; if it is too short, the first flag
				// may already be overwritten before the read throws and false is returned.
				optionFlags[0] = ds.readBoolean();
				optionFlags[1] = ds.readBoolean();
				ds.close();
				rs.closeRecordStore();
				rs = null;
				System.gc();
				return true;
			}
		} catch (Exception ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ex1) {
				}
				rs = null;
				System.gc();
			}
		}
		return false;
	}

	public final static void saveSettings(boolean[] optionFlags) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(settingsStoreName, true);
			if (rs != null) {
				final ByteArrayOutputStream bs = new ByteArrayOutputStream();
				final DataOutputStream ds = new DataOutputStream(bs);
				ds.writeBoolean(optionFlags[0]);
				ds.writeBoolean(optionFlags[1]);

				ds.flush();
				final byte[] b = bs.toByteArray();
				ds.close();

				// A new store has no records, and its first addRecord receives ID 1, the ID that
				// every getRecord and setRecord call here uses.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(b, 0, b.length);
				} else {
					rs.setRecord(1, b, 0, b.length);
				}
				rs.closeRecordStore();
				rs = null;
				System.gc();
			}
		} catch (Exception ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ex1) {
				}
				rs = null;
				System.gc();
			}
		}
	}

	private final static boolean loadHiscores(String[] hiN, int[] hiS) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(hiscoreStoreName, false);
			if (rs != null) {
				final byte[] b = rs.getRecord(1);
				final DataInputStream ds = new DataInputStream(
						new ByteArrayInputStream(b));
				// The layout is five name/score pairs, each a modified UTF-8 string followed by a
				// 4-byte int, matching saveHiscores' write order; hiN and hiS need at least five
				// slots.
				hiN[0] = ds.readUTF();
				hiS[0] = ds.readInt();
				hiN[1] = ds.readUTF();
				hiS[1] = ds.readInt();
				hiN[2] = ds.readUTF();
				hiS[2] = ds.readInt();
				hiN[3] = ds.readUTF();
				hiS[3] = ds.readInt();
				hiN[4] = ds.readUTF();
				hiS[4] = ds.readInt();
				ds.close();
				rs.closeRecordStore();
				rs = null;
				System.gc();
				return true;
			}
		} catch (Exception ex) {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ex1) {
				}
				rs = null;
				System.gc();
			}
		}
		return false;
	}

	public final static void saveHiscores(String[] hiN, int[] hiS) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(hiscoreStoreName, true);

			if (rs != null) {
				final ByteArrayOutputStream bs = new ByteArrayOutputStream();
				final DataOutputStream ds = new DataOutputStream(bs);
				ds.writeUTF(hiN[0]);
				ds.writeInt(hiS[0]);
				ds.writeUTF(hiN[1]);
				ds.writeInt(hiS[1]);
				ds.writeUTF(hiN[2]);
				ds.writeInt(hiS[2]);
				ds.writeUTF(hiN[3]);
				ds.writeInt(hiS[3]);
				ds.writeUTF(hiN[4]);
				ds.writeInt(hiS[4]);
				
				ds.flush();
				final byte[] b = bs.toByteArray();
				ds.close();

				if (rs.getNumRecords() == 0) {
					rs.addRecord(b, 0, b.length);
				} else {
					rs.setRecord(1, b, 0, b.length);
				}
				rs.closeRecordStore();
				rs = null;
				System.gc();
			}
		} catch (Exception ex) {
			// Exceptions are dropped here, including the NullPointerException writeUTF throws for
			// a null name; the store is only closed.
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreException ex1) {
				}
				rs = null;
				System.gc();
			}
		}
	}

}
