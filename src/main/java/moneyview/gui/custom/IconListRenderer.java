package moneyview.gui.custom;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List cell renderer that shows each value's text with the icon the map gives for that value.
 */
@SuppressWarnings("serial")
public class IconListRenderer extends DefaultListCellRenderer {
	private Map<Object, Icon> icons;

	public IconListRenderer(Map<Object, Icon> icons) {
		this.icons = icons;
	}

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel l_label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		l_label.setIcon(icons.get(value));
		return l_label;
	}
}
