import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends Canvas implements Runnable {

private static GameMIDlet midlet;
private static boolean isRunning = true;
private static boolean isMidletActive = true;
private static boolean musicEnabled = true;
private  boolean needsRedraw;

public static int screenWidth, screenHeight;

private static byte pageIndex = 0;
private byte facingY, itemIndex;
private static byte difficulty;
private boolean inWorldScreen = true;
public static String[][] archiveDates = new String[3][5];
private Player player2 = null;
private VolumeControl volumeControl;
private static byte volume = 100;
private boolean playbackEnabled = true;

	// Draws num centred on x, using the digit strip of the given font size.
	public static void drawNumber(Graphics g, Image font, int x, int y, int font_size,
									int num) {
		// Callers rely on the digit helpers taking the value mod 10, so num / 10 or num / 100 here
		// still draws one digit. With the small font and 347, digits 3, 4 and 7 land at x - 5, x
		// and x + 5.
		int num1 = 0;
		switch (font_size) {
			case 0: {
				int W_FONT = 4;
				// Negative values draw a single 0 and no sign.
				if (num < 0) {
					drawSmallDigit(g, font, x, y, 0);
				} else if (num < 10) {
					drawSmallDigit(g, font, x, y, num);
				} else if (num < 100) {
					drawSmallDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 10);
					drawSmallDigit(g, font, x + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 1000) {
					drawSmallDigit(g, font, x - W_FONT - 1, y, num / 100);
					drawSmallDigit(g, font, x, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT + 1, y, num % 10);
				} else if (num < 10000) {
					// With an even digit count the middle falls between two digits, so these
					// offsets add half a step. With the small font this gives x - 8, x - 3, x + 3
					// and x + 8.
					drawSmallDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 1000);
					drawSmallDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 100);
					drawSmallDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 100000) {
					drawSmallDigit(g, font, x - W_FONT - 1 - W_FONT - 1, y, num / 10000);
					drawSmallDigit(g, font, x - W_FONT - 1, y, num / 1000);
					drawSmallDigit(g, font, x, y, num / 100);
					drawSmallDigit(g, font, x + W_FONT + 1, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT + 1 + W_FONT + 1, y, num % 10);
				} else {
					drawSmallDigit(g, font, x - W_FONT * 2 - 1 - (W_FONT >> 1) - 1, y, num / 100000);
					drawSmallDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 10000);
					drawSmallDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 1000);
					drawSmallDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 100);
					drawSmallDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num / 10);
					drawSmallDigit(g, font, x + W_FONT * 2 + 1 + (W_FONT >> 1) + 1, y, num % 10);
				}
				break;
			}
			case 1: {
				int W_FONT = 7;
				if (num < 0) {
					drawMediumDigit(g, font, x, y, 0);
				} else if (num < 10) {
					drawMediumDigit(g, font, x, y, num);
				} else if (num < 100) {
					drawMediumDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 10);
					drawMediumDigit(g, font, x + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 1000) {
					drawMediumDigit(g, font, x - W_FONT - 1, y, num / 100);
					drawMediumDigit(g, font, x, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT + 1, y, num % 10);
				} else if (num < 10000) {
					drawMediumDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 1000);
					drawMediumDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 100);
					drawMediumDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 100000) {
					drawMediumDigit(g, font, x - W_FONT - 1 - W_FONT - 1, y, num / 10000);
					drawMediumDigit(g, font, x - W_FONT - 1, y, num / 1000);
					drawMediumDigit(g, font, x, y, num / 100);
					drawMediumDigit(g, font, x + W_FONT + 1, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT + 1 + W_FONT + 1, y, num % 10);
				} else {
					drawMediumDigit(g, font, x - W_FONT * 2 - 1 - (W_FONT >> 1) - 1, y, num / 100000);
					drawMediumDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 10000);
					drawMediumDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 1000);
					drawMediumDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 100);
					drawMediumDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num / 10);
					drawMediumDigit(g, font, x + W_FONT * 2 + 1 + (W_FONT >> 1) + 1, y, num % 10);
				}
				break;
			}
			case 2: {
				int W_FONT = 8;
				if (num < 0) {
					drawLargeDigit(g, font, x, y, 0);
				} else if (num < 10) {
					drawLargeDigit(g, font, x, y, num);
				} else if (num < 100) {
					drawLargeDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 10);
					drawLargeDigit(g, font, x + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 1000) {
					drawLargeDigit(g, font, x - W_FONT - 1, y, num / 100);
					drawLargeDigit(g, font, x, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT + 1, y, num % 10);
				} else if (num < 10000) {
					drawLargeDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 1000);
					drawLargeDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 100);
					drawLargeDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num % 10);
				} else if (num < 100000) {
					drawLargeDigit(g, font, x - W_FONT - 1 - W_FONT - 1, y, num / 10000);
					drawLargeDigit(g, font, x - W_FONT - 1, y, num / 1000);
					drawLargeDigit(g, font, x, y, num / 100);
					drawLargeDigit(g, font, x + W_FONT + 1, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT + 1 + W_FONT + 1, y, num % 10);
				} else {
					drawLargeDigit(g, font, x - W_FONT * 2 - 1 - (W_FONT >> 1) - 1, y, num / 100000);
					drawLargeDigit(g, font, x - W_FONT - 1 - (W_FONT >> 1) - 1, y, num / 10000);
					drawLargeDigit(g, font, x - (W_FONT >> 1) - 1, y, num / 1000);
					drawLargeDigit(g, font, x + (W_FONT >> 1) + 1, y, num / 100);
					drawLargeDigit(g, font, x + W_FONT + 1 + (W_FONT >> 1) + 1, y, num / 10);
					drawLargeDigit(g, font, x + W_FONT * 2 + 1 + (W_FONT >> 1) + 1, y, num % 10);
				}
				break;
			}
		}
	}

	private static void drawSmallDigit(Graphics g, Image i, int x, int y, int index) {
		// This keeps the strip offset within the ten digit cells. Digit 7 starts 28 pixels into
		// the small strip.
		index %= 10;
		drawImageClipped(g, i, x, y, index * 4, 0, 4, 5);
	}

	private static void drawMediumDigit(Graphics g, Image i, int x, int y, int index) {
		index %= 10;
		drawImageClipped(g, i, x, y, index * 7, 0, 7, 7);
	}

	private static void drawLargeDigit(Graphics g, Image i, int x, int y, int index) {
		index %= 10;
		drawImageClipped(g, i, x, y, index * 9, 0, 9, 9);
	}

	public final void stop() {
		isRunning = false;
		System.gc();
	}

	private void clearScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * idx selects one of the three rows of archiveDates and must be 0 to 2.
	 */
	private void updateDateTime(byte idx) {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		archiveDates[idx][0] = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so this stores 1 to 12. Fields are not zero-padded, so
		// minute 5 is stored as "5".
		archiveDates[idx][1] = String.valueOf(c.get(Calendar.MONTH) + 1);
		archiveDates[idx][2] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		archiveDates[idx][3] = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		archiveDates[idx][4] = String.valueOf(c.get(Calendar.MINUTE));
	}
	private void loadMusic(String sourceURL, String type) {
		try {
			InputStream is = this.getClass().getResourceAsStream(sourceURL);
		
			player2 = Manager.createPlayer(is, type);
			player2.stop();
			player2.realize();
			// Prefetching here keeps the later start() from stalling on decoding.
			player2.prefetch();
			// A loop count of -1 repeats forever. A Player rejects this call once started, so it
			// stays before any start.
			player2.setLoopCount(-1);
			volumeControl = (VolumeControl) player2.getControl("VolumeControl");
			volumeControl.setLevel(volume);
		} catch (Exception e) {
		}
	}

	private void startMusic() {
		if (player2 != null && playbackEnabled) {
			try {
				player2.start();
			} catch (Exception e) {
			}
		}
	}

	private void pauseMusic() {
		try {
			if (player2 != null) {
				player2.stop();
			}
		} catch (MediaException e) {
		}
	}

	private void releaseMusic() {
		try {
			if (player2 != null) {
				player2.stop();
				player2.close();
				// Once player2 is null, startMusic does nothing until loadMusic runs again.
				player2 = null;
			}
			if (volumeControl != null) {
				volumeControl = null;
			}
			System.gc();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	private void playMusic(String sourceURL, String type) {
		loadMusic(sourceURL, type);
		startMusic();
	}

	private void stopAndRelease() {
		pauseMusic();
		releaseMusic();
	}

	private void playTrack(byte ordinal) {
		// The old player is closed first, so only one Player holds audio resources at a time.
		stopAndRelease();
		System.out.println("OK" + difficulty);
		switch (ordinal) {
			case 0:
				// Only difficulty 0 has a track. Both notify handlers set difficulty to 1, so
				// after either one this plays nothing until difficulty is set back to 0.
				switch (difficulty) {
					case 0:
						playMusic("/menu.mid", "audio/midi");
						break;
				}
				break;
			case 1:
				switch (difficulty) {
					case 0:
						playMusic("/game.mid", "audio/midi");
						break;
				}
				break;
		}
	}

	public void hideNotify() {
		// On page 7, losing visibility also rebuilds gameplay and leaves the world screen. Every
		// page releases its music.
		if (pageIndex == 7) {
			clearKeys();
			difficulty = 1;
			stopAndRelease();
			inWorldScreen = false;
			initGameplay();
		} else {
			difficulty = 1;
			stopAndRelease();
		}

	}
	public void showNotify() {
		// This mirrors hideNotify. Music is not restarted here, and callers must start it again
		// with playTrack.
		if (pageIndex == 7) {
			clearKeys();
			difficulty = 1;
			stopAndRelease();
			inWorldScreen = false;
			initGameplay();
		} else {
			difficulty = 1;
			stopAndRelease();
		}
	}
}
