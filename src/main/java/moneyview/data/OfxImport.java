/*
 * Reads an OFX statement line by line as ISO-8859-1 text, records the bank and account
 * identifiers, and turns each STMTTRN block into an AItem. loadFile drives the scan and passes
 * each block start to readOfxItem, which reads up to the closing tag on the same reader, so both
 * methods advance one shared read position. Items collect in an instance list that only ever
 * grows, so calling loadFile again on the same object also returns the earlier items.
 */
package moneyview.data;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import moneyview.Logger;

public class OfxImport {
	private static final String TAG = OfxImport.class.getSimpleName();
	private static final String OFX_BANK_ID_TAG = "<BANKID>"; //$NON-NLS-1$
	private static final String OFX_ACCOUNT_ID_TAG = "<ACCTID>"; //$NON-NLS-1$
	private static final String OFX_BEGIN_STMTTRN_ID_TAG = "<STMTTRN>"; //$NON-NLS-1$
	private static final String OFX_TRNTYPE_ID_TAG = "<TRNTYPE>"; //$NON-NLS-1$
	
	private static final String OFX_DTPOSTED_ID_TAG = "<DTPOSTED>"; //$NON-NLS-1$
	private static final String OFX_TRNAMT_ID_TAG = "<TRNAMT>"; //$NON-NLS-1$
	private static final String OFX_NAME_ID_TAG = "<NAME>"; //$NON-NLS-1$
	private static final String OFX_MEMO_ID_TAG = "<MEMO>"; //$NON-NLS-1$
	private static final String OFX_CHECKNUM_ID_TAG = "<CHECKNUM>"; //$NON-NLS-1$
	private static final String OFX_REFNUM_ID_TAG = "<REFNUM>"; //$NON-NLS-1$
	private static final String OFX_END_OF_STMTTRN_ID_TAG = "</STMTTRN>"; //$NON-NLS-1$
	
	public String bankId = null;
	public String accountId = null;
	
	private List<AItem> ofxItemList = new ArrayList<AItem>();
	
	/**
	 * Returns the list it fills. The reader is closed and ACategory.sort() runs in the finally
	 * block even when parsing throws.
	 */
	public List<AItem> loadFile(String fileName) throws Exception {
		BufferedReader l_br = null;
		try {
			Logger.info(TAG, "loadFile("+fileName+")"); //$NON-NLS-1$ //$NON-NLS-2$
			l_br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "ISO-8859-1")); //$NON-NLS-1$
			AItem l_ai;
			String l_line;
			while(true) {
				l_line = l_br.readLine();
				if (l_line == null) {
					break;
				}
				// Trimming lets indented tags match the startsWith checks.
				l_line = l_line.trim();
				if (l_line.startsWith(OFX_BANK_ID_TAG)) {
					bankId = removeXmlTags(OFX_BANK_ID_TAG, l_line);
				}
				if (l_line.startsWith(OFX_ACCOUNT_ID_TAG)) {
					accountId = removeXmlTags(OFX_ACCOUNT_ID_TAG, l_line);
				}
				if (l_line.startsWith(OFX_BEGIN_STMTTRN_ID_TAG)) {
					l_ai = readOfxItem(l_br);
					if (l_ai == null) {
						break;
					}
					// A transaction with no DTPOSTED value gets the current time as its date.
					if (l_ai.getDate() == null) {
						l_ai.setDate(new Date());
					}
					// Each collected item is marked as imported and not user-validated.
					l_ai.setEImport(true);
					l_ai.setUserValidated(false, null);
					ofxItemList.add(l_ai);			
				}
			}
		} finally {
			if (l_br != null) {
				l_br.close();
			}
			ACategory.sort();
		}
		return ofxItemList;
	}
	
	/**
	 * Drops the known opening tag by its length and cuts at the first "</", so "<NAME>Shop</NAME>"
	 * gives "Shop", while an SGML-style line with no closing tag keeps the whole remainder.
	 */
	private String removeXmlTags(String xmlTag, String parsedString){
		String l_value = parsedString.substring(xmlTag.length());
		int l_tagEndIndex = l_value.indexOf("</");
		if (l_tagEndIndex > -1) {
			l_value = l_value.substring(0, l_tagEndIndex);
		}
		return l_value;
	}

	/**
	 * Fills one item from the lines after <STMTTRN> until </STMTTRN> or end of input, skipping
	 * tags it does not know. Any exception from the Util date or amount parsers is not caught and
	 * propagates out of loadFile.
	 */
	private AItem readOfxItem(BufferedReader br) throws Exception {
		String l_line;
		AItem l_aItem = new AItem();
	
		while(true) {
			l_line = br.readLine();
			if (l_line != null) {
				l_line = l_line.trim();
			}
			if (l_line == null || l_line.startsWith(OFX_END_OF_STMTTRN_ID_TAG)) {
				break;
			} else if (l_line.startsWith(OFX_DTPOSTED_ID_TAG)) {
				l_aItem.setDate(Util.parseOfxDate(removeXmlTags(OFX_DTPOSTED_ID_TAG, l_line)));
			} else if (l_line.startsWith(OFX_TRNAMT_ID_TAG)) {
				l_aItem.setLongAmount(Util.ofxParseAmount(removeXmlTags(OFX_TRNAMT_ID_TAG, l_line)));
			} else if (l_line.startsWith(OFX_MEMO_ID_TAG)) {
				l_aItem.setMemo(removeXmlTags(OFX_MEMO_ID_TAG, l_line));
			} else if (l_line.startsWith(OFX_CHECKNUM_ID_TAG)) {
				l_aItem.setNum(removeXmlTags(OFX_CHECKNUM_ID_TAG, l_line));
			} else if (l_line.startsWith(OFX_REFNUM_ID_TAG)) {
				// REFNUM sets the number only when no CHECKNUM value came earlier in the block, so
				// a cheque number that comes first is kept.
				if ((l_aItem.getNum() == null) || (l_aItem.getNum().length()<1)) {
					l_aItem.setNum(removeXmlTags(OFX_REFNUM_ID_TAG, l_line));
				}
			} else if (l_line.startsWith(OFX_NAME_ID_TAG)) {
				l_aItem.setPayee(removeXmlTags(OFX_NAME_ID_TAG, l_line));
			} else if (l_line.startsWith(OFX_TRNTYPE_ID_TAG)) {
				// TODO: not used at this time
			}
		}
		return l_aItem;
	}

}
