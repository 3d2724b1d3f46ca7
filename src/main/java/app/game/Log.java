/*
 * Thin wrappers that print messages, values and stack traces to standard output; logTagged
 * separates a bracketed tag from the message with two tabs.
 */
package app.game;

public class Log {
	public static void logException(Exception e) {
		e.printStackTrace();
	}

	public static void logValue(long value) {
		System.out.println(Long.toString(value));
	}

	public static void log(String message) {
		System.out.println(message);
	}

	public static void logNamedValue(String label, long value) {
		System.out.println(label + " = " + value);
	}

	public static void logTagged(String tag, String message) {
		System.out.println("[" + tag + "]" + '\t' + '\t' + message);
	}
}
