/*
 * Prints timestamped, level-tagged messages to standard output through one static threshold shared
 * by every caller. Each public level method hands its message to log, which prints only when the
 * message level is at or above the current threshold, which starts at INFO. setLevel changes the
 * threshold, and printStackTrace sends the caller's stack frames through the same filter.
 */
package moneyview;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	private static final String TAG = Logger.class.getSimpleName();
	public static final int VERBOSE=0; // very spammy
	public static final int DEBUG=1; // some spammy if D lev
	public static final int INFO=2; // normal behaviour
	public static final int WARN=3; // Non fatal issue, for dev
	public static final int ERROR=4; // Fatal error for dev
	
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");

	/**
	 * Messages below this value are dropped; it has package access, so classes in moneyview can
	 * change it without going through setLevel.
	 */
	static int level=INFO;
	
	public static String getLevelLabel() {
		switch (level) {
			case VERBOSE:	return "VERBOSE";
			case DEBUG:	return "DEBUG";
			case INFO:	return "INFO";
			case WARN:	return "WARN";
			case ERROR:	return "ERROR";
			default: return "unknown level";
		}
	}
	/**
	 * Each known label is nine characters wide, so the tag and message columns line up from one
	 * line to the next.
	 */
	private static String getLevelVisual(int level) {
		switch (level) {
			case VERBOSE:	return "verbose- ";
			case DEBUG:		return "Debug--- ";
			case INFO:		return "INFO---- ";
			case WARN:		return "! WARN-- ";
			case ERROR:		return "***ERR** ";
			default: return "unknown level";
		}
	}
	public static void setLevel(int l) {
		// The notice is logged at INFO after the change, so it only shows when the new level is
		// VERBOSE, DEBUG or INFO; Launcher's switch to WARN prints nothing.
		level=l;
		info(TAG, "setLevel: new log level="+getLevelLabel());
	}

	public static void verbose(String tag, String m) {
		log(VERBOSE, tag, m);
	}
	public static void debug(String tag, String m) {
		log(DEBUG, tag, m);
	}
	public static void info(String tag, String m) {
		log(INFO, tag, m);
	}
	public static void warn(String tag, String m) {
		log(WARN, tag, m);
	}
	public static void error(String tag, String m) {
		log(ERROR, tag, m);
	}
	private static void log(int l, String tag, String m) {
		// Example: with level WARN (3), an info call (2) is skipped and an error call (4) is
		// printed.
		if(level <= l)
			System.out.println(sdf.format(new Date())+" "+getLevelVisual(l)
			+tag+": "+m);
	}

	public static void printStackTrace(int level) {
		StackTraceElement[] l_steArr = Thread.currentThread().getStackTrace();
		// Starting at index 2 skips the frames for getStackTrace and for this method, so output
		// begins at the caller.
		for(int i=2; i < l_steArr.length; i++) {
			log(level, "STACKTRACE", ""+l_steArr[i]);
		}
	}
}
