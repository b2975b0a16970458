/*
 * Opens readers and writers for data files, optionally through MoneyviewCipher, and converts
 * properties-style escapes. Readers prefer base+"-utf8.data" decoded as UTF-8 and fall back to the
 * base name decoded as ISO-8859-1, setting notUtf8FileFound; writers always create
 * base+"-utf8.data" in UTF-8. Reading a file and writing it back therefore moves its data to the
 * UTF-8 name. writeUtf8Header writes the marker lines at the top of such a file.
 */
package moneyview.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;

import moneyview.Logger;
import moneyview.data.ACategory;

public class IOUtil {

	private static final String TAG = ACategory.class.getSimpleName();

	/**
	 * Set to true by any read that falls back to the old file; nothing here resets it.
	 */
	public static boolean notUtf8FileFound = false;

	public static BufferedReader getBufferedReader(
			String fileName,
			String password) throws Exception {
		BufferedReader l_br = null;
		File l_utf8File = new File(fileName + "-utf8.data");
		// For "acc", "acc-utf8.data" is read if it exists; otherwise "acc" itself is read.
		if (l_utf8File.exists()) {
			fileName = fileName + "-utf8.data"; 
			Logger.debug(TAG, "getBufferedReader(" + fileName + ") - Changing to file: " + fileName);
			if (password != null) {
				// With a password the layers are file stream, then cipher, then character
				// decoding.
				l_br = new BufferedReader(new InputStreamReader(MoneyviewCipher
						.getInputStream(new FileInputStream(fileName),
								password), "UTF-8"));
			} else {
				l_br = new BufferedReader(new InputStreamReader(
						new FileInputStream(fileName), "UTF-8"));
			}
		} else {
			notUtf8FileFound = true; 
			if (password != null) {
				l_br = new BufferedReader(new InputStreamReader(MoneyviewCipher
						.getInputStream(new FileInputStream(fileName),
								password),
						"ISO-8859-1"));
			} else {
				l_br = new BufferedReader(
						new InputStreamReader(
								new FileInputStream(fileName),
						"ISO-8859-1"));
			}
		}
		return l_br;
	}

	public static BufferedWriter getBufferedWriter(String fileName,
			String password) throws Exception {
		BufferedWriter l_bw = null;
		// FileOutputStream replaces any existing file of this name.
		fileName = fileName + "-utf8.data"; 
		Logger.debug(TAG, "getBufferedWriter(" + fileName + ") - Changing to file: " + fileName);
		if (password != null) {
			l_bw = new BufferedWriter(new OutputStreamWriter(MoneyviewCipher
					.getOutputStream(new FileOutputStream(fileName),
							password), "UTF-8"));
		} else {
			l_bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(fileName),
					"UTF-8"));
		}
		return l_bw;
	}

	public final static String toUtf8(final String str) {
		String s = str;
		/* Hold double backslashes aside (as U+FFFF), so that they are not read as escapes */
		s = s.replace("\\\\", "\uffff");

		/* Remove backslash from escaped colons */
		s = s.replace("\\:", ":");

		/* Decode unicode escape sequences one by one */
		while (true) {
			// Each pass replaces the first remaining escape and searches again from the start.
			int l_index = s.indexOf("\\u");
			if (l_index == -1) {
				break;
			}
			try {
				// Fewer than four characters after the escape make substring throw, and non-hex
				// digits make parseInt throw; either way the error is logged and the rest of the
				// text is left undecoded.
				char l_c = (char) Integer.parseInt(s.substring(l_index + 2,
						l_index + 6), 16);
				s = s.substring(0, l_index) + l_c + s.substring(l_index + 6);
			} catch (Exception e) {
				Logger.error(TAG, "toUtf8(" + str + ") - Error at index="
						+ l_index + ", Exception=" + e.toString());
				break;
			}
		}
		/* Replace double backslash with single */
		s = s.replace("\uffff", "\\");
		return s;
	}

	public final static void writeUtf8Header(BufferedWriter bw,
			String comment) throws Exception {
		// The writer is not flushed or closed here; the caller keeps ownership and writes the data
		// after these lines.
		bw.write("## Do not remove or change this line - file encoding UTF-8 - ##\n");
		if (comment != null) {
			bw.write("## "+comment+"\n");
		}
		// Date.toString gives the current time in the default time zone.
		bw.write("## "+new Date().toString()+"\n");
		
	}
}
