/**
 * One record of /item_H.dat: a quest item, gem or consumable. Id = index in GameCanvas.items.
 * Gems (ids 49..89) use their effect pairs as a crafting recipe: pair m is
 * {material item id, amount}.
 */
public class Item {
	private short id;
	private String name;
	private String description;
	private short price;
	// The raw kind that loadItems turns into a category: 0 consumable, 1 quest item, 2 gem.
	private short kind;
	private byte category;
	private int hp;
	private int mp;
	private short level;
	/**
	 * Empty until setEffectCount runs, so an item read with no pairs reports a count of 0.
	 */
	private short[][] effects = new short[0][];
	private boolean usable;
	private short color;
	private short maxStack;
	private int attack;
	private int defense;
	private int speed;
	private int luck;
	private short duration;
	private short target;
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

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPrice(short price) {
		this.price = price;
	}

	public short getPrice() {
		return price;
	}

	public void setKind(short kind) {
		this.kind = kind;
	}

	public short getKind() {
		return kind;
	}

	public void setCategory(byte category) {
		this.category = category;
	}

	/**
	 * Returns the derived category, not the raw kind.
	 */
	public byte getType() {
		return category;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getHpRestore() {
		return hp;
	}

	public void setMp(int mp) {
		this.mp = mp;
	}

	public int getMpRestore() {
		return mp;
	}

	public void setLevel(short level) {
		this.level = level;
	}

	public short getLevel() {
		return level;
	}

	public void setEffectCount(short n) {
		// Every pair holds two shorts. A new count discards the earlier pairs, so call this before
		// any setEffect.
		effects = new short[n][2];
	}

	public int getEffectCount() {
		return effects.length;
	}

	/**
	 * m must be below the last setEffectCount, and k is 0 or 1.
	 */
	public void setEffect(int m, int k, short v) {
		effects[m][k] = v;
	}

	// k 0 = material item id, 1 = amount.
	public short getMaterial(int m, int k) {
		return effects[m][k];
	}

	// The remaining record fields are kept as read; the game never uses them.
	public void setUsable(boolean usable) {
		this.usable = usable;
	}

	public void setColor(short color) {
		this.color = color;
	}

	public void setMaxStack(short maxStack) {
		this.maxStack = maxStack;
	}

	public void setAttack(int attack) {
		this.attack = attack;
	}

	public void setDefense(int defense) {
		this.defense = defense;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setLuck(int luck) {
		this.luck = luck;
	}

	public void setDuration(short duration) {
		this.duration = duration;
	}

	public void setTarget(short target) {
		this.target = target;
	}

	public void setCount(short count) {
		this.count = count;
	}
}
