import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Plays the numbered actions of a .l330 layout at a position. An action is a list of steps; each
 * step shows one frame of the paired .g330 sheet with a transform (0, or 2 for a mirror) for a
 * number of ticks. The layout also holds the rectangles, relative to the anchor, that give sizes
 * and the collision and hit areas. The menu cursors use it as it is; the game's other animated
 * objects extend it.
 *
 * .l330 layout, big-endian as DataInputStream reads it:
 * short actionCount, then per action: short stepCount, then per step: short frame,
 * byte transform, byte ticks; then short rectCount, then per rect: short x, short y, short w,
 * short h.
 */
public class Cursor {
	// Layouts are read once per path and shared by every object that loads the same file.
	private static final Hashtable layouts = new Hashtable();

	protected short[][] frames = new short[0][];
	protected byte[][] transforms = new byte[0][];
	protected byte[][] ticks = new byte[0][];
	protected short[][] rects = new short[0][];
	protected int x;
	protected int y;
	protected int action;
	protected int step;
	protected int tick;

	public void loadLayout(String path) {
		// A failed read is cached too, as empty arrays, so a missing file is not looked for again.
		Object[] layout = (Object[]) layouts.get(path);
		if (layout == null) {
			layout = readLayout(path);
			layouts.put(path, layout);
		}
		frames = (short[][]) layout[0];
		transforms = (byte[][]) layout[1];
		ticks = (byte[][]) layout[2];
		rects = (short[][]) layout[3];
		setAnimation(0);
	}

	private static Object[] readLayout(String path) {
		short[][] f = new short[0][];
		byte[][] t = new byte[0][];
		byte[][] k = new byte[0][];
		short[][] r = new short[0][];
		try {
			// Resolved through String's class, so only a path starting with '/' is looked up from
			// the resource root.
			InputStream is = path.getClass().getResourceAsStream(path);
			if (is == null)
				throw new IOException(path);
			DataInputStream dis = new DataInputStream(is);
			int n = dis.readShort();
			f = new short[n][];
			t = new byte[n][];
			k = new byte[n][];
			for (int a = 0; a < n; a++) {
				int steps = dis.readShort();
				f[a] = new short[steps];
				t[a] = new byte[steps];
				k[a] = new byte[steps];
				for (int s = 0; s < steps; s++) {
					f[a][s] = dis.readShort();
					t[a][s] = dis.readByte();
					k[a][s] = dis.readByte();
				}
			}
			r = new short[dis.readShort()][4];
			for (int i = 0; i < r.length; i++)
				for (int j = 0; j < 4; j++)
					r[i][j] = dis.readShort();
			dis.close();
		} catch (IOException e) {
			Log.debug("no layout " + path);
		}
		// The order matches the indices loadLayout reads: frames, transforms, ticks, rects.
		return new Object[] { f, t, k, r };
	}

	// Shares the template's layout and takes its position and playback state.
	protected void copyLayout(Cursor c) {
		// The arrays are shared, not copied. Effect.setFrameCount swaps in its own before it
		// writes.
		frames = c.frames;
		transforms = c.transforms;
		ticks = c.ticks;
		rects = c.rects;
		x = c.x;
		y = c.y;
		action = c.action;
		step = c.step;
		tick = c.tick;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	// Selects an action and restarts it from its first step.
	public void setAnimation(int a) {
		action = a;
		step = 0;
		tick = 0;
	}

	public void setAction(int a) {
		setAnimation(a);
	}

	public int getAnimation() {
		return action;
	}

	public void setFrame(int s) {
		step = s;
		tick = 0;
	}

	// The step of the current action being shown.
	public int getFrame() {
		return step;
	}

	public int getFrameCount() {
		return action < frames.length ? frames[action].length : 0;
	}

	// Advances one tick; the step moves on once its ticks are used up, and wraps after the last.
	public void nextFrame() {
		int n = getFrameCount();
		if (n == 0)
			return;
		// step % n keeps a step that setFrame placed past the end in range. A step with 0, 1 or a
		// negative tick count moves on every tick.
		if (++tick >= ticks[action][step % n]) {
			tick = 0;
			step = (step + 1) % n;
		}
	}

	public void update() {
		nextFrame();
	}

	// The sheet frame that the current step shows.
	public int getFrameId() {
		int n = getFrameCount();
		return n == 0 ? 0 : frames[action][step % n];
	}

	public int getTransform() {
		int n = getFrameCount();
		return n == 0 ? 0 : transforms[action][step % n];
	}

	// Rectangle r of the layout placed at the anchor (ax, ay), mirrored when flip is set:
	// {left, top, width, height}. A missing rectangle is empty.
	protected int[] rect(int r, int ax, int ay, boolean flip) {
		if (r < 0 || r >= rects.length)
			return new int[] { ax, ay, 0, 0 };
		short[] b = rects[r];
		// Mirroring reflects the box about the anchor. With x offset 4, width 10 and anchor 100,
		// it spans 104-114 plain and 86-96 flipped.
		return new int[] { flip ? ax - b[0] - b[2] : ax + b[0], ay + b[1], b[2], b[3] };
	}

	// Whether rectangle r1 of a placed at (x1, y1) overlaps rectangle r2 of b placed at (x2, y2).
	protected static boolean overlaps(Cursor a, int x1, int y1, int r1, boolean f1, Cursor b, int x2, int y2, int r2, boolean f2) {
		int[] p = a.rect(r1, x1, y1, f1);
		int[] q = b.rect(r2, x2, y2, f2);
		// An empty box, which a missing rectangle gives, never overlaps. Boxes that only touch do
		// not overlap either.
		return p[2] > 0 && q[2] > 0 && p[0] < q[0] + q[2] && q[0] < p[0] + p[2] && p[1] < q[1] + q[3]
				&& q[1] < p[1] + p[3];
	}
}
