package moneyview.gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.UIManager;

import moneyview.Logger;

public class Constants
{
	private static final String TAG = Constants.class.getSimpleName();
	public static final int HMONEY_VERSION_MAJOR					= 2;
	public static final int HMONEY_VERSION_MINOR					= 4;
	public static final int HMONEY_VERSION_CORRECTION				= 0;
	public static final String HMONEY_BUILD_NUMBER					= "202102212259";
	public static final String HMONEY_WEB_SITE						= "http://www.app-home.example/proghit";
	/**
	 * Number of days you want to include in the account's forecast
	 */
	public static final int HMONEY_ACCOUNT_FORECAST_DAYS			= 30;
	/**
	 * This is the encoding that HMoney data files (.data) should have, to be read from/written to by HMoney.
	 */
	public static final String HMONEY_FILE_ENCODING					= "ISO-8859-1"; //$NON-NLS-1$
	/**
	 * This is the encoding used within HMoney (except for .data files), to manipulate all strings.
	 */
	public static final String HMONEY_INTERNAL_ENCODING				= "UTF-8"; //$NON-NLS-1$
	/**
	 * Entry indicating the HMoney version and build number
	 * Please do NOT translate
	 */
	public static final String fileVersionEntry						= "hmyVersion";	// not translated
	/**
	 * OFX entry put in the account's notes, to indicate the account number
	 * Please do NOT translate
	 */
	public static final String ofxAcctid							= "ACCTID";		// not translated
	// file prefix and suffix for archive backups
	// Please do NOT translate
	public static final String backupArchivePrefix					= "MoneyView_archive_";			// not translated
	public static final String backupArchiveZipSuffix				= ".zip";						// not translated
	// UTF-8 files
	// Please do NOT translate
	public static final String UTF8_FILE_EXTENSION					= "-utf8.data";					// not translated
	public static final Font tahomaBold12Font						= new Font("Tahoma", Font.BOLD, 12);
	public static final Font tahomaBold11Font		                = new Font("Tahoma", Font.BOLD, 11);
	public static final Font arialBold20Font						= new Font("Arial", Font.BOLD, 20);
	public static final String defaultLookAndFeel					= "Nimbus";
	public static final Color selectedRowBgColor					= new Color(255, 255, 212);
	public static final Color  selectedCellBgColor					= new Color(255, 243, 140);
	public static final Color darkGreenColor						= new Color(18, 108, 0);
	public static final Color darkRedColor							= new Color(132, 0, 0);
	public static final Color oddRowColor							= new Color(242, 242, 255);
	public static final Color  plannedOddRowColor					= new Color(255, 242, 242);
	public static final Color reconciledBgColor						= new Color(146, 241, 0);
	public static final Color clearedBgColor						= new Color(224,255,176);
	public static final Color litigiousColor						= new Color(241, 77, 64);
	public static final Color noCRBgColor							= new Color(210, 210, 210);
	public static final Color lightBlue								= new Color(195, 195, 255);
	public static final Color tableFontColor						= new Color(73, 68, 41);
	public static final Color plannedTableFontColor					= new Color(130, 32, 32);
	public static final Font tableFont								= new Font("Arial", Font.PLAIN, 12);
	public static final Font tableFontBold		                	= new Font("Arial", Font.BOLD, 12);
	public static final Color tableHeaderBgColor					= new Color(205, 205, 255);
	public static final Color plannedTableHeaderBgColor		      	= new Color(105, 0, 0);
	public static final Color todayDateButtonBgColor   				= new Color(160, 255, 234);
	public static final Color reportsHeaderPanelBG					= new Color(241, 199, 138);
	public static final String topPanelAccountLabelIconGap 			= "  ";
	public static final String transferCategoryMarker1				= "[";							// not translated
	public static final String transferCategoryMarker2				= "]";							// not translated
	public static final String emptyString							= "";
	public static final Color  graphUpBackgroundColor				= new Color(248, 248, 246);
	public static final Color  graphDownBackgroundColor				= new Color(231, 230, 222);
	// (chart) Consistent border colors
	public static final Color[] graphColors = {
			new Color( 143, 193, 221 ),
			new Color( 185, 57, 57 ),
			new Color( 54, 182, 90 ),
			new Color( 255, 120, 0 ),
			new Color( 0, 48, 255 ),
			new Color( 211, 42, 205 ),
			new Color( 72, 54, 182 ),
			new Color( 30, 140, 0 ),
			new Color( 225, 180, 81 ),
			new Color( 102, 123, 28 ),
			new Color( 0, 119, 133 ),
			new Color( 54, 169, 182 ),
			new Color( 247, 26, 26 ),
			new Color( 204, 210, 43 ),
			new Color( 139, 67, 86 ) };
	
	/**
	 * Get the color with the given name, adapted to the current Look and Feel (light or dark)
	 * 
	 * @param colorName name of the color
	 * @return the color, or gray if the name is unknown
	 */
	public static Color getColor(String colorName) {
		// guess if light or dark theme from the name of the current LAF
		boolean l_dark = false;
		String l_lafType = UIManager.getLookAndFeel().getName();
		Logger.verbose(TAG, "UIManager.getLookAndFeel(): " + l_lafType);
		l_lafType = l_lafType.toLowerCase();
		if (l_lafType.lastIndexOf("dark") > -1 || l_lafType.lastIndexOf("darc") > -1)
			l_dark = true;
		
		// color names
		switch (colorName) {
		case "colorMenuItemSelected":
			return l_dark ? Color.orange : Color.red.darker();
		case "colorMenuItemUnselected":
			return l_dark ? Color.gray.brighter() : Color.gray.darker();
		default:
			Logger.error(TAG, "getColor(" + colorName + "): color not found !!");
			return Color.gray;
		}
	}

}
