/*
 * Models one account operation that is read from and written back to a line-based text record,
 * where each line starts with a one-letter tag and a "^" line ends the record. Reading goes
 * through the reader constructor, which passes each line to getData and then closes any pending
 * split with finalizeCurrentSplit; save writes the same tags back, followed by any dup item.
 * Setters clear saved when a value changes, and for bracketed transfer categories they call
 * checkCounterPart to copy the change onto the item with the same uuid in the other account. Extra
 * values that have no field of their own live in a pipe-separated key=value string handled by
 * getExtAttribute and setExtAttribute.
 */
package moneyview.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import moneyview.Logger;
import moneyview.messages.Messages;

/**
 * Represent a money item (income, expense, etc ...).<br><br>
 * 
 * Keys stored in "hmoneyExt", which is written in the hmoney file:
 * 	<ul>
 * 	<li> Key "attachedDocs" contains a list of file names, separated by comma.
 *  <li> Key "newlyImport" => If set, operation is "new" in hmoney reconciliation way.
 *  <li> Key "reconBalance" => If set, reconciled balance is this one.
 * 	</ul>
**/ 

public class AItem
{
	private static final String TAG = AItem.class.getSimpleName();

	/** Operation is RBExpense **/
	public static final int    FLAG_RBEXPENSE                    = 0x00000001;

	/** Item is cleared on user point of view (C). Can be set manually **/
	public static final int    FLAG_CLEARED                      = 0x00000002;
	/** Item is reconciled on user point of view (R). Can be set manually **/
	public static final int    FLAG_RECONCILED                   = 0x00000004;
	/**
	 * Bit tested by isEImport; changing it through setEImport also passes the new mask to a
	 * transfer counterpart.
	 */
	public static final int    FLAG_E_IMPORT                     = 0x00000008;
	/** Item is known but not yet validated by the user. **/
	public static final int    FLAG_USER_NOT_VALIDATED           = 0x00000010;
	/**
	 * Bit kept per side: checkCounterPart puts back the counterpart's own value after copying the
	 * mask.
	 */
	public static final int    FLAG_RECONCILIATED_WITH_PLANNED   = 0x00000020;
	/**
	 * Bit changed through setCategoryOnceSet; unlike cleared or reconciled, it is copied to a
	 * transfer counterpart.
	 */
	public static final int    FLAG_CATEGORY_WAS_ONCE_SET        = 0x00000040;
	/** Operation is litigious (L) **/
	public static final int    FLAG_LITIGIOUS                    = 0x00000080;

	/**
	 * The value is a comma-joined list of file names; see getDocuments.
	 */
	public static final String EXT_KEY_DOCUMENTS                 = "attachedDocs";
	public static final String EXT_KEY_JUST_IMPORTED             = "newlyImport";
	/**
	 * Set by setReconciled(true) to the balance text at that moment, and shown by getMemo.
	 */
	public static final String EXT_KEY_RECONCILIED_BALANCE       = "reconBalance";

	protected long             amount;                            // Current amount of operation
	/**
	 * Not read or written by the record format; setReconciled stores it as text in the extension
	 * string.
	 */
	protected long             balance;                           // Balance on the line
	protected Date             date                              = new Date();
	protected String           memo;
	protected String           payee;
	protected String           category;
	protected String           num;                               // #check
	/**
	 * Key used to find a transfer counterpart in the other account; the copy constructor and the
	 * dup write in save both reuse it, so two items can share one uuid.
	 */
	protected UUID             uuid;

	/** Only here to keep informations seen during import. **/
	protected String           hmoneyExt                         = null;

	/**
	 * Bit mask of the FLAG_ constants, written as a decimal number on the "*" line.
	 */
	protected int              flags                             = 0;
	/**
	 * Up to six lines; the first null entry ends the list in save, toString and getData.
	 */
	protected String           address[];
	protected List<AItemSplit> splits                            = null;
	/**
	 * Item written right after this one by save, with this item's uuid forced onto it.
	 */
	protected AItem            dup                               = null;
	protected String           accountName;                       // Name Of the account that owns this item. (can be null)
	/**
	 * Dirty marker: setters clear it when a value changes, and save sets it back.
	 */
	protected boolean          saved                             = true;

