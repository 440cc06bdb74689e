import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game world: the only code that draws the map and the actors. Each tick it also keeps the
 * hero inside the map and out of its collision rectangles, fires the doors and moves the camera.
 */
public class BattleScene {
	// Static because the scene is rebuilt between reading a door and entering the new map.
	public static int targetLevel = -1;
	public static int targetDoor = -1;
	public boolean exitTriggered;
	public int exitSide;
	public boolean transitioning;

	// Background fill per map type: town, field, story map, other.
	private static final int[] BACKGROUND = { 0x6a5a3a, 0x3c6e28, 0x2e5a22, 0x1e1e2a };
	// Per door edge (top, right, bottom, left): the way into the map and the facing that goes there.
	private static final int[] INWARD_X = { 0, -1, 0, 1 };
	private static final int[] INWARD_Y = { 1, 0, -1, 0 };
	private static final byte[] INWARD_DIR = { 8, 4, 2, 6 };
	// How far past a door's edge the hero is put, so that he stands clear of it.
	private static final int DOOR_GAP = 12;

	private TileMap map;
	private Player2 player;
	private Enemy[] enemies;
	private Magic[] missiles;
	private BossSprite[] placedBosses;
	private Effect2[] placedNpcs;
	private Magic[] magics;
	private Effect[] pool;
	private Effect[] effects;
	private Drop[] drops;
	private Effect[] markers;
	private Sprite[] sprites;
	private Camera camera;
	private int nEnemies, nBosses, nNpcs, nMagics, nMissiles, nPool, nDrops;
	// Enemies the AI processed since the last frame; only these are drawn.
	private boolean[] queued = new boolean[0];
	// This frame's draw list, kept sorted by feet y: actor, sheet slot, height above the ground.
	private Cursor[] list = new Cursor[0];
	private int[] sheet;
	private int[] lift;
	private int count;
	private int lastX, lastY;
	// Look-ahead set by the walk keys, and the current one easing toward it.
	private int leadX, leadY, lookX, lookY;

	public void setMap(TileMap m) {
		map = m;
	}

	public void setPlayer(Player2 p) {
		player = p;
		lastX = p.getX();
		lastY = p.getY();
	}

	public void setEnemies(Enemy[] e) {
		enemies = e;
	}

	public void setMissiles(Magic[] m) {
		missiles = m;
	}

	public void setBosses(BossSprite[] b) {
		placedBosses = b;
	}

	public void setNpcs(Effect2[] n) {
		placedNpcs = n;
	}

	public void setMagics(Magic[] m) {
		magics = m;
	}

	public void setChangeEffects(Effect[] e) {
		pool = e;
	}

	public void setEffects(Effect[] e) {
		effects = e;
	}

	public void setDrops(Drop[] d) {
		drops = d;
	}

	public void setExtraEffects(Effect[] e) {
		markers = e;
	}

	public void setSprites(Sprite[] s) {
		sprites = s;
	}

	public void setCamera(Camera c) {
		camera = c;
	}

	public void setCounts(int mapId, int nEnemies, int nBosses, int nNpcs, int nMagics, int nMissiles, int nPool, int nDrops) {
		this.nEnemies = nEnemies;
		this.nBosses = nBosses;
		this.nNpcs = nNpcs;
		this.nMagics = nMagics;
		this.nMissiles = nMissiles;
		this.nPool = nPool;
		this.nDrops = nDrops;
		// One draw-list entry for each thing that may be drawn in a frame: the hero, every counted
		// actor and every marker. So add() cannot run past the end. markers must be set before
		// this call.
		int n = 1 + nEnemies + nBosses + nNpcs + nMagics + nMissiles + nPool + nDrops + markers.length;
		list = new Cursor[n];
		sheet = new int[n];
		lift = new int[n];
		// Sized to nEnemies, so queueDraw accepts only indices below it.
		queued = new boolean[nEnemies];
	}

	public void setState(int s) {
		exitTriggered = false;
		transitioning = false;
	}

	public void queueDraw(int enemyIndex, int kind) {
		queued[enemyIndex] = true;
	}

	// A box standing at (x, y): x is its centre, y its bottom. Two tiles are added to the margin so
	// that enemies just off screen keep running.
	public boolean isVisible(int x, int y, int w, int h, int margin) {
		margin += 32;
		return x + (w >> 1) > camera.x - margin && x - (w >> 1) < camera.x + camera.w + margin
				&& y > camera.y - margin && y - h < camera.y + camera.h + margin;
	}

	public boolean isOnScreen(int x, int y, int z, int size, int margin) {
		return isVisible(x, y - z, size, size, margin);
	}

	public void setScroll(int s) {
		// Clears only the target; the look eases back to zero over the next ticks.
		leadX = 0;
		leadY = 0;
	}

