/*
 * Supplies the in-place editors for the planned-items table and picks a component according to the
 * column. The due-date column gets a text field with a date-picker button, the category column
 * gets a combo box with a popup-menu button, account and periodicity get combo boxes, and every
 * other column gets an autocomplete text field. getTableCellEditorComponent stores the row and
 * column it was given, and getCellEditorValue uses the stored column to read back the component
 * that was built. Stopping an edit leads the table to pass that value to the model's setValueAt,
 * while cancelling discards it.
 */
package moneyview.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import moneyview.Logger;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.gui.custom.AutoCompleteTextField;
import moneyview.gui.custom.DateChooser;

public class APlannedItemTableCellEditor extends AbstractCellEditor implements TableCellEditor
{

	private static final String TAG = APlannedItemTableCellEditor.class.getSimpleName();
	
	/**
	 * The row and column from the last getTableCellEditorComponent call; getCellEditorValue
	 * depends on the column to choose which component to read.
	 */
	private int row;
	private int column;

	/**
	 * A new text field is made on every editor request, so no text is carried over from a previous
	 * edit.
	 */
	private AutoCompleteTextField textFieldEditor = null;
	private JComboBox<String> categoryComboBox = null; 
	/**
	 * The account box is reused and filled again on each edit, while the periodicity box is filled
	 * once in the constructor.
	 */
	private JComboBox<String> accountComboBox = new JComboBox<String>();
	private JComboBox<String> periodComboBox = new JComboBox<String>();

	public APlannedItemTableCellEditor()
	{
		Logger.debug(TAG, "APlannedItemTableCellEditor constructor()"); //$NON-NLS-1$
		// Adds every periodicity label from PERIODICITY_DAY up to PERIODICITY_2xYEARS, in order of
		// the constant values.
		for (int i = APlannedItem.PERIODICITY_DAY; i <= APlannedItem.PERIODICITY_2xYEARS; i++)
			periodComboBox.addItem(APlannedItem.getPeriodicityLabel(i));
	}

	// je reoçois la table, la value de la case, un boolean si elle est selected,
	// la ligne et la colonne
	// return le composant à afficher
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		Logger.debug(TAG, "getTableCellEditorComponent: value=" + value + ", isSelected=" + isSelected + ", row=" + row + ", column=" + column); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

		this.row = row;
		this.column = column;
	
		textFieldEditor = new AutoCompleteTextField(); 

