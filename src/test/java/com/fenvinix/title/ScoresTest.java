/*
 * Seeds the records as an earlier run would, then starts a session. It checks that the play count
 * goes from 3 to 4 and that a round scoring 0 leaves the top score at 500.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.SaveStore;

public class ScoresTest {

    @Test
    public void recordsCarryOverAndAPoorerRoundKeepsTheTopScore() {
        SaveStore records = new SaveStore();
        Phone.toGameTitle();
        // As a previous run left them.
        records.writeIntRecord(3, "playcount");
        records.writeIntRecord(500, "topscore");
        records.writeIntRecord(300, "lastscore");
        Phone.toGameScreen(0);
        Phone.waitFor("the play count", () -> records.readIntRecord("playcount") == 4);
        // 35 is '#', which steps through the results; lastscore falling from 300 to 0 marks the
        // end of the round.
        Phone.pressUntil("the results to be left", () -> records.readIntRecord("lastscore") == 0, 35);
        assertEquals(500, records.readIntRecord("topscore"));
    }
}
