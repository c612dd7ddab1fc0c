/*
 * Keeps game data in MIDP record stores: stage progress in "savedata", a score table in "score",
 * and single integers as decimal text in stores named by the caller. Each method opens its store,
 * uses record 1 only and closes the store again, so it is left closed between calls. Exceptions
 * are swallowed, so a failed load leaves the fields with their previous values.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
	private RecordStore recordStore = null;
	private byte[] recordData = null;
	private int stageLv;
	public int stageMoney;
	public int[] scores = new int[31]; 
	
    //读存盘数据
	public final void loadSaveData(int saveid) {
		try {
			recordStore = RecordStore.openRecordStore("savedata", true);
			byte[] record = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(bais);
            this.stageLv = dis.readInt();
            System.out.println("IN RU READ stageLv: " + this.stageLv);
            this.stageMoney = dis.readInt();
            System.out.println("IN RU READ stageMoney: " + this.stageMoney);
            saveid = dis.readInt();
            System.out.println("IN RU READ Saveid: " + saveid);
            
		} catch (Exception ex) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Writes score[1] through score[length-1] as ints; index 0 is never stored. A 31-entry array
	 * gives 30 ints (120 bytes), which matches what loadScores reads back.
	 */
	public final void saveScores(int[] score) {
		try {
			recordStore = RecordStore.openRecordStore("score", true);
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			for (int i = 1; i < score.length; i++) {
				dos.writeInt(score[i]);
				System.out.println("write score[i]: " + score[i]);
			}
			byte[] record = baos.toByteArray();		
			// Record 1, the one loadScores reads, is added on the first save and replaced after.
			if (recordStore.getNextRecordID() > 1)
				recordStore.setRecord(1, record, 0, record.length);
			else
				recordStore.addRecord(record, 0, record.length);
			baos.close();
			dos.close();
		} catch (Exception ex) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}
	
	public final void loadScores() {
		
		try {
			recordStore = RecordStore.openRecordStore("score", true);
			byte[] record = recordStore.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(record);
	        DataInputStream dis = new DataInputStream(bais);
	        // Index 0 is left untouched. A record shorter than 30 ints stops at the first missing
	        // one and leaves the remaining entries as they were.
	        for (int i = 1; i < 31; i++) {
	            scores[i] = dis.readInt();
	            System.out.println("read score[i]: " + scores[i]);
	        }
		} catch (Exception ex) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Record 1 holds the number as decimal text, so "250" parses to 250. An empty store gets a "0"
	 * record added and 0 is returned. Text that doesn't parse leaves the result at 0.
	 */
	public final int readIntRecord(String recordName) {
		int record = 0;
		try {
			recordStore = RecordStore.openRecordStore(recordName, true);
			if (recordStore.getNumRecords() != 0) {
				recordData = recordStore.getRecord(1);
				record = Integer.parseInt(new String(recordData));
				recordStore.closeRecordStore();
			} else {
				recordData = null;
				record = 0;
				byte[] bytes = Integer.toString(record).getBytes();
				try {
					recordStore.addRecord(bytes, 0, bytes.length);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
		recordData = null;
		return record;
	}
	
	/**
	 * Stores the value as decimal text, so 250 becomes the three bytes "250", which readIntRecord
	 * can read back.
	 */
	public final void writeIntRecord(int record, String recordName) {
		byte[] bytes = Integer.toString(record).getBytes();
		try {
			recordStore = RecordStore.openRecordStore(recordName, true);
			if (recordStore.getNextRecordID() > 1)
				recordStore.setRecord(1, bytes, 0, bytes.length);
			else
				recordStore.addRecord(bytes, 0, bytes.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
		recordData = null;
	}

}
