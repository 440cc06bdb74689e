/**
 * A non-player character: the NPC templates (one per type id) and the NPCs placed on the map,
 * each a copy of its template. It stands at its point playing action 0 of its layout; layout
 * rectangle 0 is its body.
 */
public class Effect2 extends Cursor {
	private boolean loaded;
	private boolean mirrored;
	private boolean active;
	private int actionCount;
	private int type;
	private int spriteId;
	private int speed;
	private int homeX;
	private int homeY;

	public void loadAnimation(String path) {
		loadLayout(path);
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setActionCount(byte n) {
		actionCount = n;
	}

	public void setKind(byte k) {
		type = k;
	}

	public int getType() {
		return type;
	}

	public void setSpriteId(byte id) {
		spriteId = id;
	}

	public int getSpriteId() {
		return spriteId;
	}

	// Ticks each step of the idle animation lasts.
	public void setSpeed(int s) {
		speed = s;
	}

	public void setMirrored(boolean m) {
		mirrored = m;
	}

	public void setActive(boolean a) {
		active = a;
	}

	// NPCs never hide, so story scenes always update them.
	public boolean isVisible() {
		return true;
	}

	public void copyFrom(Effect2 e) {
		copyLayout(e);
		loaded = e.loaded;
		// active and the home position are not copied.
		mirrored = e.mirrored;
		actionCount = e.actionCount;
		type = e.type;
		spriteId = e.spriteId;
		speed = e.speed;
	}

	public void setHomePosition(int x, int y) {
		homeX = x;
		homeY = y;
	}

	public int getFrameWidth(int box) {
		return box < rects.length ? rects[box][2] : 0;
	}

	public int getFrameHeight(int box) {
		return box < rects.length ? rects[box][3] : 0;
	}

	public int getWidth() {
		return getFrameWidth(0);
	}

	public int getHeight() {
		return getFrameHeight(0);
	}

	public void update() {
		int n = getFrameCount();
		// speed replaces the layout's step ticks: at 1 or below, the step moves on every tick.
		// NPCs do not walk.
		if (n > 0 && ++tick >= speed) {
			tick = 0;
			step = (step + 1) % n;
		}
	}

	public int getTransform() {
		// mirrored flips every step's transform by toggling bit 2.
		return mirrored ? super.getTransform() ^ 2 : super.getTransform();
	}
}
