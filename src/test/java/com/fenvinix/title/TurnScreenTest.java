/*
 * Checks that the turn screen waits for a key rather than a timer.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitForScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnScreenTest {

    @Test
    public void startShowsTheTurnScreenUntilAKey() {
        Phone.toGameTitle();
        press(-5);
        waitForScreen("unnamed.TurnScreen.run");
        // After 1.5 s with no key the screen must still be showing.
        Phone.pause(1500);
        assertTrue(showing("unnamed.TurnScreen.run"));
        // -5 is sent again every 300 ms until the session is running, and by then the turn screen
        // has been left.
        Phone.pressUntil("the game screen", () -> showing("unnamed.GameScreen.runLoop"), -5);
        assertFalse(showing("unnamed.TurnScreen.run"));
    }
}
