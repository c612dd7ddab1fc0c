/*
 * From a fresh start, walks the publisher menu: it turns sound off and back on, opens and closes
 * help, then picks Start and checks that the game title runs with nextScene at 9.
 */
package com.fenvinix.title;

import static com.fenvinix.title.Phone.press;
import static com.fenvinix.title.Phone.showing;
import static com.fenvinix.title.Phone.waitFor;
import static com.fenvinix.title.Phone.waitForScreen;

import org.junit.Test;

public class PublisherTitleTest {

    @Test
    public void menuTogglesSoundOpensHelpAndStarts() {
        Phone.start();
        waitForScreen("com.fenvinix.title.TitleScreen.runLoop");
        // Any key opens the menu on Start, -4 moves right to Sound, and -5 turns the volume to 0.
        press(-5, -4, -5);
        waitFor("sound off", () -> GameView.getVolume() == 0);
        press(-5);
        waitFor("sound on", () -> GameView.getVolume() == 100);
        // Right to Help, right to Exit, left back to Help.
        press(-4, -4, -3, -5);
        waitForScreen("com.fenvinix.title.HelpScreen.runLoop");
        press(-5);
        waitFor("help to close", () -> !showing("com.fenvinix.title.HelpScreen.runLoop"));
        // Two lefts from Help pass Sound and reach Start.
        press(-3, -3, -5);
        waitForScreen("unnamed.TitleScreen.runLoop");
        waitFor("the next scene", () -> AppConfig.nextScene == 9);
    }
}
