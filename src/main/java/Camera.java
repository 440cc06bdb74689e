/**
 * The view onto the world, in world pixels. BattleScene keeps it on the hero and inside the map.
 * The shake only moves the drawing offset, so getX/getY stay steady for the game logic.
 */
public class Camera {
	public boolean shaking;
	public int shakeTime;
	int x;
	int y;
	int w;
	int h;
	// Jitter added to the drawing offset while shaking.
	int dx;
	int dy;

	public Camera(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	// Centres the view on (cx, cy) inside a mapW x mapH world; a map smaller than the view is
	// centred in it instead.
	void centre(int cx, int cy, int mapW, int mapH) {
		x = clamp(cx - (w >> 1), mapW - w);
		y = clamp(cy - (h >> 1), mapH - h);
	}

	private static int clamp(int v, int max) {
		// A negative max means the map is smaller than the view, and half of it centres the map. A
		// 128-pixel map in a 176-pixel view gives max -48 and x = -24.
		return max < 0 ? max / 2 : v < 0 ? 0 : v > max ? max : v;
	}

	// One tick of the shake: jitter while shakeTime lasts, then settle.
	void shake() {
		dx = 0;
		dy = 0;
		if (shakeTime > 0) {
			// shaking turns false only on the tick after shakeTime reaches 0.
			shakeTime--;
			dx = RandomUtil.between(-3, 3);
			dy = RandomUtil.between(-3, 3);
		} else
			shaking = false;
	}
}
