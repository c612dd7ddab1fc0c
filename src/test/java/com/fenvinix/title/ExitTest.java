/*
 * From a fresh start, picks Exit on the publisher title and waits until MicroEmulator holds no
 * context for the game's MIDlet, which is how a destroyed MIDlet shows.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void publisherTitlesExitEndsTheMidlet() {
        Phone.start();
        waitForScreen("com.fenvinix.title.TitleScreen.runLoop");
        // Left from Start wraps round to Exit.
        press(-5, -3, -5);
        waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
    }
}
