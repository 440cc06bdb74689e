/**
 * A visual effect: a one-shot puff (type 0) that ends on its last step, or a timed glow (type 1)
 * that ends when its lifetime runs out. Door markers and the NPC marker are Effects that are
 * only placed and shown.
 */
public class Effect extends Cursor {
	private byte type;
	private byte index;
	private int spriteIndex;
	private byte state;
	// Door markers are never made visible by their callers, so an Effect starts shown.
	private boolean visible = true;
	private boolean mirror;
	private int z;
	private int vx;
	private int vy;
	private int vz;
	private int lifetime;
	private int offsetY;

	public void copyFrom(Effect e) {
		copyLayout(e);
		type = e.type;
		index = e.index;
		spriteIndex = e.spriteIndex;
		state = e.state;
		// Copies only what the template holds; mirror, z, speeds, lifetime and offsetY keep this
		// effect's own values.
		visible = e.visible;
	}

	public void setType(byte t) {
		type = t;
	}

	public int getType() {
		return type;
	}

	public void setIndex(byte i) {
		index = i;
	}

	public void setSpriteIndex(byte i) {
		spriteIndex = i;
	}

	public int getSpriteIndex() {
		return spriteIndex;
	}

	public void setState(byte s) {
		state = s;
	}

	public int getState() {
		return state;
	}

	public void setStatus(byte s) {
		setState(s);
	}

	public int getStatus() {
		return getState();
	}

	public void setActive(boolean b) {
		visible = b;
	}

	public void setVisible(boolean b) {
		setActive(b);
	}

	public boolean isVisible() {
		return visible;
	}

	// Door markers: one action per door edge.
	public void setDirection(int d) {
		setAnimation(d);
	}

	public void setImage(int i) {
		setDirection(i);
	}

	public void setTransform(int m) {
		mirror = m == 2;
	}

	public int getTransform() {
		// Bit 2 is the mirror, so a mirrored effect flips each step's transform: 2 becomes 0, and
		// 0 becomes 2.
		return mirror ? super.getTransform() ^ 2 : super.getTransform();
	}

	public void setPosition(int x, int y, int z) {
		setPosition(x, y);
		this.z = z;
	}

	// The draw offset lifts the effect above its position.
	public int getZ() {
		return z + offsetY;
	}

	public void setVx(int v) {
		vx = v;
	}

	public void setVy(int v) {
		vy = v;
	}

	// Falling speed, as for Magic.
	public void setVz(int v) {
		vz = v;
	}

	public void nextFrame() {
		super.nextFrame();
		x += vx;
		y += vy;
		// A positive vz lowers z each tick, and z stops at 0, the ground.
		z = Math.max(0, z - vz);
	}

	public void setLifetime(int t) {
		lifetime = t;
	}

	public void setDuration(int t) {
		setLifetime(t);
	}

	public int getLifetime() {
		return lifetime;
	}

	public void setOffsetY(int o) {
		offsetY = o;
	}

	// Gives this copy its own step list of n steps for the current action, so that filling it
	// below never writes into the layout the template and other copies share.
	public void setFrameCount(byte n) {
		// Only the outer arrays and the current action's rows are new. The other actions' rows and
		// the transforms still belong to the shared layout.
		short[][] f = new short[frames.length][];
		byte[][] t = new byte[ticks.length][];
		System.arraycopy(frames, 0, f, 0, f.length);
		System.arraycopy(ticks, 0, t, 0, t.length);
		f[action] = new short[n];
		t[action] = new byte[n];
		frames = f;
		ticks = t;
	}

	// The sheet frames of the current action's steps.
	public void setFrameData(short[] d) {
		// Writes into frames[action], so call setFrameCount first or the shared layout changes. d
		// needs at least as many entries as there are steps.
		System.arraycopy(d, 0, frames[action], 0, frames[action].length);
	}

	public short[] getFrameData() {
		// The live row, not a copy.
		return frames[action];
	}

	// The ticks of the current action's steps.
	public void setFrameTimes(byte[] d) {
		System.arraycopy(d, 0, ticks[action], 0, ticks[action].length);
	}

	public byte[] getFrameTimes() {
		return ticks[action];
	}
}
