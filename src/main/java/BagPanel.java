/**
 * The list behind the shop, bag, equip and inlay screens: a fixed number of slots, each naming
 * an item and the bag entry it was listed from.
 */
public class BagPanel {
	// Returned for an index outside the list: the equip screen can read index -1 after its last
	// entry is equipped.
	private static final ItemSlot EMPTY = new ItemSlot();

	private final ItemSlot[] slots;

	public BagPanel(int capacity) {
		slots = new ItemSlot[capacity];
		for (int i = 0; i < capacity; i++)
			slots[i] = new ItemSlot();
	}

	public ItemSlot getSlot(int i) {
		// Every bad index, -1 included, gets the same shared EMPTY slot, so anything written to it
		// shows at all of them.
		return i >= 0 && i < slots.length ? slots[i] : EMPTY;
	}

	public ItemSlot get(int i) {
		return getSlot(i);
	}

	public ItemSlot getItem(int i) {
		return getSlot(i);
	}

	public ItemSlot[] getItems() {
		return slots;
	}

	public ItemSlot[] getSlots() {
		return slots;
	}

	public void setSlot(int slot, int inventoryIndex, byte type, short id, int count, short gem) {
		// Unlike getSlot, there is no range check here: a bad slot index throws.
		slots[slot].set(inventoryIndex, type, id, count, gem);
	}

	// Only the used flag goes: the bag screen reads the removed slot's inventory index right after.
	public void removeSlot(int i) {
		slots[i].clear();
	}

	public void release() {
		for (int i = 0; i < slots.length; i++)
			slots[i].clear();
	}
}
