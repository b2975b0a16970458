/*
 * Renders a read-only HTML summary of the open accounts, grouped by account type, in a scrolling
 * text pane drawn over a background image. The constructor preloads scaled icons into the
 * document's "imageCache" property, keyed by the same pseudo URLs that the generated HTML uses as
 * img sources, so the HTML view takes the images from that table. displayAccounts resets
 * grandTotal. It then calls accountsSummaryByType once per type, and each call adds its subtotal
 * to grandTotal, which is printed in the last row. Trend icons come from getTendancyForAccount,
 * and HTMLListener turns clicks on account-name links into clicks on the matching MainWindow menu
 * item.
 */
package moneyview.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;

import moneyview.Logger;
import moneyview.data.AItem;
import moneyview.data.Account;
import moneyview.data.AccountFuturBalance;
import moneyview.data.AccountsFuturData;
import moneyview.data.DayBalance;
import moneyview.data.Util;
import moneyview.messages.Messages;

public class SummaryHtmlPanel extends JPanel {

	private static final String TAG = SummaryHtmlPanel.class.getSimpleName();
	
	private MainWindow mainWindow;
	private Image bgImage;

	private JTextPane jTextPane;

	/**
	 * These strings serve both as img sources in the HTML and as keys in the image cache, so each
	 * pair must match character for character, backslash included.
	 */
	private static final String bankUrlStr = "http:\\bank.png";
	private static final String cashUrlStr = "http:\\cash.png";
	private static final String ccardUrlStr = "http:\\ccard.png";
	private static final String liabilitiesUrlStr = "http:\\liabilities.png";
	private static final String assetsUrlStr = "http:\\assets.png";
	private static final String greenupUrlStr = "http:\\greenup.png";
	private static final String greenequalUrlStr = "http:\\greenequal.png";
	private static final String greendownUrlStr = "http:\\greendown.png";
	private static final String redupUrlStr = "http:\\redup.png";
	private static final String redequalUrlStr = "http:\\redequal.png";
	private static final String reddownUrlStr = "http:\\reddown.png";
	/**
	 * Only meaningful right after displayAccounts, which zeroes it before accountsSummaryByType
	 * adds each type subtotal.
	 */
	long grandTotal = 0;

