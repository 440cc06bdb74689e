import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * One scene's map: stacked grids of 16x16 px tiles, collision rectangles, doors and actor placements.
 * A missing file leaves that part empty, so a scene without data still loads as an empty map.
 *
 * Files, big-endian as DataInputStream reads them:
 * _map.dat: int cols, int rows, byte layerCount, then layerCount x rows x cols unsigned bytes (0 = none,
 * v = tile image v-1); layer 0 lies under the actors, layer 1 over them.
 * _rect.dat: int n, n x {short x, y, w, h} in pixels.
 * _door.dat: int n, n x {short targetLevel, side, x, y, w, h, targetDoor}.
 * _enemy.dat: int n, n x {short type, x, y}.
 */
public class TileMap {
	// The map that loaded last; the map view reads it.
	static TileMap current;

	public int[][] doors = new int[0][7];
	public int[][] spriteData = new int[0][3];
	public int spriteCount;
	public int monsterCount;
	public int bossCount;
	public int npcCount;
	public int mapId;

	int cols;
	int rows;
	int width;
	int height;
	byte[][] tileLayers;
	int[][] rects = new int[0][4];
	Image[] tiles = new Image[0];

	public TileMap(byte tileLayers, int cols, int rows) {
		setSize(tileLayers, cols, rows);
	}

	private void setSize(int l, int c, int r) {
		// Each layer holds one byte per cell, c * r bytes.
		tileLayers = new byte[l][c * r];
		cols = c;
		rows = r;
		// One tile is 16 px. Example: 20 cols give a width of 320 px.
		width = c << 4;
		height = r << 4;
	}

	private static DataInputStream open(String path) throws IOException {
		InputStream is = path.getClass().getResourceAsStream(path);
		if (is == null)
			throw new IOException(path);
		return new DataInputStream(is);
	}

	public void loadMapData(String path) {
		// This is set before reading, so a map whose file is missing still becomes current.
		current = this;
		try {
			DataInputStream dis = open(path);
			int c = dis.readInt();
			int r = dis.readInt();
			setSize(dis.readByte(), c, r);
			for (int l = 0; l < tileLayers.length; l++)
				dis.readFully(tileLayers[l]);
			dis.close();
		} catch (IOException e) {
			Log.debug("no map " + path);
		}
	}

	// int n, then n rows of `width` shorts; empty when the file is missing.
	private static int[][] readTable(String path, int width) {
		int[][] t = new int[0][width];
		try {
			DataInputStream dis = open(path);
			t = new int[dis.readInt()][width];
			for (int i = 0; i < t.length; i++)
				for (int j = 0; j < width; j++)
					t[i][j] = dis.readShort();
			dis.close();
		} catch (IOException e) {
			Log.debug("no table " + path);
		}
		return t;
	}

	public void loadRectsAndDoors(String rectPath, String doorPath) {
		rects = readTable(rectPath, 4);
		doors = readTable(doorPath, 7);
		// The scene id is the number in the door file name: /m12_door.dat is 12, /town1_door.dat 1.
		mapId = 0;
		// Every digit in the path joins the number, including digits in directory names.
		for (int i = 0; i < doorPath.length(); i++) {
			char ch = doorPath.charAt(i);
			if (ch >= '0' && ch <= '9')
				mapId = mapId * 10 + ch - '0';
		}
	}

	// The counts use the same type ranges as GameCanvas.placeActors, which sizes its arrays by them.
	public void loadEnemies(String path) {
		spriteData = readTable(path, 3);
		spriteCount = spriteData.length;
		for (int i = 0; i < spriteCount; i++) {
			int t = spriteData[i][0];
			// The counts add to any earlier counts. Types above 36 count in none of them, and
			// negative types count as monsters.
			if (t <= 13)
				monsterCount++;
			else if (t <= 16)
				bossCount++;
			else if (t <= 36)
				npcCount++;
		}
	}

	public void loadTownTiles(String prefix, int n) {
		tiles = new Image[n];
		for (int i = 0; i < n; i++)
			try {
				// Tile i comes from prefix + i + ".png", and map value v draws tiles[v - 1].
				tiles[i] = Image.createImage(prefix + i + ".png");
			} catch (IOException e) {
				// A missing tile stays null.
				Log.debug("no tile " + prefix + i);
			}
	}

	public void loadFieldTiles(String prefix, int n) {
		loadTownTiles(prefix, n);
	}

	public void loadStageTiles(String prefix, int n) {
		loadTownTiles(prefix, n);
	}

	public void loadAltTiles(String prefix, int n) {
		loadTownTiles(prefix, n);
	}

	/**
	 * Doors, counts and mapId survive release; the grids, tiles, rects and placements do not.
	 */
	public void release() {
		tileLayers = null;
		tiles = null;
		rects = null;
		spriteData = null;
	}
}
