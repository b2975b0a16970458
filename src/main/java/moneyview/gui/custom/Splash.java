/*
 * Undecorated window that shows one image at its natural size, centred on the screen and above
 * other windows. main is a standalone run that loads splash.png, shows it and ends the JVM after
 * ten seconds.
 */
package moneyview.gui.custom;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JWindow;
import javax.swing.Timer;

import moneyview.gui.GuiUtil;

@SuppressWarnings("serial")
public class Splash extends JWindow {

	private Image splash = null;

	private int width;
	private int height;

	public Splash(Frame frame, Image image) {
		super(frame);
		setAlwaysOnTop(true);
		splash = image;
		// The image must already be loaded, because Image.getWidth returns -1 while its size is
		// still unknown.
		width = splash.getWidth(null);
		height = splash.getHeight(null);
		setSize(new Dimension(width, height));
		// A null reference centres the window on the screen.
		setLocationRelativeTo(null);
	}

	/**
	 * Only the image is painted at the origin; child components and the default background are not
	 * drawn.
	 */
	public void paint(Graphics g) {
		if (splash != null) {
			g.drawImage(splash, 0, 0, null);
		}
	}

	public static void main(String[] args) {
		try {
			Image image = GuiUtil.getImageIcon("splash.png").getImage();
			Splash window = new Splash(null, image);
			window.setVisible(true);
			// The Swing Timer fires on the event thread after 10000 ms; it would repeat, but
			// System.exit ends the process at the first tick.
			Timer timer = new Timer(10000, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					System.exit(0);
				}
			});
			timer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
