/**
 * A monster: the templates read from /Monster.dat (one per monster type) and the enemies placed
 * on the map, each a copy of its template. The canvas runs the AI; this class keeps the AI's
 * values, walks, animates and answers the combat questions.
 *
 * Actions are group * actionCount + a (a: 0 stand, 1 walk, 2 attack); group 0 faces 8, 1 faces 2,
 * 2 is the side group (variant 0 only). Layout rectangles: 0 body, 1-3 attack box of groups 0-2,
 * 4 sight box.
 */
public class Enemy extends Cursor {
	private boolean loaded;
	private boolean mirrored;
	private boolean active;
	private boolean hostile;
	private boolean visible;
	private boolean left;
	private boolean hit;
	private boolean walkNext;
	private int actionCount;
	private int variant;
	private int spriteId;
	private int kind;
	private int speed;
	private int attackDelay;
	private int group;
	// -1: no cast frame was given, so a blow lands on the first step of the attack.
	private int castFrame = -1;
	private byte magicIndex;
	/**
	 * Per-kind tick override for stand, walk, attack and other; 0 keeps the layout's own ticks.
	 */
	private byte[] timing = new byte[4];
	private short id;
	private String name;
	private String description;
	private int level;
	// Monster.dat stat slots, each a value and a growth: 0-2 dropped item ids, 3-5 armour ids,
	// 6-8 weapon ids (-1 none; growth = drop chance in percent); 9 HP and 10 MP at level 0
	// (growth = gain per level).
	private short[] stats = new short[11];
	private short[] growth = new short[11];
	private int exp;
	private int maxHp;
	private int maxMp;
	private int attack;
	private int defense;
	private short gold;
	private int hp;
	private int incoming;
	private int homeX;
	private int homeY;
	private int state;
	private int timer;
	private int countdown;
	private int hitTimer;
	private int dir = 8;
	private int walkX;
	private int walkY;

