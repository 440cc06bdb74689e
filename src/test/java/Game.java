import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless device, one per test run, as the host runs it: the
 * game's classes live in the emulator's MIDlet class loader, so tests reach them by reflection.
 * Keys go in through the canvas, as the device's keypad sends them.
 */
public class Game {
	/**
	 * These are the key codes the emulated device delivers to the canvas.
	 */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * ended holds the canvas of the quit MIDlet, so start waits for a new one.
	 */
	static Canvas canvas, ended;
	static boolean started;

	static synchronized Canvas start() throws Exception {
		// One emulator serves the whole test run. Later calls return the same canvas.
		if (canvas == null) {
			if (!started) {
				// Each run starts with empty save slots (user.home is under target/, see pom.xml).
				File[] saved = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
				for (int i = 0; saved != null && i < saved.length; i++)
					saved[i].delete();
				started = true;
			}
			// The record store lives in files, so a saved game outlives the MIDlet that wrote it.
			Headless.main(new String[] { "--rms", "file", "GameMIDlet" });
			// This waits at most 500 x 20 ms, about 10 s, for the MIDlet's canvas.
			for (int i = 0; i < 500 && canvas == null; i++) {
				Thread.sleep(20);
				MIDlet m = MIDletBridge.getCurrentMIDlet();
				// After quit, the old canvas may still be current, so it is skipped.
				if (m != null && Display.getDisplay(m).getCurrent() instanceof Canvas && Display.getDisplay(m).getCurrent() != ended)
					canvas = (Canvas) Display.getDisplay(m).getCurrent();
			}
			// Frames as fast as the machine paints them.
			set("frameDelay", new Long(2));
		}
		return canvas;
	}

	// Ends the MIDlet as the title's exit entry does and starts a new one.
	static void restart() throws Exception {
		call(get("midlet"), "quit");
		ended = canvas;
		canvas = null;
		start();
	}

	// A fresh MIDlet, led through the splash, the music prompt (music on) and the loading page to
	// the title menu.
	static void title() throws Exception {
		if (canvas == null)
			start();
		else
			restart();
		until("music prompt", () -> num("pageIndex") == 1, 500);
		press(SOFT_LEFT);
		until("press any key", () -> num("pageIndex") == 3, 200);
		press(FIRE);
		until("title", () -> num("pageIndex") == 4 && num("panelMode") == 1, 200);
	}

	// A new game, through the story roll and the first dialogues, up to play in the story map
	// with the mission given.
	static void play() throws Exception {
		title();
		press(FIRE);
		until("story", () -> num("pageIndex") == 7, 5000);
		// The loop allows at most 200 presses. Play starts at story stage 20, in the world screen,
		// with no level tip showing.
		for (int i = 0; i < 200 && (num("storyStage") != 20 || !(Boolean) get("inWorldScreen") || (Boolean) get("inLevelTip")); i++)
			press(FIRE);
		frames(5);
	}

	// The hero steps through the door that links to level's door.
	static void go(int level, int door) throws Exception {
		Object scene = get("battleScene");
		set(scene, "targetDoor", door);
		set(scene, "targetLevel", level);
		set(scene, "transitioning", true);
		set(scene, "exitTriggered", true);
		until("level " + level, () -> num("currentLevel") == level && num("pageIndex") == 7, 1000);
		for (int i = 0; i < 50 && (Boolean) get("inLevelTip"); i++)
			press(FIRE);
		frames(5);
	}

	// Closes the message box once it has opened.
	static void confirm() throws Exception {
		until("message", () -> (Boolean) get("confirming") && num("errorDialogState") == 1, 200);
		press(FIRE);
		until("message closed", () -> !(Boolean) get("confirming"), 100);
	}

	static Object player() throws Exception {
		return get("player");
	}

	// A method of the hero that returns a number.
	static int hero(String method, Object... args) throws Exception {
		return calln(player(), method, args);
	}

	static Class type(String name) throws Exception {
		return canvas.getClass().getClassLoader().loadClass(name);
	}

	static Field field(Class c, String name) throws Exception {
		// The search walks up the superclasses, so the nearest class's field wins.
		for (; c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
		throw new NoSuchFieldException(name);
	}

	// A field of the canvas, or of o.
	static Object get(String name) throws Exception {
		return field(canvas.getClass(), name).get(canvas);
	}

	// A field of o, or a static field of the class o.
	static Object get(Object o, String name) throws Exception {
		// For a static field, Field.get ignores the Class passed as receiver.
		return field(o instanceof Class ? (Class) o : o.getClass(), name).get(o);
	}

	static int num(String name) throws Exception {
		return ((Number) get(name)).intValue();
	}

	static int num2(Object o, String name) throws Exception {
		return ((Number) get(o, name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		field(canvas.getClass(), name).set(canvas, value);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o.getClass(), name).set(o, value);
	}

	// Calls the method of o (a class for a static one) that has this name and argument count
	// and accepts the arguments.
	static Object call(Object o, String name, Object... args) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		for (; c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					try {
						// IllegalArgumentException means the argument types did not fit, so the
						// next overload is tried. An exception thrown by the method itself arrives
						// as InvocationTargetException and is passed on.
						return m.invoke(o instanceof Class ? null : o, args);
					} catch (IllegalArgumentException e) {
						// another overload with the same arity
					}
				}
		throw new NoSuchMethodException(name);
	}

	static int calln(Object o, String name, Object... args) throws Exception {
		return ((Number) call(o, name, args)).intValue();
	}

	static int frame() throws Exception {
		return num("frameCount");
	}

	static void frames(int n) throws Exception {
		int end = frame() + n;
		// This gives up after about 20000 ms of sleeps without failing, so a stalled game does not
		// hang here.
		for (int i = 0; i < 20000 && frame() < end; i++)
			Thread.sleep(1);
	}

	static void until(String what, Check c, int maxFrames) throws Exception {
		int end = frame() + maxFrames;
		// Only game frames count, so a game that stops drawing frames keeps this waiting.
		while (!c.ok()) {
			if (frame() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(1);
		}
	}

	static void press(int key) throws Exception {
		hold(key, 2);
	}

	static void hold(int key, int n) throws Exception {
		// Keys go straight to the canvas handlers. The two frames after release let the next press
		// read as new.
		call(canvas, "keyPressed", key);
		frames(n);
		call(canvas, "keyReleased", key);
		frames(2);
	}
}
