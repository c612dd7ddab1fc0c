/*
 * Checks what a fresh start leaves behind: the logo hands over with nextScene 10, the screen is
 * 240 wide as the host asked, and sound effects are on.
 */
package com.fenvinix.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void hostStartsTheLogoThenThePublisherTitle() {
        Phone.start();
        Phone.waitForScreen("com.fenvinix.title.TitleScreen.runLoop");
        assertEquals(10, AppConfig.nextScene);
        assertEquals(240, GameView.screenWidth);
    }

    @Test
    public void settingsFileTurnsSoundEffectsOn() {
        assertTrue(Phone.start().soundEnabled);
        assertTrue(AppConfig.soundEnabled);
    }
}