	protected boolean          newlyImported                     = false;                                                   // set when we import
	                                                                                                                         // this item
	protected AItemSplit       currentSplit                      = null;

	public AItem()
	{
		this(0);
	}

	/**
	 * Each item built this way gets a new random uuid.
	 */
	public AItem(long amount)
	{
		this.amount = amount;
		uuid = UUID.randomUUID();
	}

	/**
	 * Builds an unsaved copy that keeps the source uuid, so it can serve as a transfer
	 * counterpart; dup, account name and the newly-imported state keep their defaults, and the
	 * category is copied only when copyCategory is true.
	 */
	public AItem(AItem copySrc, boolean copyCategory)
	{
		amount = copySrc.amount;
		balance = copySrc.balance;
		date = new Date(copySrc.date.getTime());
		if (copySrc.memo != null)
		{
			memo = new String(copySrc.memo);
		}
		flags = copySrc.flags;
		if (copySrc.payee != null)
		{
			payee = new String(copySrc.payee);
		}
		if ((copyCategory) && (copySrc.category != null))
		{
			category = new String(copySrc.category);
		}
		if (copySrc.num != null)
		{
			num = new String(copySrc.num);
		}

		uuid = UUID.fromString(copySrc.uuid.toString());
		if (copySrc.hmoneyExt != null)
		{
			hmoneyExt = new String(copySrc.hmoneyExt);
		}

		if (copySrc.address != null)
		{
			address = copySrc.address; // Not a copy, obviously
		}
		if (copySrc.splits != null)
		{
			splits = copySrc.splits;
		}
		saved = false;
	}

	public void setNewUuid()
	{
		uuid = UUID.randomUUID();
	}

	@Override
	public String toString()
	{
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("[" + getClass().getSimpleName() + ": date=" + date);
		l_sb.append(", amount=" + amount);
		l_sb.append(", balance=" + balance);
		l_sb.append(", memo=" + memo);
		l_sb.append(", payee=" + payee);
		l_sb.append(", category=" + category);
		l_sb.append(", num=" + num);
		l_sb.append(", uuid=" + uuid);
		l_sb.append(", hmoneyExt=" + hmoneyExt);
		l_sb.append(", flags=" + flags);
		if (address != null)
		{
			// Stops at the first null, the same way save and getData use the six slots.
			for (int i = 0; i < 6; i++)
			{
				if (address[i] != null)
				{
					l_sb.append(", A" + i + "=" + address[i]);
				}
				else
				{
					break;
				}
			}

		}
		if (splits != null)
		{
			int i = 0;
			for (AItemSplit l_qis : splits)
			{
				i++;
				l_sb.append(", S" + i + ".category=" + l_qis.category);
				l_sb.append(", S" + i + ".amount=" + l_qis.amount);
				if ((l_qis.memo != null) && (l_qis.memo.length() > 0))
				{
					l_sb.append(", S" + i + ".memo=" + l_qis.memo);
				}
				if (l_qis.percent > 0)
				{
					l_sb.append(", S" + i + ".percent=" + l_qis.percent);
				}
			}
		}
		l_sb.append("]\n");
		return l_sb.toString();
	}

	// Function to manage hmoney extension. Cause if we don't come back in hmoney, we must not loose information
	// ///////////////////////
	public String[] getDocuments()
	{
		String l_docs = getExtAttribute(EXT_KEY_DOCUMENTS);
		if (l_docs != null)
		{
			// Example: a stored value "a.pdf,b.pdf" gives {"a.pdf", "b.pdf"}.
			return l_docs.split(",");
		}
		return null;
	}

	public void addDocument(String fileName)
	{
		String l_docs = getExtAttribute(EXT_KEY_DOCUMENTS);
		if (l_docs != null)
		{
			l_docs += "," + fileName;
		}
		else
		{
			l_docs = fileName;
		}
		setExtAttribute(EXT_KEY_DOCUMENTS, l_docs);
	}

