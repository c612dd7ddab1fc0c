package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.SaveStore;

public class StoryTest {

    @Test
    public void tutorialButtonRunsStoryAndTutorialThenReturnsToTheTitle() {
        Phone.toGameTitle();
        Phone.toGameScreen(2);
        // Each page takes one key to show in full and one to turn.
        press(-5, -5, -5, -5, -5, -5, -5);
        // Soft key 1 ends the tutorial once the pages are past.
        Phone.pressUntil("the game title", () -> !showing("unnamed.GameScreen.runLoop"), -6);
        Phone.waitForScreen("unnamed.TitleScreen.runLoop");
        assertEquals(0, new SaveStore().readIntRecord("playcount"));
    }
}
