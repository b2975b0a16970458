/*
 * Draws a pie chart of the map's values into a rectangle: it fills the background, paints a black
 * disc, then one coloured slice per entry, inset by 5 pixels so a black ring frames the slices.
 * Slices follow the map's iteration order and take their colours by position from
 * Constants.graphColors.
 */
package moneyview.gui.custom;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JComponent;

import moneyview.gui.Constants;

@SuppressWarnings("serial")
public class MVPieChart extends JComponent {

	private static final String TAG = MVPieChart.class.getSimpleName();

	/**
	 * Draws a pie chart of the given values into the area.
	 * 
	 * @param g
	 * @param area
	 * @param keyValuesMap
	 * @param bgcolor
	 */
	public static void drawPie(Graphics g, Rectangle area,
			Map<String, Long> keyValuesMap, Color bgcolor) {

		g.setColor(bgcolor);
		g.fillRect(area.x, area.y, area.width, area.height);

		g.setColor(Color.black);
		g.fillArc(area.x, area.y, area.width, area.height, 0, 360);

		// If the values sum to zero, only the black disc is drawn, which also avoids dividing by
		// zero.
		long total = 0;
		for (Map.Entry<String, Long> l_me : keyValuesMap.entrySet()) {
			total += l_me.getValue();
		}
		if (total == 0) {
			return;
		}

		double curValue = 0;
		int startAngle = 0;
		int arcAngle = 0;

		int l_index = 0;
		for (Map.Entry<String, Long> l_me : keyValuesMap.entrySet()) {
			startAngle = (int) (curValue * 360 / total);
			// The start angle uses double division but the arc uses long division, so both
			// truncate. With values 1 and 6 (total 7) the first arc is 51, the second starts at 51
			// and spans 308, ending at 359 and leaving one degree of black showing.
			arcAngle = (int) (l_me.getValue() * 360 / total);
			// The map may have at most as many entries as graphColors has colours, or this index
			// goes out of range.
			g.setColor(Constants.graphColors[l_index]);
			l_index++;

			g.fillArc(area.x + 5, area.y + 5, area.width - 10,
					area.height - 10, startAngle, arcAngle);

			curValue += l_me.getValue();
		}
	}
}