	/**
	 * Rebuilds the comma list without each entry equal to removedDoc; if nothing remains, the null
	 * result removes the key.
	 */
	public void removeDocument(String removedDoc)
	{
		String[] l_docs = getDocuments();
		if (l_docs == null)
		{
			return;
		}

		String l_newDocs = null;
		for (int i = 0; i < l_docs.length; i++)
		{
			if (!l_docs[i].equals(removedDoc))
			{
				// The first kept name starts the list, and later ones are joined with a comma.
				l_newDocs = (l_newDocs == null || l_newDocs.length() < 2 ? "" : l_newDocs + ",") + l_docs[i];
			}
		}
		setExtAttribute(EXT_KEY_DOCUMENTS, l_newDocs);
	}

	/**
	 * The list is created on the first split.
	 */
	protected void addSplit(AItemSplit split)
	{
		if (splits == null)
		{
			splits = new ArrayList<AItemSplit>();
		}
		splits.add(split);
	}

	public String getAmountString()
	{
		return (Util.longAmountToString(amount));
	}

	public String getAmountStringForSave()
	{
		String l_amountForSave = Util.longAmountToString(amount);
		// Spaces from the display formatting are removed, so the saved T line contains none.
		return (l_amountForSave.replace(" ", ""));
	}

	public long getLongAmount()
	{
		return amount;
	}

	public void setLongAmount(long amount)
	{
		this.amount = amount;
		saved = false;
		// A transfer counterpart gets the negated new amount.
		checkCounterPart();
	}

	public boolean isNegativeAmount()
	{
		return (amount < 0);
	}

	public String getBalanceString()
	{
		return (Util.longAmountToString(balance));
	}

	public long getLongBalance()
	{
		return balance;
	}

	public boolean isNegativeBalance()
	{
		return (balance < 0);
	}

	// saveas and save to hmoney format
	// ////////////////////////
	public void save(BufferedWriter bw) throws Exception
	{
		// The newly-imported state is moved into the extension string before the H line is
		// written, so it is kept in the file; otherwise the key is dropped.
		if (getNewlyImported())
		{
			setExtAttribute(EXT_KEY_JUST_IMPORTED, "true");
		}
		else
		{
			if (hmoneyExt != null)
			{
				removeExtAttribute(EXT_KEY_JUST_IMPORTED);
			}
		}

		// The tag letters here must match the ones getData reads: D date, T amount, L category, P
		// payee, M memo, N num, U uuid, H extension, * flags, A address.
		bw.write("D" + Util.hmyDateFormat.format(date) + "\n");
		bw.write("T" + getAmountStringForSave() + "\n");
		if ((category != null) && (category.length() > 0))
		{
			bw.write("L" + category + "\n");
		}
		if ((payee != null) && (payee.length() > 0))
		{
			bw.write("P" + payee + "\n");
		}
		if ((memo != null) && (memo.length() > 0))
		{
			bw.write("M" + memo + "\n");
		}
		if ((num != null) && (num.length() > 0))
		{
			bw.write("N" + num + "\n");
		}
		bw.write("U" + uuid.toString() + "\n");

		if ((hmoneyExt != null) && (hmoneyExt.length() > 0))
		{
			bw.write("H" + hmoneyExt + "\n");
		}

		bw.write("*" + flags + "\n");

		if (address != null)
		{
			for (int i = 0; i < 6; i++)
			{
				if (address[i] != null)
				{
					bw.write("A" + address[i] + "\n");
				}
				else
				{
					break;
				}
			}
		}

		// Each split writes its own lines through AItemSplit.save.
		if (splits != null)
		{
			for (AItemSplit l_ais : splits)
			{
				l_ais.save(bw);
			}
		}
		// The "^" line ends the record; the reader constructor stops on it.
		bw.write("^\n");
		if (dup != null)
		{
			// The dup shares this item's uuid on disk.
			dup.uuid = uuid;
			dup.save(bw);
		}
		saved = true;
	}

	public Date getDate()
	{
		return (date);
	}

	public void setDate(Date date)
	{
		// An unchanged date returns early, so saved stays true and no counterpart update runs.
		if ((this.date != null) && (this.date.equals(date)))
		{
			return;
		}
		this.date = date;
		saved = false;

		checkCounterPart();
	}

