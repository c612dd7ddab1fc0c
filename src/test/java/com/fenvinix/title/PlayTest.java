package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SaveStore;

public class PlayTest {

    @Test
    public void strikesScoreUntilGameOverThenResultsAndTryAgain() {
        SaveStore records = new SaveStore();
        Phone.toGameTitle();
        records.writeIntRecord(1, "playcount");
        Phone.toGameScreen(0);
        // A round can end before a beaten monster has counted; then Yes plays another.
        for (int round = 1; ; round++) {
            assertTrue("no round scored", round <= 6);
            records.writeIntRecord(-1, "lastscore");
            // Up and down in turn, slowly enough for a missed swing's pause to pass.
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                press(-1);
                Phone.pause(1300);
                press(-2);
                Phone.pause(1300);
            }
            // Left alone, the monsters win. '#' does nothing in play and steps through the
            // results, whose end writes the round's score.
            Phone.pressUntil("the try-again prompt", () -> records.readIntRecord("lastscore") >= 0, 35);
            if (records.readIntRecord("lastscore") > 0)
                break;
            press(-1, -5);
        }
        assertEquals(records.readIntRecord("lastscore"), records.readIntRecord("topscore"));
        press(-2, -5);
        waitForScreen("unnamed.TitleScreen.runLoop");
        waitFor("the session to end", () -> !showing("unnamed.GameScreen.runLoop"));
        assertEquals(11, AppConfig.exitCode);
    }
}
