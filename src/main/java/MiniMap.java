import javax.microedition.lcdui.Graphics;

/**
 * The map view opened with key 0: the current TileMap scaled to `scale` pixels per tile, with its
 * collision rectangles and doors. The hero's marker is drawn by GameCanvas at markerX/markerY, which
 * start at the screen centre and scroll with the map, so the marker stays on the hero's tile.
 */
public class MiniMap {
	private TileMap map;
	private int scale;
	// Screen position of the map's top-left corner.
	private int ox;
	private int oy;

	public void init() {
		map = null;
		ox = 0;
		oy = 0;
	}

	public void setScale(int t) {
		scale = t;
	}

	public void load(int t, int mapId) {
		// Shows whatever map is current when this is called.
		map = TileMap.current;
		scale = t;
	}

	// Puts the hero's tile at the screen centre. GameCanvas.markerX/markerY are only set after this
	// runs, so the centre is taken from the screen size.
	public void reset() {
		// Player coordinates are pixels: /16 gives the tile and *scale gives map pixels. With
		// width 240, scale 4 and x 320, this is tile 20 and ox = 120 - 80 = 40.
		ox = (GameCanvas.screenWidth >> 1) - GameCanvas.player.getX() / 16 * scale;
		oy = (GameCanvas.screenHeight >> 1) - GameCanvas.player.getY() / 16 * scale;
	}

	public void scrollUp(int px) {
		// The marker moves with the map, so it stays on the hero's tile.
		oy += px;
		GameCanvas.markerY += px;
	}

	public void scrollDown(int px) {
		oy -= px;
		GameCanvas.markerY -= px;
	}

	public void scrollLeft(int px) {
		ox += px;
		GameCanvas.markerX += px;
	}

	public void scrollRight(int px) {
		ox -= px;
		GameCanvas.markerX -= px;
	}

	// Draws inside the clip the caller has set and leaves it as it is.
	public void draw(Graphics g) {
		g.setColor(0x101820);
		// The whole clip is cleared first, so an empty map still shows a blank view.
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
		if (map == null)
			return;
		g.setColor(0x4a7a3a);
		g.fillRect(ox, oy, map.cols * scale, map.rows * scale);
		fill(g, map.rects, 0, 0x2a2a2a);
		fill(g, map.doors, 2, 0xe0c040);
	}

	// Rows holding a pixel box x, y, w, h from column c on (rects at 0, doors at 2).
	private void fill(Graphics g, int[][] boxes, int c, int colour) {
		g.setColor(colour);
		for (int i = 0; i < boxes.length; i++) {
			int[] b = boxes[i];
			// Positions scale down by scale/16 and sizes round up, so a small box still draws.
			// Width 4 at scale 2 gives (8 + 15) / 16 = 1.
			g.fillRect(ox + b[c] * scale / 16, oy + b[c + 1] * scale / 16, (b[c + 2] * scale + 15) / 16,
					(b[c + 3] * scale + 15) / 16);
		}
	}
}
