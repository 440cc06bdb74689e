/**
 * The game's debug output.
 */
public class Log {
	/**
	 * SaveStore's catch blocks report failures through this and then carry on.
	 */
	public static void debug(String s) {
		System.out.println(s);
	}
}
