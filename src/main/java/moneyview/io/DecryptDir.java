/*
 * Command-line tool that walks a directory tree and rewrites each data file as plain UTF-8,
 * replacing it. args[0] is the root directory and args[1] the password. For each file it derives
 * the base name IOUtil expects, reads the decrypted text through IOUtil, writes it unencrypted to
 * a temporary base+"2-utf8.data" file, then deletes the original and renames the temporary file to
 * base+"-utf8.data".
 */
package moneyview.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;

public class DecryptDir {

	public static void main(String[] args) {
		System.out.println("Decrypt of file tree '" + args[0] + "'");
		dirTree(new File(args[0]), args[1]);
	}

	public static void dirTree(File dir, String password) {
		// File.listFiles returns null when the path is not a readable directory, so args[0] must
		// name one.
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				dirTree(file, password);
			} else {
				doFile(file, password);
			}
		}
	}

	public static void doFile(File file, String password) {
		System.out.println("Decrypt:" + file.getAbsolutePath());
		BufferedReader l_br = null;
		BufferedWriter l_bw = null;
		String l_line;
		// For example "/d/acc-utf8.data" becomes "/d/acc"; IOUtil appends the suffix again when
		// opening. A name without the suffix stays as it is.
		String l_baseFile = file.getAbsolutePath().replaceFirst("-utf8\\.data$", "");
		if (l_baseFile.endsWith("/moneyview.properties")) {
			System.out.println("Skipping " + l_baseFile);
			return;
		}

		try {
			l_br = IOUtil.getBufferedReader(l_baseFile, password);
			// A null password writes plain text; the writer appends "-utf8.data", giving
			// base+"2-utf8.data".
			l_bw = IOUtil.getBufferedWriter(l_baseFile+"2", null);
			while ((l_line = l_br.readLine()) != null) {
				l_bw.write(l_line + "\n");
			}
		} catch (Exception e) {
			System.err.println("ERROR: " + e.toString());
			// On a read or write error the method returns before the swap, so the original file is
			// kept.
			return;
		} finally {
			try {
				if (l_br != null) {
					l_br.close();
				}
				if (l_bw != null) {
					l_bw.close();
				}
			} catch (Exception e) {
				System.err.println("ERROR2: " + e.toString());
				return;
			}
		}
		
		// The swap happens only after both streams are closed, so the new file has been fully
		// written.
		File l_f2 = new File(l_baseFile + "2-utf8.data");
		file.delete();
		l_f2.renameTo(new File(l_baseFile + "-utf8.data"));

	}

}
