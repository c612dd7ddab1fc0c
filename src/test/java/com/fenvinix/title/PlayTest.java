package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.SaveStore;

public class PlayTest {

    @Test
    public void hitsScoreUntilGameOverThenResultsAndNoEndsTheSession() {
        SaveStore records = new SaveStore();
        Phone.start();
        waitForScreen("com.fenvinix.title.TitleScreen.runLoop");
        records.writeIntRecord(1, "playcount");
        Phone.toGameTitle();
        Phone.toGameScreen(0);
        // Up and down in turn, slowly enough for a missed swing's pause to pass.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            press(-1);
            Phone.pause(1300);
            press(-2);
            Phone.pause(1300);
        }
        // Left alone, the monsters win. '#' does nothing in play and steps through the results.
        Phone.pressUntil(35, "the results to be left", () -> records.readIntRecord("lastscore") > 0);
        assertEquals(records.readIntRecord("lastscore"), records.readIntRecord("topscore"));
        press(-2, -5);
        waitForScreen("unnamed.TitleScreen.runLoop");
        waitFor("the session to end", () -> !showing("unnamed.GameScreen.runLoop"));
        assertEquals(11, AppConfig.exitCode);
    }
}
