package moneyview.gui.custom;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Swing component tree helpers
 */
public class SwingUtils {

	/**
	 * Every component of the given type inside the container, at any depth, in tree order.
	 */
	public static <T extends Component> List<T> getDescendantsOfType(Class<T> type, Container container) {
		List<T> l_res = new ArrayList<T>();
		for (Component l_c : container.getComponents()) {
			if (type.isInstance(l_c))
				l_res.add(type.cast(l_c));
			if (l_c instanceof Container)
				l_res.addAll(getDescendantsOfType(type, (Container) l_c));
		}
		return l_res;
	}
}
