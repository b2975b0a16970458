/*
 * Saves the main frame's window state, position and size to HMProperties as the user changes them,
 * and saves all data when the window is asked to close. windowStateChanged records the latest
 * state event, which componentResized and componentMoved consult so that bounds are not saved
 * while the frame is iconified or maximized. A resize stores the size it saved, which lets
 * componentMoved store the position only for a pure move. Geometry is read from
 * MainWindow.getFrame() rather than from the event source, so the listener is meant for that
 * frame.
 */
package moneyview.gui;

import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import moneyview.Logger;
import moneyview.data.Util;
import moneyview.properties.HMProperties;

/**
 * Class to handle the main frame events
 */
public class HMFrameListener implements WindowListener, WindowStateListener, ComponentListener {

  private static final String TAG = HMFrameListener.class.getSimpleName();

  // used to adjust resize vs. state change event handling
  private WindowEvent lastStateWindowEvent = null;

  // used to adjust moved vs. resized event handling
  private int lastWidth = 0;

  /**
   * Paired with lastWidth: both stay zero until componentResized saves a size.
   */
  private int lastHeight = 0;

  // -------------------------------------Implementing methods of interface WindowListener---------------------------

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowActivated (java.awt.event.WindowEvent)
   */
  @Override
  public void windowActivated(WindowEvent we) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowClosed(java .awt.event.WindowEvent)
   */
  @Override
  public void windowClosed(WindowEvent we) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowClosing(java .awt.event.WindowEvent)
   */
  @Override
  public void windowClosing(WindowEvent we) {
    // Saving happens on the close request itself, before the window is disposed.
    Util.saveAll(false);
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowDeactivated (java.awt.event.WindowEvent)
   */
  @Override
  public void windowDeactivated(WindowEvent we) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowDeiconified (java.awt.event.WindowEvent)
   */
  @Override
  public void windowDeiconified(WindowEvent e) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowIconified(java .awt.event.WindowEvent)
   */
  @Override
  public void windowIconified(WindowEvent e) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowListener#windowOpened(java.awt .event.WindowEvent)
   */
  @Override
  public void windowOpened(WindowEvent e) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.WindowStateListener#windowStateChanged(java .awt.event.WindowEvent)
   */
  @Override
  public void windowStateChanged(WindowEvent e) {
    Logger.verbose(TAG, "windowStateChanged: " + e.toString());
    // The raw state is saved for every event, even one that the switch below ignores.
    HMProperties.putProperty("frame.state", e.getNewState());
    switch (e.getNewState()) {
      case Frame.ICONIFIED:
        lastStateWindowEvent = e;
        break;
      case Frame.NORMAL:
        lastStateWindowEvent = e;
        break;
      case Frame.MAXIMIZED_HORIZ:
        lastStateWindowEvent = e;
        break;
      case Frame.MAXIMIZED_VERT:
        lastStateWindowEvent = e;
        break;
      case Frame.MAXIMIZED_BOTH:
        lastStateWindowEvent = e;
        break;
      // A combined value, such as a maximized frame that is iconified (ICONIFIED 1 plus
      // MAXIMIZED_BOTH 6 gives 7), matches no case, so the previous event is kept.
      default:
        break;
    }
  }

  // -------------------------------------Implementing methods of interface ComponentListener---------------------------

  /*
   * (non-Javadoc)
   * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
   */
  @Override
  public void componentResized(ComponentEvent e) {
    Logger.verbose(TAG, "componentResized: " + e.toString());
    // Save width and height if not minimized or maximized
    if (lastStateWindowEvent != null) {
      switch (lastStateWindowEvent.getNewState()) {
        case Frame.ICONIFIED:
          return;
        case Frame.MAXIMIZED_HORIZ:
          return;
        case Frame.MAXIMIZED_VERT:
          return;
        case Frame.MAXIMIZED_BOTH:
          return;
        default:
          break;
      }
    }
    HMProperties.putProperty("frame.left", MainWindow.getFrame().getX());
    HMProperties.putProperty("frame.top", MainWindow.getFrame().getY());
    // The assignments record the saved size so that componentMoved can tell a pure move from a
    // resize.
    HMProperties.putProperty("frame.width", lastWidth = MainWindow.getFrame().getWidth());
    HMProperties.putProperty("frame.height", lastHeight = MainWindow.getFrame().getHeight());
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
   */
  @Override
  public void componentMoved(ComponentEvent e) {
    Logger.verbose(TAG, "componentMoved: " + e.toString());
    // skip if minimized or maximized
    if (lastStateWindowEvent != null) {
      switch (lastStateWindowEvent.getNewState()) {
        case Frame.ICONIFIED:
          return;
        case Frame.MAXIMIZED_HORIZ:
          return;
        case Frame.MAXIMIZED_VERT:
          return;
        case Frame.MAXIMIZED_BOTH:
          return;
        default:
          break;
      }
    }
    // if only moved, save x and y
    if ((lastWidth == 0 && lastWidth == 0) || (MainWindow.getFrame().getWidth() == lastWidth && MainWindow.getFrame().getHeight() == lastHeight)) {
      HMProperties.putProperty("frame.left", MainWindow.getFrame().getX());
      HMProperties.putProperty("frame.top", MainWindow.getFrame().getY());
    }
  }

  /*
   * (non-Javadoc)
   * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
   */
  @Override
  public void componentShown(ComponentEvent e) {}

  /*
   * (non-Javadoc)
   * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
   */
  @Override
  public void componentHidden(ComponentEvent e) {}
}
