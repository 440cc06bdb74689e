import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas and the quitting flag persist across pause and resume, so startApp must not build the
 * canvas twice.
 */
public class GameMIDlet extends MIDlet {
	private GameCanvas canvas;
	private boolean quitting;

	/** The canvas starts its frame thread when built, so a resume after pauseApp only shows it again. */
	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	/** The canvas's hideNotify already pauses the game and the music. */
	protected void pauseApp() {
	}

	/** The AMS may destroy the MIDlet before startApp ever built the canvas. */
	protected void destroyApp(boolean unconditional) {
		if (canvas != null) {
			canvas.stop();
		}
	}

	/** The title's exit entry calls this on every frame from inside paint, so it acts once and never blocks. */
	public void quit() {
		if (!quitting) {
			// Set before destroyApp, so any later call from the next frame returns at once.
			quitting = true;
			destroyApp(true);
			// notifyDestroyed does not call destroyApp, so the canvas is stopped just above.
			notifyDestroyed();
		}
	}
}
