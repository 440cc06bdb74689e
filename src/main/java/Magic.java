/**
 * A skill or a monster magic. The templates hold the data read from Magic.dat or set in code; the
 * pool copies are the running strikes and projectiles, positioned in the world with a height z
 * and moved by a velocity each tick.
 */
public class Magic extends Cursor {
	private byte id;
	private byte type;
	private String name;
	private String description;
	private int cost;
	private int offsetX;
	private int offsetY;
	private int power;
	private int range;
	private int hitFrame;
	// Monster magics never set hit areas, so their lookups must give rectangle 0.
	private byte[] hitArea = new byte[4];
	private int spriteIndex;
	private byte state;
	private int cooldown;
	private int level;
	private int element;
	private int minDamage;
	private int maxDamage;
	private int speed;
	private byte[] timing;
	private byte kind;
	private boolean visible;
	private boolean mirror;
	private int z;
	private int vx;
	private int vy;
	private int vz;
	private int lifetime;
	private int angle;
	private int owner;

	public void loadAnimation(String path) {
		loadLayout(path);
	}

	public void copyFrom(Magic m) {
		copyLayout(m);
		id = m.id;
		type = m.type;
		name = m.name;
		description = m.description;
		cost = m.cost;
		offsetX = m.offsetX;
		offsetY = m.offsetY;
		power = m.power;
		range = m.range;
		hitFrame = m.hitFrame;
		// hitArea and timing are shared with the template. Their setters build a new array, so a
		// pool copy that sets its own leaves the template unchanged.
		hitArea = m.hitArea;
		spriteIndex = m.spriteIndex;
		state = m.state;
		cooldown = m.cooldown;
		level = m.level;
		element = m.element;
		minDamage = m.minDamage;
		maxDamage = m.maxDamage;
		speed = m.speed;
		timing = m.timing;
		kind = m.kind;
	}

	public void setId(int id) {
		// Narrowed to a byte, so values above 127 turn negative.
		this.id = (byte) id;
	}

	public byte getId() {
		return id;
	}

	// The behaviour class that updateSkills switches on; it equals the template index.
	public void setIndex(byte i) {
		type = i;
	}

	public int getType() {
		return type;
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

	public void setCost(short c) {
		cost = c;
	}

	public int getMpCost() {
		return cost;
	}

	public void setOffsetX(short v) {
		offsetX = v;
	}

	public void setOffsetY(short v) {
		offsetY = v;
	}

	public void setPower(short p) {
		power = p;
	}

	public int getAttack() {
		return power;
	}

	// The top of the damage range the skill page shows after the attack.
	public void setTopDamage(short r) {
		range = r;
	}

	public int getTopDamage() {
		return range;
	}

	public void setHitFrame(int s) {
		hitFrame = s;
	}

	public int getHitFrame() {
		return hitFrame;
	}

	// The layout rectangles that hit, one per image variant as the callers index them.
	public void setHitArea(byte a, byte b, byte c, byte d) {
		hitArea = new byte[] { a, b, c, d };
	}

	public int getHitBox(int i) {
		return hitArea[i];
	}

	public void setSpriteIndex(byte i) {
		spriteIndex = i;
	}

	public void setSpriteId(byte i) {
		setSpriteIndex(i);
	}

	public int getSpriteIndex() {
		return spriteIndex;
	}

	public void setState(byte s) {
		state = s;
	}

	public int getState() {
		return state;
	}

	public void setStatus(byte s) {
		setState(s);
	}

	public int getStatus() {
		return getState();
	}

	public void setCooldown(int c) {
		cooldown = c;
	}

	public void setLevel(short l) {
		level = l;
	}

	public int getLevel() {
		return level;
	}

	public void setElement(short e) {
		element = e;
	}

	public void setMinDamage(short d) {
		minDamage = d;
	}

	public void setMaxDamage(short d) {
		maxDamage = d;
	}

	public void setSpeed(int s) {
		speed = s;
	}

	public int getSpeed() {
		return speed;
	}

	// Ticks per step for actions 0-3, replacing the layout's; set before the layout is loaded.
	public void setFrameTiming(byte a, byte b, byte c, byte d) {
		timing = new byte[] { a, b, c, d };
	}

	public void nextFrame() {
		int n = getFrameCount();
		// Falls back to the layout's own timing when there is no override or the action is past 3.
		// It also does so for an action with no frames, which keeps the modulo below from dividing
		// by zero.
		if (timing == null || action > 3 || n == 0) {
			super.nextFrame();
		} else if (++tick >= timing[action]) {
			tick = 0;
			step = (step + 1) % n;
		}
	}

	// 0 strikes where it was placed, 1 flies with its velocity.
	public void setKind(byte k) {
		kind = k;
	}

	public int getMoveType() {
		return kind;
	}

	public void setActive(boolean b) {
		visible = b;
	}

	public void setVisible(boolean b) {
		setActive(b);
	}

	public boolean isVisible() {
		return visible;
	}

	// The image variant: 0 side, 1 facing 8, 2 facing 2.
	public void setImage(int i) {
		setAnimation(i);
	}

	public void setTransform(int m) {
		// Only transform 2 mirrors; any other value clears the mirror.
		mirror = m == 2;
	}

	// Sheets face right; a mirrored magic flips every step.
	public int getTransform() {
		// XOR 2 toggles the mirror bit, so a step already mirrored in the layout comes out
		// unmirrored.
		return mirror ? super.getTransform() ^ 2 : super.getTransform();
	}

	public void setPosition(int x, int y, int z) {
		setPosition(x, y);
		this.z = z;
	}

	public int getZ() {
		return z;
	}

	public void setVx(int v) {
		vx = v;
	}

	public void setVy(int v) {
		vy = v;
	}

	// Falling speed: z drops by it each move.
	public void setVz(int v) {
		vz = v;
	}

	public void move() {
		x += vx;
		y += vy;
		// Height stops at 0. For example, z 5 with vz 8 gives 0, not -3.
		z = Math.max(0, z - vz);
	}

	public void setLifetime(int t) {
		lifetime = t;
	}

	public void setDuration(int t) {
		setLifetime(t);
	}

	public int getLifetime() {
		return lifetime;
	}

	public void setAngle(int a) {
		angle = a;
	}

	public int getAngle() {
		return angle;
	}

	public void setOwner(short o) {
		owner = o;
	}

	public int getOwner() {
		return owner;
	}

	// A falling magic lands when its height is used up.
	public int getWidth() {
		// Size of layout rectangle 0 at the current step, taken unmirrored.
		return rect(0, 0, 0, false)[2];
	}

	public int getHeight() {
		return rect(0, 0, 0, false)[3];
	}

	public boolean hitsEnemy(Enemy e, int ex, int ey, int eBox, int mx, int my, int mBox, int k) {
		// Only the magic's side is mirrored; the enemy's box is taken as laid out.
		return overlaps(e, ex, ey, eBox, false, this, mx, my, mBox, mirror);
	}

	public boolean hitsPlayer(Player2 p, int px, int py, int pBox, int mx, int my, int mBox, int k) {
		return overlaps(p, px, py, pBox, false, this, mx, my, mBox, mirror);
	}
}
