/*
 * Builds and drives the application's single main window: a frame with a menu bar and one content
 * panel whose only child is swapped between the summary page, the account items table, the planned
 * items graph and the reports page. All state is static, so menu listeners, the static helpers at
 * the end and other classes in the package reach the same frame, tables, panels and menu items.
 * The constructor registers and applies a look and feel, then initialize builds the tables and
 * menus and queues, on the Swing event thread, the loading of every saved account and of the
 * planned items. Every QIF or OFX import, whether the file is chosen in a dialog or dropped on the
 * frame, goes through importFile, which parses the file, asks for a target account, drops
 * duplicates and redisplays that account. Per-account menu items are created by addAccount in the
 * same order in three menus and are later found by their text, so those menus must stay aligned.
 */
package moneyview.gui;

import com.formdev.flatlaf.FlatDarculaLaf;
import com.formdev.flatlaf.FlatDarkLaf;
import com.formdev.flatlaf.FlatIntelliJLaf;
import com.formdev.flatlaf.FlatLightLaf;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;

import moneyview.Logger;
import moneyview.data.ACategory;
import moneyview.data.AItem;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.DayAndMonthInvertedException;
import moneyview.data.OfxImport;
import moneyview.data.OfxSaxImporter;
import moneyview.data.QifImportExport;
import moneyview.data.Util;
import moneyview.gui.custom.DateFormatCheckboxAccessory;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.gui.custom.NewPasswordInputDialog;
import moneyview.gui.custom.PasswordInputDialog;
import moneyview.gui.custom.SwingUtils;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;
import moneyview.zip.Unzip;
import moneyview.zip.ZipMaker;

/**
 * Main GUI for the whole application.<br>
 * We use flat layout, with various panels (Home page, AItem Table, ...) replacing themselves in the unique frame
 *
 */
public class MainWindow {

    /**
     * Tag passed to every Logger call in this class, so its log lines can be told apart from other
     * classes' lines.
     */
    private static final String TAG = MainWindow.class.getSimpleName(); //NOI18N

    /**
     * The one application frame; it stays null until initialize runs, so getFrame returns null to
     * any caller that runs before the constructor has finished.
     */
    private static JFrame frame = null;
    /**
     * Holder panel in the centre of the frame's content pane; every view change calls removeAll
     * and then adds exactly one view panel, so it never shows two views at once.
     */
    public static JPanel contentPanel;
    /**
     * Created once in initialize and reused on every return to the home page, so it is never
     * rebuilt; displayAccounts refreshes its content instead.
     */
    static SummaryHtmlPanel summaryHtmlPanel = null;
    /**
     * Created once like the summary panel; the Main expenses and incomes item puts it back into
     * contentPanel and re-renders it for the current number of report days.
     */
    static ReportsHtmlPanel reportsHtmlPanel = null;
    /**
     * Wraps aItemTable in its own scroll pane; it is put into contentPanel by displayAccount, and
     * its homepageButton is clicked from the delete handler to leave a deleted account.
     */
    static ItemsPanel itemsMainPanel;
    /**
     * Wraps aPlannedItemTable; the Planned items menu item shows it, and its updateGraph is called
     * whenever graph days or the per-account graph flags change.
     */
    static PlannedItemsPanel plannedItemsMainPanel = null;
    /**
     * Set either by the password prompt in addAccount at startup or by the enable-encryption
     * dialog in the Options menu, reset to null when encryption is turned off, and handed to every
     * account load and save and to the planned items load.
     */
    public static String encryptionPassword = null;  // will contain the file encryption password. Will be prompted at start time

    /**
     * One table instance shared by every account: showing another account swaps in a new model
     * instead of a new table, so the renderer, editor and listeners attached in initialize stay in
     * place.
     */
    protected static AItemTable aItemTable;
    /**
     * Single planned items table; like aItemTable it gets its renderer, editor and listeners once
     * in initialize and is never replaced.
     */
    protected static APlannedItemTable aPlannedItemTable;

    /**
     * The same font object is shared by the headers of both tables.
     */
    private static final Font tableHeaderFont = new java.awt.Font("Sans Serif", Font.BOLD, 14);

    /** list of all menu items for all accounts. We need this list for updates after account delete */
    static List<JMenuItem> accountMenuItems = new ArrayList<>();

    /** additional global access to some menus/menu items, in order to reflect settings changes 
     * (highlighting active settings for example)
     */
    protected static JMenuBar menuBar;
    /**
     * Starts empty; addAccount appends one item plus one separator for each account it opens.
     */
    protected static JMenu mnAccountsMenu;  // Accounts menu : to display an account items table
    /**
     * Holds only account items, one per account in opening order, so an index into
     * accountMenuItems is also an index into this menu; the delete handler relies on that.
     */
    protected static JMenu mnAccountPropertiesMenu;  // Accounts properties menu
    /**
     * Fixed entries come first and one checkbox per account follows them, which is why account
     * removal offsets its index by mnBillsGraphAccountsMenuAccountsIndexGap.
     */
    protected static JMenu mnBillsGraphAccountsMenu;  // Bills menu : display future expenses graph
    protected static JMenu mnReportsMenu;  // Reports menu : display expenses and incomes reports
    protected static JMenuItem mntmMainExpensesAndIncomes;  // item for Expenses and Incomes view
    /**
     * Holds -100 until initialize has counted the fixed Bills entries; accounts are only added by
     * the startup task queued at the end of initialize, so the real gap is always set before any
     * account index is shifted by it.
     */
    protected static int mnBillsGraphAccountsMenuAccountsIndexGap = -100;
        // gap between accounts menu items and the first menu item of the Bills menu.
        // This value is just the number of separator menu items plus number of menu items
        // This is set in initialize(), once the Bills menu is built
    protected static JCheckBoxMenuItem mn30DaysGraphMenu, mn90DaysGraphMenu, mn6MonthsGraphMenu, mn1YearGraphMenu;
    /**
     * Exactly one of these is checked after setReportsDays, chosen by matching the day count
     * against the REPORTS_DAYS constants.
     */
    protected static JCheckBoxMenuItem mn30DaysReportsMenu, mn90DaysReportsMenu, mn6MonthsReportsMenu, mn1YearReportsMenu, mn2YearsReportsMenu,
        mn5YearsReportsMenu, mn10YearsReportsMenu;
    
    /**
     * Options menu; holds the save location submenu, the language and look and feel submenus, the
     * encryption checkbox, help and About.
     */
    protected static JMenu mnOptionsMenu;  // Options menu
    // Items of Open Menu
    protected static JMenu selectStateLocationMenu;
    /**
     * Reassigned on each pass of the loop in updateSaveLocationMenu, so after a rebuild it refers
     * to the last history entry only.
     */
    protected static JCheckBoxMenuItem historyStateLocationMenuItem;
    /**
     * Stored as fields so that code outside initialize can reach each menu item after the menus
     * are built.
     */
    protected static JMenuItem mnHomeMenu, newAccountMenuItem, deleteAccountMenuItem,
        qifFileImportMenuItem, ofxFileImportMenuItem, csvFileExportMenuItem, csvFileImportMenuItem,
        saveArchiveFileMenuItem, loadArchiveFileMenuItem;
    /**
     * Submenu holding the MS Money migration import item.
     */
    protected static JMenu msMoneyMenu;
    protected static JMenuItem msMoneyImportMenuItem;
    /**
     * Save item; it forces a save through save(true), whereas Exit saves through
     * Util.saveAll(false).
     */
    protected static JMenuItem mnSave;
    /**
     * Exit, Exit without saving, column width and category entries, plus the two mark-all items,
     * all built in initialize.
     */
    protected static JMenuItem mntmExit, mntmExitWithoutSaving, mntmAdjustColWidth,
            categoryDlgMenuItem, markAllClearedMenuItem, markAllValidatedMenuItem, aboutMenuItem;
    // Search menu items
    protected static JMenuItem mntmSearchSimple, mntmSearchFull, mntmClearSearch;
    protected static JMenuItem mntmCalc, mntmPlannedItems;
    
    
    // # of days to display in Planned Items Panel
    private static final int GRAPH_DAYS_30 = 30;
    /**
     * Graph day counts are matched exactly in setGraphDays; a value not listed here leaves every
     * graph checkbox unchecked.
     */
    private static final int GRAPH_DAYS_90 = 90;
    private static final int GRAPH_DAYS_182 = 182;
    private static final int GRAPH_DAYS_365 = 365;
    // # of days to display in Reports Items Panel
    private static final int REPORTS_DAYS_30 = 30;
    /**
     * Report day counts are matched exactly in setReportsDays, and the saved property must equal
     * one of them for a checkbox to be ticked at startup.
     */
    private static final int REPORTS_DAYS_90 = 90;
    private static final int REPORTS_DAYS_182 = 182;
    private static final int REPORTS_DAYS_365 = 365;
    private static final int REPORTS_DAYS_2YEARS = 730;
    /**
     * 1826 and 3652 are used as whole-day counts for five and ten years, so the saved property
     * holds these exact numbers.
     */
    private static final int REPORTS_DAYS_5YEARS = 1826;
    private static final int REPORTS_DAYS_10YEARS = 3652;

    /**
     * Static accessor used by dialogs across the package as their parent window; it returns null
     * until initialize has created the frame.
     */
    public static JFrame getFrame() {
        return frame;
    }
    
    /* Constructor and initializers ------------------------------------------------------------------------- */

    /**
     *  Constructor = Initialize
     */
    public MainWindow() {
        // installLookAndFeel only adds entries to the list that getInstalledLookAndFeels returns;
        // nothing is applied until setLaf runs. Any failure in this whole block is swallowed by
        // the empty outer catch, so startup always goes on to initialize with whatever look and
        // feel Swing already has.
        try {
            // register FlatLightLaf class
            UIManager.installLookAndFeel( "Flat Light", FlatLightLaf.class.getName() );
            // register FlatDarkLaf class
            UIManager.installLookAndFeel( "Flat Dark", FlatDarkLaf.class.getName() );
            // register FlatIntelliJLaf class
            UIManager.installLookAndFeel( "Flat IntelliJ", FlatIntelliJLaf.class.getName() );
            // register FlatDarculaLaf class
            UIManager.installLookAndFeel( "Flat Darcula", FlatDarculaLaf.class.getName() );

            // Set Look And Feel
            String l_lafName = HMProperties.getStringProperty("frame.laf");
            // With no saved choice the default is Nimbus, the same default the look and feel
            // submenu uses when it marks the current selection.
            if( l_lafName == null )
                l_lafName = "Nimbus";
            try {
                // The stored value is a display name such as those registered above; if applying
                // it throws, the loop below searches the installed look and feels for Nimbus by
                // name and applies that one.
                GuiUtil.setLaf(l_lafName);
            } catch(Exception ex) {
                Logger.error(TAG, "ERROR setting LaF UIManager.setLookAndFeel to " + l_lafName + ", Exception=" + ex.toString());
                // The loop does not stop at the first match; if no installed entry is named
                // Nimbus, nothing is applied here and the current look and feel stays.
                for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                    if ("Nimbus".equals(info.getName())) {
                        UIManager.setLookAndFeel(info.getClassName());
                    }
                }
            }
        } catch (Exception e) { }
        
