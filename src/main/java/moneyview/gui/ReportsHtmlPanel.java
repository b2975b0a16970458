/*
 * Renders a read-only HTML report of category totals for expenses and incomes over the last given
 * number of days, each as a colour-keyed table beside a pie chart. Pie charts are painted into
 * BufferedImages and stored in the text document's "imageCache" dictionary under fixed http URLs,
 * and the generated img tags point at those same URLs, so Swing's HTML image views take the images
 * from the cache. displayMainExpensesAndIncomes builds the whole page and calls dataToHtmlTable
 * once per section, which fills the cache before setText parses the HTML. Clicking a link whose
 * path has a "homePage" segment returns to the home screen.
 */
package moneyview.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.EditorKit;

import moneyview.Logger;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.gui.custom.MVPieChart;
import moneyview.messages.Messages;

public class ReportsHtmlPanel extends JPanel {

    private static final String TAG = ReportsHtmlPanel.class.getSimpleName();
    
    private MainWindow mainWindow;
    
    private JTextPane jTextPane;
    
    JButton homepageButton;
    JLabel reportsTopLabel;

    /**
     * The same Dictionary object is registered as the document's "imageCache" property; the HTML
     * image views look up img URLs there, and dataToHtmlTable writes charts into it.
     */
    Dictionary<URL, Image> cache = null;
    /**
     * These strings only serve as cache keys and img sources; each must parse as a URL, or new URL
     * throws MalformedURLException and the chart is not cached, and each section needs its own key
     * so one chart does not overwrite another.
     */
    private static final String grossExpensesUrlStr = "http://grossExpenses.img"; //$NON-NLS-1$
    private static final String grossIncomesUrlStr = "http://grossIncomes.img"; //$NON-NLS-1$
    private static final String calculatedExpensesUrlStr = "http://calculatedExpenses.img"; //$NON-NLS-1$
    private static final String calculatedIncomesUrlStr = "http://calculatedIncomes.img"; //$NON-NLS-1$
    