	public void scroll2(int a, int b) {
		// Unary minus binds first, so this is (-b) * 16: b tiles of look-ahead, and b = 2 sets a
		// lead 32 pixels up.
		leadY = -b << 4;
	}

	public void scroll8(int a, int b) {
		leadY = b << 4;
	}

	public void scroll4(int a, int b) {
		leadX = -b << 4;
	}

	public void scroll6(int a, int b) {
		leadX = b << 4;
	}

	// Once per tick, before the hero moves: the hero's feet box (layout rectangle 1) must lie in
	// the map and outside every collision rectangle, else he goes back to his last good place.
	public void update(int mode, int step) {
		int x = player.getX();
		int y = player.getY();
		int bx = player.getBoundsX(x, 1), by = player.getBoundsY(y, 1);
		int bw = player.getBoundsWidth(1), bh = player.getBoundsHeight(1);
		// The feet box must lie wholly inside the map: touching its edge is allowed, crossing it
		// is not.
		boolean hit = bx < 0 || by < 0 || bx + bw > map.width || by + bh > map.height;
		for (int i = 0; !hit && i < map.rects.length; i++) {
			int[] r = map.rects[i];
			// Strict comparisons: a box that only touches a rectangle's edge does not collide.
			hit = bx < r[0] + r[2] && r[0] < bx + bw && by < r[1] + r[3] && r[1] < by + bh;
		}
		if (hit) {
			// lastX/lastY start at the position given to setPlayer, so that position must itself
			// be clear.
			player.setPosition(lastX, lastY);
			x = lastX;
			y = lastY;
		} else {
			lastX = x;
			lastY = y;
		}
		// Door record: 0 target level, 1 side flags, 2-5 trigger rectangle, 6 door to enter. Only
		// the hero's anchor is tested, not his feet box. transitioning stays set until setState,
		// so a door fires once even while the hero keeps standing in it.
		for (int i = 0; !transitioning && i < map.doors.length; i++) {
			int[] d = map.doors[i];
			if (x >= d[2] && x < d[2] + d[4] && y >= d[3] && y < d[3] + d[5]) {
				transitioning = true;
				exitTriggered = true;
				// The raw field; the edge itself is in bits 2 and 3, as enterDoor reads it.
				exitSide = d[1];
				targetLevel = d[0];
				targetDoor = d[6];
			}
		}
		// Wandering enemies must not leave the map.
		for (int i = 0; i < nEnemies; i++) {
			Enemy e = enemies[i];
			if (e != null) {
				// Clamped to 0..width inclusive, so an enemy may stand exactly on the right or
				// bottom edge.
				int ex = clamp(e.getX(), map.width), ey = clamp(e.getY(), map.height);
				if (ex != e.getX() || ey != e.getY())
					e.setPosition(ex, ey);
			}
		}
		// The look moves at most step pixels per tick: going from 0 to a lead of 32 at step 4
		// takes 8 ticks.
		lookX = approach(lookX, leadX, step);
		lookY = approach(lookY, leadY, step);
		follow();
		// Must come after follow: follow sets x and y, and shake only sets the jitter in dx and
		// dy.
		camera.shake();
	}

	private static int clamp(int v, int max) {
		return v < 0 ? 0 : v > max ? max : v;
	}

	private static int approach(int v, int target, int step) {
		return v < target ? Math.min(v + step, target) : Math.max(v - step, target);
	}

	// Centres the view on the hero's body, a tile above his feet, plus the look-ahead.
	private void follow() {
		camera.centre(player.getX() + lookX, player.getY() - 16 + lookY, map.width, map.height);
	}

	// Puts the hero just inside door k of the new map, standing still and facing into it; k out of
	// range keeps him where he is.
	public void enterDoor(int k) {
		if (k >= 0 && k < map.doors.length) {
			int[] d = map.doors[k];
			// Bits 2 and 3 of the side field pick the edge: 0 top, 1 right, 2 bottom, 3 left.
			int side = (d[1] >> 2) & 3;
			// The door's centre, moved inward by half the door plus DOOR_GAP. Take a door at x
			// 100, 32 wide, on the right edge: 100 + 16 - (16 + 12) = 88, which is 12 pixels left
			// of the door.
			player.setPosition(d[2] + (d[4] >> 1) + INWARD_X[side] * ((d[4] >> 1) + DOOR_GAP),
					d[3] + (d[5] >> 1) + INWARD_Y[side] * ((d[5] >> 1) + DOOR_GAP));
			player.setDirection(INWARD_DIR[side]);
			player.stopMove();
		}
		// The look-ahead is reset so the camera lands on the hero at once instead of easing there.
		leadX = leadY = lookX = lookY = 0;
		follow();
	}

