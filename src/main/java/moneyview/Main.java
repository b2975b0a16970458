/*
 * Prints the default charset and strings holding non-ASCII escapes to check console encoding, then
 * tests KvmStore round trips. Numbered property files test0, test1 and so on are loaded in turn;
 * every key and value is printed, and the file is written back to the same path, stopping at the
 * first file that fails to load.
 */
package moneyview;

import java.nio.charset.Charset;

import moneyview.io.KvmStore;

public class Main {
	
	/**
	 * Holds the same escaped characters that are printed as a literal below, so a constant reached
	 * through a field can be compared with an inline literal.
	 */
	public static final String testString="Main.testString=\u00E1\u00E9\u00ED\u00E0\u00E8\u00EC\u20ACaei\u00E7\u00E7\u00E7";
	
	public static void main(String[] args) {
		Logger.setLevel(Logger.VERBOSE);
		System.out.println("Charset="+Charset.defaultCharset().name());
		System.out.println("\u00E1\u00E9\u00ED\u00E0\u00E8\u00EC\u20ACaei\u00E7\u00E7\u00E7");
		System.out.println(moneyview.Main.testString);
		System.out.println("Messages.testString=\u00E1\u00E9\u00ED\u00E0\u00E8\u00EC\u20ACaei\u00E7\u00E7\u00E7\u00E7\u00E7\u00E7\u00E7\u00E7\u00E7");

		KvmStore l_kvm = new KvmStore();
		try {
			// Stops at the first false from loadFile, so at most test0 to test99 are read; each
			// file is rewritten in place, so a later run reads the saved form.
			for(int i=0; i < 100; i++) {
				if(l_kvm.loadFile("C:\\cygwin64\\home\\user1\\git\\moneyview\\Moneyview\\test"+i+".properties")) {
					for(String k: l_kvm.getKvm().keySet()) {
						System.out.println("KV: "+k+"="+l_kvm.get(k));
					}
					l_kvm.saveToFile("C:\\cygwin64\\home\\user1\\git\\moneyview\\Moneyview\\test"+i+".properties", "TEST props");
				} else {
					break;
				}
			}
		} catch(Exception e) {
			Logger.error("Main","l_kvm.loadMessages() Exception="+e.toString());
			e.printStackTrace();
		}
	}

}
