import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One PNG sheet and the frame geometry of its .g330 file. A module is a rectangle of the PNG; a
 * frame is a list of modules placed around an anchor point, each with its own transform.
 *
 * .g330 layout, big-endian as DataInputStream reads it:
 * short moduleCount, then per module: short x, short y, short w, short h;
 * short frameCount, then per frame: byte pieceCount, then per piece: short module, short dx,
 * short dy, byte transform.
 */
public class Sprite {
	private Image image;
	private short[][] modules = new short[0][];
	private short[][][] pieces = new short[0][][];
	// Bounding box of each frame relative to its anchor: left, top, right, bottom.
	private int[][] bounds = new int[0][];

	public Sprite(String g330Path, String pngPath) {
		try {
			image = Image.createImage(pngPath);
			// Class.getResourceAsStream resolves a name without a leading '/' against the
			// java.lang package, so sheet paths must be absolute.
			InputStream is = g330Path.getClass().getResourceAsStream(g330Path);
			if (is == null)
				throw new IOException(g330Path);
			DataInputStream dis = new DataInputStream(is);
			modules = new short[dis.readShort()][4];
			for (int i = 0; i < modules.length; i++)
				for (int j = 0; j < 4; j++)
					modules[i][j] = dis.readShort();
			pieces = new short[dis.readShort()][][];
			bounds = new int[pieces.length][4];
			for (int f = 0; f < pieces.length; f++) {
				// readByte is signed, so a frame holds at most 127 pieces.
				pieces[f] = new short[dis.readByte()][4];
				for (int p = 0; p < pieces[f].length; p++) {
					for (int j = 0; j < 3; j++)
						pieces[f][p][j] = dis.readShort();
					pieces[f][p][3] = dis.readByte();
					// Modules are read before frames, so a piece's module index must be below
					// moduleCount.
					short[] m = modules[pieces[f][p][0]];
					int l = pieces[f][p][1], t = pieces[f][p][2];
					// p == 0 seeds the box from the first piece, because the new box starts at
					// zeros. Example: pieces at (-10,-20) 20x30 and (5,0) 8x8 give -10, -20, 13,
					// 10.
					if (p == 0 || l < bounds[f][0]) bounds[f][0] = l;
					if (p == 0 || t < bounds[f][1]) bounds[f][1] = t;
					if (p == 0 || l + m[2] > bounds[f][2]) bounds[f][2] = l + m[2];
					if (p == 0 || t + m[3] > bounds[f][3]) bounds[f][3] = t + m[3];
				}
			}
			dis.close();
		} catch (IOException e) {
			// A missing PNG or .g330 leaves the empty arrays, so paint draws nothing and every
			// frame box reads zero.
			Log.debug("no sheet " + g330Path);
		}
	}

	// Draws frame f with its anchor at (x, y); transform 2 mirrors it around the anchor.
	public void paint(Graphics g, int x, int y, int f, int transform) {
		// An out-of-range frame draws nothing.
		if (image == null || f < 0 || f >= pieces.length)
			return;
		boolean mirror = transform == 2;
		for (int p = 0; p < pieces[f].length; p++) {
			short[] piece = pieces[f][p];
			short[] m = modules[piece[0]];
			// Mirroring flips a piece's span around the anchor. Example: dx 3 and width 10 cover
			// 3..13, and mirrored they cover -13..-3.
			int dx = mirror ? -piece[1] - m[2] : piece[1];
			// 2 is the MIDP mirror transform. A mirrored piece in a mirrored frame cancels back to
			// 0, and any other piece transform draws unmirrored.
			int t = (piece[3] == 2) != mirror ? 2 : 0;
			g.drawRegion(image, m[0], m[1], m[2], m[3], t, x + dx, y + piece[2], Graphics.TOP | Graphics.LEFT);
		}
	}

	public void draw(Graphics g, int x, int y, int f, int transform) {
		paint(g, x, y, f, transform);
	}

	public void drawFrame(Graphics g, int x, int y, int f, int transform) {
		paint(g, x, y, f, transform);
	}

	private int[] box(int f) {
		// An out-of-range frame gets a zero box, so left and top equal the anchor and the size is
		// 0.
		return f >= 0 && f < bounds.length ? bounds[f] : new int[4];
	}

	public int getFrameLeft(int f, int anchorX) {
		return anchorX + box(f)[0];
	}

	public int getFrameTop(int f, int anchorY) {
		return anchorY + box(f)[1];
	}

	/**
	 * The anchor argument does not change the size.
	 */
	public int getFrameWidth(int f, int anchorX) {
		return box(f)[2] - box(f)[0];
	}

	public int getFrameHeight(int f, int anchorY) {
		return box(f)[3] - box(f)[1];
	}

	public int frameLeft(int f, int anchorX) {
		return getFrameLeft(f, anchorX);
	}

	public int frameTop(int f, int anchorY) {
		return getFrameTop(f, anchorY);
	}

	public int frameWidth(int f, int anchorX) {
		return getFrameWidth(f, anchorX);
	}

	public int frameHeight(int f, int anchorY) {
		return getFrameHeight(f, anchorY);
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
