/*
 * Holds the hero's motion, stats and belongings for the canvas to drive. Each tick the canvas
 * calls update, which advances the animation and moves the hero by the velocity that the setStep
 * methods or stopMove last set. Maximum HP and MP, attack and defence are not stored on their own:
 * updateStats rebuilds them from level, attributes and the gear in slots 0-3, looked up in
 * GameCanvas's weapon and armour tables. The bag and the quick slots share bag indices, and sync
 * keeps the potion slots' counts in step with the bag. writeTo and readFrom use one field order,
 * so a change to either must be made in both.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The hero: movement, the state the canvas drives, stats, the bag and the six equipment and quick
 * slots (0, 1, 3 armour, 2 weapon, 4 HP potion, 5 MP potion). Layout rectangles: 0 body, 1 feet,
 * 2-4 side attack boxes, 5-10 attack boxes facing 8 and 2.
 */
public class Player2 extends Cursor {
	/**
	 * vx and vy are pixels added to the position on each update; move sets them and stopMove
	 * zeroes them.
	 */
	private int vx, vy, speed, direction, state, stateTimer, delay, skillTimer, skillType, hitTimer;
	private boolean flipped, visible, blocked, invincible, powered;
	private byte team;
	// Nothing sets another mode: 0 is normal play.
	private int mode;
	private int energy, rageTime;
	private byte[] attackFrames;
	private byte[][] attackBoxes;
	private int level, exp, maxExp, hp, maxHp, mp, maxMp, attrPoints, gold;
	// Strength, constitution, agility, intelligence.
	private int[] attr = new int[4];
	private int minAttack, maxAttack, defense, magicDefense, incoming;
	/**
	 * Every entry is built in the constructor, so callers test isUsed instead of checking for
	 * null.
	 */
	private ItemSlot[] bag = new ItemSlot[56];
	private ItemSlot[] slots = new ItemSlot[6];

	public Player2() {
		for (int i = 0; i < bag.length; i++)
			bag[i] = new ItemSlot();
		for (int i = 0; i < slots.length; i++)
			slots[i] = new ItemSlot();
	}

	/**
	 * Only the layout, state and facing are copied; setDirection derives flipped again from the
	 * facing.
	 */
	public void copyFrom(Player2 t) {
		copyLayout(t);
		state = t.state;
		setDirection((byte) t.direction);
	}

	// ---- motion and animation

	public void setDirection(byte d) {
		direction = d;
		// Only facing 4 mirrors the side actions; setFlipped can override this until the next
		// direction change.
		flipped = d == 4;
	}

	public int getDirection() {
		return direction;
	}

	public void setFlipped(boolean f) {
		flipped = f;
	}

	// Sets the facing; the action restarts only when it changes, so a held key keeps it playing.
	public void setAction(byte dir, int a) {
		setDirection(dir);
		if (a != action)
			setAnimation(a);
	}

	public void resetAnimation() {
		setAnimation(action);
	}

	// The sheet faces right: side actions (16..23) are mirrored when facing left.
	public int getTransform() {
		int t = super.getTransform();
		return flipped && action >= 16 && action < 24 ? t ^ 2 : t;
	}

	public void setStep2(int s) {
		move(0, -s, 2);
	}

	public void setStep8(int s) {
		move(0, s, 8);
	}

	public void setStep4(int s) {
		move(-s, 0, 4);
	}

	public void setStep6(int s) {
		move(s, 0, 6);
	}

	private void move(int dx, int dy, int d) {
		vx = dx;
		vy = dy;
		setDirection((byte) d);
	}

