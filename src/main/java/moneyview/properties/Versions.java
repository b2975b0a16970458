package moneyview.properties;

import java.util.StringTokenizer;

/**
 * Implements version checking
 */
public class Versions {
	private static final String version_separators = ".,;/ \t\n\r&$!*%?-" + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * 
	 * @param appVersion1
	 * @param appVersion2
	 * @return positive number if appVersion1 is the later; negative otherwise; can only be used to compare < or > zero
	 */
	public static long versionsDiff(String appVersion1, String appVersion2) {
		StringTokenizer l_st1 = new StringTokenizer(appVersion1, version_separators);
		StringTokenizer l_st2 = new StringTokenizer(appVersion2, version_separators);
		long l_res1 = 0;
		long l_res2 = 0;
		while (l_st1.hasMoreTokens() || l_st2.hasMoreTokens()) {
			l_res1 *= 10000;
			l_res2 *= 10000;
			if (l_st1.hasMoreTokens())
				l_res1 += Integer.parseInt(l_st1.nextToken());
			if (l_st2.hasMoreTokens())
				l_res2 += Integer.parseInt(l_st2.nextToken());
		}
		return l_res1 - l_res2;
	}
}
