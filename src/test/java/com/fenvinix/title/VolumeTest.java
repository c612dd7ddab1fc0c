/*
 * Opens the volume screen from the game title's second button and checks that each step moves the
 * volume by 20 and is held at 80 and at 0.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VolumeTest {

    @Test
    public void levelsStepByTwentyWithinZeroToEighty() {
        Phone.toGameTitle();
        press(-2, -5);
        waitForScreen("com.fenvinix.title.VolumeScreen.runLoop");
        // 100 is no level, so the screen starts at level 2.
        press(-2);
        waitFor("level 3", () -> GameView.getVolume() == 60);
        // From 60 the first down gives 80 and the second stays at 80, so the top level holds
        // rather than wraps.
        press(-2, -2);
        waitFor("level 4", () -> GameView.getVolume() == 80);
        // Four ups take 80 through 60, 40 and 20 to 0; the fifth stays at 0.
        press(-1, -1, -1, -1, -1);
        waitFor("level 0", () -> GameView.getVolume() == 0);
        press(-5);
        waitFor("volume to close", () -> !showing("com.fenvinix.title.VolumeScreen.runLoop"));
        // Closing the screen keeps the level last chosen.
        assertEquals(0, GameView.getVolume());
    }
}