        // Runs after the look and feel is set, so every component built in initialize is created
        // with that look and feel from the start.
        initialize();
    }

    /**
     *  initialize the content
     */
    private void initialize() {
        // Set up before any view registers a table with KeyboardMainListener through
        // addCurrentListener.
        KeyboardMainListener.init();

        // These defaults must be in UIManager before any combo box is created, because Swing reads
        // them when a component's UI delegate is installed; ColorUIResource marks them as look and
        // feel values.
        UIManager.put("ComboBox.selectionBackground", new ColorUIResource(Constants.selectedCellBgColor));
        UIManager.put("ComboBox.background", new ColorUIResource(Constants.oddRowColor));

        // Position and size come from stored properties, so the window reopens where it was last
        // placed.
        frame = new JFrame();
        frame.setBounds(HMProperties.getIntProperty("frame.left"), HMProperties.getIntProperty("frame.top"),
            HMProperties.getIntProperty("frame.width"), HMProperties.getIntProperty("frame.height"));
        // Closing the window disposes the frame rather than exiting at once, the same call used by
        // the Exit item and by updateSaveLocationAndExit.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout(0, 0));

        // Set modern icon
        frame.setIconImage(GuiUtil.getImageIcon("hmicon.png").getImage());
        // The version text appended here is repeated literally in the About box, so both must
        // change together.
        frame.setTitle(Messages.getString("MainWindow.0") + "2.4.0");
        // Restores the stored extended state, for example a maximized window, after the normal
        // bounds have been set.
        frame.setExtendedState(HMProperties.getIntProperty("frame.state"));
        
        // Manage all listeners for the frame
        HMFrameListener l_frameListener = new HMFrameListener();
        // One HMFrameListener instance is registered as window, window state and component
        // listener, so it receives close, maximize and move or resize events of the same frame.
        frame.addWindowListener(l_frameListener);
        frame.addWindowStateListener(l_frameListener);
        frame.addComponentListener(l_frameListener);

        // Busy cursor for the whole build; displayNormalCursor at the end of initialize restores
        // it.
        GuiUtil.displayBusyCursor();
 
        // displayed summary page JPanel
        summaryHtmlPanel = new SummaryHtmlPanel(this);

        // displayed Reports page JPanel
        reportsHtmlPanel = new ReportsHtmlPanel(this);

        // ////////////////////////////////////////////////////////////////////
        // // Initial Landing page is Summary page and navbar menu
        // ////////////////////////////////////////////////////////////////////
        
        // we have an empty panel, to which we will afterwards add a navbar menu, and a content Pane :
        // - initial content pane will be summaryHtmlPanel, for home page
        // - afterwards content pane will be changed to itemsMainPanel for Items Table
        // - afterwards content pane will be changed to plannedItemsMainPanel for planned items graph
        frame.getContentPane().add(contentPanel = new JPanel());
        // BorderLayout with a single child added at the default centre position makes the current
        // view fill the whole panel.
        contentPanel.setLayout(new BorderLayout(0, 0));
        // The summary page is the first view; the startup task queued below fills it once the
        // accounts are loaded.
        contentPanel.add(summaryHtmlPanel);

        // The table supplies its own model factory; displayAccount and importFile call it again to
        // replace the model when the data changes.
        aItemTable = new AItemTable();
        aItemTable.setShowGrid(false);
        aItemTable.setModel(aItemTable.getNewCustomTableModel());
        AItemTableCellRenderer l_aitcr = new AItemTableCellRenderer();
        // One renderer instance serves both Integer and String columns, so cell colouring rules
        // live in a single class.
        aItemTable.setDefaultRenderer(Integer.class,  l_aitcr);
        aItemTable.setDefaultRenderer(String.class,  l_aitcr);
        // Only String columns get the custom editor; Integer columns use the table's default
        // editor.
        AItemTableCellEditor l_aitce = new AItemTableCellEditor();
        aItemTable.setDefaultEditor(String.class, l_aitce );
        aItemTable.setBackground(Color.white);
        aItemTable.getTableHeader().setReorderingAllowed(false);
        aItemTable.getTableHeader().setFont(tableHeaderFont);
        aItemTable.getTableHeader().setBackground(Constants.tableHeaderBgColor);
        aItemTable.getTableHeader().setForeground(Constants.tableFontColor);
        aItemTable.getTableHeader().setToolTipText(Messages.getString("MainWindow.9"));
        // The table listens to its own resize events.
        aItemTable.addComponentListener(aItemTable);
        // Right-click handling for the items table, used to offer actions on the rows under the
        // mouse.
        aItemTable.addMouseListener(new ItemTablePopupListener());
        aItemTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override  // run when clicking on table header (columns names)
            public void mouseClicked(MouseEvent e) {
                // Maps the click position to a column index in the header.
                int col = aItemTable.columnAtPoint(e.getPoint());
                aItemTable.getColumnName(col);
                // Sorts the displayed account on the clicked column; the third argument is true
                // here, while every sort started from code elsewhere in this class passes false.
                aItemTable.clickOnColumnHeader(col, DisplayedAccount.getDisplayedAccount(), true /* direct order */);
                // Forces the table to repaint with the newly sorted rows.
                refreshTableViewPort();               
            }
        });
        
        // The table is placed inside a scroll pane only in ItemsPanel, so it must not be added to
        // another container here.
        itemsMainPanel = new ItemsPanel(aItemTable); // table included in panel JScroll only in here

       // add listener for selection in table
        aItemTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The selection model is fetched, given a listener and then set back on the table
        // unchanged.
        ListSelectionModel listSelectionModel = aItemTable.getSelectionModel();
        listSelectionModel.addListSelectionListener(new AItemTableSelectionListener());
        aItemTable.setSelectionModel(listSelectionModel);


        // Planned items table, built the same way as the items table but with only single-row
        // selection and its own header colour.
        aPlannedItemTable = new APlannedItemTable();
        aPlannedItemTable.setShowGrid(false);
        aPlannedItemTable.setModel(aPlannedItemTable.getNewCustomTableModel());
        APlannedItemTableCellRenderer l_apitcr = new APlannedItemTableCellRenderer();
        aPlannedItemTable.setDefaultRenderer(Integer.class,  l_apitcr);
        aPlannedItemTable.setDefaultRenderer(String.class,  l_apitcr);
        APlannedItemTableCellEditor l_apitce = new APlannedItemTableCellEditor();
        aPlannedItemTable.setDefaultEditor(String.class, l_apitce );
        aPlannedItemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        aPlannedItemTable.setBackground(Color.white);
        aPlannedItemTable.getTableHeader().setReorderingAllowed(false);
        aPlannedItemTable.getTableHeader().setFont(tableHeaderFont);
        aPlannedItemTable.getTableHeader().setBackground(Constants.plannedTableHeaderBgColor);
        aPlannedItemTable.getTableHeader().setForeground(Constants.tableFontColor);
        aPlannedItemTable.addComponentListener(aPlannedItemTable);
        // Right-click menu for planned items, separate from the items table's popup.
        aPlannedItemTable.addMouseListener(new PlannedItemTablePopupListener());
        
        // PlannedItemsPanel is the only place where the planned table is wrapped in a scroll pane.
        plannedItemsMainPanel = new PlannedItemsPanel(aPlannedItemTable);   // P.I. : panel JScroll only in here



        // ////////////////////////////////////////////////////////////////////
        // // Menu Bar
        // ////////////////////////////////////////////////////////////////////
        
        menuBar = new JMenuBar();
        // The menu bar is added to the content pane at NORTH instead of through setJMenuBar, so it
        // sits above contentPanel, which fills the centre.
        menuBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        frame.getContentPane().add(menuBar, BorderLayout.NORTH);

        
        // File menu: navigation, account management, imports and exports, archives, save and exit.
        JMenu mnFileMenu = new JMenu(Messages.getString("MainWindow.10"));
        menuBar.add(mnFileMenu);
        mnFileMenu.setHorizontalAlignment(SwingConstants.LEFT);

        
        mnHomeMenu = new JMenuItem(Messages.getString("MainWindow.8"));
        mnFileMenu.add(mnHomeMenu);
        mnHomeMenu.setHorizontalAlignment(SwingConstants.LEFT);
        // Home page: the finally block restores the normal cursor even if redisplaying the
        // accounts throws.
        mnHomeMenu.addActionListener(new ActionListener() {
            @Override  // Display main page on click on 'Main Menu' menu item or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                GuiUtil.displayBusyCursor();
                try {
                    // A search pushes a temporary results account on DisplayedAccount; clicking
                    // Clear Search first pops it, so the real account is displayed again before
                    // leaving the items view.
                    if( DisplayedAccount.isThereAStackedAccount() )
                        mntmClearSearch.doClick();  // force clear search
                    contentPanel.removeAll();
                    contentPanel.add(summaryHtmlPanel);
                    MenuManager.inHomePage();
                    // Every view switch calls flush before any addCurrentListener; the home page
                    // registers no table afterwards.
                    KeyboardMainListener.flush();
                    // Rebuilds the summary from the current open accounts, so changes made while
                    // another view was shown are included.
                    summaryHtmlPanel.displayAccounts();
                } finally { GuiUtil.displayNormalCursor(); }
            }
        });
        
        mnFileMenu.addSeparator();

        
        final String l_newAccountText = Messages.getString("MainWindow.11");
        newAccountMenuItem = new JMenuItem(l_newAccountText);
        // New account: the dialog gets null as its account, which marks it as a creation rather
        // than an edit.
        newAccountMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // new dialog Window
                AccountDialog l_naDlg = new AccountDialog(frame, l_newAccountText, null /* no account : new create account */);
                l_naDlg.setVisible(true);
                // The dialog fields are read after setVisible returns and only when the user
                // confirmed.
                if (l_naDlg.okSelected == true) {
                    try {
                        // The name is trimmed and the type label mapped back to a type value;
                        // addAccount with true also creates the opening balance item, writes the
                        // account file and displays the account.
                        addAccount(true, l_naDlg.accountName.getText().trim(),
                            Account.getAccountTypeFromLabel(l_naDlg.accountTypeChoice.getSelectedItem().toString()),
                            l_naDlg.initialAmount.getText(),
                            l_naDlg.txtOpeningDate.getText());
                        // Only redraw the summary when it is the visible view; otherwise it
                        // refreshes when the user returns home.
                        if(summaryHtmlPanel.isShowing())
                            summaryHtmlPanel.displayAccounts();
                    } catch (Exception e2) { Logger.error(TAG, "newAccountMenuItem: actionPerformed: " + e2); }
                }
            }
        });
        mnFileMenu.add(newAccountMenuItem);

        
        deleteAccountMenuItem = new JMenuItem(Messages.getString("MainWindow.13"));
        // Delete account: the user first picks a name, then confirms, before anything is removed.
        deleteAccountMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (Account.openAccounts.isEmpty()) {  // nothing to delete
                    JOptionPane.showMessageDialog(null, Messages.getString("NewPlannedOperationDialog.10"),
                        Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // ask user which account to delete
                String[] l_choiceValues = new String[Account.openAccounts.size()];
                int i = 0;
                for (Account l_a : Account.openAccounts)
                    l_choiceValues[i++] = l_a.accountName;
                String l_delAccount = (String) JOptionPane.showInputDialog(null,
                    Messages.getString("MainWindow.14"),
                    Messages.getString("WINDOW_TITLE_SELECT"),
                    JOptionPane.QUESTION_MESSAGE, null,
                    l_choiceValues,
                    l_choiceValues[0]);
                // showInputDialog returns null when the user cancels or closes the dialog.
                if (l_delAccount == null)  return;  // user canceled

                // ask user for confirmation
                int l_res = JOptionPane.showConfirmDialog(null,
                    Messages.getString("MainWindow.16") + l_delAccount + "'",  //NOI18N
                    Messages.getString("WINDOW_TITLE_WARNING"),
                    JOptionPane.OK_CANCEL_OPTION);
                if(l_res != JOptionPane.OK_OPTION)
                    return; //user canceled
                
                // The account is removed from the open list first, then the stored account list is
                // rewritten without it.
                Account.removeAccount(l_delAccount);
                HMProperties.updateAccountList();
                // Matching is by menu item text, which equals the account name given to
                // addAccount. Example: the account at position 2 in accountMenuItems is at
                // position 2 in the properties menu and at 2 + 9 = 11 in the Bills menu, because
                // nine fixed entries precede the account checkboxes there.
                for( int i1 = 0;  i1 < accountMenuItems.size(); i1++ ) {
                    JMenuItem l_mi = accountMenuItems.get(i1);
                    if( !l_mi.getText().equals(l_delAccount) ) continue;

                    accountMenuItems.remove(l_mi);
                    mnAccountsMenu.remove(l_mi);
                    // Removal by index must use i1 before anything shifts, and the Bills and
                    // properties menus must have received their items in the same order as
                    // accountMenuItems.
                    mnBillsGraphAccountsMenu.remove(i1+mnBillsGraphAccountsMenuAccountsIndexGap);
                    mnAccountPropertiesMenu.remove(i1);
                    break;
                }
                if(summaryHtmlPanel.isShowing())
                    summaryHtmlPanel.displayAccounts();
                // If the deleted account was on screen, the items panel's home button takes the
                // user back to the summary page.
                if( DisplayedAccount.getDisplayedAccount()!=null &&
                        DisplayedAccount.getDisplayedAccount().accountName.equals(l_delAccount) ) {
                    // if currently displayed account is deleted account, then go back to home page
                    itemsMainPanel.homepageButton.doClick();
                }
            }
        });
        mnFileMenu.add(deleteAccountMenuItem);

        // Submenu filled by addAccount with one properties entry per account.
        mnAccountPropertiesMenu = new JMenu(Messages.getString("MainWindow.19"));
        mnFileMenu.add(mnAccountPropertiesMenu);
        
        mnFileMenu.addSeparator();

             
        // QIF import
        qifFileImportMenuItem = new JMenuItem(Messages.getString("MainWindow.20"));
        // QIF import through a file chooser that starts in the last used directory and lists
        // newest files first where possible.
        qifFileImportMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Show a file open dialog and let the user pick the file
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                // The accessory is a checkbox whose state is read after the dialog closes to
                // decide whether day and month are read in swapped order.
                l_jfc.setAccessory(new DateFormatCheckboxAccessory(l_jfc));
                // Directories stay visible so the user can navigate; files are accepted by a
                // case-insensitive .qif extension, so "BANK.QIF" is listed too.
                FileFilter l_filter = new FileFilter() {
                    @Override
                    public String getDescription() {
                        return Messages.getString("MainWindow.21");
                    }
                    @Override
                    public boolean accept(File f) {
                        //displays directories and .qif files
                        if (f.isDirectory()) return true;
                        if (f.getName().toLowerCase().endsWith(".qif"))
                            return true;
                        return false;
                    }
                };
                l_jfc.setFileFilter(l_filter);
                
                // preset filter to 'details' in order to get information on file date
                Action details = l_jfc.getActionMap().get("viewTypeDetails");
                details.actionPerformed(null);  // switch to 'detail' view in order to get columns to sort on
                // The first JTable found inside the chooser is taken as its details list.
                JTable table = SwingUtils.getDescendantsOfType(JTable.class, l_jfc).get(0);
                // Tries column 3, then 2, 1 and 0. Two toggles on the same column give ascending
                // and then descending order; if a toggle throws, for example because the column
                // does not exist, the error is logged and the next lower column is tried, and the
                // first success ends the loop.
                for(int i=3; i>=0; i--) { // trying from 3rd column in order to sort on file date
                    try {
                        table.getRowSorter().toggleSortOrder(i);
                        table.getRowSorter().toggleSortOrder(i);  // in order to sort on newer date
                    }
                    catch(Exception et) { Logger.error(TAG, "table.getRowSorter().toggleSortOrder(" + i + ") -> " + et.toString()); continue; }
                    break;
                }
                
                // wait user to select a file, in order to process it
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.23"));
                if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                    // The checkbox state must be read here, after showDialog returns, because the
                    // user can change it until the dialog closes.
                    boolean l_invertDayAndMonthDateReadFormat = ((DateFormatCheckboxAccessory)l_jfc.getAccessory()).isSelected();
                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    // The chosen file's folder becomes the starting folder for the next file
                    // dialog.
                    HMProperties.setOpenDirLocation(file.getParent());
                    Logger.debug(TAG, "initialize: mnfileChooseFolder.actionPerformed: chosen file is: " + sfilename
                            + " ,  l_invertDayAndMonthDateReadFormat=" + l_invertDayAndMonthDateReadFormat);
                    // A normal QIF import, so importFile will guess categories for the new items.
                    importFile(true /* QIF format */, sfilename, l_invertDayAndMonthDateReadFormat, false /* normal QIF */);
                }
            }
        });
        mnFileMenu.add(qifFileImportMenuItem);

        
        // OFX import
        ofxFileImportMenuItem = new JMenuItem(Messages.getString("MainWindow.30"));
        // OFX import follows the QIF flow, without the date order checkbox.
        ofxFileImportMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Show a file open dialog and let the user pick the file
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                FileFilter l_filter = new FileFilter() {
                    @Override
                    public String getDescription() {
                        return Messages.getString("MainWindow.31");
                    }
                    @Override
                    public boolean accept(File f) {
                        //displays directories and .ofx files
                        if (f.isDirectory()) return true;
                        if (f.getName().toLowerCase().endsWith(".ofx"))
                            return true;
                        return false;
                    }
                };
                l_jfc.setFileFilter(l_filter);
                
                // preset filter to 'details' in order to get information on file date
                Action details = l_jfc.getActionMap().get("viewTypeDetails");
                details.actionPerformed(null);
                JTable table = SwingUtils.getDescendantsOfType(JTable.class, l_jfc).get(0);
                for(int i=3; i>=0; i--) { // trying from 3rd column in order to sort on file date
                    try {
                        table.getRowSorter().toggleSortOrder(i);
                        table.getRowSorter().toggleSortOrder(i);  // in order to sort on newer date
                    }
                    catch(Exception et) { Logger.error(TAG, "table.getRowSorter().toggleSortOrder(" + i + ") -> " + et.toString()); continue; }
                    break;
                }
                
                // wait user to select a file, in order to process it
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.33"));
                if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    HMProperties.setOpenDirLocation(file.getParent());
                    Logger.debug(TAG, "initialize: mnfileChooseFolder.actionPerformed: chosen file is: " + sfilename);
                    // OFX dates are never read with day and month swapped, so false is always
                    // passed for that flag.
                    importFile(false /* OFX format */, sfilename,
                            false /* OFX does not have day and month inverted: not used here */,
                            false /* normal OFX */);
                }
            }
        });
        mnFileMenu.add(ofxFileImportMenuItem);
        
        
        // CSV export
        csvFileExportMenuItem = new JMenuItem(Messages.getString("MainWindow.35"));
        // CSV export of the displayed account; it does nothing when no account is displayed.
        csvFileExportMenuItem.addActionListener(new ActionListener() {
            @Override  // run on click on 'File / Export CSV' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                if( DisplayedAccount.getDisplayedAccount() == null )  return;
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                // The proposed file name is the account name, a dash, a timestamp in the
                // yyyyMMdd-HHmm pattern and .csv, placed in the last used directory.
                SimpleDateFormat l_sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
                Date l_date = new Date();
                l_jfc.setSelectedFile(new File(HMProperties.getOpenDirLocation() + File.separator +
                DisplayedAccount.getDisplayedAccount().accountName + "-" + l_sdf.format(l_date) + ".csv"));
                // wait user to select a file, in order to process it
                int l_jfRes = l_jfc.showSaveDialog(frame);
                if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                    try {
                        File l_file = l_jfc.getSelectedFile();
                        String l_csvFileName = l_file.getAbsoluteFile().toString();
                        // A name the user typed without the extension gets one appended, so
                        // "march" is written as "march.csv".
                        if( l_csvFileName != null && !l_csvFileName.endsWith(".csv") )
                            l_csvFileName += ".csv";
                        GuiUtil.displayBusyCursor();
                        // The whole displayed account is exported, which after a search is the
                        // pushed results account.
                        DisplayedAccount.getDisplayedAccount().exportCsvData((new File(l_csvFileName)));
                        GuiUtil.displayNormalCursor();
                    } catch (Exception ex) {
                        Logger.error(TAG, "Error exporting archive : "+ex);
                    }
                }
            }
        });
        mnFileMenu.add(csvFileExportMenuItem);

        
        // MS Money import : submenu
        mnFileMenu.addSeparator();
        // MS Money migration submenu; its single item runs a QIF import flagged as a migration.
        msMoneyMenu = new JMenu(Messages.getString("MainWindow.39"));
        {
            msMoneyImportMenuItem = new JMenuItem(Messages.getString("MainWindow.40"));
            msMoneyImportMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // user confirmation
                    int l_res = JOptionPane.showConfirmDialog(MainWindow.getFrame(),
                        Messages.getString("MainWindow.41") +
                        Messages.getString("MainWindow.42") +
                        Messages.getString("MainWindow.43") +
                        Messages.getString("MainWindow.44") +
                        Messages.getString("MainWindow.45"),
                        Messages.getString("MainWindow.46"), JOptionPane.OK_CANCEL_OPTION);
                    // Nothing happens unless the user accepts the explanation dialog first.
                    if (l_res != JOptionPane.OK_OPTION) return;
                    
                    // Show a file open dialog and let the user pick the file
                    JFileChooser l_jfc = new JFileChooser();
                    l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                    l_jfc.setAccessory(new DateFormatCheckboxAccessory(l_jfc));

                    FileFilter l_filter = new FileFilter() {
                        @Override
                        public String getDescription() {
                            return Messages.getString("MainWindow.47");
                        }
                        @Override
                        public boolean accept(File f) {
                            //displays directories and .qif files
                            if (f.isDirectory()) return true;
                            if (f.getName().toLowerCase().endsWith(".qif"))
                                return true;
                            return false;
                        }
                    };
                    l_jfc.setFileFilter(l_filter);

                    // preset filter to 'details' in order to get information on file date
                    Action details = l_jfc.getActionMap().get("viewTypeDetails");
                    // Only the details view is set here; unlike the plain QIF import, no column
                    // sorting is attempted.
                    details.actionPerformed(null);

                    // wait user to select a file, in order to process it
                    int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.49"));
                    if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                        boolean l_invertDayAndMonthDateReadFormat = ((DateFormatCheckboxAccessory)l_jfc.getAccessory()).isSelected();
                        File file = l_jfc.getSelectedFile();
                        String sfilename = file.getPath();
                        HMProperties.setOpenDirLocation(file.getParent());
                        Logger.debug(TAG, "initialize: mnfileChooseFolder.actionPerformed: chosen file is: " + sfilename
                            + " ,  l_invertDayAndMonthDateReadFormat=" + l_invertDayAndMonthDateReadFormat);
                        // The migration flag makes importFile skip category guessing for the
                        // imported items.
                        importFile(true /* QIF format */, sfilename, l_invertDayAndMonthDateReadFormat, true /* MS Money import */);
                    }
                }
            });
            msMoneyMenu.add(msMoneyImportMenuItem);
        }
        mnFileMenu.add(msMoneyMenu);

        
        // Archive import/export
        mnFileMenu.addSeparator();
        // Archive export: saves all data, then zips the whole save location directory.
        saveArchiveFileMenuItem = new JMenuItem(Messages.getString("MainWindow.59"));
        saveArchiveFileMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // choose target file
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                SimpleDateFormat l_sdf = new SimpleDateFormat("yyyyMMdd-HHmm");
                Date l_date = new Date();
                // The proposed name is a fixed prefix plus a yyyyMMdd-HHmm timestamp and .zip, in
                // the last used directory.
                l_jfc.setSelectedFile(new File(HMProperties.getOpenDirLocation() + File.separator + "MoneyView_archive_" + l_sdf.format(l_date) + ".zip"));

                // wait user to select a file, in order to process it
                int l_jfRes = l_jfc.showSaveDialog(frame);
                if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                    try {
                        File l_file = l_jfc.getSelectedFile();
                        // An existing file is only replaced after the user confirms.
                        if( l_file.exists() ) { // exists : ask for confirmation
                            int l_res = JOptionPane.showConfirmDialog(null,
                                    Messages.getString("MainWindow.63"),
                                    Messages.getString("WINDOW_TITLE_WARNING"),
                                    JOptionPane.OK_CANCEL_OPTION);
                            if (l_res != JOptionPane.OK_OPTION) return;
                        }
                        String l_archiveFileName = l_file.getAbsoluteFile().toString();
                        // Adds the .zip extension when the chosen name lacks it.
                        if( l_archiveFileName != null && !l_archiveFileName.endsWith(".zip") )
                            l_archiveFileName += ".zip";
                        GuiUtil.displayBusyCursor();
                        // Forces a save first, so the zip holds the current in-memory data rather
                        // than the last files written.
                        save(true);
                        ZipMaker l_zm = new ZipMaker();
                        // Copies every file of the save location into the archive.
                        l_zm.copyDirectoryToZipFile(new File(HMProperties.getSaveLocation()), (new File(l_archiveFileName)));
                        GuiUtil.displayNormalCursor();
                    } catch (Exception ex) {
                        // Errors are logged and shown; the cursor is restored.
                        Logger.error(TAG, "Error exporting archive : "+ex);
                        GuiUtil.displayNormalCursor();
                        JOptionPane.showMessageDialog(frame, ex.toString(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        mnFileMenu.add(saveArchiveFileMenuItem);
        
        
        // Archive import: unpacks a zip into the save location, then ends the program.
        loadArchiveFileMenuItem = new JMenuItem(Messages.getString("MainWindow.68"));
        loadArchiveFileMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser l_jfc = new JFileChooser();
                l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                FileFilter l_filter = new FileFilter() {
                    @Override
                    public String getDescription() {
                        return Messages.getString("MainWindow.69");
                    }
                    @Override
                    public boolean accept(File f) {
                        //displays directories and .zip files
                        if (f.isDirectory()) return true;
                        if (f.getName().toLowerCase().endsWith(".zip"))
                            return true;
                        return false;
                    }
                };
                l_jfc.setFileFilter(l_filter);
                
                // wait user to select a file, in order to process it
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.71"));
                if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                    // The user must confirm before the current save location content is
                    // overwritten by the archive.
                    int l_res = JOptionPane.showConfirmDialog(null,
                            Messages.getString("MainWindow.72"),
                            Messages.getString("WINDOW_TITLE_WARNING"),
                            JOptionPane.OK_CANCEL_OPTION);
                    if (l_res != JOptionPane.OK_OPTION) return;
                    
                    File file = l_jfc.getSelectedFile();
                    String sfilename = file.getPath();
                    HMProperties.setOpenDirLocation(file.getParent());
                    Logger.debug(TAG, "initialize: loadArchiveFileMenuItem.actionPerformed: chosen file is: " + sfilename);
                    
                    GuiUtil.displayBusyCursor();
                    
                    try {
                        // Files from the archive are written into the current save location
                        // directory.
                        Unzip.archiveToDir(new File(sfilename), new File(HMProperties.getSaveLocation()));
                        JOptionPane.showMessageDialog(MainWindow.getFrame(),
                                Messages.getString("MainWindow.75") + Messages.getString("MainWindow.76"),
                                Messages.getString("MainWindow.77"),
                                JOptionPane.WARNING_MESSAGE);
                        // Exits directly instead of through Util.saveAll, so the data still in
                        // memory cannot overwrite the files just unpacked; the next start reads
                        // the restored data.
                        System.exit(0);  // do exit to system
                    } catch (Exception ex) {
                        Logger.error(TAG, "Error importing archive : "+ex);
                    }

                    // Only reached when unpacking or the message failed, since success ends the
                    // program.
                    GuiUtil.displayNormalCursor();
                }
            }
        });
        mnFileMenu.add(loadArchiveFileMenuItem);
        

        // Exit without saving
        mnFileMenu.addSeparator();
        // Exit without saving: after confirmation the program stops at once and Util.saveAll is
        // never called.
        mntmExitWithoutSaving = new JMenuItem(Messages.getString("MainWindow.56"));
        mntmExitWithoutSaving.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null,
                        Messages.getString("MainWindow.57"), 
                        Messages.getString("WINDOW_TITLE_WARNING"),
                        JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.OK_OPTION) {
                    return;
                }
                System.exit(0);
            }
        });
        mnFileMenu.add(mntmExitWithoutSaving);
        

        // Save
        mnFileMenu.addSeparator();
        mnSave = new JMenuItem(Messages.getString("MainWindow.79"));
        // Save: save(true) passes the force flag to Util.saveAll, unlike Exit, which passes false.
        mnSave.addActionListener(new ActionListener() {
            @Override  // run on click on 'Save' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                GuiUtil.displayBusyCursor();
                save(true);
                GuiUtil.displayNormalCursor();
            }
        });
        mnFileMenu.add(mnSave);

        
        // quit (and save)
        mntmExit = new JMenuItem(Messages.getString("MainWindow.80"));
        mntmExit.addActionListener(new ActionListener() {
            @Override // run on click on 'Exit' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                // Data is saved before the frame is disposed, so closing from this item keeps the
                // changes.
                Util.saveAll(false);
                frame.dispose();
            }
        });
        mnFileMenu.add(mntmExit);

        
        // ////////////////////////////////////////////////////////////////////
        // // Edit Menu
        // ////////////////////////////////////////////////////////////////////
        
        JMenu mnEditMenu = new JMenu(Messages.getString("MainWindow.81"));
        // Edit menu: searches, column widths, categories and bulk marking of the displayed
        // account.
        menuBar.add(mnEditMenu);
        
        
        mntmSearchSimple = new JMenuItem(Messages.getString("MainWindow.82"));
        // Simple search: asks for a string and searches only the displayed account.
        mntmSearchSimple.addActionListener(new ActionListener() {
            @Override // run on click on 'Search' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                // new dialog to get the search string
                String l_searchString = JOptionPane.showInputDialog(null, 
                    Messages.getString("MainWindow.83"),
                    Messages.getString("MainWindow.84"),
                    JOptionPane.QUESTION_MESSAGE);
                // Cancel returns null, while an empty string is still searched.
                if(l_searchString == null)  return;  // user canceled
                // Search type 0 is passed on to the account search.
                searchOperations(l_searchString, 0 /* simple search in active account */);
                // Redraws the items panel graph for the search results now on display.
                itemsMainPanel.updateGraph(null);
            }
        });
        mnEditMenu.add(mntmSearchSimple);

        
        mntmSearchFull = new JMenuItem(Messages.getString("MainWindow.85"));
        // Full search: searches every open account and gathers all matches in one temporary
        // account.
        mntmSearchFull.addActionListener(new ActionListener() {
            @Override // run on click on 'Full Search' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                // new dialog to get the search string
                String l_searchString = JOptionPane.showInputDialog(null, 
                    Messages.getString("MainWindow.86"),
                    Messages.getString("MainWindow.87"),
                    JOptionPane.QUESTION_MESSAGE);
                if(l_searchString == null)  return;  // user canceled
                // The results account is built in memory only; the false second argument is passed
                // the same way as in searchOperations.
                Account l_resAccount = new Account("searchResults", false);
                // Matches are appended account by account, in opening order.
                for( Account l_a : Account.openAccounts ) {  // search each open account
                    List<AItem> l_il = l_a.searchOperations(l_searchString, 0);
                    l_resAccount.addOperations(l_il);
                }
                
                // Pushing keeps the previously displayed account so Clear Search can restore it;
                // the menu item is passed along with the account.
                DisplayedAccount.pushAccount(l_resAccount, mntmSearchFull);
                
                if( DisplayedAccount.getDisplayedAccount() != null )
                    aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false /* putListSavingIndexes */);
                refreshTableViewPort();
                itemsMainPanel.updateGraph(null);
            }
        });
        mnEditMenu.add(mntmSearchFull);
        
        
        mntmClearSearch = new JMenuItem(Messages.getString("MainWindow.89"));
        // Clear Search pops the pushed results account and shows the previous account again.
        mntmClearSearch.addActionListener(new ActionListener() {
            @Override // run on click on 'Clear Search' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                DisplayedAccount.popAccount();
                refreshTableViewPort();
                itemsMainPanel.updateGraph(null);
            }
        });
        mnEditMenu.add(mntmClearSearch);

        // Disabled at start because no search has been pushed yet.
        mntmClearSearch.setEnabled(false);
        

        // Adjustments
        mnEditMenu.addSeparator();
        mntmAdjustColWidth = new JMenuItem(Messages.getString("MainWindow.90"));
        mntmAdjustColWidth.addActionListener(new ActionListener() {
            @Override // run on click on 'Adjust columns width' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                // Fits the column widths to the table's current width.
                aItemTable.setColWidth( aItemTable.getWidth() );
            }
        });
        mnEditMenu.add(mntmAdjustColWidth);
        
        
        mnEditMenu.addSeparator();

        
        // Categories
        final String l_catMenuItemText = Messages.getString("MainWindow.91");
        categoryDlgMenuItem = new JMenuItem(l_catMenuItemText);
        categoryDlgMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Categories dialog; ACategory.getSaved is checked after it closes.
                CategoriesDialog l_catDlg = new CategoriesDialog(frame, l_catMenuItemText);
                l_catDlg.setVisible(true);
                // getSaved returns false after the user added or deleted categories, which
                // triggers a save of all data.
                if( !ACategory.getSaved() ) {  // save if user decided to add or delete category
                    Util.saveAll(false);
                }
            }
        });
        mnEditMenu.add(categoryDlgMenuItem);
        
        // add  default Categories : add all default categories
        JMenuItem addDefaultCategoriesMenuItem  = new JMenuItem(Messages.getString("MainWindow.114"));
        addDefaultCategoriesMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null,
                        Messages.getString("MainWindow.115"), 
                        Messages.getString("WINDOW_TITLE_WARNING"),
                        JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.OK_OPTION) {
                    return;
                }
                // add all default categories
                GuiUtil.displayBusyCursor();
                // Default categories are chosen by the stored locale property.
                ACategory.addDefaultCategories(HMProperties.getStringProperty("hmy.locale") );
                GuiUtil.displayNormalCursor();
            }
        });
        mnEditMenu.add(addDefaultCategoriesMenuItem);
        
        // remove unused Default Categories
        JMenuItem removeUnusedDefaultCategoriesMenuItem  = new JMenuItem(Messages.getString("MainWindow.113"));
        removeUnusedDefaultCategoriesMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null,
                        Messages.getString("MainWindow.116"), 
                        Messages.getString("WINDOW_TITLE_WARNING"),
                        JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.OK_OPTION) {
                    return;
                }
                // unused default categories should be removed
                GuiUtil.displayBusyCursor();
                // Removal errors are logged, and the cursor is still restored afterwards.
                try { ACategory.removeUnusedDefaultCategories(HMProperties.getStringProperty("hmy.locale") ); }  // unused default categories should be removed
                catch(Exception er) { Logger.error(TAG, "removeUnusedDefaultCategoriesMenuItem.actionPerformed(): " + er); }
                GuiUtil.displayNormalCursor();
            }
        });
        mnEditMenu.add(removeUnusedDefaultCategoriesMenuItem);

        
        mnEditMenu.addSeparator();

        
        // Marks every item of the displayed account as validated after confirmation.
        markAllValidatedMenuItem = new JMenuItem(Messages.getString("MainWindow.92"));
        markAllValidatedMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null,
                        Messages.getString("MainWindow.93"), 
                        Messages.getString("WINDOW_TITLE_WARNING"),
                        JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.OK_OPTION) {
                    return;
                }
                // Walks the displayed account by index; after a search that is the results
                // account.
                for (int i = 0; i < DisplayedAccount.getDisplayedAccount().getItemListSize(); i++) {
                    AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(i);
                    if (l_ai.isUserValidated() == false) {
                        // Only items not yet validated are changed; the account is passed so the
                        // balance is updated at the same time.
                        l_ai.setUserValidated(true, DisplayedAccount.getDisplayedAccount() /* to update balance here */);
                    }
                }
                refreshTableViewPort();
            }
        });
        mnEditMenu.add(markAllValidatedMenuItem);
        
        
        markAllClearedMenuItem = new JMenuItem(Messages.getString("MainWindow.95")); //NOI18N
        // Marks every item of the displayed account as cleared after confirmation.
        markAllClearedMenuItem.addActionListener(new ActionListener() {
            @Override // run on 'mark all as cleared' menu item, used when reconciling with bank statement
            public void actionPerformed(ActionEvent e) {
                int l_res = JOptionPane.showConfirmDialog(null,
                        Messages.getString("MainWindow.96"), 
                        Messages.getString("WINDOW_TITLE_WARNING"),
                        JOptionPane.OK_CANCEL_OPTION);
                if (l_res != JOptionPane.OK_OPTION) {
                    return;
                }
                for (int i = 0; i < DisplayedAccount.getDisplayedAccount().getItemListSize(); i++) {
                    AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(i);
                    // Unlike validation, the cleared flag is set without passing the account.
                    if (l_ai.isCleared() == false) {
                        l_ai.setCleared(true);
                    }
                }
                refreshTableViewPort();
            }
        });
        mnEditMenu.add(markAllClearedMenuItem);

        
        // ////////////////////////////////////////////////////////////////////
        // // Accounts Menu
        // ////////////////////////////////////////////////////////////////////
         
        mnAccountsMenu = new JMenu(Messages.getString("MainWindow.98"));
        menuBar.add(mnAccountsMenu);
        
        
        // ////////////////////////////////////////////////////////////////////
        // // Reports Menu
        // ////////////////////////////////////////////////////////////////////
         
        mnReportsMenu = new JMenu(Messages.getString("MainWindow.192"));
        // Reports menu: the report view, then one checkbox per report period.
        menuBar.add(mnReportsMenu);
        
        // Main expenses and incomes
        mntmMainExpensesAndIncomes = new JMenuItem(Messages.getString("MainWindow.193"));
        // Shows the reports page for the stored number of report days.
        mntmMainExpensesAndIncomes.addActionListener(new ActionListener() {
            @Override // run on click on 'Main expenses and incomes' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                GuiUtil.displayBusyCursor();
                try {
                    // Pops a pushed search first, as the home page item does.
                    if( DisplayedAccount.isThereAStackedAccount() )
                        mntmClearSearch.doClick();
                    KeyboardMainListener.flush();
                    MenuManager.inReports();
                    contentPanel.removeAll();
                    contentPanel.add(reportsHtmlPanel);
                    reportsHtmlPanel.displayMainExpensesAndIncomes(HMProperties.getIntProperty("hmy.reports_days"));
                    // validate and repaint are needed because the child of an already visible
                    // container changed.
                    contentPanel.validate();
                    contentPanel.repaint();
                } finally { GuiUtil.displayNormalCursor(); }
            }
        });
        mnReportsMenu.add(mntmMainExpensesAndIncomes);
        
        
        mnReportsMenu.addSeparator();
        
        // Two separators in a row between the report item and the period checkboxes.
        mnReportsMenu.addSeparator();

        // Swing toggles a JCheckBoxMenuItem on every click, so clicking the checked item would
        // uncheck it; setReportsDays clears all period items and checks only the one matching its
        // value, keeping exactly one checked.
        mn30DaysReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.194"));
        mn30DaysReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_30);
            }
        });
        mnReportsMenu.add(mn30DaysReportsMenu);

        mn90DaysReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.195"));
        mn90DaysReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_90);
            }
        });
        mnReportsMenu.add(mn90DaysReportsMenu);

        mn6MonthsReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.196"));
        mn6MonthsReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_182);
            }
        });
        mnReportsMenu.add(mn6MonthsReportsMenu);

        mn1YearReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.197"));
        mn1YearReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_365);
            }
        });
        mnReportsMenu.add(mn1YearReportsMenu);

        mn2YearsReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.198"));
        mn2YearsReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_2YEARS);
            }
        });
        mnReportsMenu.add(mn2YearsReportsMenu);

        mn5YearsReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.199"));
        mn5YearsReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_5YEARS);
            }
        });
        mnReportsMenu.add(mn5YearsReportsMenu);

        mn10YearsReportsMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.200"));
        mn10YearsReportsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setReportsDays(REPORTS_DAYS_10YEARS);
            }
        });
        mnReportsMenu.add(mn10YearsReportsMenu);
        
        // ////////////////////////////////////////////////////////////////////
        // // Bills Graph Menu
        // ////////////////////////////////////////////////////////////////////
         
        // mnBillsMenu : display Planned items table and graph
        mnBillsGraphAccountsMenu = new JMenu(Messages.getString("MainWindow.99"));
        // Bills menu: the planned items view, graph periods, and one graph checkbox per account
        // added by addAccount.
        menuBar.add(mnBillsGraphAccountsMenu);

        // Planned items
        mntmPlannedItems = new JMenuItem(Messages.getString("MainWindow.100"));
        // Shows the planned items panel and makes its table the keyboard target.
        mntmPlannedItems.addActionListener(new ActionListener() {
            @Override // run on click on 'Planned items' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                GuiUtil.displayBusyCursor();
                try {
                    MenuManager.inBills();
                    contentPanel.removeAll();
                    contentPanel.add(plannedItemsMainPanel);
                    KeyboardMainListener.flush();
                    // Registered after flush so that only the planned table receives the
                    // shortcuts.
                    KeyboardMainListener.addCurrentListener(aPlannedItemTable);
                    contentPanel.validate();
                    contentPanel.repaint();
                    // The graph is redrawn after the panel is laid out in its new place.
                    plannedItemsMainPanel.updateGraph();
                } finally { GuiUtil.displayNormalCursor(); }
            }
        });
        mnBillsGraphAccountsMenu.add(mntmPlannedItems);
        
        // These two separators count toward the fixed entries before the account checkboxes.
        mnBillsGraphAccountsMenu.addSeparator();

        mnBillsGraphAccountsMenu.addSeparator();

        // Same scheme as the report periods: setGraphDays leaves exactly one graph period checked.
        mn30DaysGraphMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.101"));
        mn30DaysGraphMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_30);
            }
        });
        mnBillsGraphAccountsMenu.add(mn30DaysGraphMenu);

        mn90DaysGraphMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.102"));
        mn90DaysGraphMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_90); //NOI18N
            }
        });
        mnBillsGraphAccountsMenu.add(mn90DaysGraphMenu);

        mn6MonthsGraphMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.103"));
        mn6MonthsGraphMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_182);
            }
        });
        mnBillsGraphAccountsMenu.add(mn6MonthsGraphMenu);

        mn1YearGraphMenu  = new JCheckBoxMenuItem(Messages.getString("MainWindow.104"));
        mn1YearGraphMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setGraphDays(GRAPH_DAYS_365);
            }
        });
        mnBillsGraphAccountsMenu.add(mn1YearGraphMenu);
        
        mnBillsGraphAccountsMenu.addSeparator();

        mnBillsGraphAccountsMenu.addSeparator();

        // Nine fixed entries precede the account checkboxes: the planned items item, two
        // separators, four period checkboxes and two more separators, so account n is at position
        // n + 9. Any entry added above the accounts must change this number.
        mnBillsGraphAccountsMenuAccountsIndexGap = 9;

        // ////////////////////////////////////////////////////////////////////
        // // Options Menu
        // ////////////////////////////////////////////////////////////////////
         
        mnOptionsMenu = new JMenu(Messages.getString("MainWindow.105"));
        // Options menu: save location, language, encryption, look and feel, help and About.
        menuBar.add(mnOptionsMenu);

        // select Save location
        selectStateLocationMenu = new JMenu(Messages.getString("MainWindow.106"));
        mnOptionsMenu.add(selectStateLocationMenu);
        // Needs selectStateLocationMenu to exist already, as it fills that menu.
        updateSaveLocationMenu();  // update menu content

        // select Language
        JMenu selectLanguageMenu = new JMenu(Messages.getString("MainWindow.107"));
        mnOptionsMenu.add(selectLanguageMenu);

        
        // Set file encryption password check box menu item
        JCheckBoxMenuItem setEncryptionCheckboxMenuItem = new JCheckBoxMenuItem(Messages.getString("MainWindow.201"));
        mnOptionsMenu.add(setEncryptionCheckboxMenuItem);
        // Encryption checkbox: the stored property decides whether a click turns encryption off or
        // on.
        setEncryptionCheckboxMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Encryption counts as on only when the property holds exactly "true"; a
                    // missing or other value means off.
                    if( HMProperties.getStringProperty("hmy.encrypt_files") != null && HMProperties.getStringProperty("hmy.encrypt_files").equals("true") ) { // disable encryption
                        int l_res = JOptionPane.showConfirmDialog(null,
                                Messages.getString("MainWindow.204"), //NOI18N
                                "",
                                JOptionPane.OK_CANCEL_OPTION);
                        if (l_res != JOptionPane.OK_OPTION) {
                            return;
                        }
                        // The password is forgotten first and the flag stored as false, so the
                        // forced save runs with no password.
                        encryptionPassword = null;
                        HMProperties.putProperty("hmy.encrypt_files", "false");  // save flag in properties
                        save(true);
                        return;
                    }
                    else {  // enable encryption
                        int l_res = JOptionPane.showConfirmDialog(null,
                                Messages.getString("MainWindow.206"), //NOI18N
                                "",
                                JOptionPane.OK_CANCEL_OPTION);
                        if (l_res != JOptionPane.OK_OPTION) {
                            return;
                        }

                        // A new password is asked for only after the user accepts the warning.
                        NewPasswordInputDialog l_dlg = new NewPasswordInputDialog(MainWindow.getFrame());
                        l_dlg.setVisible(true);
                        // A null password means the dialog was cancelled, and then nothing
                        // changes.
                        if(l_dlg.newPassword != null) {
                            encryptionPassword = l_dlg.newPassword;
                            HMProperties.putProperty("hmy.encrypt_files", "true");  // save flag in properties
                            save(true);
                        }
                        return;
                    }
                }
                finally {
                    // set check box appearance
                    if( HMProperties.getStringProperty("hmy.encrypt_files") != null && HMProperties.getStringProperty("hmy.encrypt_files").equals("true") )
                        setEncryptionCheckboxMenuItem.setSelected(true);
                    else
                        setEncryptionCheckboxMenuItem.setSelected(false);
                }
            }
        });
        // Initial state follows the stored flag; afterwards the finally block of the listener
        // resets it after every click, even a cancelled one.
        if( HMProperties.getStringProperty("hmy.encrypt_files") != null && HMProperties.getStringProperty("hmy.encrypt_files").equals("true") )
            setEncryptionCheckboxMenuItem.setSelected(true);
        
        
        
        // languages and languages_codes are read with the same index, so they must have the same
        // length and order.
        for (int i = 0; i < Messages.languages_codes.length; i++) {
            JCheckBoxMenuItem languageMenuItem = new JCheckBoxMenuItem(Messages.languages[i] + " - " + Messages.languages_codes[i]);
            // Each listener captures its own code through this final copy.
            final String l_langCode = Messages.languages_codes[i];  // need a final for listener below
            languageMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setLanguage(l_langCode);
                }
            });
            // The menu entry shows the language name, a dash and its code.
            selectLanguageMenu.add(languageMenuItem);

            // Now selecting right current language
            if(HMProperties.getStringProperty("hmy.locale") != null && HMProperties.getStringProperty("hmy.locale").equals(l_langCode))
                languageMenuItem.setSelected(true);
        }

        // select Look and Feel
        JMenu selectLaFMenu = new JMenu(Messages.getString("MainWindow.108"));
        // Get Look and Feel name
        String l_lafName = HMProperties.getStringProperty("frame.laf");
        if( l_lafName == null )
            l_lafName = "Nimbus";

        mnOptionsMenu.add(selectLaFMenu);
        ButtonGroup lafGroup = new ButtonGroup();
        // Suffix added to every name except Nimbus and removed again in the listener.
        final String l_experimentalWarning = " (experimental)";
        // The four look and feels registered in the constructor are included here.
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            String l_label = info.getName();
            if( !l_label.equals("Nimbus") )
                l_label += l_experimentalWarning;      // warn for other LaF than Nimbus

            JRadioButtonMenuItem mniLaf = new JRadioButtonMenuItem(l_label);
            lafGroup.add(mniLaf);
            selectLaFMenu.add(mniLaf);
            // Selection compares the plain name with the stored name, not the suffixed label, so a
            // stored "Flat Dark" selects "Flat Dark (experimental)".
            if (info.getName().equals(l_lafName))
                mniLaf.setSelected(true);
            mniLaf.addActionListener(new ActionListener() {
                @Override  // run on click on 'Select Look and Feel' menu item
                public void actionPerformed(ActionEvent e) {
                    // A menu item's action command defaults to its text, so it holds the label
                    // with any suffix.
                    String l_lafLabel = e.getActionCommand();
                    // Cuts at the suffix: "Flat Dark (experimental)" becomes "Flat Dark"; Nimbus
                    // has no suffix, so indexOf returns -1 and the name stays whole.
                    int l_expe = l_lafLabel.indexOf(l_experimentalWarning);
                    if( l_expe > 0 )
                        l_lafLabel = l_lafLabel.substring(0, l_expe);
                    Logger.info(TAG, "Setting Look and Feel to '" + l_lafLabel);
                    try {
                        System.out.println("Setting LaF to " + l_lafLabel);
                        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                            if (l_lafLabel.equals(info.getName())) {
                                // Applies every installed entry whose name equals the label.
                                UIManager.setLookAndFeel(info.getClassName());
                            }
                        }
                        // Restyles the components already built, since setLookAndFeel alone only
                        // affects components created afterwards.
                        SwingUtilities.updateComponentTreeUI(frame);
                        // Stored so the constructor applies the same look and feel next time.
                        HMProperties.putProperty("frame.laf", l_lafLabel);
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
                        Logger.error(TAG, "Setting Look and Feel to '" + l_lafLabel + "': " + ex);
                    }
                }
            });
        }

        mnOptionsMenu.addSeparator();
        
        // Help page on Web
        JMenuItem webSiteMenuItem = new JMenuItem(Messages.getString("MainWindow.117"));
        // Help: opens the help page in the system browser.
        webSiteMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // On platforms without Desktop support an exception is thrown on purpose, so
                    // the message dialog below reports it.
                    if(!Desktop.isDesktopSupported()) throw new Exception("Unsupported desktop"); //NOI18N
                    Desktop.getDesktop().browse(new URI("http://app-homepage.example/help"));
                } catch(Exception ex) { JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.120") + ex); }
            }
        });
        mnOptionsMenu.add(webSiteMenuItem);
        
        // About Dialog
        aboutMenuItem = new JMenuItem(Messages.getString("MainWindow.121"));
        // About box: an HTML message built from localized text, the version and build strings and
        // the running Java vendor, version and home.
        aboutMenuItem.addActionListener(new ActionListener() {
            @Override  // run on click on 'Help/About' menu item, or keyboard shortcut
            public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog  (null,
                    Messages.getString("MainWindow.122")  //NOI18N
                  + "2.4.0"
                  + " build "
                  + Constants.HMONEY_BUILD_NUMBER
                  + Messages.getString("MainWindow.125")  //NOI18N
                  + System.getProperty("java.vendor")  //NOI18N
                  + " "
                  + System.getProperty("java.version")  //NOI18N
                  + Messages.getString("MainWindow.129")  //NOI18N
                  + System.getProperty("java.home")  //NOI18N
                  + "</font>" //NOI18N
                  + Messages.getString("MainWindow.132")  //NOI18N
                  + Messages.getString("MainWindow.146")  //NOI18N
                  + Messages.getString("MainWindow.133")  //NOI18N
                  + Messages.getString("MainWindow.134")  //NOI18N
                  + Messages.getString("MainWindow.135")  //NOI18N
                  + Messages.getString("MainWindow.136")  //NOI18N
                  + Messages.getString("MainWindow.137")  //NOI18N
                  + Messages.getString("MainWindow.138")  //NOI18N
                  + Messages.getString("MainWindow.139")  //NOI18N
                  + Messages.getString("MainWindow.140")  //NOI18N
                  + Messages.getString("MainWindow.141")  //NOI18N
                  + Messages.getString("MainWindow.142")  //NOI18N
                  + Messages.getString("MainWindow.143")  //NOI18N
                  + Messages.getString("MainWindow.144")  //NOI18N
                  + Messages.getString("MainWindow.145") //NOI18N
                  + "</html>", //NOI18N
                  Messages.getString("MainWindow.121"),  //NOI18N
                  JOptionPane.INFORMATION_MESSAGE,
                  GuiUtil.getImageIcon("hmicon.png") //NOI18N
              ); 
            }
        });
        mnOptionsMenu.add(aboutMenuItem);

        // Queued on the Swing event thread, so it only runs after initialize has returned and the
        // menus exist; the Thread subclass is only used as a Runnable and is never started.
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                // The property holds a comma-separated list of account file names.
                String l_accountFiles = HMProperties.getStringProperty("hmy.account_files");
                if( l_accountFiles != null && l_accountFiles.length() > 0 ) {                   
                    // Each name is trimmed, so spaces around the commas are ignored.
                    StringTokenizer l_st = new StringTokenizer(l_accountFiles, ",");
                    try {
                        while( l_st.hasMoreTokens() ) {
                            String l_fn = null;
                            try {
                                // A file that fails to load is logged and skipped, and the
                                // remaining accounts are still loaded.
                                l_fn = l_st.nextToken().trim();
                                addAccount(false, l_fn, null, null, null);
                            } catch(Exception e) {
                                Logger.error(TAG, "SwingUtilities.invokeLater.run(): addAccount('" + l_fn + "'): " + e);
                                e.printStackTrace(System.err);
                            }
                        }
                    } catch(Exception e) { JOptionPane.showMessageDialog(null, "ERROR: " + e); }
                    
                    // load planned items
                    APlannedItem.loadItems(encryptionPassword);
                }

                // After loading, the home page is shown and the graph and report checkboxes are
                // set from the stored values.
                MenuManager.inHomePage();
                summaryHtmlPanel.displayAccounts();
                setGraphDays(APlannedItem.getGraphDays());
                setReportsDays(HMProperties.getIntProperty("hmy.reports_days"));
                
                // Brings the window to the front once the startup dialogs are gone.
                MainWindow.getFrame().toFront();
                MainWindow.getFrame().repaint();
            }
        });
        
        // The first call always runs, since the last adjustment time starts at 0.
        adjustColumnWidth();  // adjust columns width once first

        // add drag and drop in this window
        initDragAndDrop();

        // Restores the cursor set busy at the start of initialize.
        GuiUtil.displayNormalCursor();
    }

    /**
     * Set up a listener for dragged file and files
     */
	private void initDragAndDrop() {
        // The whole frame accepts dropped files and imports each .ofx or .qif file.
        frame.setDropTarget(new DropTarget() {
            @Override
        	public synchronized void drop(DropTargetDropEvent dtde) {
                try {
                	Transferable l_transfer = dtde.getTransferable();
                	// Only lists of files are handled; anything else, such as dragged text, gets
                	// an information message.
                	if( l_transfer.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) ){
                        // The drop must be accepted before getTransferData is called.
                        dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                        List<?> objects = ( List<?> )
                        	l_transfer.getTransferData( DataFlavor.javaFileListFlavor );
                        // Several files can be dropped at once; each is imported in turn and each
                        // import asks for its own target account.
                        for( Object object : objects ){
                            if( object instanceof File ){
                                File source = ( File )object;
                                // The extension is tested on a lowercased path, so ".QIF" and
                                // ".Ofx" are also recognised.
                                String l_absFileName = source.getAbsolutePath().toLowerCase();
                                if( l_absFileName.endsWith(".ofx") )  //NOI18N
                                	importFile(false /* OFX format */, source.getPath(),
                                            false /* OFX does not have day and month inverted: not used here */,
                                            false /* normal OFX */);
                                else if( l_absFileName.endsWith(".qif") )  //NOI18N
                                	importFile(true /* QIF format */, source.getPath(),
                                        false /* no day and month inversion */,
                                        false /* normal QIF */);
                                else  { //NOI18N
                                    // Each file with another extension gets its own information
                                    // message.
                                    JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.191"),  //NOI18N
                                        Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE, null);  //NOI18N
                                }
                            }
                        }
                    } else  { //NOI18N
                        JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.190"),  //NOI18N
                            Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE, null);  //NOI18N
                	}
                }
                catch( Exception ex ){
                    // Errors are logged; the finally call still ends the drop as complete.
                    Logger.error(TAG, "drop: " + ex.getMessage());
                }
                finally{ dtde.dropComplete(true); }
            }
        });
	}


    /* Menu actions ------------------------------------------------------------------------- */

    /**
     * Sets current language
     * @param newLocale
     */
    private void setLanguage(String newLocale) {
        // Stores the chosen locale and tells the user with a message; the menus built already keep
        // their current language.
        Messages.saveLocaleSetting(newLocale);
        JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.149"));
    }

    /**
     * Adds an account, either in creation either from a save file.
     * In latter case account name is the file name (with extension)
     * @throws Exception 
     */
    private void addAccount(boolean newAccount, String accountName, String accountType, String initialAmount, String openingDate) throws Exception {
        // Two modes: newAccount true builds an account in memory from dialog values, false loads
        // the named file, using the encryption password when encryption is on.
        Logger.debug(TAG, "addAccount (" + newAccount + ", " + accountName + ", " + accountType + ", " + initialAmount + ")");
        // The constructor flag is the opposite of newAccount.
        Account l_a = new Account(!newAccount);
        if (newAccount) {
            l_a.accountType = accountType;
            l_a.accountName = accountName;
            
            // add initial balance 
            AItem l_ai = new AItem(Util.parseAmount(initialAmount));
            l_ai.setMemo(Messages.getString("MainWindow.155"));
            l_ai.setDate(new Date());
            // A given opening date replaces today's date and is parsed with the day-first setting.
            if( openingDate != null )
                l_ai.setDate(Util.parseDate(openingDate, Util.getDateDayFirst()) );
            l_a.addItem(l_ai);
        } else {  // load account file
            if( HMProperties.getStringProperty("hmy.encrypt_files") != null && HMProperties.getStringProperty("hmy.encrypt_files").equals("true") ) {
                int l_try = 0;
                // The password is asked for only when none is known, which at startup means the
                // first encrypted account.
                if(encryptionPassword == null) {  // ask for encryption password to user
                    // At most three tries. Cancelling counts as a try; a wrong password makes
                    // loadFile throw, the password is reset to null and the loop asks again.
                    // Example: wrong, wrong, right loads the file on the third try.
                    while( l_try < 3 ) {
                        l_try++;
                        PasswordInputDialog l_pwdInputDlg = new PasswordInputDialog(MainWindow.getFrame());
                        l_pwdInputDlg.setVisible(true);
                        encryptionPassword = l_pwdInputDlg.password;
                        if(encryptionPassword == null) continue;
                        try { l_a.loadFile(accountName, encryptionPassword); } catch( Exception e ) { Logger.error(TAG, "Loading account file '" + accountName + "': " + e); encryptionPassword = null; continue; }
                        break;
                    }  // could not find password in 3 tries: error
                    // After three failed tries the password is still null, so the user is told and
                    // the program exits with status 10.
                    if( encryptionPassword == null ) { JOptionPane.showMessageDialog(MainWindow.getFrame(), Messages.getString("MainWindow.205"), //NOI18N
                                        Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.WARNING_MESSAGE); //NOI18N
                                System.exit(10); //NOI18N
                    }
                }
                else {  // here we have encryptionPassword
                    // Later accounts reuse the password; a load failure here is logged and thrown,
                    // so the account is not added, as without encryption.
                    try { l_a.loadFile(accountName, encryptionPassword); } catch( Exception e ) { Logger.error(TAG, "Loading(2) account file '" + accountName + "': " + e); throw e; }
                }
            }
            else { // no encryption password
                l_a.loadFile(accountName, null);
            }
        }
        // The balance is always recomputed from the items, whether they were loaded or just
        // created.
        l_a.calculateBalance();

        Logger.debug(TAG, " Adding account '" + l_a.accountName + "'");
        // Added before the menus are built, so the menu listeners can find it through
        // getAccountByName.
        Account.openAccounts.add(l_a);
        
        if (newAccount) {
            // Only a new account is written at once, which creates its file.
            l_a.save(encryptionPassword);  // create account file
        }
        // Runs after the account joins the open list, so the stored list includes it.
        HMProperties.updateAccountList();

        // The item text is the account name; the click listener and the delete handler both rely
        // on that.
        JMenuItem mntmAccount = new JMenuItem(accountName,
                new ImageIcon(GuiUtil.getAccountImageIcon(l_a.accountType)
                        .getImage().getScaledInstance(32, 32,
                                java.awt.Image.SCALE_SMOOTH))); //NOI18N
        // Kept in step with the Bills and properties menus, which get their items in the same
        // order below.
        accountMenuItems.add(mntmAccount);
        mntmAccount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JMenuItem l_source = (JMenuItem) e.getSource();
                String l_accountName = l_source.getText();
                displayAccount(l_accountName);
            }
        });
        // Each account gets its item and a separator in the Accounts menu.
        mnAccountsMenu.add(mntmAccount);
        mnAccountsMenu.addSeparator();

        // items graph for this account
        final JCheckBoxMenuItem mntmGraphBillsForAccount = new JCheckBoxMenuItem(accountName);
        mntmGraphBillsForAccount.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JMenuItem l_source = (JMenuItem) e.getSource();
                String l_accountName = l_source.getText();
                Logger.info(TAG, " Changing graph option for account '" + l_accountName + "'");
                // The account is looked up again by the item's text at click time.
                Account l_a = Account.getAccountByName(l_accountName);
                // The flag is toggled on the account; the colour follows the new value and the
                // graph is redrawn.
                l_a.setGraphBills(!l_a.isGraphBills());
                if( l_a.isGraphBills() ) {
                    l_source.setForeground(Constants.getColor("colorMenuItemSelected")); //NOI18N
                } else
                    l_source.setForeground(Constants.getColor("colorMenuItemUnselected")); //NOI18N
                plannedItemsMainPanel.updateGraph();
            }
        });
        // Initial checkbox state and colour follow the account's stored graph flag.
        if( l_a.isGraphBills() ) {
            mntmGraphBillsForAccount.setSelected(true);
            mntmGraphBillsForAccount.setForeground(Constants.getColor("colorMenuItemSelected")); //NOI18N
        }
        else {
            mntmGraphBillsForAccount.setForeground(Constants.getColor("colorMenuItemUnselected")); //NOI18N
        }
        mnBillsGraphAccountsMenu.add(mntmGraphBillsForAccount);
        
        // account properties dialog menu
        final JMenuItem mntmAccountProperties = new JMenuItem(accountName,
                new ImageIcon(GuiUtil.getAccountImageIcon(l_a.accountType)
                        .getImage().getScaledInstance(32, 32,
                                java.awt.Image.SCALE_SMOOTH))); //NOI18N
        mnAccountPropertiesMenu.add(mntmAccountProperties);
        mntmAccountProperties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JMenuItem l_source = (JMenuItem) e.getSource();
                String l_accountName = l_source.getText();
                Logger.info(TAG, " Properties dialog for account '" + l_accountName + "'");
                Account l_a = Account.getAccountByName(l_accountName);
                // new dialog Window
                AccountDialog l_naDlg = new AccountDialog(frame,
                    Messages.getString("MainWindow.164") + l_a.accountName,
                    l_a);
                l_naDlg.setVisible(true);
            }
        });

        
        // A newly created account is shown at once by clicking its menu item, which calls
        // displayAccount.
        if (newAccount) mntmAccount.doClick();
    }

    /**
     * Display the selected account. This method is also always called after data are loaded from files
     * @param account name of the account
     */
    public void displayAccount(String account) {
        // Shows an account in the items view: panel swap, keyboard target, new model, balance,
        // date sort, labels and a scroll to the newest row.
        GuiUtil.displayBusyCursor();
        contentPanel.removeAll();
        contentPanel.add(itemsMainPanel);
        KeyboardMainListener.flush();
        // The items table becomes the only keyboard target after flush.
        KeyboardMainListener.addCurrentListener(aItemTable);
        contentPanel.repaint();
        Logger.info(TAG, " Displaying account '" + account + "'");
        // An unknown name gives whatever getAccountByName returns, and the following calls use it
        // as the displayed account.
        Account l_a = Account.getAccountByName(account);
        DisplayedAccount.setDisplayedAccount(l_a);
        // A new model is set before sorting, so the table reads the new displayed account.
        aItemTable.setModel(aItemTable.getNewCustomTableModel());
        DisplayedAccount.getDisplayedAccount().calculateBalance();
        // Sorts by the date column, index 2.
        aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false /* putListSavingIndexes */);
        aItemTable.setColWidth(aItemTable.getWidth());

        
        // Two leading spaces keep the name apart from the icon in the label.
        itemsMainPanel.accountLabel.setText("  " + DisplayedAccount.getDisplayedAccount().accountName);
        itemsMainPanel.accountLabel.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(DisplayedAccount.getDisplayedAccount().accountType)
                .getImage().getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH))); //NOI18N

        contentPanel.validate();
        // Repainting after validate is needed for the new panel to show.
        contentPanel.repaint();  // required

        MenuManager.inAccount(DisplayedAccount.getDisplayedAccount().accountName);

        itemsMainPanel.updateGraph(null);

        // scroll table so that last item (scrolled latest date) is visible
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                aItemTable.scrollRectToVisible(aItemTable.getCellRect(
                        /* selected row */ 
                        DisplayedAccount.getDisplayedAccount().getItemListSize() > 0
                        ? (DisplayedAccount.getDisplayedAccount().getItemListSize() - 1)
                        : 0,
                        0, true));
            }
        });

        GuiUtil.displayNormalCursor();
    }

    /**
     * Save data to local files
     */
    private void save(boolean forceSave) {
        // Any failure during saving is logged and printed, and the cursor is always restored.
        GuiUtil.displayBusyCursor();
        try {
            Util.saveAll(forceSave);
        } catch (Exception e) {
            Logger.error(TAG, "save: " + e.toString());
            e.printStackTrace();
        }
        GuiUtil.displayNormalCursor();
    }

    /**
     * Given a file corresponding to a QIF conform file, load and display
     * the content in a new imported account
     * @param qifImport : if true, import QIF file, else import OFX file
     * @param fileName path+filename of the file to parse
     * @param invertDayAndMonthDateReadFormat if true, reverse dates parsing : 12/02/2013 will mean 2nd of January
     * @param isMoneyMigration true if this import is for a MS Money migration. Won't guess categories in this case
     */
    private void importFile(boolean qifImport, String fileName, boolean invertDayAndMonthDateReadFormat, 
        boolean isMoneyMigration) {
        // Parses the file, asks for the target account, drops duplicates, adds the rest, guesses
        // categories unless migrating, then redisplays the target account.
        GuiUtil.displayBusyCursor();  // could be long for big files
        List<AItem> l_importedItems = null;
        boolean dateDayFirst = Util.getDateDayFirst();
        String l_ofxAccountID = null;
        // The checkbox swaps the configured order: with day-first dates set, a checked box parses
        // month first.
        if( invertDayAndMonthDateReadFormat )
            dateDayFirst = !dateDayFirst;
        
        try {
            if(qifImport) {  // QIF import
                try {
                    // The migration flag is also passed to the QIF loader.
                    l_importedItems = new QifImportExport().loadFile(fileName, dateDayFirst, isMoneyMigration);
                }
                catch (DayAndMonthInvertedException damie) {
                    Logger.warn(TAG, "loadFile: " + damie.toString());
                    try {
                        // QIF parse failed here, try to invert day and month in date parsing
                        l_importedItems = new QifImportExport().loadFile(fileName, !dateDayFirst, isMoneyMigration);
                    }
                    catch (Exception e) {
                        Logger.error(TAG, "loadFile: " + e.toString());
                        e.printStackTrace(System.err);
                    }
                }
            }
            else {  // OFX+XML import
                try {
                    OfxSaxImporter l_ofxSaxImporter = new OfxSaxImporter();
                    // The XML parser also provides the OFX account ID, used to preselect the
                    // target account.
                    l_importedItems = l_ofxSaxImporter.loadFile(fileName);
                    l_ofxAccountID = l_ofxSaxImporter.accountId;
                }
                catch (Exception e) {  // OFX+XML failed: retry with OFX v1
                    Logger.error(TAG, "loadFile: " + e.toString());
                    try {
                        OfxImport l_ofxImport = new OfxImport();
                        l_importedItems = l_ofxImport.loadFile(fileName);
                        l_ofxAccountID = l_ofxImport.accountId;
                    }
                    catch (Exception e2) {  // OFX failed: print exceptions
                        Logger.error(TAG, "loadFile: " + e.toString() + " , then " + e2.toString());
                        e2.printStackTrace(System.err);
                    }
                }
            }
            // If every parser failed the list is still null, so this call throws and the outer
            // catch shows the error dialog.
            Logger.debug(TAG, "loadFile: Imported operations count=" + l_importedItems.size());
            // An empty import ends here without asking for an account.
            if( l_importedItems.size() < 1 ) return;

            // ask user which account to import to
            final String l_importAccountName = chooseImportAccount(l_ofxAccountID);
            if( l_importAccountName == null ) 
                return;  // user canceled
            Account l_importAccount = Account.getAccountByName(l_importAccountName);

            // remove duplicates
            List<AItem> l_removeAIList = new ArrayList<>();
            // Every parsed item is marked newly imported. An item with a match in the target
            // account is recorded on that existing item and queued for removal.
            for(int i=0; i<l_importedItems.size(); i++) {
                l_importedItems.get(i).setNewlyImported(true);
                AItem l_dup = l_importAccount.findDup(l_importedItems.get(i));
                if( l_dup != null ) {
                    l_dup.setDup(l_importedItems.get(i));
                    l_removeAIList.add(l_importedItems.get(i));
                }
            }
            // Removed after the scan rather than inside the indexed loop, which would shift
            // indexes and skip items.
            for( AItem l_ai : l_removeAIList ) {
                l_importedItems.remove(l_ai);
            }
            
            l_importAccount.addOperations(l_importedItems);  // add items to this account
            if( !isMoneyMigration )
                l_importAccount.guessCategoryForImportedItems();
            // Stored on the account so the next import of this OFX account preselects it.
            l_importAccount.ofxAccountID = l_ofxAccountID; // save associated OFX account ID for later reuse
            
            // Recomputed from the first item, since the imported items can be older than existing
            // ones.
            l_importAccount.calculateBalance();  // recalculate balance from start
            aItemTable.setModel(aItemTable.getNewCustomTableModel());
            // reorder the displayed account, if any
            if( DisplayedAccount.getDisplayedAccount()!=null )
                aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false /* putListSavingIndexes */);
            if(summaryHtmlPanel.isShowing())
                summaryHtmlPanel.displayAccounts();
            // Always ends by showing the target account, even if another one was displayed.
            displayAccount(l_importAccountName);  // refresh account view
        }
        catch (Exception e) {
            // Any error in the steps above is logged and shown with its message; the finally block
            // restores the cursor.
            Logger.error(TAG, "loadFile: " + e.toString());
            JOptionPane.showMessageDialog(MainWindow.getFrame(),
                    Messages.getString("MainWindow.172") + e.getMessage(),
                    Messages.getString("WINDOW_TITLE_ERROR"),
                    JOptionPane.WARNING_MESSAGE);
        }
        finally {
            GuiUtil.displayNormalCursor();
        }
    }

    /**
     * Hiding and showing the table makes Swing lay it out and repaint it, so rows changed by
     * sorting, searching or bulk marking appear.
     */
    private static void refreshTableViewPort() {
        aItemTable.setVisible(false);
        aItemTable.setVisible(true);
        aItemTable.setFont(new Font("Serif", Font.BOLD, 20)); //NOI18N
    }

    // store the last time we adjusted columns widths
    private static long lastAdjustColumnWidthTS = 0;

    /**
     * Adjust the columns size in order to have all full title
     * Do this only once each 20 seconds
     */
    public static void adjustColumnWidth() {
        // At most one adjustment each 20000 ms. Example: a call at t=1000 runs and stores 1000; a
        // call at t=15000 returns because 15000 < 21000; a call at t=22000 runs again.
        if(System.currentTimeMillis() < (lastAdjustColumnWidthTS+20000) )
            return;  // we've already done this once recently
        lastAdjustColumnWidthTS = System.currentTimeMillis();
        // The width is read on the event thread after pending layout work.
        SwingUtilities.invokeLater(new Thread() {
            @Override
            public void run() {
                aItemTable.setColWidth(aItemTable.getWidth());
            }
        });
    }
    
    
    /**
     * Set the number of days to display in Planned Items panel from now
     * @param days must be one the values set by any of GRAPH_DAYS_*
     */
    public static void setGraphDays(int days) {
        
        // All four items are cleared first, so at most one ends up checked.
        mn30DaysGraphMenu.setSelected(false);
        mn30DaysGraphMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn90DaysGraphMenu.setSelected(false);
        mn90DaysGraphMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn6MonthsGraphMenu.setSelected(false);
        mn6MonthsGraphMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn1YearGraphMenu.setSelected(false);
        mn1YearGraphMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        switch( days ) {
            case GRAPH_DAYS_30:
                mn30DaysGraphMenu.setSelected(true);
                mn30DaysGraphMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case GRAPH_DAYS_90:
                mn90DaysGraphMenu.setSelected(true);
                mn90DaysGraphMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case GRAPH_DAYS_182:
                mn6MonthsGraphMenu.setSelected(true);
                mn6MonthsGraphMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case GRAPH_DAYS_365:
                mn1YearGraphMenu.setSelected(true);
                mn1YearGraphMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            // Other values leave every graph item unchecked but are still passed on below.
            default:
                break;
        }
        // update global static days in APlannedItem
        APlannedItem.setGraphDays(days);
        // The graph is redrawn even when the planned items panel is not visible.
        plannedItemsMainPanel.updateGraph();
    }
    
    
    /**
     * Set the number of days to display in Reports panel from now
     * @param days must be one the values set by any of REPORTS_DAYS_*
     */
    public static void setReportsDays(int days) {
        int l_days = days;
        // 0 counts as unset and becomes 90, which also checks the 90-days item.
        if(l_days == 0) l_days = REPORTS_DAYS_90;  // default is 90
        
        // Same reset-then-check scheme as setGraphDays, over seven items.
        mn30DaysReportsMenu.setSelected(false);
        mn30DaysReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn90DaysReportsMenu.setSelected(false);
        mn90DaysReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn6MonthsReportsMenu.setSelected(false);
        mn6MonthsReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn1YearReportsMenu.setSelected(false);
        mn1YearReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn2YearsReportsMenu.setSelected(false);
        mn2YearsReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn5YearsReportsMenu.setSelected(false);
        mn5YearsReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        mn10YearsReportsMenu.setSelected(false);
        mn10YearsReportsMenu.setForeground(Constants.getColor("colorMenuItemUnselected"));
        switch( l_days ) {
            case REPORTS_DAYS_30:
                mn30DaysReportsMenu.setSelected(true);
                mn30DaysReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case REPORTS_DAYS_90:
                mn90DaysReportsMenu.setSelected(true);
                mn90DaysReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case REPORTS_DAYS_182:
                mn6MonthsReportsMenu.setSelected(true);
                mn6MonthsReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case REPORTS_DAYS_365:
                mn1YearReportsMenu.setSelected(true);
                mn1YearReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case REPORTS_DAYS_2YEARS:
                mn2YearsReportsMenu.setSelected(true);
                mn2YearsReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case REPORTS_DAYS_5YEARS:
                mn5YearsReportsMenu.setSelected(true);
                mn5YearsReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            case REPORTS_DAYS_10YEARS:
                mn10YearsReportsMenu.setSelected(true);
                mn10YearsReportsMenu.setForeground(Constants.getColor("colorMenuItemSelected"));
                break;
            default:
                break;
        }
        // save reports days in properties
        HMProperties.putProperty("hmy.reports_days", l_days);
        // When the reports page is visible, clicking its menu item redraws it for the new period.
        if(reportsHtmlPanel.isShowing())
            mntmMainExpensesAndIncomes.doClick();
    }
    
    
    /**
     * Perform a search operation in the displayed account
     * @param searchString string to be searched (25/05/2013, "virement"...)
     * @param searchType search type passed to the account search
     */
    public static void searchOperations(String searchString, int searchType) {
        // Needs a displayed account, as it searches that account only; matches go into a new
        // in-memory results account.
        Account l_resAccount = new Account("searchResults", false);
        l_resAccount.addOperations( DisplayedAccount.getDisplayedAccount().searchOperations(searchString, searchType) );
        // Pushes the results account with the Search menu item, so Clear Search can return to the
        // searched account.
        DisplayedAccount.pushAccount(l_resAccount, mntmSearchSimple);
        refreshTableViewPort();
    }

    /**
     * Update save location Menu
     */
    public static void updateSaveLocationMenu() {
        // Rebuilds the whole submenu; removeAll first keeps repeated calls from duplicating
        // entries.
        selectStateLocationMenu.removeAll();

        JMenuItem changeStateLocationMenuItem = new JMenuItem(Messages.getString("MainWindow.176"));
        JMenuItem deleteLocationHistoryMenuItem =  new JMenuItem(Messages.getString("MainWindow.178"));

        selectStateLocationMenu.add(changeStateLocationMenuItem);
        selectStateLocationMenu.add(deleteLocationHistoryMenuItem);
        selectStateLocationMenu.addSeparator();

        changeStateLocationMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser l_jfc = new JFileChooser();
                // Directories only, as the save location is a folder.
                l_jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                l_jfc.setCurrentDirectory(new File(HMProperties.getOpenDirLocation()));
                int l_jfRes = l_jfc.showDialog(frame, Messages.getString("MainWindow.177"));
                if(l_jfRes == JFileChooser.APPROVE_OPTION) {
                    File l_file = l_jfc.getSelectedFile();
                    String l_sfilename = l_file.getPath();
                    // The chosen folder also becomes the start folder of later file dialogs.
                    HMProperties.setOpenDirLocation(l_sfilename);
                    updateSaveLocationAndExit(l_sfilename);
                }
            }
        });
        deleteLocationHistoryMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clears the stored history, saves, then rebuilds the menu so the entries
                // disappear.
                HMProperties.deleteSaveLocationHistory();
                Util.saveAll(false);
                updateSaveLocationMenu();
            }
        });

        // One checkbox per remembered save folder, in history order.
        for( String l_dir : HMProperties.getSaveLocationHistory() ) {
            historyStateLocationMenuItem = new JCheckBoxMenuItem(l_dir);
            selectStateLocationMenu.add(historyStateLocationMenuItem);
            if( l_dir != null ) {
                // Only the entry equal to the current save location starts checked and
                // highlighted.
                if( l_dir.equals(HMProperties.getSaveLocation()) ) {
                    historyStateLocationMenuItem.setSelected(true);
                    historyStateLocationMenuItem.setForeground(Constants.getColor("colorMenuItemSelected"));
                }
            }
            historyStateLocationMenuItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    JMenuItem l_source = (JMenuItem) e.getSource();
                    String l_dirName = l_source.getText();
                    // Picking a history entry switches to it the same way as choosing a new
                    // folder.
                    updateSaveLocationAndExit(l_dirName);
                }
            });
        }
    }

    /**
     * Set current state save location to selected dir
     * @param saveDir state save directory
     */
    public static void updateSaveLocationAndExit(String saveDir) {
        Logger.debug(TAG, "updateSaveLocationAndExit: chosen dir is: " + saveDir);
        // Saves to the current location first, so the data is written before the location changes.
        Util.saveAll(false);
        
        // Stores the new folder, then rebuilds the menu so it shows the new selection.
        HMProperties.setSaveLocation(saveDir);
        updateSaveLocationMenu();

        JOptionPane.showMessageDialog(MainWindow.getFrame(),
                Messages.getString("MainWindow.179") + Messages.getString("MainWindow.180") +   "<br><center>" + saveDir + "</center></html>", //NOI18N
                Messages.getString("MainWindow.183"), JOptionPane.WARNING_MESSAGE); //NOI18N
        // Disposes the frame after the user has read the message, the same call as the Exit item.
        getFrame().dispose();
    }
    
    /**
     * Internal. Allow user to choose the account to import found operations to.
     * Display drop-down list of available accounts. Will propose the account corresponding to ofxAccountID,
     * if one of these is OFX related
     * @param ofxAccountID from OFX file, if this is OFX file, or null else 
     * @return name of account to import to, or null if none is selected
     */
    private static String chooseImportAccount(String ofxAccountID) {
        // Choices follow opening order; the account whose stored OFX ID equals the given one is
        // preselected, otherwise the first.
        String[] l_choiceValues = new String[Account.openAccounts.size()];
        int i = 0;
        int l_ofxAccountIndex = 0;
        for( Account l_a : Account.openAccounts ) {
            // For QIF imports the ID is null and equals never matches, so index 0 stays; if
            // several accounts share the ID, the last one wins.
            if( l_a.ofxAccountID != null && l_a.ofxAccountID.equals(ofxAccountID) )
                l_ofxAccountIndex = i;
            l_choiceValues[i++] = l_a.accountName;
        }
        String l_importAccount = (String) JOptionPane.showInputDialog(null,
                Messages.getString("MainWindow.26"), 
                Messages.getString("WINDOW_TITLE_SELECT"), JOptionPane.QUESTION_MESSAGE,
                null, l_choiceValues, l_choiceValues[l_ofxAccountIndex]);
        
        // Cancel shows an information message and null is returned to importFile, which then
        // stops.
        if( l_importAccount == null )
            JOptionPane.showMessageDialog(null,
                    Messages.getString("MainWindow.28"),
                    Messages.getString("WINDOW_TITLE_INFO"),
                    JOptionPane.INFORMATION_MESSAGE, null);
        return l_importAccount;
    }
}
