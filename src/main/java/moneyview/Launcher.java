package moneyview;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;

import javax.swing.Timer;

import moneyview.data.ACategory;
import moneyview.gui.GuiUtil;
import moneyview.gui.MainWindow;
import moneyview.gui.custom.Splash;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

public class Launcher {
	private static final String TAG = Launcher.class.getSimpleName();
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		Logger.setLevel(Logger.WARN);
		Logger.warn(TAG, "Upon first launch of the application is it normal to have warnings about some (yet) missing files and values, which will be created");
		Logger.info(TAG, "file.encoding="+System.getProperty("file.encoding"));
		Logger.info(TAG, "Charset="+Charset.defaultCharset().name());

		// show the splash screen for 3 seconds
		try {
			Image image = GuiUtil.getImageIcon("splash.png").getImage();
			Splash splash = new Splash(null, image);
			splash.setVisible(true);
			Timer timer = new Timer(3000, new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					splash.setVisible(false);
					splash.dispose();

				}
			});
			timer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!HMProperties.loadProperties()) {
			Logger.warn(TAG, "main: Unable to restore state from directory '"+HMProperties.getSaveLocation()+"'");
		}
		// above,  we can now restore Messages from properties entries.
		// in order to force initialization of Messages, we call init() here
		Messages.init();
		// clean categories from unwanted entries
		ACategory.cleanCategories();

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new MainWindow();
					MainWindow.getFrame().setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	} // public static void main(String[] args)

}
