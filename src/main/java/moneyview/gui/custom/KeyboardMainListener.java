/*
 * Keeps a static stack of IKeyboardListener objects and, once init has installed a global
 * KeyEventDispatcher, routes Enter, Delete and Escape key presses to the most recently added
 * listener. The dialogs in this package add themselves when shown and remove themselves when
 * closed, so the newest open dialog receives these keys. The dispatcher returns false for every
 * event, so normal key handling by the focused component still happens. No keys are routed until
 * init has been called.
 */
package moneyview.gui.custom;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import moneyview.Logger;
import moneyview.gui.IKeyboardListener;

public class KeyboardMainListener {

	private static final String TAG = KeyboardMainListener.class
			.getSimpleName();

	/**
	 * Used as a stack: the last element is the active listener. The same listener can be added
	 * twice and is then counted twice.
	 */
	final static List<IKeyboardListener> keyListeners = new ArrayList<IKeyboardListener>();

	public static void addCurrentListener(IKeyboardListener ikl) {
		keyListeners.add(ikl);
		Logger.debug(TAG, "KeyboardMainListener.addCurrentListener: "
				+ ikl.getClass().getSimpleName() + " (count="
				+ keyListeners.size() + ")");
	}

	public static void removeListener(IKeyboardListener ikl) {
		// List.remove(Object) drops only the first equal entry; an absent listener leaves the list
		// unchanged, and the count is logged either way.
		keyListeners.remove(ikl);
		Logger.debug(TAG, "KeyboardMainListener.removeListener: "
				+ ikl.getClass().getSimpleName() + " (count="
				+ keyListeners.size() + ")");
	}

	/**
	 * After a flush the dispatcher ignores all keys until another listener is added.
	 */
	public static void flush() {
		Logger.debug(TAG, "KeyboardMainListener.flush()");
		keyListeners.clear();
	}

	public static void init() {
		Logger.debug(TAG, "KeyboardMainListener.init()");

		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addKeyEventDispatcher(new KeyEventDispatcher() {
					@Override
					public boolean dispatchKeyEvent(KeyEvent e) {
						// Only the last-added listener is addressed; with two dialogs registered
						// this is index 1.
						int l_listenerIndex = keyListeners.size() - 1;
						// An empty stack gives -1, so the event is passed on untouched.
						if (l_listenerIndex < 0) {
							return false;
						}

						// Only KEY_PRESSED is checked, so the matching KEY_RELEASED and KEY_TYPED
						// events do not fire a second callback.
						if (e.getID() == KeyEvent.KEY_PRESSED
								&& e.getKeyCode() == KeyEvent.VK_ENTER) {
							Logger.verbose(TAG,
									"KeyboardFocusManager.keyPressed: VK_ENTER -> "
											+ keyListeners.get(l_listenerIndex)
													.getClass()
													.getSimpleName());
							keyListeners.get(l_listenerIndex).enterKeyTyped();
						} else if (e.getID() == KeyEvent.KEY_PRESSED
								&& e.getKeyCode() == KeyEvent.VK_DELETE) {
							Logger.verbose(TAG,
									"KeyboardFocusManager.keyPressed: KeyEvent.VK_DELETE -> "
											+ keyListeners.get(l_listenerIndex)
													.getClass()
													.getSimpleName());
							keyListeners.get(l_listenerIndex).deleteKeyTyped();
						} else if (e.getID() == KeyEvent.KEY_PRESSED
								&& e.getKeyCode() == KeyEvent.VK_ESCAPE) {
							Logger.verbose(TAG,
									"KeyboardFocusManager.keyPressed: KeyEvent.VK_ESCAPE -> "
											+ keyListeners.get(l_listenerIndex)
													.getClass()
													.getSimpleName());
							keyListeners.get(l_listenerIndex).escapeKeyTyped();
						}

						// Returning false tells the focus manager the event was not consumed, so
						// dispatch continues.
						return false;
					}
				});
	}
}