	public String getMemo()
	{
		// A stored reconciled balance is appended: memo "Rent" and stored value X give "Rent -
		// R=X", and a null memo gives " - R=X".
		String l_reconString = getExtAttribute(EXT_KEY_RECONCILIED_BALANCE);
		if (l_reconString == null)
		{
			return memo;
		}
		else
		{
			return (memo != null ? memo : "") + " - R=" + l_reconString;
		}
	}

	public void setMemo(String memo)
	{
		if (Util.compareString(this.memo, memo) == 0)
		{
			return;
		}
		this.memo = memo;
		saved = false;
		checkCounterPart();
	}

	public AItem getDup()
	{
		return dup;
	}

	public void setDup(AItem dup)
	{
		this.dup = dup;
		saved = false;
	}

	public boolean getNewlyImported()
	{
		return newlyImported;
	}

	public void setNewlyImported(boolean newlyImported)
	{
		setNewlyImported(newlyImported, false);
	}

	/**
	 * isReadingFile lets the loader restore the state without marking the item unsaved.
	 */
	public void setNewlyImported(boolean newlyImported, boolean isReadingFile)
	{
		this.newlyImported = newlyImported;
		if (!isReadingFile)
		{
			saved = false;
		}
	}

	public boolean isCleared()
	{
		return ((flags & FLAG_CLEARED) > 0);
	}

	public void setCleared(boolean cleared)
	{
		// Setters of this shape return before touching saved when the bit already has the
		// requested value.
		if (cleared == ((flags & FLAG_CLEARED) > 0))
		{
			return;
		}
		if (cleared)
		{
			flags |= FLAG_CLEARED;
		}
		else
		{
			flags &= ~FLAG_CLEARED;
		}
		saved = false;
	}

	public boolean isReconciled()
	{
		return ((flags & FLAG_RECONCILED) > 0);
	}

	public void setReconciled(boolean reconciled)
	{
		if (reconciled == ((flags & FLAG_RECONCILED) > 0))
		{
			return;
		}
		if (reconciled)
		{
			flags |= FLAG_RECONCILED;
		}
		else
		{
			flags &= ~FLAG_RECONCILED;
		}
		saved = false;
		// Reconciling records the balance at that moment in the extension string; unreconciling
		// removes it.
		if (reconciled)
		{
			setExtAttribute(EXT_KEY_RECONCILIED_BALANCE, getBalanceString());
		}
		else
		{
			removeExtAttribute(EXT_KEY_RECONCILIED_BALANCE);
		}
	}

	public boolean isLitigious()
	{
		return ((flags & FLAG_LITIGIOUS) > 0);
	}

	public void setLitigious(boolean litigious)
	{
		if (litigious == ((flags & FLAG_LITIGIOUS) > 0))
		{
			return;
		}
		if (litigious)
		{
			flags |= FLAG_LITIGIOUS;
		}
		else
		{
			flags &= ~FLAG_LITIGIOUS;
		}
		saved = false;
	}

	public boolean isEImport()
	{
		return ((flags & FLAG_E_IMPORT) > 0);
	}

	public void setEImport(boolean eImport)
	{
		if (eImport == ((flags & FLAG_E_IMPORT) > 0))
		{
			return;
		}
		if (eImport)
		{
			flags |= FLAG_E_IMPORT;
		}
		else
		{
			flags &= ~FLAG_E_IMPORT;
		}
		saved = false;

		checkCounterPart();
	}

	public boolean isReconciliatedWithPlanned()
	{
		return ((flags & FLAG_RECONCILIATED_WITH_PLANNED) > 0);
	}

	public void setReconciliatedWithPlanned(boolean recon)
	{
		if (recon == ((flags & FLAG_RECONCILIATED_WITH_PLANNED) > 0))
		{
			return;
		}
		if (recon)
		{
			flags |= FLAG_RECONCILIATED_WITH_PLANNED;
		}
		else
		{
			flags &= ~FLAG_RECONCILIATED_WITH_PLANNED;
		}
		saved = false;
	}

	public boolean wasCategoryOnceSet()
	{
		return ((flags & FLAG_CATEGORY_WAS_ONCE_SET) > 0);
	}