    public ReportsHtmlPanel(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setLayout(new BorderLayout(0, 0));

        // HEADER
        JPanel panelTop = new JPanel();
        JPanel panelTopLeft = new JPanel();
        panelTop.setLayout(new BorderLayout(0, 0));
        panelTopLeft.setLayout(new BorderLayout(0, 0));
        add(panelTop, BorderLayout.NORTH);

        // HOME Button
        homepageButton = new JButton(Messages.getString("ReportsHtmlPanel.0")); //$NON-NLS-1$
        homepageButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("home.png").getImage().getScaledInstance(24,
                24, java.awt.Image.SCALE_SMOOTH)));
        homepageButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                 MainWindow.mnHomeMenu.doClick();
            }
        });
        panelTopLeft.add(homepageButton, BorderLayout.WEST);
        panelTop.add(panelTopLeft, BorderLayout.WEST);

        
        // TITLE
        JPanel reportsTitleLabelPanel = new JPanel();
        reportsTitleLabelPanel.setBackground(Constants.reportsHeaderPanelBG);
        reportsTopLabel = new JLabel();
        reportsTopLabel.setForeground(Color.black);
        reportsTopLabel.setFont(new Font("Sans Serif",Font.BOLD,24)); //$NON-NLS-1$
        reportsTopLabel.setText("  " + Messages.getString("ReportsHtmlPanel.1")); //$NON-NLS-1$
        reportsTopLabel.setIcon(new ImageIcon(GuiUtil.getImageIcon("piechart.png").getImage().getScaledInstance(32, 32,java.awt.Image.SCALE_SMOOTH)));        
        reportsTitleLabelPanel.add(reportsTopLabel);
        panelTop.add( reportsTitleLabelPanel, BorderLayout.CENTER);

        
        // CENTRE
        jTextPane=new JTextPane();

        
        // Uses the pane's own HTML kit so the text is parsed as HTML and links raise hyperlink
        // events; the pane is read-only because such events are only fired when it is not
        // editable.
        EditorKit l_kit=jTextPane.getEditorKitForContentType("text/html"); //$NON-NLS-1$
        jTextPane.setEditable(false);
        jTextPane.setEditorKit(l_kit);
        jTextPane.addHyperlinkListener(new HTMLListener());
        
        // Put the text pane in a scroll pane
        JScrollPane scrollPane = new JScrollPane(jTextPane
                ,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                ,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);
        
        
        // Create the image cache to add our images to
        try {
            // Reuses an image cache the document may already carry; otherwise a new Hashtable is
            // created and registered so later puts reach the image views.
            cache = (Dictionary)jTextPane.getDocument().getProperty("imageCache"); //$NON-NLS-1$
            if (cache == null) {
                cache = new Hashtable();
                jTextPane.getDocument().putProperty("imageCache", cache); //$NON-NLS-1$
            }
        } catch (Exception e) {
            Logger.error(TAG, "ReportsHtmlPanel(): " + e); //$NON-NLS-1$
        }
    }

    
    
    /**
     * Displays HTML tables and pie charts for incomes and expenses, according to the gross/net, for the last X days
     * 
     * @param days
     *            Number of past days to take into account
     */
    public void displayMainExpensesAndIncomes(int days) {
        // Page layout: a help row, then the net expenses, net incomes, gross expenses and gross
        // incomes sections, each followed by a grey separator row.
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("<html><body bgcolor=\"#EEEEEE\"><center><table bgcolor=\"#EEEEEE\" border='0' font color=\"#494429\" vertical-align:middle>"); //$NON-NLS-1$
        l_sb.append("<tr><td>"); //$NON-NLS-1$

        // Help text explaining the charts
        l_sb.append("<font size=\"6\"><u>" + Messages.getString("ReportsHtmlPanel.44") + "</u> : </font><br>" + Messages.getString("ReportsHtmlPanel.46") + Messages.getString("ACCOUNT_TYPE_BANK_LABEL") + ", " + Messages.getString("ACCOUNT_TYPE_CASH_LABEL") + Messages.getString("ReportsHtmlPanel.50") + Messages.getString("ACCOUNT_TYPE_CREDITCARD_LABEL") + ".<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        l_sb.append(Messages.getString("ReportsHtmlPanel.53") + Messages.getString("MainWindow.192") + "'.<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        l_sb.append(Messages.getString("ReportsHtmlPanel.56") + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
        l_sb.append(Messages.getString("ReportsHtmlPanel.58") + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
        l_sb.append(Messages.getString("ReportsHtmlPanel.60") + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
        l_sb.append(Messages.getString("ReportsHtmlPanel.62") + Messages.getString("Other") + "'.<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

        l_sb.append("<font size=\"6\"><u>" + Messages.getString("ReportsHtmlPanel.23") + "</u> : </font><br>" + Messages.getString("ReportsHtmlPanel.25") + Messages.getString("ACCOUNT_TYPE_BANK_LABEL") + ", " + Messages.getString("ACCOUNT_TYPE_CASH_LABEL") + Messages.getString("ReportsHtmlPanel.29") + Messages.getString("ACCOUNT_TYPE_CREDITCARD_LABEL") + ".<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        l_sb.append(Messages.getString("ReportsHtmlPanel.32") + Messages.getString("MainWindow.192") + "'.<br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        l_sb.append(Messages.getString("ReportsHtmlPanel.35") + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
        l_sb.append(Messages.getString("ReportsHtmlPanel.37") + "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
        l_sb.append(Messages.getString("ReportsHtmlPanel.39") + Messages.getString("Other") + "'.<br><br>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        l_sb.append("</td><td></td></tr>"); //$NON-NLS-1$

        l_sb.append("<tr bgcolor=\"#666666\"><td></td></tr>"); //$NON-NLS-1$
        // NET Expenses
        GregorianCalendar l_gc = new GregorianCalendar();
        // Start date is today minus days, e.g. days = 30 covers the last 30 days up to now; all
        // four queries share this start date.
        l_gc.add(Calendar.DAY_OF_MONTH, -days);
        // The boolean selects expenses (true) or incomes (false), matching the section comments.
        Map<String /* categoryName */, Long /* totalAmount */> l_calculatedExpensesMap = Account
                .getCategoriesByNetAmounts(l_gc.getTime(), 15, true);
        l_sb.append(dataToHtmlTable(l_calculatedExpensesMap, calculatedExpensesUrlStr,
                Messages.getString("ReportsHtmlPanel.18"))); //$NON-NLS-1$
        l_sb.append("<tr bgcolor=\"#666666\"><td></td></tr>"); //$NON-NLS-1$

        // NET Incomes
        Map<String /* categoryName */, Long /* totalAmount */> l_calculatedIncomesMap = Account.getCategoriesByNetAmounts(l_gc
                .getTime(), 15, false);
        l_sb.append(dataToHtmlTable(l_calculatedIncomesMap, calculatedIncomesUrlStr,
                Messages.getString("ReportsHtmlPanel.20"))); //$NON-NLS-1$
        l_sb.append("<tr bgcolor=\"#666666\"><td></td></tr>"); //$NON-NLS-1$

        // GROSS Expenses
        Map<String /* categoryName */, Long /* totalAmount */> l_grossExpensesMap = Account.getCategoriesByGrossAmounts(l_gc
                .getTime(), 15, true);
        l_sb.append(dataToHtmlTable(l_grossExpensesMap, grossExpensesUrlStr,
                Messages.getString("ReportsHtmlPanel.14"))); //$NON-NLS-1$
        l_sb.append("<tr bgcolor=\"#666666\"><td></td></tr>"); //$NON-NLS-1$

        // GROSS Incomes
        Map<String /* categoryName */, Long /* totalAmount */> l_grossIncomesMap = Account.getCategoriesByGrossAmounts(l_gc
                .getTime(), 15, false);
        l_sb.append(dataToHtmlTable(l_grossIncomesMap, grossIncomesUrlStr,
                Messages.getString("ReportsHtmlPanel.16"))); //$NON-NLS-1$
        l_sb.append("<tr bgcolor=\"#666666\"><td></td></tr>"); //$NON-NLS-1$

        l_sb.append("</table></center></body></html>"); //$NON-NLS-1$
        // Set last, after every dataToHtmlTable call has put its chart in the cache, so the img
        // tags resolve when the HTML is parsed.
        jTextPane.setText(l_sb.toString());
    } // end void displayMainExpensesAndIncomes(int days)

    
    
    /**
     * @param data
     *            Map of category names to total amounts
     * @param cacheUrlString
     *            URL under which the pie chart image is stored in the image cache
     * @param tableTitle
     *            Title displayed above the table
     * @return The data converted to an HTML table + piechart associated to the map : (Category -> Amount)
     */
    public String dataToHtmlTable(Map<String /* categoryName */, Long /* totalAmount */> data, String cacheUrlString,
            String tableTitle) {
        // Builds a title row and then either a "not enough data" message or a table row holding
        // one line per category (name, amount, colour swatch), the pie image and the summed total.
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("<tr><td><font size=\"6\">" + tableTitle + "</font></td></tr>"); //$NON-NLS-1$
        l_sb.append("<tr bgcolor=\"#EEEEEE\"><td>"); //$NON-NLS-1$
        // With zero or one category it returns early: no pie is drawn, and the cache entry for
        // this URL keeps whatever image a previous call stored.
        if (data.size() < 2) {
            // Transactions are not enough to create useful diagrams!
            l_sb.append("<center><h2><br><br><br>" + Messages.getString("ReportsHtmlPanel.3") + "</h2></center>"); //$NON-NLS-1$ //$NON-NLS-2$
            return l_sb.toString();
        }

        l_sb.append("<table border='0' font color=\"#494429\">"); //$NON-NLS-1$
        long l_expensesTotal = 0;
        int l_index = 0;
        // The map's iteration order sets the row order, and row i gets palette colour i for its
        // swatch.
        for (Iterator<Map.Entry<String, Long>> it = data.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Long> l_me = it.next();
            l_sb.append("<tr><td width=\"250\"><b><font size=\"4\">" + Util.getUserFriendlyCategoryString(l_me.getKey()) //$NON-NLS-1$
                    + "</font></b></td>"); //$NON-NLS-1$
            l_sb.append("<td width=\"100\"><b>" + GuiUtil.getHtmlForAmount(l_me.getValue().longValue()) + "</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$
            l_sb.append("<td width=\"32\" bgcolor=\"#" + GuiUtil.getHtmlColorValue(Constants.graphColors[l_index]) + "\">&nbsp;&nbsp;</td>"); //$NON-NLS-1$ //$NON-NLS-2$
            l_index++;
            l_sb.append("</tr>"); //$NON-NLS-1$
            // Running sum shown under the chart, e.g. values 100, 50 and 25 give a total of 175.
            l_expensesTotal += l_me.getValue().longValue();
        } // end for

        // Add pie chart image
        try {
            // A 400×400 chart painted on an RGB 238,238,238 background, which is #EEEEEE, the page
            // background used in the HTML.
            BufferedImage l_pieChart = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
            Graphics l_g = l_pieChart.getGraphics();
            MVPieChart.drawPie(l_g, new Rectangle(0, 0, 400, 400), data, new Color(238, 238, 238));
            // Replaces any chart stored under this URL by an earlier refresh, so a rebuilt page
            // shows current data.
            cache.put(new URL(cacheUrlString), l_pieChart);
        } catch (MalformedURLException e) {
            Logger.error(TAG, "dataToHtmlTable(): " + e); //$NON-NLS-1$
        }

        // Closes the category table and opens the cell holding the cached pie image, whose src
        // matches the cache key used above.
        l_sb.append("</table></td><td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<img src=\"" + cacheUrlString + "\">"); //$NON-NLS-1$ //$NON-NLS-2$
        l_sb.append("<b><font size=\"4\">" + Messages.getString("ReportsHtmlPanel.2") + " " + GuiUtil.getHtmlForAmount(l_expensesTotal) + "</font></b>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        l_sb.append("</td></tr>"); //$NON-NLS-1$

        return l_sb.toString();
    } // end String dataToHtmlTable(Map data)
    
    
    
    /**
     * Handles link clicks in the report HTML and sends the user to the home screen when the link
     * has a "homePage" path segment.
     */
    private class HTMLListener implements HyperlinkListener {
        
        public void hyperlinkUpdate(HyperlinkEvent e) {
            // Only clicks count; hover ENTERED and EXITED events are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                try {
                    StringTokenizer l_st = new StringTokenizer(e.getURL() + "", "/"); //$NON-NLS-1$ //$NON-NLS-2$
                    while (l_st.hasMoreTokens()) {
                        if (l_st.nextToken().equals("homePage")) { //$NON-NLS-1$
                             MainWindow.mnHomeMenu.doClick();
                         }
                     } // end while
                } catch (Exception ex) {
                   Logger.error(TAG, "HTMLListener.hyperlinkUpdate: " + ex);
                   ex.printStackTrace() ;
                }
         }
      } //end void hyperlinkUpdate(HyperlinkEvent e)
    }; //end private class HTMLListener
}
