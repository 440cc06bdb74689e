/**
 * One record of /GeneralWeapon.dat. Id = index in GameCanvas.weapons. Evasion and critical are
 * unused.
 */
public class Weapon {
	/**
	 * Price and both attack values are shorts, so each stays within -32768..32767.
	 */
	private short id;
	private String name;
	private short price;
	private short minAttack;
	private short maxAttack;
	private short level;
	/**
	 * The category is read back through getItemKind; there is no getter named after the field.
	 */
	private byte category;
	private byte type;
	/**
	 * The description, evasion, critical and count fields only have setters here. Nothing in this
	 * class returns them, so a caller that needs one must add a getter.
	 */
	private String description;
	private short evasion;
	private short critical;
	private short count;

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

	public void setPrice(short price) {
		this.price = price;
	}

	public short getPrice() {
		return price;
	}

	public void setMinAttack(short minAttack) {
		this.minAttack = minAttack;
	}

	public short getMinAttack() {
		return minAttack;
	}

	public void setMaxAttack(short maxAttack) {
		this.maxAttack = maxAttack;
	}

	public short getMaxAttack() {
		return maxAttack;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public short getLevel() {
		return level;
	}

	// Always 2 (weapon).
	public void setCategory(byte category) {
		this.category = category;
	}

	/**
	 * Returns the byte stored by setCategory, not the type field.
	 */
	public byte getItemKind() {
		return category;
	}

	// Kept as read; the game never uses them.
	public void setType(byte type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEvasion(short evasion) {
		this.evasion = evasion;
	}

	public void setCritical(short critical) {
		this.critical = critical;
	}

	public void setCount(short count) {
		this.count = count;
	}
}