	public void draw(Graphics g, int backgroundId) {
		// World to screen, including the shake jitter.
		int ox = camera.dx - camera.x;
		int oy = camera.dy - camera.y;
		// backgroundId must be 0 to 3.
		g.setColor(BACKGROUND[backgroundId]);
		g.fillRect(0, 0, camera.w, camera.h);
		drawLayer(g, 0, ox, oy);
		count = 0;
		if (player.isVisible())
			add(player, 0, 0);
		for (int i = 0; i < nEnemies; i++) {
			if (queued[i] && enemies[i] != null && enemies[i].isActive())
				add(enemies[i], enemies[i].getSpriteId(), 0);
			// Cleared for every enemy each frame, drawn or not: an enemy shows only in frames
			// where the AI queued it.
			queued[i] = false;
		}
		for (int i = 0; i < nBosses; i++)
			if (placedBosses[i] != null && placedBosses[i].isVisible())
				add(placedBosses[i], placedBosses[i].getSpriteId(), 0);
		for (int i = 0; i < nNpcs; i++)
			if (placedNpcs[i] != null && placedNpcs[i].isVisible())
				add(placedNpcs[i], placedNpcs[i].getSpriteId(), 0);
		for (int i = 0; i < nDrops; i++)
			if (drops[i] != null && drops[i].getStatus() == 1 && drops[i].isVisible())
				add(drops[i], drops[i].getSpriteIndex(), drops[i].getZ());
		for (int i = 0; i < markers.length; i++)
			if (markers[i] != null)
				add(markers[i], markers[i].getSpriteIndex(), markers[i].getZ());
		addMagics(magics, nMagics);
		addMagics(missiles, nMissiles);
		for (int i = 0; i < nPool; i++)
			if (pool[i] != null && pool[i].getState() != 0)
				add(pool[i], pool[i].getSpriteIndex(), pool[i].getZ());
		// lift raises drops, markers and effects above their feet position without changing their
		// place in the draw order.
		for (int i = 0; i < count; i++)
			paint(g, list[i], sheet[i], list[i].getX() + ox, list[i].getY() - lift[i] + oy);
		// Layer 1 is drawn over every actor.
		drawLayer(g, 1, ox, oy);
		int h = GameCanvas.touchedNpc;
		if (h >= 0 && h < nNpcs) {
			Effect2 n = placedNpcs[h];
			// effects[8] marks the touched NPC at the top of its body box. It is drawn last, so
			// nothing covers it.
			paint(g, effects[8], effects[8].getSpriteIndex(), n.getX() + ox, n.getY() - n.getHeight() + oy);
		}
	}

	private void addMagics(Magic[] m, int n) {
		for (int i = 0; i < n; i++)
			if (m[i] != null && m[i].getState() != 0)
				add(m[i], m[i].getSpriteIndex(), m[i].getZ());
	}

	// Insertion sort as the actors arrive: later ones with the same feet y draw on top.
	private void add(Cursor c, int s, int z) {
		int i = count++;
		for (; i > 0 && list[i - 1].getY() > c.getY(); i--) {
			list[i] = list[i - 1];
			sheet[i] = sheet[i - 1];
			lift[i] = lift[i - 1];
		}
		list[i] = c;
		sheet[i] = s;
		lift[i] = z;
	}

	private void paint(Graphics g, Cursor c, int s, int x, int y) {
		// A sheet slot with no sprite leaves the actor undrawn.
		if (sprites[s] != null)
			sprites[s].paint(g, x, y, c.getFrameId(), c.getTransform());
	}

	// Only the tiles inside the view are drawn.
	private void drawLayer(Graphics g, int l, int ox, int oy) {
		if (l >= map.tileLayers.length)
			return;
		byte[] t = map.tileLayers[l];
		Image[] tiles = map.tiles;
		// Only the columns in view are drawn. With ox = -40 and a 176-pixel view, c0 = 40 >> 4 = 2
		// and c1 = (176 + 40 + 15) >> 4 = 14.
		int c0 = Math.max(0, -ox >> 4), c1 = Math.min(map.cols, (camera.w - ox + 15) >> 4);
		int r1 = Math.min(map.rows, (camera.h - oy + 15) >> 4);
		for (int r = Math.max(0, -oy >> 4); r < r1; r++)
			for (int c = c0; c < c1; c++) {
				// Tile bytes are read as unsigned 0-255. 0 and values past the tile set draw
				// nothing; v draws tiles[v - 1].
				int v = t[r * map.cols + c] & 0xff;
				if (v > 0 && v <= tiles.length && tiles[v - 1] != null)
					g.drawImage(tiles[v - 1], (c << 4) + ox, (r << 4) + oy, Graphics.TOP | Graphics.LEFT);
			}
	}
}
