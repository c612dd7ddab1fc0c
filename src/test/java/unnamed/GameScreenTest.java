/*
 * Builds a GameScreen straight onto an offscreen image and never runs it. Its private steps are
 * called through reflection on the test's thread, walking from a round that has just ended to Yes
 * at the try-again prompt.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.fenvinix.title.GameView;
import com.fenvinix.title.Phone;

public class GameScreenTest {
    private GameScreen screen;

    private Object field(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    private void call(String name) throws Exception {
        Method method = GameScreen.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(screen);
    }

    @Test
    public void tryingAgainRefillsTheItemPool() throws Exception {
        GameView view = Phone.start();
        new SaveStore().writeIntRecord(1, "playcount");
        screen = new GameScreen(view, Image.createImage(240, 320).getGraphics(), 0);
        Field state = GameScreen.class.getDeclaredField("state");
        state.setAccessible(true);
        // A round that has just ended, through the results and the try-again prompt to Yes.
        state.setShort(screen, (short) 4);
        call("loadGameOverText");
        call("changeState");
        // The first step out of state 4 leaves the item pool empty.
        assertEquals(0, ((Vector) field("items")).size());
        call("changeState");
        call("changeState");
        // Two more steps reach state 3, the round under way again, with three items back in the
        // pool.
        assertEquals(3, state.getShort(screen));
        assertEquals(3, ((Vector) field("items")).size());
    }
}
