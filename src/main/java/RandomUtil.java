import java.util.Random;

/**
 * Random numbers and degree trigonometry for the game logic.
 */
public class RandomUtil {
	private static final Random rnd = new Random();

	// Both ends are included: callers index arrays with between(0, length - 1).
	public static int between(int min, int max) {
		// max must be at least min; otherwise Random.nextInt throws.
		return min + rnd.nextInt(max - min + 1);
	}

	// Never negative, because callers switch on nextInt() % n; Math.abs fails on MIN_VALUE.
	public static int nextInt() {
		return rnd.nextInt() >>> 1;
	}

	// Sine of an angle in degrees, scaled by 256. Callers keep adding to the angle with no
	// wrap, so it is reduced to 0..359 first; CLDC has no Math.round, hence floor(+0.5).
	public static int sin(int degrees) {
		return (int) Math.floor(Math.sin(Math.toRadians((degrees % 360 + 360) % 360)) * 256 + 0.5);
	}

	public static int cos(int degrees) {
		// Shifted by 90 degrees and reduced in sin, so cos(0) = sin(90) = 256.
		return sin(degrees % 360 + 90);
	}
}