	public void setCategoryOnceSet(boolean catSet)
	{
		Logger.debug(TAG, "setCategoryOnceSet : " + catSet + " for " + toString());

		if (catSet == ((flags & FLAG_CATEGORY_WAS_ONCE_SET) > 0))
		{
			return;
		}
		if (catSet)
		{
			flags |= FLAG_CATEGORY_WAS_ONCE_SET;
		}
		else
		{
			flags &= ~FLAG_CATEGORY_WAS_ONCE_SET;
		}
		saved = false;

		checkCounterPart();
	}

	public boolean isUserValidated()
	{
		// The stored bit is the inverse: an item is validated when FLAG_USER_NOT_VALIDATED is
		// clear.
		return ((flags & FLAG_USER_NOT_VALIDATED) <= 0);
	}

	public void setUserValidated(boolean validated, Account account)
	{
		String l_tmpCategory = null;

		// Returns when the item is already in the requested state, since the stored bit is the
		// negation of validated.
		if (!validated == ((flags & FLAG_USER_NOT_VALIDATED) > 0))
		{
			return;
		}

		// When an item whose category looks like a transfer is validated, the category is cleared
		// first and set again after the flag changes. Otherwise setCategory would see no change
		// and return, and it builds a counterpart only once isUserValidated is true.
		if ((validated) &&
				(category != null) &&
				((category.startsWith(Messages.getString("TransferOperationBaseCategory"))) || (category
						.startsWith("["))))
		{
			// Transfer category is set again once the flag has been updated
			l_tmpCategory = category;
			category = null;
		}
		if (!validated)
		{
			flags |= FLAG_USER_NOT_VALIDATED;
		}
		else
		{
			flags &= ~FLAG_USER_NOT_VALIDATED;
		}

		if (l_tmpCategory != null)
		{
			setCategory(l_tmpCategory, account);
		}

		saved = false;

		checkCounterPart();
	}

	public boolean isRbexpense()
	{
		return ((flags & FLAG_RBEXPENSE) > 0);
	}

	public void setRbexpense(boolean rbexpense)
	{
		if (rbexpense == ((flags & FLAG_RBEXPENSE) > 0))
		{
			return;
		}
		if (rbexpense)
		{
			flags |= FLAG_RBEXPENSE;
		}
		else
		{
			flags &= ~FLAG_RBEXPENSE;
		}
		saved = false;
	}

	public String getPayee()
	{
		return payee;
	}

	public void setPayee(String payee)
	{
		if (Util.compareString(this.payee, payee) == 0)
		{
			return;
		}
		this.payee = payee;
		saved = false;

		checkCounterPart();
	}

	public String getAccountName()
	{
		return accountName;
	}

	public void setAccountName(String accountName)
	{
		// Does not mark the item unsaved; the account name is not part of the saved record.
		this.accountName = accountName;
	}

	public String getCategory()
	{
		return category;
	}

	/**
	 * Sets the category of this item, and manages the counterpart item when the category is a transfer.
	 * 
	 * @param categorySet The category he try to set
	 *            
	 * @param ownerAccount Account that is owner of this item
	 */
	public void setCategory(String categorySet, Account ownerAccount)
	{
		// The localized no-category label is stored as null.
		if ((categorySet != null) && (categorySet.equals(Messages.getString("NoCategory"))))
		{
			categorySet = null;
		}

		if (Util.compareString(category, categorySet) == 0)
		{
			// No change
			return;
		}

		if (isUserValidated())
		{
			// Changing away from a bracketed transfer removes this item's counterpart, found by
			// uuid, from the other account.
			if ((category != null) && (category.startsWith("[")))
			{
				// Old was a transfer and has been validated by user : So, text provided by user is a real category.
				// Update other account

				Logger.debug(TAG, "setCategory : Transfer detected, operation was=" + toString());
				// Example: "[Savings]" gives "Savings"; substring drops the first and last
				// characters.
				String l_transferAccountName = category.substring(1, category.length() - 1).trim();
				Account l_transferAccount = Account.getAccountByName(l_transferAccountName);
				if (l_transferAccount != null)
				{
					l_transferAccount.removeItemWithoutCategoryCheck(l_transferAccount.getAItemByUuid(uuid));

					// Recalculate the balance of the other account
					l_transferAccount.calculateBalance();
				}
			}
		}

		category = categorySet;
		saved = false;

		// Only validated items get a counterpart. A new transfer category is accepted either as
		// "[Account]" or as the localized transfer prefix followed by ":" and the account name.
		if ((isUserValidated()) &&
				(category != null) &&
				((category.startsWith(Messages.getString("TransferOperationBaseCategory"))) || (category
						.startsWith("["))))
		{
			// User has entered a known transfer.
			String l_transferAccountName = null;

			if (category.startsWith("["))
			{
				// [Transfer_account]
				l_transferAccountName = category.substring(1, category.length() - 1).trim();
			}
			else
			{
				// Translate("operation"Transfer:)Transfer_account
				StringTokenizer l_st = new StringTokenizer(category, ":");
				// The first token is the prefix and is discarded.
				l_st.nextToken();
				l_transferAccountName = l_st.hasMoreTokens() ? l_st.nextToken().trim() : null; // no account: not a transfer
			}

			Account l_transferAccount = Account.getAccountByName(l_transferAccountName);
			// If either account is unknown, the category stays as typed and no counterpart is
			// made.
			if ((l_transferAccount != null) && (ownerAccount != null))
			{
				// We will create synchronised transfer
				category = "[" + l_transferAccountName + "]";

				// Create the transfered item
				AItem l_counterPart = new AItem(this, false);

				// Set the correct category
				l_counterPart.category = "[" + ownerAccount.accountName + "]";

				// Link both of them
				l_transferAccount.addItem(l_counterPart);

				// The counterpart was copied with this amount; this call gives it the negated
				// amount and recomputes the other account's balance, so -50 here becomes 50 there.
				checkCounterPart(); // contre partie
			}
		}
	}