	public SummaryHtmlPanel(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
		bgImage = GuiUtil.getImageIcon("bgmoney.png").getImage();

		setLayout(new BorderLayout(20, 20));

		JLabel lblListeDesComptes = new JLabel("<html><h1>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ Messages.getString("SummaryHtmlPanel.13") + "<br><font color=\"#D8D8D8\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ Messages.getString("SummaryHtmlPanel.15") + "</font></h1></html>"); //$NON-NLS-1$ //$NON-NLS-2$
		lblListeDesComptes.setFont(new Font("Tahoma", Font.BOLD, 30)); //$NON-NLS-1$
		lblListeDesComptes.setForeground(Color.white);
		this.add(lblListeDesComptes, BorderLayout.NORTH);

		jTextPane = new JTextPane();
		EditorKit l_kit = jTextPane.getEditorKitForContentType("text/html"); //$NON-NLS-1$
		jTextPane.setEditable(false);
		jTextPane.setEditorKit(l_kit);
		jTextPane.addHyperlinkListener(new HTMLListener());
		JScrollPane scrollPane = new JScrollPane(jTextPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(scrollPane, BorderLayout.CENTER);

		// A MalformedURLException is only logged, and any icons not yet stored by then are left
		// out of the cache.
		try {
			// Store the pictures in the cache
			@SuppressWarnings("unchecked")
			Dictionary<URL, Image> cache = (Dictionary<URL, Image>) jTextPane.getDocument().getProperty("imageCache");
			// Reuses a cache already attached to the document, otherwise attaches a new one so the
			// HTML view finds it under this property name.
			if (cache == null) {
				cache = new Hashtable<URL, Image>();
				jTextPane.getDocument().putProperty("imageCache", cache);
			}
			URL l_bankUrl = new URL(bankUrlStr);
			URL l_cashUrl = new URL(cashUrlStr);
			URL l_ccardUrl = new URL(ccardUrlStr);
			URL l_liabilitiesUrl = new URL(liabilitiesUrlStr);
			URL l_assetsUrl = new URL(assetsUrlStr);
			// Account-type icons are cached at 64x64, under the type codes that
			// getAccountTypeImageUrl also maps.
			Image l_bankImage = GuiUtil.getAccountImageIcon("Bank").getImage().getScaledInstance(64,
					64, Image.SCALE_SMOOTH);
			cache.put(l_bankUrl, l_bankImage);
			Image l_cashImage = GuiUtil.getAccountImageIcon("Cash").getImage().getScaledInstance(64,
					64, Image.SCALE_SMOOTH);
			cache.put(l_cashUrl, l_cashImage);
			Image l_ccardImage = GuiUtil.getAccountImageIcon("CCard").getImage().getScaledInstance(64,
					64, Image.SCALE_SMOOTH);
			cache.put(l_ccardUrl, l_ccardImage);
			Image l_liabilitiesImage = GuiUtil.getAccountImageIcon("Oth L").getImage().getScaledInstance(
					64, 64, Image.SCALE_SMOOTH);
			cache.put(l_liabilitiesUrl, l_liabilitiesImage);
			Image l_assetsImage = GuiUtil.getAccountImageIcon("Oth A").getImage().getScaledInstance(64,
					64, Image.SCALE_SMOOTH);
			cache.put(l_assetsUrl, l_assetsImage);
			
			// Trend icons are cached at 24x24. getTendancyForAccount returns names such as
			// "reddown", which accountsSummaryByType wraps as "http:\" + name + ".png" to hit
			// these keys.
			URL l_greenupUrl = new URL(greenupUrlStr);
			URL l_greenequalUrl = new URL(greenequalUrlStr);
			URL l_greendownUrl = new URL(greendownUrlStr);
			URL l_redupUrl = new URL(redupUrlStr);
			URL l_redequalUrl = new URL(redequalUrlStr);
			URL l_reddownUrl = new URL(reddownUrlStr);
			Image l_greenupImage = GuiUtil.getImageIcon("greenup.png").getImage().getScaledInstance(24,
					24, Image.SCALE_SMOOTH);
			cache.put(l_greenupUrl, l_greenupImage);
			Image l_greenequalImage = GuiUtil.getImageIcon("greenequal.png").getImage().getScaledInstance(24,
					24, Image.SCALE_SMOOTH);
			cache.put(l_greenequalUrl, l_greenequalImage);
			Image l_greendownImage = GuiUtil.getImageIcon("greendown.png").getImage().getScaledInstance(24,
					24, Image.SCALE_SMOOTH);
			cache.put(l_greendownUrl, l_greendownImage);
			Image l_redupImage = GuiUtil.getImageIcon("redup.png").getImage().getScaledInstance(24,
					24, Image.SCALE_SMOOTH);
			cache.put(l_redupUrl, l_redupImage);
			Image l_redequalImage = GuiUtil.getImageIcon("redequal.png").getImage().getScaledInstance(24,
					24, Image.SCALE_SMOOTH);
			cache.put(l_redequalUrl, l_redequalImage);
			Image l_reddownImage = GuiUtil.getImageIcon("reddown.png").getImage().getScaledInstance(24,
					24, Image.SCALE_SMOOTH);
			cache.put(l_reddownUrl, l_reddownImage);
		} catch (MalformedURLException e) {
			Logger.error(TAG, "SummaryHtmlPanel(): " + e); //$NON-NLS-1$
		}

	}

	/**
	 * Draws the background image unscaled from the top-left corner, and the child components are
	 * painted over it afterwards.
	 */
	@Override
	public void paintComponent(Graphics g) {
		g.drawImage(bgImage, 0, 0, null);
	}

	/**
	 * Any type other than the five codes returns null, which string concatenation in
	 * displayAccounts writes as the text "null" in the src attribute.
	 */
	private static String getAccountTypeImageUrl(String accountType) {
		if (accountType.equals("Bank")) { //$NON-NLS-1$
			return bankUrlStr;
		} else if (accountType.equals("Cash")) { //$NON-NLS-1$
			return cashUrlStr;
		} else if (accountType.equals("CCard")) { //$NON-NLS-1$
			return ccardUrlStr;
		} else if (accountType.equals("Oth L")) { //$NON-NLS-1$
			return liabilitiesUrlStr;
		} else if (accountType.equals("Oth A")) { //$NON-NLS-1$
			return assetsUrlStr;
		} else {
			return null;
		}
	}

	/**
	 * Replaces the whole pane content. With no open accounts, only a centered message is shown and
	 * grandTotal keeps its previous value, and both paths restore the normal cursor.
	 */
	public void displayAccounts() {
		if (Account.openAccounts.size() < 1) {
			jTextPane.setText("<html><body><center><h1><br><br><br>" + Messages.getString("SummaryHtmlPanel.29") + "</h1></center></body></html>"); //$NON-NLS-1$ //$NON-NLS-2$
			validate();
			repaint();
			GuiUtil.displayNormalCursor();
			return;
		}

		StringBuilder l_sb = new StringBuilder();
		l_sb.append("<html><body bgcolor=\"#666666\"><center><table border='0' font color=\"#494429\" vertical-align:middle>"); //$NON-NLS-1$
		l_sb.append("<tr><td></td><td></td></tr>"); //$NON-NLS-1$

		// Distinct types are kept in order of first appearance, then "Bank" moves to the front,
		// e.g. Cash, Bank, Cash, CCard gives [Cash, Bank, CCard], which becomes [Bank, Cash,
		// CCard].
		List<String> l_existingAccountsTypes = new ArrayList<String>();
		for (Account l_a : Account.openAccounts) {
			if (!l_existingAccountsTypes.contains(l_a.accountType)) {
				l_existingAccountsTypes.add(l_a.accountType);
			}
		}
		if (l_existingAccountsTypes.remove("Bank"))
			l_existingAccountsTypes.add(0, "Bank");
		// This must precede the loop, because each accountsSummaryByType call adds to grandTotal.
		grandTotal = 0;

		for (String l_at : l_existingAccountsTypes) {
			// Each type gets a row with its icon, followed by a nested table of that type's
			// accounts and its subtotal.
			l_sb.append("<tr bgcolor=\"#EEEEEE\"><td><img src=\"" + getAccountTypeImageUrl(l_at) + "\"></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			l_sb.append("<table border='0' font color=\"#494429\">"); //$NON-NLS-1$
			l_sb.append(accountsSummaryByType(l_at));
			l_sb.append("</table>"); //$NON-NLS-1$
		}

		l_sb.append("<tr bgcolor=\"#CCCCCC\"><td></td>");
		l_sb.append("<table border='0' font color=\"#494429\">"); //$NON-NLS-1$
		l_sb.append("<tr><td width=\"500\"><td align=\"right\" width=\"250\">" + Messages.getString("SummaryHtmlPanel.40") + "  </td><td align=\"right\" width=\"200\"><b>" + GuiUtil.getHtmlForAmount(grandTotal)
				+ "</b></td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
		l_sb.append("</table>"); //$NON-NLS-1$

		l_sb.append("</table></center></body></html>"); //$NON-NLS-1$
		jTextPane.setText(l_sb.toString());
		validate();
		repaint();
		GuiUtil.displayNormalCursor();
	}

	/**
	 * Builds one row per open account of the given type (link, last operation date, counts,
	 * balance, trend), then a subtotal row. As a side effect it adds the subtotal to grandTotal.
	 */
	private String accountsSummaryByType(String accountType) {
		StringBuilder l_sb = new StringBuilder();
		long l_total = 0;

		for (Account l_a : Account.openAccounts) {
			if (!l_a.accountType.equals(accountType)) {
				continue;
			}
			// HTMLListener recovers the account name from everything after "showAccount/" in this
			// href.
			l_sb.append("<tr><td width=\"500\"><b><font size=\"5\">" //$NON-NLS-1$
					+ "<a href=\"http://showAccount/" + l_a.accountName + "\">").append(l_a.accountName).append("</a></font></b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			int l_opCount = l_a.getItemListSize();
			// Taken only when the account has items. The last entry of calculateBalance decides
			// below whether the operation count gets the reconciled background.
			AItem l_lastItem = (l_opCount > 0) ? l_a.calculateBalance().get(l_opCount - 1) : null;

			boolean l_boldLastOperationDate = false;

			// bold the last operation date of bank, credit card and cash accounts when it is more than one month ago
			if ((l_opCount > 0) && ("Bank".equals(l_a.accountType)||
					"CCard".equals(l_a.accountType)||
					"Cash".equals(l_a.accountType))){
				// The cutoff is one calendar month before now, so a last operation 40 days old is
				// bolded and one 20 days old is not.
				GregorianCalendar l_gc  = new GregorianCalendar();
				l_gc.add(GregorianCalendar.MONTH, -1);
				if (l_a.lastOperationDate.before(l_gc.getTime())){
					l_boldLastOperationDate = true;
				}
			}
			// Accounts without items show the same placeholder message used for a missing balance.
			l_sb.append("<td width=\"250\">" + Messages.getString("SummaryHtmlPanel.49")  //$NON-NLS-1$ //$NON-NLS-2$
					+ ((l_opCount > 0) ? 
							((l_boldLastOperationDate ? "<b>" : "")
									+ Util.getSimpleDateFormatter().format(l_a.lastOperationDate) 
									+ (l_boldLastOperationDate ? "</b>" : "")) : Messages.getString("SummaryHtmlPanel.50")) + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
			int l_notValidatedOperationCount = l_a.getNotValidatedOperationCount();
			// Unvalidated operations highlight both the label and the count in yellow. Otherwise
			// the total count can get the reconciled background instead.
			if (l_notValidatedOperationCount > 0) {
				l_sb.append("<b><FONT style=\"BACKGROUND-COLOR: yellow\">" + Messages.getString("SummaryHtmlPanel.53") + "</font></b>" //$NON-NLS-1$
						+ " / "+ Messages.getString("SummaryHtmlPanel.55") +" = <b><FONT style=\"BACKGROUND-COLOR: yellow\">" + l_notValidatedOperationCount + "</font></b>" //$NON-NLS-1$
						+ " / " + l_opCount); //$NON-NLS-1$
			} else {
				l_sb.append(Messages.getString("SummaryHtmlPanel.53") + " / "  + Messages.getString("SummaryHtmlPanel.55") +" = " + l_notValidatedOperationCount + " / ");

				// operations count
				if ((l_lastItem != null) && l_lastItem.isReconciled()){
					l_sb.append("<font style=\"BACKGROUND-COLOR: #" + GuiUtil.getHtmlColorValue(Constants.reconciledBgColor) + "\">").append(l_opCount).append("</font>");
				} else {
					l_sb.append(l_opCount);
				}
			}
			int l_litigiousOperationCount = l_a.getLitigiousOperationCount();
			if (l_litigiousOperationCount > 0) {
				l_sb.append("<br><b><FONT style=\"COLOR: #" + GuiUtil.getHtmlColorValue(Constants.litigiousColor) + "\">" + Messages.getString("SummaryHtmlPanel.54") + " : " //$NON-NLS-1$ $NON-NLS-2$
						+ l_litigiousOperationCount + "</font></b>"); //$NON-NLS-1$
			}

			l_sb.append("</td><td width=\"200\" align=\"right\">"); //$NON-NLS-1$ $NON-NLS-2$
			// balance
			if ((l_opCount == 0) || (!l_a.balanceEnabled)) {
				l_sb.append(Messages.getString("SummaryHtmlPanel.50")); //$NON-NLS-1$
				l_sb.append("</td><td>"); //$NON-NLS-1$
			} else {
				l_sb.append("<b>" + GuiUtil.getHtmlForAmount(l_a.balance) + "</b>"); //$NON-NLS-1$ //$NON-NLS-2$
				l_total += l_a.balance;
				
				
				
				// A null trend leaves the cell empty, and the closing tags appended after this
				// branch end the row.
				String l_accountTendancy = getTendancyForAccount(l_a);
				l_sb.append("</td><td align=\"right\">"); //$NON-NLS-1$
				if (l_accountTendancy != null){
					l_sb.append("<img src=\"http:\\" + l_accountTendancy + ".png\"></td>"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
			}

			l_sb.append("</td></tr>"); //$NON-NLS-1$
		}

		l_sb.append("<tr><td></td><td align=\"right\" >" + Messages.getString("SummaryHtmlPanel.76")  //$NON-NLS-1$ //$NON-NLS-2$
				+ "  </td><td align=\"right\"><b>" + GuiUtil.getHtmlForAmount(l_total) + "</b></td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$
		grandTotal += l_total;

		return l_sb.toString();
	}

	/**
	 * Computes an icon name from this account's forecast over
	 * Constants.HMONEY_ACCOUNT_FORECAST_DAYS days. The colour is "red" if any forecast day after
	 * the first is negative, else "green". The suffix is "down", "up" or "equal" from comparing
	 * the last day with the first. It returns null when there is no data or no entry, or when any
	 * exception is caught and logged, including get(-1) on an empty day list.
	 */
	private String getTendancyForAccount(Account account) {
		AccountsFuturData l_data = null;
		try {
			l_data = Util.getAccountFuturBalances(new String[] { account.accountName }, Constants.HMONEY_ACCOUNT_FORECAST_DAYS);
			if (l_data != null){
				boolean l_isNegativeWithin30Days = false;
				// Check if there is a negative balance item

				AccountFuturBalance l_afb = l_data.accountFuturBalances.get(0);
				if (l_afb != null) {
					List<DayBalance> l_dayBalances = l_afb.dayBalances;

					// Starting at index 1 ignores the first day's balance, so only a future
					// negative day turns the icon red.
					for (int i = 1; i < l_dayBalances.size(); i++) {
						if (l_dayBalances.get(i).balance < 0) {
							l_isNegativeWithin30Days = true;
							break;
						}
					}
					String l_iconName = l_isNegativeWithin30Days ? "red" : "green";

					// Check the trend for next 30 days : change > 10% ?
					if (l_dayBalances
							.get(l_dayBalances.size() - 1).balance < (l_dayBalances.get(0).balance <= 0 ? (l_dayBalances
									.get(0).balance * 1.1)
									: (l_dayBalances.get(0).balance * 0.9))) {
						l_iconName = l_iconName + "down";
					} else if (l_dayBalances
							.get(l_dayBalances.size() - 1).balance > (l_dayBalances.get(0).balance >= 0 ? (l_dayBalances
									.get(0).balance * 1.1)
									: (l_dayBalances.get(0).balance * 0.9))) {
						l_iconName = l_iconName + "up";
					} else{
						l_iconName = l_iconName + "equal";
					}
					
					return l_iconName;
				}
			}
		} catch (Exception ex) {
			Logger.error(TAG, ex.toString());
			ex.printStackTrace();
		}
		return null;
	}

	private class HTMLListener implements HyperlinkListener {
		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					StringTokenizer l_st = new StringTokenizer("" + e.getURL(), "/"); //$NON-NLS-1$ //$NON-NLS-2$
					while (l_st.hasMoreTokens()) {
						if (l_st.nextToken().equals("showAccount")) { //$NON-NLS-1$
							String l_accountName = l_st.nextToken("").substring(1); // the rest of the URL, slashes included
							for (JMenuItem l_mi : MainWindow.accountMenuItems) {
								if (l_mi.getText().equals(l_accountName)) {
									l_mi.doClick();
								}
							}
						}
					}
				} catch (Exception ex) {
					Logger.error(TAG, "HTMLListener.hyperlinkUpdate: " + ex); //$NON-NLS-1$
					ex.printStackTrace();
				}
			}
		}
	}
}
