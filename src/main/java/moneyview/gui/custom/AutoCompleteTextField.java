/*
 * Suggests completions while the user types. After a letter or digit key is released, the text is
 * replaced by the highest-scoring known key that starts with it, and the added tail is selected so
 * the next keystroke overwrites it. Nothing happens until a map of known values has been supplied.
 */
package moneyview.gui.custom;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JTextField;

public class AutoCompleteTextField extends JTextField {

	private Hashtable<String, Integer> knownValues = null;

	public AutoCompleteTextField() {

		addKeyListener(new AutoCompleteKeyListener());
	}

	public AutoCompleteTextField(Hashtable<String, Integer> knowValues) {

		this();
		setKnowValues(knowValues);
	}

	public void setKnowValues(Hashtable<String, Integer> ht) {

		knownValues = ht;
	}

	private class AutoCompleteKeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {

			int l_key = e.getKeyCode();

			// Only these key codes trigger completion, so Backspace, Delete and the arrow keys
			// edit the text without it being completed again.
			if ((l_key >= KeyEvent.VK_A && l_key <= KeyEvent.VK_Z) // A-Z
					|| (l_key >= 97 && l_key <= 122)
					|| (l_key >= KeyEvent.VK_0 && l_key <= KeyEvent.VK_9)) { // 0-9
				updateAutoComplete();
			}
		}
	}

	private void updateAutoComplete() {

		if (knownValues == null)
			return;

		String text = getText();
		int l_caretPos = getCaretPosition();

		String value = getAutoCompleteValue(text);
		if (value != null) {
			setText(value);
			// setText moves the caret, so the caret is put back and the tail from it to the end is
			// selected.
			setCaretPosition(l_caretPos);
			setSelectionStart(l_caretPos);
			setSelectionEnd(value.length());
		}
	}

	private String getAutoCompleteValue(String text) {

		String l_bestMatch = null;
		int l_bestScore = 0;

		for (String key : knownValues.keySet()) {

			if (key.startsWith(text)) {
				// Only a strictly higher score replaces the match, so keys scoring zero or less
				// never win. For example, "ca" with car=3 and cat=5 gives "cat".
				if (knownValues.get(key).intValue() > l_bestScore) {
					l_bestMatch = key;
					l_bestScore = knownValues.get(l_bestMatch).intValue();
				}
			}
		}
		return l_bestMatch;
	}
}