	/**
	 * Returns null unless the category is in bracket form; the prefix form is not resolved here.
	 */
	public Account getTransferAccount()
	{
		if (category == null)
		{
			return null;
		}
		if (category.startsWith("["))
		{
			// Find transfer account from accountName
			String l_transferAccountName = category.substring(1, category.length() - 1).trim();
			return Account.getAccountByName(l_transferAccountName);
		}
		return null;
	}

	/**
	 * Copies this item onto the item with the same uuid in the account named by a bracketed
	 * category, and does nothing if that account or that item is missing.
	 */
	private void checkCounterPart()
	{
		if ((category == null) || (!category.startsWith("[")))
		{
			return;
		}

		// Item is a transfer. So it would be coherent to have the same informations on the other account on the same
		// item.
		// Find transfer account from accountName
		String l_transferAccountName = category.substring(1, category.length() - 1).trim();
		Account l_transferAccount = Account.getAccountByName(l_transferAccountName);
		if (l_transferAccount == null)
		{
			// Other account doesn't exist
			return;
		}

		AItem l_ai = l_transferAccount.getAItemByUuid(uuid);
		if (l_ai == null)
		{
			return;
		}

		// Null fields here leave the counterpart's values as they were.
		if (num != null)
		{
			l_ai.num = new String(num);
		}
		if (payee != null)
		{
			l_ai.payee = new String(payee);
		}
		if (memo != null)
		{
			l_ai.memo = new String(memo);
		}

		// These four bits belong to each side separately: they are saved, the whole mask is
		// copied, and then they are written back through the setters.
		boolean l_wasCleared = l_ai.isCleared();
		boolean l_wasReconciled = l_ai.isReconciled();
		boolean l_wasReconciliatedWithPlanned = l_ai.isReconciliatedWithPlanned();
		boolean l_wasRBExpense = l_ai.isRbexpense();

		// Example: 0x82 (cleared, litigious) here and 0x04 (reconciled) there give 0x84 there
		// after the four setters run.
		l_ai.flags = flags;

		l_ai.setCleared(l_wasCleared);
		// On the counterpart, setReconciled also adds or removes its reconciled-balance attribute
		// when the bit flips.
		l_ai.setReconciled(l_wasReconciled);
		l_ai.setReconciliatedWithPlanned(l_wasReconciliatedWithPlanned);
		l_ai.setRbexpense(l_wasRBExpense);

		// Address and splits are shared by reference, not copied.
		l_ai.address = address;
		l_ai.splits = splits;
		// The counterpart carries the opposite sign to this item.
		l_ai.amount = -amount;

		// Counterpart has been modified
		l_ai.saved = false;

		// The other account's balances are recomputed after the amount change.
		l_transferAccount.calculateBalance();
	}

