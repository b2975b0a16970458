/*
 * Callbacks for the Enter, Escape and Delete keys.
 */
package moneyview.gui;

/**
 * Keyboard action interface
 */
public interface IKeyboardListener {
  public void enterKeyTyped();

  public void escapeKeyTyped();

  public void deleteKeyTyped();
}
