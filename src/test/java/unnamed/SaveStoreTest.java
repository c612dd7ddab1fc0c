/*
 * Checks SaveStore against the emulator's record stores. An integer record reads 0 before any
 * write and is replaced rather than added to on each write. The score table is saved as one record
 * and comes back through loadScores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.fenvinix.title.Phone;

public class SaveStoreTest {

    @Test
    public void integerRecordsStartAtZeroAndAreReplacedInPlace() throws Exception {
        Phone.start();
        SaveStore store = new SaveStore();
        // testcount is written only in this test, so here it reads as never written.
        assertEquals(0, store.readIntRecord("testcount"));
        store.writeIntRecord(42, "testcount");
        assertEquals(42, store.readIntRecord("testcount"));
        store.writeIntRecord(7, "testcount");
        assertEquals(7, store.readIntRecord("testcount"));
        // Opening the store without creating it lets the records be counted; one record after two
        // writes shows the second replaced the first.
        RecordStore records = RecordStore.openRecordStore("testcount", false);
        assertEquals(1, records.getNumRecords());
        records.closeRecordStore();
    }

    @Test
    public void scoresAreKeptInOneRecordAcrossSaves() throws Exception {
        Phone.start();
        SaveStore store = new SaveStore();
        // 31 scores, with only the last one set.
        int[] scores = new int[31];
        scores[30] = 900;
        store.saveScores(scores);
        scores[30] = 950;
        store.saveScores(scores);
        store.loadScores();
        // loadScores refills store.scores from the stored record, so 950 shows the second save
        // took the place of the first.
        assertEquals(950, store.scores[30]);
        RecordStore records = RecordStore.openRecordStore("score", false);
        assertEquals(1, records.getNumRecords());
        records.closeRecordStore();
    }
}
