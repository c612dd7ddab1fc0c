/*
 * Runs a blocking full-screen interlude: turn.png slides in from the right to the centre and
 * next.png slides in from the left, then next.png blinks until a listed key leads on.
 * turnNextState drives the loop. In state 1 the sprites are shown while a fade-out runs. In state
 * 2 they slide and blink while the loop waits for a key, and once the fade-in that follows
 * completes, the loop ends and AppConfig.gameState becomes 11. Every pass repaints the whole
 * screen on white and flushes it, paced to about 30 ms.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.fenvinix.title.AppConfig;
import com.fenvinix.title.GameView;

public final class TurnScreen {
	private GameView canvas;
	private Graphics g;
	private Sprite turnLoading;
	private Sprite turnNextLoading;
	private boolean fadeOutDone;
	private int nexty;
	private boolean fadeInDone;
	private boolean finished;
	private long frameStart = 0L;
	private long frameEnd = 0L;
	private long frameTime = 0L;
	private TransitionEffect transition;
	private short turnNextState = 0;
	private boolean leaveRequested;
	private long now = 0L;
	private long hitTime = 0L;
	private long animTime = 0L;
	private int slideState;
	private int blinkCounter;
	private int startx;
	private int starty;

	/**
	 * startx and starty come from the GameView offsets when the screen is at least 240 or at most
	 * 176 wide, and stay 0 otherwise. nexty, the starting row of next.png, is only set in the
	 * wider case.
	 */
	public TurnScreen(GameView canvas, javax.microedition.lcdui.Graphics graphics) {
		this.canvas = canvas;
		g = graphics;
		canvas.setFullScreenMode(true);
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		if (GameView.screenWidth >= 240) {
			startx = GameView.offsetX;
			starty = GameView.offsetY;
			nexty = starty + 110;
		} else if (GameView.screenWidth <= 176) {
			startx = GameView.offsetX;
			starty = GameView.offsetY;
		}
		transition = new TransitionEffect(canvas, graphics);
		loadTurnSprite();
		loadTurnNextSprite();
		turnNextState = 1;
	}

	private void loadTurnSprite() {
		try {
			Image image = Image.createImage("/images/turn.png");
			turnLoading = new Sprite(image);
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		// turn.png starts one canvas width to the right of startx, fully off the right edge.
		turnLoading.setPosition(startx + canvas.getWidth(), starty + 44);
	}

	private void loadTurnNextSprite() {
		try {
			Image image = Image.createImage("/images/next.png");
			turnNextLoading = new Sprite(image);
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		// next.png starts just off the left edge, with its right side at startx.
		turnNextLoading.setPosition(startx - turnNextLoading.getWidth(), nexty);

	}

	public final void run() {
		while (!finished) {
			frameStart = System.currentTimeMillis();
			// In state 2 any listed value only sets leaveRequested. A value of 35 or any unlisted
			// value is ignored.
			switch (canvas.getKeyStates()) {
			case -7:
				onKey();
				break;

			case -6:
				onKey();
				break;

			case -5:
				onKey();
				break;

			case -4:
				onKey();
				break;

			case -3:
				onKey();
				break;

			case -2:
				onKey();
				break;

			case -1:
				onKey();
				break;

			case 42: // '*'
				onKey();
				break;

			case 35: // '#'
			default:
				break;

			case 49: // '1'
				onKey();
				break;

			case 50: // '2'
				onKey();
				break;

			case 51: // '3'
				onKey();
				break;

			case 53: // '5'
				onKey();
				break;

			case 56: // '8'
				onKey();
				break;
			}
			now = System.currentTimeMillis();
			if (turnNextState == 1) {
				if (now - hitTime > 60L) {
					hitTime = System.currentTimeMillis();
				} else if (now - animTime > 100L) {
					animTime = System.currentTimeMillis();
				}
			} else if (turnNextState == 2) {
				if (now - hitTime > 0L) {
					if (slideState == 0) {
						// i is how far turn.png still is from its centred x, and k is how far
						// next.png is from x startx + 15. next.png only starts moving once i has
						// shrunk to k or below; it then moves 5 pixels per pass and snaps into
						// place when 5 or less remain.
						int i = turnLoading.getX() - (startx + canvas.getWidth() / 2 - turnLoading.getWidth() / 2);
						int k = startx + 15 - turnNextLoading.getX();
						if (i <= k) {
							if (k <= 5)
								turnNextLoading.setPosition(startx + 15, starty + 110);
							else
								turnNextLoading.move(5, 0);
						}
						// turn.png slows as it nears the centre. Starting from i = 47 it steps to
						// 37, 29, 23, 17, 12, 7 and 2, then snaps to 0.
						if (i <= 5)
							turnLoading.setPosition(startx + canvas.getWidth() / 2 - turnLoading.getWidth() / 2,
									starty + 44);
						else if (i >= 40) {
							turnLoading.move(-10, 0);
						} else if (i >= 30 && i <= 39)
							turnLoading.move(-8, 0);
						else if (i >= 20 && i <= 29)
							turnLoading.move(-6, 0);
						else if (i <= 19)
							turnLoading.move(-5, 0);
					}
					// slideState becomes 1 only when both sprites sit exactly on their targets,
					// which the snaps above reach. Sliding then stops and blinking starts.
					if (turnNextLoading.getX() == startx + 15
							&& turnLoading.getX() == startx + canvas.getWidth() / 2 - turnLoading.getWidth() / 2)
						slideState = 1;
					// blinkCounter cycles from 0 to 40: passes 0 to 20 show next.png and passes 21
					// to 40 hide it.
					if (slideState == 1) {
						blinkCounter++;
						if (blinkCounter >= 41)
							blinkCounter = 0;
						if (blinkCounter >= 0 && blinkCounter <= 20)
							turnNextLoading.setVisible(true);
						else if (blinkCounter >= 21 && blinkCounter <= 40)
							turnNextLoading.setVisible(false);
					}
					hitTime = System.currentTimeMillis();
				} else if (now - animTime > 100L) {
					animTime = System.currentTimeMillis();
				}
			}
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			if (turnNextState == 1) {
				turnLoading.paint(g);
				turnNextLoading.paint(g);
				// When the fade-out ends, state 1 moves to state 2. Clearing keys keeps the same
				// press from also ending state 2.
				if (transition.fadeOutShift(12))
					fadeOutDone = true;
				if (fadeOutDone) {
					canvas.clearKeys();
					if (turnNextState == 1)
						turnNextState = 2;
					fadeOutDone = false;
				}
			} else if (turnNextState == 2) {
				turnLoading.paint(g);
				turnNextLoading.paint(g);
				// Leaving needs both an earlier listed key in state 2 (leaveRequested) and
				// transition.fadeInShift(12, false).
				if (leaveRequested && transition.fadeInShift(12, false))
					fadeInDone = true;
				// The screen is blanked to white again and keys are cleared before gameState is
				// set to 11; the loop ends after this pass.
				if (fadeInDone) {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
					canvas.clearKeys();
					if (turnNextState == 2) {
						finished = true;
						AppConfig.gameState = 11;
						System.gc();
					}
					fadeInDone = false;
				}
			}
			canvas.flushGraphics();
			frameEnd = System.currentTimeMillis();
			frameTime = frameEnd - frameStart;
			// Each pass is padded to 30 ms. A pass that took 12 ms sleeps 18, and one that took 30
			// ms or more doesn't sleep.
			try {
				if (frameTime < 30L)
					Thread.sleep((int) (30L - frameTime));
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}
	}

	/**
	 * Keys only count in state 2 and are ignored in state 1, so leaving needs a press after the
	 * fade-out has finished.
	 */
	private void onKey() {
		if (turnNextState == 2) {
			leaveRequested = true;
		}
	}
}