	public void stopMove() {
		vx = vy = 0;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(byte s) {
		speed = s;
	}

	public void update() {
		// The frame advances before the position changes, so the step drawn this tick belongs to
		// the state the canvas set.
		nextFrame();
		x += vx;
		y += vy;
		if (hitTimer > 0)
			hitTimer--;
	}

	// ---- attack tables and collision

	public void setAttackFrames(byte[] f) {
		attackFrames = f;
	}

	public void setAttackBoxes(byte[] f8, byte[] f2, byte[] f6, byte[] f4) {
		attackBoxes = new byte[][] { f8, f2, f6, f4 };
	}

	// A hit step must name a frame every attack action has, or the canvas would wait for it forever.
	public void clampAttackFrame(byte i) {
		// The attack actions are taken to be 4, 12 and 20, one every 8 below 24 and within frames.
		// For example, with frames[12].length 3 and attackFrames[i] 5, the value becomes 2, the
		// last frame of that action.
		for (int a = 4; a < 24 && a < frames.length; a += 8)
			if (attackFrames[i] >= frames[a].length)
				attackFrames[i] = (byte) (frames[a].length - 1);
	}

	public int getAttackFrame(int step) {
		return attackFrames[step];
	}

	public int getAttackFrameCount() {
		return attackFrames.length;
	}

	// dirIndex: 0 facing 8, 1 facing 2, 2 facing 6, 3 facing 4.
	public int getAttackBox(byte dirIndex, byte step) {
		return attackBoxes[dirIndex][step];
	}

	public int getBoundsX(int ax, int box) {
		// Only the x edge follows the facing, because mirroring flips the sheet sideways and
		// leaves y unchanged.
		return rect(box, ax, 0, flipped)[0];
	}

	public int getBoundsY(int ay, int box) {
		return rect(box, 0, ay, false)[1];
	}

	public int getBoundsWidth(int box) {
		return rect(box, 0, 0, false)[2];
	}

	public int getBoundsHeight(int box) {
		return rect(box, 0, 0, false)[3];
	}

	public int getWidth() {
		return getBoundsWidth(0);
	}

	public int getHeight() {
		return getBoundsHeight(0);
	}

	public boolean hitsEnemy(Enemy e, int ex, int ey, int eBox, int px, int py, int pBox, int k) {
		return overlaps(e, ex, ey, eBox, false, this, px, py, pBox, flipped);
	}

	public boolean touches(Effect2 o, int ox, int oy, int oBox, int px, int py, int pBox, int k) {
		return overlaps(o, ox, oy, oBox, false, this, px, py, pBox, flipped);
	}

	// ---- state and timers

	// Walking belongs to the free state: leaving it stops the hero, so a key released meanwhile
	// cannot leave him sliding.
	public void setState(int s) {
		state = s;
		if (s != 0)
			stopMove();
	}

	public int getState() {
		return state;
	}

	public int getStateTimer() {
		return stateTimer;
	}

	public void setStateTimer(int t) {
		stateTimer = t;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int d) {
		delay = d;
	}

	public int getSkillTimer() {
		return skillTimer;
	}

	public void setSkillTimer(int t) {
		skillTimer = t;
	}

	public void setSkillType(int t) {
		skillType = t;
	}

	public void setHitTimer(int t) {
		hitTimer = t;
	}

	public void setBlocked(boolean b) {
		blocked = b;
	}

	public void setInvincible(boolean b) {
		invincible = b;
	}

	public void setTeam(byte t) {
		team = t;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public int getMode() {
		return mode;
	}

	public int getRole() {
		return 0;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int e) {
		energy = e;
	}

	public boolean isPowered() {
		return powered;
	}

	public void setPowered(boolean p) {
		powered = p;
	}

	public int getRageTime() {
		return rageTime;
	}

	public void setRageTime(int t) {
		rageTime = t;
	}

	// ---- stats

	public void resetStats() {
		for (int i = 0; i < 4; i++)
			attr[i] = 5;
		attrPoints = 0;
		exp = 0;
		// The XP needed for the next level grows with level: at level 3 it is 10 + 15 = 25.
		maxExp = 10 + 5 * level;
		gold = 500;
		energy = 0;
		updateStats();
		hp = maxHp;
		mp = maxMp;
	}

	public void updateStats() {
		// Worked example: at level 1 with all attributes at 5, maxHp = 100 + 20 + 50 = 170, maxMp
		// = 30 + 10 + 50 = 90, and both attack ends are 2*5 + 1 = 11 before the weapon is added.
		maxHp = 100 + 20 * level + 10 * attr[1];
		maxMp = 30 + 10 * level + 10 * attr[3];
		minAttack = maxAttack = 2 * attr[0] + level;
		if (slots[2].isUsed()) {
			Weapon w = GameCanvas.weapons[slots[2].getIndex()];
			minAttack += w.getMinAttack();
			maxAttack += w.getMaxAttack();
		}
		defense = magicDefense = 0;
		// Slot 2 holds the weapon and is left out; slots 0, 1 and 3 add armour defence and magic
		// defence.
		for (int i = 0; i < 4; i++)
			if (i != 2 && slots[i].isUsed()) {
				defense += getStat((byte) i);
				magicDefense += GameCanvas.armors[slots[i].getIndex()].getMagicDefense();
			}
		// Current HP and MP are capped here, so taking off gear that lowered the maximum cannot
		// leave them above it.
		hp = Math.min(hp, maxHp);
		mp = Math.min(mp, maxMp);
	}

	public void levelUp() {
		// Each call raises one level and keeps any surplus XP: with 30 XP against 25 needed, 5
		// carries into the next level.
		exp -= maxExp;
		level++;
		maxExp = 10 + 5 * level;
		attrPoints += 5;
		updateStats();
		hp = maxHp;
		mp = maxMp;
	}

	public void addExperience(int n) {
		exp += n;
	}

	public int getExp() {
		return exp;
	}

	public int getMaxExp() {
		return maxExp;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int l) {
		level = l;
	}

	public int getHp() {
		return hp;
	}

	public void setHp(int h) {
		// Clamped to the range 0..maxHp, so healing overflow and overkill damage both stop at the
		// bounds.
		hp = Math.max(0, Math.min(h, maxHp));
	}

	public int getMaxHp() {
		return maxHp;
	}

	public void addHp(int n) {
		setHp(hp + n);
	}

	public int getMp() {
		return mp;
	}

	public int getMaxMp() {
		return maxMp;
	}

	public void addMp(int n) {
		// Capped at maxMp only from above.
		mp = Math.min(mp + n, maxMp);
	}

	public boolean spendMp(int n) {
		if (mp < n)
			return false;
		mp -= n;
		return true;
	}

	public int getAttribute(int i) {
		return attr[i];
	}

	public int getStrength() {
		return attr[0];
	}

	public void setStrength(int v) {
		attr[0] = v;
	}

	public int getConstitution() {
		return attr[1];
	}

	public void setConstitution(int v) {
		attr[1] = v;
	}

	public int getAgility() {
		return attr[2];
	}

	public void setAgility(int v) {
		attr[2] = v;
	}

	public int getIntelligence() {
		return attr[3];
	}

	public void setIntelligence(int v) {
		attr[3] = v;
	}

	public int getAttrPoints() {
		return attrPoints;
	}

	public void setAttrPoints(int p) {
		attrPoints = p;
	}

	public int getMinAttack() {
		return minAttack;
	}

	public int getMaxAttack() {
		return maxAttack;
	}

	public int getAttack() {
		return RandomUtil.between(minAttack, maxAttack);
	}

	// Agility sharpens the aim; each level the enemy has above the hero costs 5%.
	public boolean canHit(int enemyLevel) {
		// Example: agility 5, hero level 2 against an enemy of level 4 gives 85 + 5 - 10 = 80,
		// kept within 50..95. nextInt is never negative, so the roll is 0..99 and hits when it is
		// below 80.
		int chance = 85 + attr[2] - 5 * Math.max(0, enemyLevel - level);
		return RandomUtil.nextInt() % 100 < Math.max(50, Math.min(95, chance));
	}

	// Total defence and magic defence, shown on the status page.
	public int getDefense() {
		return defense;
	}

	public int getMagicDefense() {
		return magicDefense;
	}

	// Defence of the armour in an equipment slot.
	public int getStat(byte slot) {
		ItemSlot s = slots[slot];
		// An empty slot or a weapon gives 0, so only armour adds to defence.
		return s.isUsed() && s.getType() != 2 ? GameCanvas.armors[s.getIndex()].getDefense() : 0;
	}

	public void setIncomingAttack(int a) {
		incoming = a;
	}

	public int getDamage() {
		// Every hit does at least 1 damage: an incoming attack of 8 against defence 12 still does
		// 1.
		return Math.max(1, incoming - defense);
	}

	// ---- gold, bag and slots

	public int getGold() {
		return gold;
	}

	public void addGold(int g) {
		gold += g;
	}

	public ItemSlot getItem(int i) {
		return bag[i];
	}

	public int getItemCount() {
		return bag.length;
	}

	public ItemSlot getQuickSlot(int i) {
		return slots[i];
	}

	// Consumables (types 4..8) stack; weapons and armour take an entry each. False when full.
	public boolean addItem(byte type, short id, int count, short gem) {
		int free = -1;
		// The scan runs from the end, so free finishes at the lowest unused index. A stackable
		// type (above 3) merges into the first matching entry the scan meets, and the new entry's
		// gem is not used then.
		for (int i = bag.length - 1; i >= 0; i--)
			if (!bag[i].isUsed())
				free = i;
			else if (type > 3 && bag[i].getType() == type && bag[i].getIndex() == id) {
				bag[i].setCount(bag[i].getCount() + count);
				sync(i);
				return true;
			}
		if (free < 0)
			return false;
		// The entry records its own index, so a quick slot listed from it can later be matched by
		// sync.
		bag[free].set(free, type, id, count, gem);
		return true;
	}

	public void removeItem(int i) {
		bag[i].clear();
		sync(i);
	}

	public void removeItem(int type, int id, int count) {
		// Removes from matching entries in bag order until count is used up, so it can empty one
		// stack and reduce the next.
		for (int i = 0; i < bag.length && count > 0; i++) {
			ItemSlot s = bag[i];
			if (s.isUsed() && s.getType() == type && s.getIndex() == id) {
				int n = Math.min(count, s.getCount());
				count -= n;
				s.setCount(s.getCount() - n);
				if (s.getCount() <= 0)
					removeItem(i);
				else
					sync(i);
			}
		}
	}

	public int checkItem(int type, int id, int count) {
		for (int i = 0; i < bag.length; i++)
			if (bag[i].isUsed() && bag[i].getType() == type && bag[i].getIndex() == id)
				count -= bag[i].getCount();
		// Returns 0 when the bag holds at least count across all matching stacks, else 1. Holding
		// 3 and asking for 5 gives 1.
		return count <= 0 ? 0 : 1;
	}

	// The potion quick slots copy the count of the bag entry they point at.
	private void sync(int i) {
		// Only slots 4 and 5, the potion slots, point back at bag entries; equipped gear holds -1
		// and is never matched.
		for (int q = 4; q < 6; q++)
			if (slots[q].isUsed() && slots[q].getInventoryIndex() == i) {
				if (bag[i].isUsed())
					slots[q].setCount(bag[i].getCount());
				else
					slots[q].clear();
			}
	}

	private static int price(int type, int id) {
		if (type == 2)
			return GameCanvas.weapons[id].getPrice();
		// Type 2 is priced from the weapon table, types 0, 1 and 3 from armour, and 4 and above
		// from the item table.
		return type < 4 ? GameCanvas.armors[id].getPrice() : GameCanvas.items[id].getPrice();
	}

	public byte buyItem(byte type, int id, int count, short gem) {
		// Returns 2 when gold is short and 0 when the bag is full; gold is taken only after
		// addItem succeeds, so a failed add costs nothing.
		int cost = price(type, id) * count;
		if (cost > gold)
			return 2;
		if (!addItem(type, (short) id, count, gem))
			return 0;
		gold -= cost;
		return 1;
	}

	public void sellItem(int i) {
		ItemSlot s = bag[i];
		// The sale pays 30 percent of the price, rounded down: a price of 25 pays 7. One unit is
		// sold per call.
		gold += 30 * price(s.getType(), s.getIndex()) / 100;
		s.setCount(s.getCount() - 1);
		if (s.getCount() <= 0)
			removeItem(i);
		else
			sync(i);
	}

	public void assignQuickSlot(byte slot, byte type, short id) {
		for (int i = 0; i < bag.length; i++)
			if (bag[i].isUsed() && bag[i].getType() == type && bag[i].getIndex() == id) {
				// Points at the first matching bag entry and copies its count and gem; later bag
				// changes reach the slot through sync.
				slots[slot].set(i, type, id, bag[i].getCount(), bag[i].getGemId());
				return;
			}
	}

	public void setSlot(byte slot, int bagIndex, byte type, short id, int count, short gem) {
		slots[slot].set(bagIndex, type, id, count, gem);
		updateStats();
	}

	public boolean equip(byte slot, int bagIndex, byte type, short id, int count, short gem) {
		// Gear above the hero's level is refused before anything in the bag or slots changes.
		if ((type == 2 ? GameCanvas.weapons[id].getLevel() : GameCanvas.armors[id].getLevel()) > level)
			return false;
		ItemSlot old = slots[slot];
		// A new ItemSlot replaces the old one, so old keeps the previous gear's data for returning
		// it to the bag. The bag entry is removed before old is added back, so the freed entry can
		// take it even in a full bag.
		slots[slot] = new ItemSlot();
		removeItem(bagIndex);
		setSlot(slot, -1, type, id, count, gem);
		if (old.isUsed())
			addItem(old.getType(), old.getIndex(), old.getCount(), old.getGemId());
		return true;
	}

	public void unequip(int slot) {
		slots[slot].clear();
		updateStats();
	}

	// ---- saving

	public void writeTo(DataOutputStream out) throws IOException {
		// Twelve ints in a fixed order; readFrom reads them back in the same order.
		int[] v = { level, exp, maxExp, hp, mp, energy, attr[0], attr[1], attr[2], attr[3], attrPoints, gold };
		for (int i = 0; i < v.length; i++)
			out.writeInt(v[i]);
		// The 56 bag entries come first, then the 6 slots, each written as the same six fields.
		for (int i = 0; i < bag.length + slots.length; i++) {
			ItemSlot s = i < bag.length ? bag[i] : slots[i - bag.length];
			out.writeBoolean(s.isUsed());
			out.writeInt(s.getInventoryIndex());
			out.writeByte(s.getType());
			out.writeShort(s.getIndex());
			out.writeInt(s.getCount());
			out.writeShort(s.getGemId());
		}
		out.writeInt(x);
		out.writeInt(y);
		out.writeByte(direction);
	}

	public void readFrom(DataInputStream in) throws IOException {
		level = in.readInt();
		exp = in.readInt();
		maxExp = in.readInt();
		hp = in.readInt();
		mp = in.readInt();
		energy = in.readInt();
		for (int i = 0; i < 4; i++)
			attr[i] = in.readInt();
		attrPoints = in.readInt();
		gold = in.readInt();
		for (int i = 0; i < bag.length + slots.length; i++) {
			ItemSlot s = i < bag.length ? bag[i] : slots[i - bag.length];
			boolean used = in.readBoolean();
			int index = in.readInt();
			byte type = in.readByte();
			short id = in.readShort();
			int count = in.readInt();
			short gem = in.readShort();
			if (used)
				s.set(index, type, id, count, gem);
			else
				s.clear();
		}
		x = in.readInt();
		y = in.readInt();
		setDirection(in.readByte());
		// Derived stats are not saved, so they are rebuilt here, and the HP and MP just read are
		// capped to the new maximums.
		updateStats();
	}
}
