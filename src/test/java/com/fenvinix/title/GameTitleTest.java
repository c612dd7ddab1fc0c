package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTitleTest {

    @Test
    public void buttonsOpenVolumeAndHelpAndExit() {
        Phone.toGameTitle();
        press(-2, -5);
        waitForScreen("com.fenvinix.title.VolumeScreen.runLoop");
        press(-5);
        waitFor("volume to close", () -> !showing("com.fenvinix.title.VolumeScreen.runLoop"));
        // 56 is the keypad's down; two steps from the volume button reach help.
        press(56, -2, -5);
        waitForScreen("com.fenvinix.title.HelpScreen.runLoop");
        press(-5);
        waitFor("help to close", () -> !showing("com.fenvinix.title.HelpScreen.runLoop"));
        // Up from the first button wraps round to exit.
        press(-1, -1, -1, -1, -5);
        waitFor("the MIDlet to be destroyed", () -> MIDletBridge.getMIDletContext(GameMidlet.instance) == null);
    }
}
