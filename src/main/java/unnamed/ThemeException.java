package unnamed;

/**
 * Exception issued when a loading/saving theme fails
 */
public final class ThemeException extends Exception {
	public ThemeException() {
		super();
	}

	/**
	 * Callers prefix the message with the failing step, e.g. "Load from RMS: ...".
	 */
	public ThemeException(String s) {
		super(s);
	}
}
