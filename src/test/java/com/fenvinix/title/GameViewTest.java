/*
 * Checks the range GameView accepts for its static volume, then sets the private screenMode to 1
 * by reflection and checks that key codes are read differently.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class GameViewTest {

    @Test
    public void volumeOutsideZeroToHundredIsRefused() {
        // A refused value leaves the volume as it was, so it still reads 0 after 101 and -1; the
        // last call puts back 100, which later tests in the same JVM expect.
        assertTrue(GameView.setVolume(0));
        assertFalse(GameView.setVolume(101));
        assertFalse(GameView.setVolume(-1));
        assertEquals(0, GameView.getVolume());
        assertTrue(GameView.setVolume(100));
    }

    @Test
    public void screenModeOneMapsThatPhonesCodes() throws Exception {
        GameView view = Phone.start();
        Phone.waitForScreen("com.fenvinix.title.TitleScreen.runLoop");
        Field screenMode = GameView.class.getDeclaredField("screenMode");
        screenMode.setAccessible(true);
        // Set only once the publisher title is up, so every key after this is read with mode 1.
        screenMode.setInt(view, 1);
        // On that phone -5 is right and -20 is fire: any key, right to Sound, fire.
        press(-1, -5, -20);
        Phone.waitFor("sound off", () -> GameView.getVolume() == 0);
    }
}
