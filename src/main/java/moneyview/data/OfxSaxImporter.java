/*
 * Parses an OFX file as XML with a SAX parser, building one AItem per STMTTRN element and
 * recording the bank and account identifiers. loadFile passes this object to the parser as its
 * handler. startElement opens a fresh text buffer, characters appends to it, and endElement stores
 * the text in the current item and drops the buffer. The buffer and current item are shared
 * fields, so the object handles one parse at a time.
 */
package moneyview.data;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import moneyview.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OfxSaxImporter extends DefaultHandler {
	private static final String TAG = OfxSaxImporter.class.getSimpleName();
	private static final String OFX_BANK_ID_TAG = "BANKID"; //$NON-NLS-1$
	private static final String OFX_ACCOUNT_ID_TAG = "ACCTID"; //$NON-NLS-1$
	private static final String OFX_STMTTRN_ID_TAG = "STMTTRN"; //$NON-NLS-1$
	private static final String OFX_TRNTYPE_ID_TAG = "TRNTYPE"; //$NON-NLS-1$
	
	private static final String OFX_DTPOSTED_ID_TAG = "DTPOSTED"; //$NON-NLS-1$
	private static final String OFX_TRNAMT_ID_TAG = "TRNAMT"; //$NON-NLS-1$
	private static final String OFX_NAME_ID_TAG = "NAME"; //$NON-NLS-1$
	private static final String OFX_MEMO_ID_TAG = "MEMO"; //$NON-NLS-1$
	private static final String OFX_CHECKNUM_ID_TAG = "CHECKNUM"; //$NON-NLS-1$
	private static final String OFX_REFNUM_ID_TAG = "REFNUM"; //$NON-NLS-1$
	
	public String bankId = null;
	public String accountId = null;
	
	/**
	 * Grows across calls to loadFile; nothing here empties it.
	 */
	private List<AItem> ofxItemList = new ArrayList<AItem>();
	/**
	 * Null between elements, so characters discards text that falls outside a tracked element,
	 * such as whitespace after an end tag.
	 */
	private StringBuffer buffer;
	/**
	 * The transaction being built: it is replaced at each STMTTRN start and filled until that
	 * element ends.
	 */
	private AItem aItem;
	
	public List<AItem> loadFile(String fileName) throws Exception {
		try {
			SAXParserFactory l_factory = SAXParserFactory.newInstance();
			// no external entities or DTDs are resolved from imported files
			disableFeature(l_factory, "http://xml.org/sax/features/external-general-entities"); //$NON-NLS-1$
			disableFeature(l_factory, "http://xml.org/sax/features/external-parameter-entities"); //$NON-NLS-1$
			disableFeature(l_factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd"); //$NON-NLS-1$
			SAXParser l_parser = l_factory.newSAXParser();
			Logger.info(TAG, "loadFile("+fileName+")"); //$NON-NLS-1$ //$NON-NLS-2$
			FileInputStream l_f = new FileInputStream(fileName);
			// parse is synchronous: every callback has run before it returns, so ofxItemList is
			// complete when it is returned.
			l_parser.parse(l_f, this);
		} finally {
			ACategory.sort();
		}
		return ofxItemList;
	}

	// parsers that do not know a feature keep their default behaviour
	private static void disableFeature(SAXParserFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (Exception e) {
		}
	}

	@Override
    public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// STMTTRN starts a new item without resetting the buffer. Any other element, including a
		// container element, replaces the buffer so its text starts empty.
		if (qName.equals(OFX_STMTTRN_ID_TAG)) {
			aItem = new AItem();
		} else {
			buffer = new StringBuffer();
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
		// BANKID and ACCTID are stored wherever they end in the document, and a later occurrence
		// overwrites an earlier one.
		if (qName.equals(OFX_BANK_ID_TAG)) {
			bankId = buffer.toString();
			buffer = null;
		} else if (qName.equals(OFX_ACCOUNT_ID_TAG)) {
			accountId = buffer.toString();
			buffer = null;
		}
		if (qName.equals(OFX_STMTTRN_ID_TAG)) {
			// An item with no date, or whose date failed to parse, falls back to the current time.
			if (aItem.getDate() == null) {
				aItem.setDate(new Date());
			}
			aItem.setEImport(true);
			aItem.setUserValidated(false, null);
			ofxItemList.add(aItem);
			buffer = null;
		} else if (qName.equals(OFX_DTPOSTED_ID_TAG)) {
			// A malformed date or amount is ignored and leaves the field unchanged, instead of
			// aborting the whole import.
			try {
				aItem.setDate(Util.parseOfxDate(buffer.toString()));
			} catch (Exception e) {
			}
			buffer = null;
		} else if (qName.equals(OFX_TRNAMT_ID_TAG)) {
			try {
				aItem.setLongAmount(Util.ofxParseAmount(buffer.toString()));
			} catch (Exception e) {
			}
			buffer = null;
		} else if (qName.equals(OFX_MEMO_ID_TAG)) {
			aItem.setMemo(buffer.toString());
			buffer = null;
		} else if (qName.equals(OFX_CHECKNUM_ID_TAG)) {
			aItem.setNum(buffer.toString());
			buffer = null;
		} else if (qName.equals(OFX_REFNUM_ID_TAG)) {
			// REFNUM supplies the number only when CHECKNUM has not already set one.
			if ((aItem.getNum() == null) || (aItem.getNum().length()<1)) {
				aItem.setNum(buffer.toString());
			}
			buffer = null;
		} else if (qName.equals(OFX_NAME_ID_TAG)) {
			aItem.setPayee(buffer.toString());
			buffer = null;
		} else if (qName.equals(OFX_TRNTYPE_ID_TAG)) {
			// TODO: not used at this time
		}
	}
	
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one element's text across several calls, so each chunk is appended rather
		// than assigned.
		String l_readStr = new String(ch, start, length);
		if (buffer != null) {
			buffer.append(l_readStr);
		}
	}

	@Override
	public void startDocument()
			throws SAXException {
		Logger.debug(TAG, "startDocument()"); //$NON-NLS-1$
	}
	@Override
	public void endDocument()
			throws SAXException {
		Logger.debug(TAG, "endDocument()"); //$NON-NLS-1$
	}
}
