import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;

/**
 * Three save slots in RMS: "save_info" holds one header record per slot (ids 1..3), "save_0".."save_2"
 * one record each with the game. The state itself lives in GameCanvas's statics.
 */
public class SaveStore {
	private static final String INFO = "save_info";
	private static final byte VERSION = 1;

	/** Runs on every title load, so it only reads the headers (creating them if missing), never wipes. */
	public static void readHeaders() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(INFO, true);
			// Records are never deleted, so padding up to three keeps ids 1..3 matching slots 0..2.
			for (int i = rs.getNumRecords(); i < 3; i++) {
				byte[] b = header(false, null);
				rs.addRecord(b, 0, b.length);
			}
			for (int i = 0; i < 3; i++) {
				// RMS record ids start at 1, so slot i is record i + 1.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(i + 1)));
				boolean valid = in.readBoolean();
				String[] date = new String[5];
				for (int j = 0; j < 5; j++) {
					date[j] = in.readUTF();
				}
				GameCanvas.archiveValid[i] = valid;
				GameCanvas.archiveDates[i] = date;
			}
		} catch (Exception e) {
			// Failures are only logged; slots not yet read keep their earlier archive values.
			Log.debug("SaveStore.reset: " + e);
		} finally {
			close(rs);
		}
	}

	public static void writeInfo(byte slot) {
		try {
			// Writes only the header; the game record itself is written by write.
			put(INFO, slot + 1, header(GameCanvas.archiveValid[slot], GameCanvas.archiveDates[slot]));
		} catch (Exception e) {
			Log.debug("SaveStore.writeInfo: " + e);
		}
	}

	public static void write(byte slot) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			// The version byte comes first, and read rejects any other value.
			out.writeByte(VERSION);
			out.writeInt(GameCanvas.storyStage);
			out.writeInt(GameCanvas.missionProgress);
			out.writeInt(GameCanvas.currentLevel);
			GameCanvas.player.writeTo(out);
			// Each slot store holds a single record, id 1.
			put("save_" + slot, 1, bos.toByteArray());
		} catch (Exception e) {
			Log.debug("SaveStore.write: " + e);
		}
	}

	/** The statics are set only after the hero is read, so a broken record leaves them as they were. */
	public static void read(byte slot) {
		RecordStore rs = null;
		try {
			// Opened without create, so a slot that was never written throws here, and that is
			// only logged.
			rs = RecordStore.openRecordStore("save_" + slot, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			if (in.readByte() != VERSION) {
				throw new IOException("version");
			}
			int stage = in.readInt();
			// Read in the order write stored it: stage, mission progress, level.
			int count = in.readInt();
			int map = in.readInt();
			GameCanvas.player.readFrom(in);
			GameCanvas.storyStage = stage;
			GameCanvas.missionProgress = count;
			GameCanvas.currentLevel = map;
		} catch (Exception e) {
			Log.debug("SaveStore.read: " + e);
		} finally {
			close(rs);
		}
	}

	/** An invalid slot stores empty dates, since its archiveDates row may still hold nulls. */
	private static byte[] header(boolean valid, String[] date) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.writeBoolean(valid);
		for (int i = 0; i < 5; i++) {
			out.writeUTF(valid ? date[i] : "");
		}
		return bos.toByteArray();
	}

	/** Adds record id when the store is still short of it (a new slot store), else overwrites it. */
	private static void put(String name, int id, byte[] b) throws Exception {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			// addRecord takes the next free id, which matches id here because records are never
			// deleted.
			if (rs.getNumRecords() < id) {
				rs.addRecord(b, 0, b.length);
			} else {
				rs.setRecord(id, b, 0, b.length);
			}
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		try {
			if (rs != null) {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}
}