	public void loadAnimation(String path) {
		loadLayout(path);
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setActionCount(byte n) {
		actionCount = n;
	}

	public int getActionCount() {
		return actionCount;
	}

	public void setVariant(byte t) {
		variant = t;
	}

	public int getVariant() {
		return variant;
	}

	public void setSpriteId(byte id) {
		spriteId = id;
	}

	public int getSpriteId() {
		return spriteId;
	}

	public void setKind(byte k) {
		kind = k;
	}

	public int getTemplateIndex() {
		return kind;
	}

	public void setMirrored(boolean m) {
		mirrored = m;
	}

	public void setSpeed(int s) {
		speed = s;
	}

	public int getSpeed() {
		return speed;
	}

	public void setAttackDelay(byte d) {
		attackDelay = d;
	}

	public void setFrameTiming(byte stand, byte walk, byte attack, byte other) {
		timing = new byte[] { stand, walk, attack, other };
	}

	// The AI group: the shooters (types 3, 4 and 13) run group 1's orders.
	public void setGroup(byte g) {
		group = g;
	}

	public int getGroup() {
		return group;
	}

	public void setCastFrame(byte f) {
		castFrame = f;
	}

	// The step of the current action that shows the cast frame: the canvas fires or strikes when
	// getFrame() reaches it.
	public int getFireFrame() {
		if (castFrame < 0)
			return 0;
		// If the action never shows the cast frame, this returns -1. getFrame() never returns -1,
		// so that action never fires.
		for (int s = 0; s < getFrameCount(); s++)
			if (frames[action][s] == castFrame)
				return s;
		return -1;
	}

	public void setMagicIndex(byte m) {
		magicIndex = m;
	}

	public byte getMagicIndex() {
		return magicIndex;
	}

	public void setId(short id) {
		this.id = id;
	}

	public void setName(String s) {
		name = s;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String s) {
		description = s;
	}

	public String getTitle() {
		return description;
	}

	public void setLevel(short l) {
		level = l;
	}

	public int getLevel() {
		return level;
	}

	public void setActive(boolean a) {
		active = a;
	}

	public boolean isActive() {
		return active;
	}

	public void setHostile(boolean h) {
		hostile = h;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public short[] getStats() {
		return stats;
	}

	public void setStat(int j, short v) {
		stats[j] = v;
	}

	public void setStatGrowth(int j, short g) {
		growth[j] = g;
	}

	public void setExp(short e) {
		exp = e;
	}

	// A template's HP stays full, so the HUD bar can read its maximum through getHp().
	public void setMaxHp(int m) {
		maxHp = hp = m;
	}

	public int getMaxHealth() {
		return maxHp;
	}

	public int calcMaxHp(int level) {
		// Level 5 with base 50 and growth 8 gives 50 + 8 * 5 = 90.
		return stats[9] + growth[9] * level;
	}

	public int calcMaxMp(int level) {
		return stats[10] + growth[10] * level;
	}

	public void setMaxMp(int m) {
		maxMp = m;
	}

	public void setAttack(short a) {
		attack = a;
	}

	public void setDefense(short d) {
		defense = d;
	}

	public void setGold(short g) {
		gold = g;
	}

	public short getDropGold() {
		return gold;
	}

	// Makes a placed enemy from its template; the template's arrays are shared, never changed.
	public void copyFrom(Enemy e) {
		copyLayout(e);
		loaded = e.loaded;
		mirrored = e.mirrored;
		hostile = e.hostile;
		actionCount = e.actionCount;
		variant = e.variant;
		spriteId = e.spriteId;
		kind = e.kind;
		speed = e.speed;
		attackDelay = e.attackDelay;
		group = e.group;
		castFrame = e.castFrame;
		magicIndex = e.magicIndex;
		timing = e.timing;
		id = e.id;
		name = e.name;
		description = e.description;
		level = e.level;
		stats = e.stats;
		growth = e.growth;
		exp = e.exp;
		maxMp = e.maxMp;
		attack = e.attack;
		defense = e.defense;
		gold = e.gold;
		// Goes through setMaxHp, so a new copy starts at full HP.
		setMaxHp(e.maxHp);
		state = 0;
		// A copy always starts active and visible, in state 0.
		active = visible = true;
	}

	public void setHomePosition(int x, int y) {
		homeX = x;
		homeY = y;
	}

	public int getSpawnX() {
		return homeX;
	}

	public int getSpawnY() {
		return homeY;
	}

	public int getFrameWidth(int box) {
		return box < rects.length ? rects[box][2] : 0;
	}

	public int getFrameHeight(int box) {
		return box < rects.length ? rects[box][3] : 0;
	}

	public int getWidth() {
		return getFrameWidth(0);
	}

	public int getHeight() {
		return getFrameHeight(0);
	}

	public int getBoundsX(int anchorX, int box) {
		// Unmirrored: the box ignores which way the enemy faces.
		return rect(box, anchorX, 0, false)[0];
	}

	public int getBoundsY(int anchorY, int box) {
		return rect(box, 0, anchorY, false)[1];
	}

	public int getBoundsWidth(int box) {
		return getFrameWidth(box);
	}

	public int getBoundsHeight(int box) {
		return getFrameHeight(box);
	}

	public int getState() {
		return state;
	}

	public void setState(int s) {
		state = s;
	}

	public int getTimer() {
		return timer;
	}

	public void setDelay(int t) {
		timer = t;
	}

	public int getCounter() {
		return countdown;
	}

	public void setCounter(int c) {
		countdown = c;
	}

	public boolean isHit() {
		return hit;
	}

	public void setHit(boolean h) {
		hit = h;
	}

	public void setHitTimer(int t) {
		hitTimer = t;
		// hit stays true after hitTimer runs out; only setHit clears it.
		hit = true;
	}

	public void setStance(byte s) {
		left = s == 1;
	}

	// Faces dir (4 left, 6 right; 2 and 8 keep the side) and plays action a, restarted only
	// when it changes.
	public void setMove(int dir, int a) {
		this.dir = dir;
		if (dir == 4 || dir == 6)
			left = dir == 4;
		// Calling again with the same action keeps playback running, so setting it every tick does
		// not freeze the walk on its first step.
		if (a != action)
			setAnimation(a);
	}

	public int getDirection() {
		return dir;
	}

	public void stopWalk() {
		walkX = walkY = 0;
	}

	/**
	 * Each step sets a distance that update spends at most speed pixels per tick. step6(16) at
	 * speed 3 moves 3, 3, 3, 3, 3 and 1 over six ticks. A new step drops whatever is left of the
	 * last one.
	 */
	public void step8(int d) {
		walkX = 0;
		walkY = d;
	}

	public void step2(int d) {
		walkX = 0;
		walkY = -d;
	}

	public void step4(int d) {
		walkX = -d;
		walkY = 0;
	}

	public void step6(int d) {
		walkX = d;
		walkY = 0;
	}

	/**
	 * One tile.
	 */
	public int getStepLength() {
		return 16;
	}

	public void resetAnimation() {
		setAnimation(action);
	}

	public void update() {
		int n = getFrameCount();
		if (n > 0) {
			// The kind a within the group. actionCount must be non-zero once a layout is loaded.
			// Actions past attack use the "other" timing.
			int k = action % actionCount;
			int t = timing[k < 3 ? k : 3];
			// A timing of 0 or below falls back to the layout's own step ticks.
			if (++tick >= (t > 0 ? t : ticks[action][step % n])) {
				tick = 0;
				step = (step + 1) % n;
			}
		}
		// The remaining walk is limited to at most speed pixels each way per tick.
		int s = walkX > speed ? speed : walkX < -speed ? -speed : walkX;
		x += s;
		walkX -= s;
		s = walkY > speed ? speed : walkY < -speed ? -speed : walkY;
		y += s;
		walkY -= s;
		if (hitTimer > 0)
			hitTimer--;
	}

	public int getSightWidth() {
		return getFrameWidth(4);
	}

	public int getSightHeight() {
		return getFrameHeight(4);
	}

	public int getAttackBox(byte g) {
		// Rectangle 1 + g, as listed in the class comment.
		return 1 + g;
	}

	public boolean canAttack(Player2 p, int px, int py, int pBox, int ex, int ey, int atkBox, int k) {
		// The attack box mirrors when the enemy faces left; the player's box never does.
		return overlaps(this, ex, ey, atkBox, left, p, px, py, pBox, false);
	}

	public boolean hitPlayer(Player2 p) {
		// A fixed 80-in-100 chance; the player is not consulted.
		return RandomUtil.nextInt() % 100 < 80;
	}

	public int getAttack(Player2 p) {
		// For attack 45 this adds RandomUtil.between(0, 4).
		return attack + RandomUtil.between(0, attack / 10);
	}

	public void setIncomingAttack(int a) {
		incoming = a;
	}

	public int getDamage() {
		// Never below 1: an incoming 20 against defense 30 still does 1.
		return Math.max(1, incoming - defense);
	}

	public int getHp() {
		return hp;
	}

	public void setHealth(int h) {
		hp = h;
	}

	public void setWalkNext(boolean w) {
		walkNext = w;
	}

	public boolean[] getDrops() {
		// Slots 0-8 are rolled one by one, so several items may drop together. An id below 0 never
		// drops.
		boolean[] d = new boolean[9];
		for (int i = 0; i < 9; i++)
			d[i] = stats[i] >= 0 && RandomUtil.nextInt() % 100 < growth[i];
		return d;
	}

	public short getDropItem(int i) {
		return stats[i];
	}

	// Sheets are drawn facing right; the side group turns when facing left, or the other way
	// round for a sheet whose side frames face left.
	public int getTransform() {
		int t = super.getTransform();
		// The flip happens when left != mirrored: facing left on a right-facing sheet, or right on
		// a left-facing one. When both or neither hold, the transform is left as it is.
		return action / actionCount == 2 && left != mirrored ? t ^ 2 : t;
	}
}