		// affiche un composant en fonction de la colonne
		switch (column)
		{

			case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE:
			{		
		JPanel l_panel = new JPanel();
		l_panel.setLayout(new BorderLayout());
		
				// The text field starts with the formatted date the cell shows, which is also what
				// getCellEditorValue returns if the user does not change it.
				textFieldEditor.setText((String) table.getValueAt(row, column));
				l_panel.add(textFieldEditor);
		try
		{ 

			// read date from text field
			Date l_initDate;
			// The date is parsed from the field first; if that fails, the cell value is parsed
			// again, and a second failure jumps to the outer catch.
			try {
				l_initDate = Util.parseDate(textFieldEditor.getText(), Util.getDateDayFirst());
			} catch (Exception e){
				l_initDate = Util.parseDate((String) table.getValueAt(row, column), Util.getDateDayFirst());
			}
			
			// A final copy is needed so the button's anonymous listener can use the starting date.
			final Date l_opDate = l_initDate;
			
			// read date from date chooser
			JButton l_chooseDateButton = GuiUtil.getChooseDateButton(APlannedItemTable.ROW_HEIGHT, APlannedItemTable.ROW_HEIGHT);
			l_chooseDateButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The chooser opens at the cell's current date; a null or empty pick leaves
					// the text field unchanged.
					DateChooser l_dateChooser = new DateChooser(MainWindow.getFrame(), l_opDate);

					String l_chosenDate = l_dateChooser.getPickedDate();
					if (l_chosenDate != null && l_chosenDate.length() > 0)
					{
						textFieldEditor.setText(l_chosenDate);
					}
				}
			});
			l_panel.add(l_chooseDateButton, BorderLayout.EAST);
			l_chooseDateButton.setPreferredSize(new Dimension(APlannedItemTable.ROW_HEIGHT, APlannedItemTable.ROW_HEIGHT));
			l_panel.revalidate();
		} catch (Exception e) { 
		} 	

				return l_panel;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY:
			{
				// A new category combo box is built for each edit, and getCellEditorValue reads
				// this newest instance.
				categoryComboBox = GuiUtil.getCategoriesComboBox(null);
				categoryComboBox.setSelectedItem(table.getValueAt(row, column));
				
				JPanel l_panel = new JPanel();
				l_panel.setLayout(new BorderLayout());
				l_panel.add(categoryComboBox);
				try
				{ 

					// choose category from popup menu
					JButton l_chooseCategoryButton = GuiUtil.getChooseCategoryButton(APlannedItemTable.ROW_HEIGHT, APlannedItemTable.ROW_HEIGHT);
					l_chooseCategoryButton.addActionListener(new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							ActionListener l_menuItemChosenListener = new ActionListener()
							{
								@Override
								public void actionPerformed(ActionEvent e)
								{
									// Choosing a category in the popup only changes the combo
									// selection; the value reaches the model when editing stops.
									String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(e);
									categoryComboBox.setSelectedItem(l_cat);
								}
							};
							
							// display the popup
							GuiUtil.getCategoryPopup(l_menuItemChosenListener, null).show((Component) e.getSource(), 0, 0);
						}
					});
					l_panel.add(l_chooseCategoryButton, BorderLayout.EAST);
					l_chooseCategoryButton.setPreferredSize(new Dimension(APlannedItemTable.ROW_HEIGHT, APlannedItemTable.ROW_HEIGHT));
					l_panel.revalidate();
				} catch (Exception e) { 
				} 		
				return l_panel;	
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT:
			{
				// The list is cleared before it is filled again, so accounts from earlier edits do
				// not pile up.
				accountComboBox.removeAllItems();

				for (Account l_a : Account.openAccounts)
					accountComboBox.addItem(l_a.accountName);

				// In a combo box that is not editable, a value missing from the list leaves the
				// current selection as it is.
				accountComboBox.setSelectedItem(table.getValueAt(row, column));
				return accountComboBox;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY:
			{
				periodComboBox.setSelectedItem(table.getValueAt(row, column));
				return periodComboBox;
			}
			default:
			{
				// Payee, memo and amount are edited as plain text starting from the value the cell
				// shows.
				textFieldEditor.setText((String) table.getValueAt(row, column));
				return textFieldEditor;
			}
		}
	}

	// je demande la valeur actuelle d'un composant
	// la valeur actuelle d'un composant ie le string selectionne, la couleur selectionnée, etc
	public Object getCellEditorValue()
	{
		Object l_res = null;
		switch (column)
		{
			case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE:
			{
				// The date comes back as raw text, and the model's setValueAt parses it and keeps
				// the old date if parsing fails.
				l_res = textFieldEditor.getText();
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY:
			{
				l_res = categoryComboBox.getSelectedItem();
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT:
			{
				l_res = accountComboBox.getSelectedItem();
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY:
			{
				l_res = periodComboBox.getSelectedItem();
				break;
			}
			default:
			{
				l_res = textFieldEditor.getText();
				break;
			}
		}
		Logger.debug(TAG, "getCellEditorValue: row=" + row + ", column=" + column + " returns Object=" + l_res); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return l_res;
	}

	public void fireEditingStopped() {
	    // notify the abstractTableEditor class that the editing stopped, which will 
	    // cause the model's setValueAt() method to be called
		Logger.debug(TAG, "fireEditingStopped()");
	    // AbstractCellEditor tells its listeners, and the table then reads getCellEditorValue and
	    // writes it into the model.
	    super.fireEditingStopped();
	  }
	
	
	
	@Override
	  public void fireEditingCanceled() {
	    // notify the abstractTableEditor class that the editing was canceled, so the
	    // table removes the editor without calling the model's setValueAt()
		Logger.debug(TAG, "fireEditingCanceled()");
	    super.fireEditingCanceled();
	  }
	
}
