/*
 * Reads QIF transaction files into AItem objects and writes an AItem back out as one QIF record.
 * loadFile calls readQifItem once per record. readQifItem passes each line to getData until a "^"
 * line, and getData chooses what to do from the line's first character, filling either the item or
 * its open split. Split lines build AItem.currentSplit, and finalizeCurrentSplit moves a finished
 * split into the item. save writes one record per call but never closes the writer it is given.
 */
package moneyview.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import moneyview.Logger;

public class QifImportExport {
	private static final String TAG = QifImportExport.class.getSimpleName();
	private static final String QIF_ACCOUNT_TYPE_TAG = "!Type"; //$NON-NLS-1$
	private static final String QIF_ACCOUNT_ACCOUNT_TAG = "!Account"; //$NON-NLS-1$
	
	/**
	 * Grows across loadFile calls and is returned directly; nothing here clears it.
	 */
	private List<AItem> qifItemList = new ArrayList<AItem>();
	
	public List<AItem> loadFile(String fileName, boolean dateDayFirst, boolean isMoneyMigration) throws Exception {
		BufferedReader l_br = null;
		try {
			Logger.info(TAG, "loadFile("+fileName+", "+dateDayFirst+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			l_br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "ISO-8859-1")); //$NON-NLS-1$
			String l_line = null;
			while((l_line = l_br.readLine()) != null) {
				// The line just read becomes the record's first line, so readQifItem starts from
				// it rather than reading past it.
				AItem l_ai = readQifItem(l_line, l_br, dateDayFirst, isMoneyMigration);
				if (l_ai != null) {
					// A record with only a memo reuses the memo as its payee.
					if ((l_ai.getPayee() == null) && (l_ai.getMemo() != null)) {
						l_ai.setPayee(l_ai.getMemo());
					}
					if (l_ai.getDate() == null) {
						l_ai.setDate(new Date());
					}
					l_ai.setEImport(true);
					l_ai.setUserValidated(false, null);
					qifItemList.add(l_ai);
				}
			}
		} finally {
			if (l_br != null) {
				l_br.close();
			}
			ACategory.sort();
		}
		return qifItemList;
	}

	/**
	 * A split is committed only once it has both a category and a non-zero amount. An incomplete
	 * split stays open so later lines can finish it.
	 */
	private void finalizeCurrentSplit(AItem aItem) throws Exception {
		if (aItem.currentSplit != null && aItem.currentSplit.category != null && aItem.currentSplit.amount != 0) {
			aItem.addSplit(aItem.currentSplit);
			aItem.currentSplit = null;
		}
	}

	/**
	 * Returns null when no line in the record matched a known field, for example a trailing blank
	 * line, so loadFile skips it.
	 */
	private AItem readQifItem(String firstLine, BufferedReader br, boolean dateDayFirst, boolean isMoneyMigration) throws Exception {
		boolean l_foundData = false;
		AItem l_ai = new AItem();
		l_foundData |= getData(l_ai, firstLine, dateDayFirst, isMoneyMigration);
		String l_line;
		while(true) {
			l_line = br.readLine();
			if (l_line == null) {
				break;
			} else if (l_line.startsWith("^")) { //$NON-NLS-1$
				break;
			}
			l_foundData |= getData(l_ai, l_line, dateDayFirst, isMoneyMigration);
		}
		// Needed because no later S, E or $ line comes to commit the record's last split.
		finalizeCurrentSplit(l_ai);
		if (!l_foundData) {
			return null;
		}
		return l_ai;
	}

	private boolean getData(AItem aItem, String line, boolean dateDayFirst, boolean isMoneyMigration) throws Exception {
		// Only "!Type:" and "!Account" headers are checked. "!Type:Invst" or "!Type:Invoice"
		// aborts the whole import with an exception, "!Account" always does, and any other "!"
		// line passes and counts as data.
		if (line.startsWith("!")) { //$NON-NLS-1$
			// start new block !
			StringTokenizer l_st = new StringTokenizer(line, ":"); //$NON-NLS-1$
			if (l_st.hasMoreTokens()) {
				String l_accountTypeName = l_st.nextToken();
				if (l_accountTypeName.equalsIgnoreCase(QIF_ACCOUNT_TYPE_TAG)) {
					if (l_st.hasMoreTokens()) {
						String l_accountTypeValue = l_st.nextToken();
						if ( (!l_accountTypeValue.equalsIgnoreCase("Cash")) && //$NON-NLS-1$
							   (!l_accountTypeValue.equalsIgnoreCase("Bank")) && //$NON-NLS-1$
							   (!l_accountTypeValue.equalsIgnoreCase("CCard")) && //$NON-NLS-1$
							   (!l_accountTypeValue.equalsIgnoreCase("Oth A")) && //$NON-NLS-1$
							   (!l_accountTypeValue.equalsIgnoreCase("Oth L")) ) { //$NON-NLS-1$
							if (	(l_accountTypeValue.equalsIgnoreCase("Invst")) || //$NON-NLS-1$
									(l_accountTypeValue.equalsIgnoreCase("Cat")) || //$NON-NLS-1$
									(l_accountTypeValue.equalsIgnoreCase("Class")) || //$NON-NLS-1$
									(l_accountTypeValue.equalsIgnoreCase("Memorized")) ){ //$NON-NLS-1$
								throw new Exception("Account type is not handled by application: "+l_accountTypeValue); //$NON-NLS-1$
							} else if (l_accountTypeValue.equalsIgnoreCase("Invoice")) { //$NON-NLS-1$
								throw new Exception("Account type is not handled by application (Quicken for Business only): "+l_accountTypeValue); //$NON-NLS-1$
							}
						}
					}
				} else if (l_accountTypeName.equalsIgnoreCase(QIF_ACCOUNT_ACCOUNT_TAG)) {
					throw new Exception("Cannot process '!Account' type QIF file"); //$NON-NLS-1$
				}
			}
		} else if (line.startsWith("D")) { //$NON-NLS-1$
			aItem.setDate(Util.parseDate(line.substring(1), dateDayFirst));
		} else if (line.startsWith("T")) { //$NON-NLS-1$
			aItem.setLongAmount(Util.qifParseAmount(line.substring(1)));
		} else if (line.startsWith("M")) { //$NON-NLS-1$
			aItem.setMemo(line.substring(1));
		} else if (line.startsWith("*") || line.startsWith("C") || line.startsWith("R") || line.startsWith("X")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The whole line is searched, so "CR" or "*R" sets both cleared and reconciled.
			if (line.contains("C") || line.contains("*")) { //$NON-NLS-1$ //$NON-NLS-2$
				aItem.setCleared(true);
			}
			if (line.contains("R") || line.contains("X")) { //$NON-NLS-1$ //$NON-NLS-2$
				aItem.setReconciled(true);
			}
		} else if (line.startsWith("N")) { //$NON-NLS-1$
			aItem.setNum(line.substring(1));
		} else if (line.startsWith("P")) { //$NON-NLS-1$
			aItem.setPayee(line.substring(1));
		} else if (line.startsWith("L") && isMoneyMigration) { //$NON-NLS-1$
			CategoryStrings l_catS = ACategory.addIfDontExist(line.substring(1));
			if (l_catS != null) {
				aItem.category = l_catS.getNormalizedLabel();
			}
		} else if (line.startsWith("A")) { //$NON-NLS-1$
			// Up to six A lines fill the first free slot in order; a seventh or later A line is
			// dropped.
			if (aItem.address == null) {
				aItem.address = new String[6];
			}
			for (int i=0; i<6; i++) {
				if (aItem.address[i] == null) {
					aItem.address[i] = line.substring(1);
					break;
				}
			}
		} else if (line.startsWith("F")) { //$NON-NLS-1$
			aItem.setRbexpense(true);
		} else if (line.startsWith("S")) { //$NON-NLS-1$
			// Each S, E or $ line first commits the open split if it is complete. So in "SFood",
			// "$-12.50", "SRent", the second S commits Food and starts a fresh split for Rent.
			finalizeCurrentSplit(aItem);
			if (aItem.currentSplit == null) {
				aItem.currentSplit = new AItemSplit();
			}
			CategoryStrings l_catS = ACategory.addIfDontExist(line.substring(1));
			if (l_catS != null) {
				aItem.currentSplit.category = l_catS.getNormalizedLabel();
			}
		} else if (line.startsWith("E")) { //$NON-NLS-1$
			finalizeCurrentSplit(aItem);
			if (aItem.currentSplit == null) {
				aItem.currentSplit = new AItemSplit();
			}
			aItem.currentSplit.memo = line.substring(1);
		} else if (line.startsWith("$")) { //$NON-NLS-1$
			finalizeCurrentSplit(aItem);
			if (aItem.currentSplit == null) {
				aItem.currentSplit = new AItemSplit();
			}
			aItem.currentSplit.amount = Util.parseAmount(line.substring(1));
		} else if (line.startsWith("%")) { //$NON-NLS-1$
			// the percent follows the amount of its split, which stays open for it
			if (aItem.currentSplit == null) {
				aItem.currentSplit = new AItemSplit();
			}
			aItem.currentSplit.percent = Float.parseFloat(line.substring(1));
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Writes date, amount, then category, payee, memo and number only when they are non-empty,
	 * followed by the uuid, a status line such as "CR", F, addresses up to the first null, each
	 * split, and the "^" terminator.
	 */
	public void save(BufferedWriter bw, AItem aItem) throws Exception {
		bw.write("D"+Util.getSimpleDateFormatter().format(aItem.date)+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		bw.write("T"+aItem.getAmountStringForSave()+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (aItem.category != null && aItem.category.length() > 0) {
			bw.write("L"+aItem.category+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (aItem.payee != null && aItem.payee.length() > 0) {
			bw.write("P"+aItem.payee+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (aItem.memo != null && aItem.memo.length() > 0) {
			bw.write("M"+aItem.memo+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (aItem.num != null && aItem.num.length() > 0) {
			bw.write("N"+aItem.num+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// getData has no U branch, so when a saved file is read back, this line counts as no data.
		bw.write("U"+aItem.uuid.toString()+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// flags: 4 = reconciled, 2 = cleared, 1 = flagged
		if ( (aItem.flags & AItem.FLAG_RECONCILED) > 0 || (aItem.flags & AItem.FLAG_CLEARED) > 0) {
			bw.write(((aItem.flags & AItem.FLAG_CLEARED) > 0) ? "C" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bw.write(((aItem.flags & AItem.FLAG_RECONCILED) > 0) ? "R" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			bw.write("\n"); //$NON-NLS-1$
		}
		if ( (aItem.flags & AItem.FLAG_RBEXPENSE) > 0) {
			bw.write("F\n"); //$NON-NLS-1$
		}
		if (aItem.address != null) {
			for (int i=0; (i<6 && (aItem.address[i] != null)); i++) {
				bw.write("A"+aItem.address[i]+"\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		if (aItem.splits != null) {
			for (AItemSplit l_ais: aItem.splits) {
				l_ais.save(bw);
			}
		}
		bw.write("^\n"); //$NON-NLS-1$
	}

}