	public String getNum()
	{
		return num;
	}

	public void setNum(String num)
	{
		if (Util.compareString(this.num, num) == 0)
		{
			return;
		}
		this.num = num;
		saved = false;

		checkCounterPart();
	}

	public String[] getAddress()
	{
		return address;
	}

	public void setAddress(String[] address)
	{
		this.address = address;
		saved = false;

		checkCounterPart();
	}

	public List<AItemSplit> getSplits()
	{
		return splits;
	}

	public void setSplits(List<AItemSplit> splits)
	{
		this.splits = splits;
		saved = false;

		checkCounterPart();
	}

	// init
	public AItem(String firstLine, BufferedReader br, boolean dateDayFirst) throws Exception
	{
		// The caller has already read the first record line, so it is parsed before the rest.
		// Reading stops at a "^" line or at the end of the stream, and finalizeCurrentSplit then
		// keeps the last split.
		getData(firstLine, dateDayFirst);

		String l_line;
		while (true)
		{
			l_line = br.readLine();
			if ((l_line == null) || (l_line.startsWith("^")))
			{
				break;
			}
			getData(l_line, dateDayFirst);
		}
		finalizeCurrentSplit();
	}

	private void finalizeCurrentSplit() throws Exception
	{
		// A split is kept only once it has both a category and a non-zero amount; until then the
		// same object keeps collecting fields.
		if ((currentSplit != null) && (currentSplit.category != null) && (currentSplit.amount != 0))
		{
			addSplit(currentSplit);
			currentSplit = null;
		}
	}

	private void getData(String line, boolean dateDayFirst) throws Exception
	{
		// Each line is dispatched on its first character; unknown tags are ignored.
		if (line.startsWith("D"))
		{
			try
			{
				// The save format is tried first; on any parse failure the text is passed to
				// Util.parseDate with dateDayFirst.
				date = Util.hmyDateFormat.parse(line.substring(1));
			}
			catch (Exception e)
			{
				date = Util.parseDate(line.substring(1), dateDayFirst);
			}
		}
		else if (line.startsWith("T"))
		{
			amount = Util.parseAmount(line.substring(1));
		}
		else if (line.startsWith("M"))
		{
			memo = line.substring(1);
		}
		else if (line.startsWith("*"))
		{
			// Flags come back as the decimal mask written by save.
			flags = Integer.parseInt(line.substring(1));
		}
		else if (line.startsWith("N"))
		{
			num = line.substring(1);
		}
		else if (line.startsWith("U"))
		{
			uuid = UUID.fromString(line.substring(1));
		}
		else if (line.startsWith("H"))
		{
			hmoneyExt = line.substring(1);
		}
		else if (line.startsWith("P"))
		{
			payee = line.substring(1);
		}
		else if (line.startsWith("L"))
		{
			// Category lines go through ACategory.addIfDontExist and store its normalized label;
			// if it returns null, the category stays unchanged.
			CategoryStrings l_catS = ACategory.addIfDontExist(line.substring(1));
			if (l_catS != null)
			{
				category = l_catS.getNormalizedLabel();
			}
		}
		else if (line.startsWith("A"))
		{
			// Address lines fill the six slots in order; a seventh or later line is dropped.
			if (address == null)
			{
				address = new String[6];
			}
			for (int i = 0; i < 6; i++)
			{
				if (address[i] == null)
				{
					address[i] = line.substring(1);
					break;
				}
			}
		}
		else if (line.startsWith("S"))
		{
			// Split lines S (category), E (memo) and $ (amount) each first try to close the
			// current split. Example: S, E, $ fill one split, which is closed and added when the
			// next S, E or $ arrives, or at the end of the record.
			finalizeCurrentSplit();
			if (currentSplit == null)
			{
				currentSplit = new AItemSplit();
			}
			CategoryStrings l_catS = ACategory.addIfDontExist(line.substring(1));
			if (l_catS != null)
			{
				currentSplit.category = l_catS.getNormalizedLabel();
			}
		}
		if (line.startsWith("E"))
		{
			finalizeCurrentSplit();
			if (currentSplit == null)
			{
				currentSplit = new AItemSplit();
			}
			currentSplit.memo = line.substring(1);
		}
		if (line.startsWith("$"))
		{
			finalizeCurrentSplit();
			if (currentSplit == null)
			{
				currentSplit = new AItemSplit();
			}
			currentSplit.amount = Util.parseAmount(line.substring(1));
		}
		if (line.startsWith("%"))
		{
			// the percent follows the amount of its split, which stays open for it
			if (currentSplit == null)
			{
				currentSplit = new AItemSplit();
			}
			currentSplit.percent = Float.parseFloat(line.substring(1));
		}
	}

