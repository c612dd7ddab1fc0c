/*
 * Plays into a session, then uses the in-game menu to open help and then volume, sets level 3, and
 * quits back to the game title.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;

import org.junit.Test;

import unnamed.SaveStore;

public class MenuTest {

    @Test
    public void menuOpensHelpAndVolumeAndQuitsToTheTitle() {
        Phone.toGameTitle();
        new SaveStore().writeIntRecord(1, "playcount");
        Phone.toGameScreen(0);
        // Soft key 1 opens the menu once the countdown is over; its second entry is help.
        Phone.pressUntil("the menu's help", () -> showing("com.fenvinix.title.HelpScreen.runLoop"), -6, -3, -5);
        // -5 closes help; -3 then moves to the volume entry and -5 opens it.
        press(-5, -3, -5);
        waitForScreen("com.fenvinix.title.VolumeScreen.runLoop");
        press(-2);
        // The volume starts at 100, which is no level, so one -2 from level 2 gives 60.
        waitFor("level 3", () -> GameView.getVolume() == 60);
        press(-5, -4, -4, -5, -6, -4, -5);
        waitForScreen("unnamed.TitleScreen.runLoop");
        waitFor("the session to end", () -> !showing("unnamed.GameScreen.runLoop"));
    }
}
