/**
 * One entry of the player's bag, of the player's six equipment and quick slots, or of a BagPanel
 * list. It names an item by its category (0..9) and its id in the weapons, armors or items table
 * for that category, with a count and the gem inlaid in it.
 */
public class ItemSlot {
	private boolean used;
	// The bag index the entry was listed from, so an action on the list can reach the bag entry.
	private int inventoryIndex = -1;
	private byte type;
	private short id;
	private int count;
	// The inlaid gem's item id (49..89), 0 when no gem is set.
	private short gemId;

	/**
	 * A set always marks the entry used, even when count is 0.
	 */
	public void set(int inventoryIndex, byte type, short id, int count, short gem) {
		used = true;
		this.inventoryIndex = inventoryIndex;
		this.type = type;
		this.id = id;
		this.count = count;
		gemId = gem;
	}

	/**
	 * set is reused to zero every field, then used is dropped again, because set always raises it.
	 */
	public void clear() {
		set(-1, (byte) 0, (short) 0, 0, (short) 0);
		used = false;
	}

	public boolean isUsed() {
		return used;
	}

	public byte getType() {
		return type;
	}

	/**
	 * getType, getItemKind and getKind all return the same category; getIndex, getItemId and
	 * getKindIndex all return the same id.
	 */
	public byte getItemKind() {
		return type;
	}

	public byte getKind() {
		return type;
	}

	public short getIndex() {
		return id;
	}

	public short getItemId() {
		return id;
	}

	public short getKindIndex() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public short getGemId() {
		return gemId;
	}

	public void setGemId(short gem) {
		gemId = gem;
	}

	/**
	 * -1 after clear, and for entries not listed from the bag.
	 */
	public int getInventoryIndex() {
		return inventoryIndex;
	}

	public int getBagIndex() {
		return inventoryIndex;
	}
}