	/**
	 * Get an attribute in extension fields. Used to store some needed informations not held in AItem fields.
	 * 
	 * @param key the key correspondig to the value to fetch
	 * @return The associated value
	 */
	public String getExtAttribute(String key)
	{
		if (hmoneyExt == null)
		{
			return null;
		}

		// The string holds entries of the form "key=value" joined by "|"; entries without "=" are
		// skipped.
		StringTokenizer l_st = new StringTokenizer(hmoneyExt, "|");
		while (l_st.hasMoreTokens())
		{
			StringTokenizer l_st2 = new StringTokenizer(l_st.nextToken(), "=");
			if (l_st2.countTokens() > 1)
			{
				String l_key = l_st2.nextToken();

				if (l_key.equals(key))
				{
					// Found. Supports multiple token "="
					String l_value = null;
					while (l_st2.hasMoreTokens())
					{
						// Example: the entry "k=a=b" gives key "k" and value "a=b".
						l_value = (l_value == null ? l_st2.nextToken() : l_value + "=" + l_st2.nextToken());
					}
					return l_value;
				}
			}
		}
		return null;
	}

	public void removeExtAttribute(String key)
	{
		// Quick substring test; a match anywhere falls through to setExtAttribute, which rebuilds
		// the string without the key.
		if ((hmoneyExt == null) || (!hmoneyExt.contains(key)))
		{
			return;
		}
		setExtAttribute(key, null);
	}

	/**
	 * Set an attribute in extension fields. Used to store some needed informations not held in AItem fields.
	 * A null value removes the attribute.
	 * 
	 * @param key the key to retreive the associated value
	 * @param value The value to set
	 */
	public void setExtAttribute(String key, String value)
	{
		// With no extension yet, a non-null value starts it as the only entry, and a null value
		// does nothing.
		if (hmoneyExt == null)
		{
			if (value != null)
			{
				hmoneyExt = key + "=" + value;
			}
			return;
		}
		String l_hmoneyExtNew = "";

		// The string is rebuilt entry by entry, replacing or dropping the matching key and keeping
		// the rest. Example: "attachedDocs=a.pdf" with key reconBalance and value 12 becomes
		// "attachedDocs=a.pdf|reconBalance=12".
		StringTokenizer l_st = new StringTokenizer(hmoneyExt, "|");
		boolean l_done = false;
		while (l_st.hasMoreTokens())
		{
			StringTokenizer l_st2 = new StringTokenizer(l_st.nextToken(), "=");
			if (l_st2.countTokens() > 1)
			{
				String l_key = l_st2.nextToken();

				String l_value = null;
				while (l_st2.hasMoreTokens())
				{
					l_value = (l_value == null ? l_st2.nextToken() : l_value + "=" + l_st2.nextToken());
				}

				if (l_key.equals(key))
				{
					if (value != null)
					{
						// Found. Replace
						l_hmoneyExtNew += (l_hmoneyExtNew.length() < 2 ? "" : "|") + key + "=" + value;
					}
					l_done = true;
				}
				else
				{
					// Do not change, just reecreate
					l_hmoneyExtNew += (l_hmoneyExtNew.length() < 2 ? "" : "|") + l_key + "=" + l_value;
				}
			}
		}

		if ((!l_done) && (value != null))
		{
			// Wasn't found.
			l_hmoneyExtNew += "|" + key + "=" + value;
		}
		saved = false;

		hmoneyExt = l_hmoneyExtNew.trim();
		// A result shorter than two characters is stored as null, so save then writes no H line.
		if (hmoneyExt.length() < 2)
		{
			hmoneyExt = null;
		}
	}
}
