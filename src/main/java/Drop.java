/**
 * An item lying on the ground after an enemy dies, until the player walks over it or its timer
 * runs out.
 */
public class Drop extends Cursor {
	// An index into the table the type names, or the gold amount for type 9.
	private short itemId;
	private short type;
	private int spriteIndex;
	private byte status;
	private boolean visible;
	private int z;
	private int timer;

	public void copyFrom(Drop d) {
		copyLayout(d);
		// visible, z and timer are not copied; they keep this drop's own values.
		itemId = d.itemId;
		type = d.type;
		spriteIndex = d.spriteIndex;
		status = d.status;
	}

	public void setItemId(short id) {
		itemId = id;
	}

	public short getItemId() {
		return itemId;
	}

	public void setType(short t) {
		type = t;
	}

	public int getType() {
		return type;
	}

	public void setSpriteIndex(byte i) {
		spriteIndex = i;
	}

	public int getSpriteIndex() {
		return spriteIndex;
	}

	// 0 free, 1 lying on the ground, 2 just picked up.
	public void setStatus(byte s) {
		status = s;
	}

	public int getStatus() {
		return status;
	}

	public void setVisible(boolean b) {
		visible = b;
	}

	public boolean isVisible() {
		return visible;
	}

	// Items.l330 action: 0 equipment, 1 gold, 2 item.
	public void setImage(int i) {
		setAnimation(i);
	}

	public void setPosition(int x, int y, int z) {
		setPosition(x, y);
		this.z = z;
	}

	public int getZ() {
		return z;
	}

	public int getSize() {
		// The width of rectangle 0, or 0 when the layout has none.
		return rect(0, 0, 0, false)[2];
	}

	public void setTimer(int t) {
		timer = t;
	}

	public int getTimer() {
		return timer;
	}

	public boolean touches(Player2 p, int px, int py, int pBox, int dx, int dy, int dBox, int k) {
		// Neither box is mirrored.
		return overlaps(p, px, py, pBox, false, this, dx, dy, dBox, false);
	}
}
