/**
 * One record of /item_HA.dat. Id = index in GameCanvas.armors. Kind 0, 1, 2 is the slot the
 * armour fits, loaded into categories 0, 1, 3. Evasion is unused.
 */
public class Armor {
	private short id;
	private String name;
	private short kind;
	private short defense;
	private short magicDefense;
	private short level;
	/**
	 * Held as a short, so a price can only range from -32768 to 32767.
	 */
	private short price;
	/**
	 * The category set by setCategory and read back through getItemKind; it is separate from kind,
	 * the slot number.
	 */
	private byte category;
	private String description;
	private short evasion;
	private short count;

	/**
	 * Stores the value as given with no check, so keeping it equal to the armour's index is up to
	 * the caller.
	 */
	public void setId(short id) {
		this.id = id;
	}

	public short getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setKind(short kind) {
		this.kind = kind;
	}

	public short getKind() {
		return kind;
	}

	public void setDefense(short defense) {
		this.defense = defense;
	}

	public short getDefense() {
		return defense;
	}

	public void setMagicDefense(short magicDefense) {
		this.magicDefense = magicDefense;
	}

	public short getMagicDefense() {
		return magicDefense;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public short getLevel() {
		return level;
	}

	public void setPrice(short price) {
		this.price = price;
	}

	public short getPrice() {
		return price;
	}

	public void setCategory(byte category) {
		this.category = category;
	}

	/**
	 * Returns category, not kind: a caller that wants the slot must use getKind instead.
	 */
	public byte getItemKind() {
		return category;
	}

	// Kept as read; the game never uses them.
	public void setDescription(String description) {
		this.description = description;
	}

	public void setEvasion(short evasion) {
		this.evasion = evasion;
	}

	public void setCount(short count) {
		this.count = count;
	}
}
