package unnamed;

/**
 * Stand-in for the vendor's registration-code check, whose algorithm is not part of this source:
 * it refuses every code, so nothing is ever unlocked.
 */
public final class ThemeValidator {
	/**
	 * Every code is refused, null or empty included.
	 */
	public static boolean isValid(String code) {
		return false;
	}
}
