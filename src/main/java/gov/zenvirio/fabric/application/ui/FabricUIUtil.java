package gov.zenvirio.fabric.application.ui;

import gov.zenvirio.fabric.application.ui.img.Images;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * A convenience class that sets up default properties for the main application frame.
 * 
 * 
 */
public final class FabricUIUtil {
	
	private static Font defaultFont = null;
	private static JFileChooser fileChooser = null;
	
	private FabricUIUtil(){}
	
	/**
	 * Creates a standard JFrame for the system.  The title bar and the
	 * other elements will consist of an icon set that is within the fabric
	 * resources.
	 * 
	 * @param title The main title in the frame's title bar.
	 * @param w width of the frame 
	 * @param h height of the frame
	 * @param closeOp one of {@link javax.swing.WindowConstants}'s static states, such as DISPOSE_ON_CLOSE, etc.
	 * */
	public static JFrame createJFrame(String title, int w, int h, int closeOp){
		JFrame j = new JFrame();
	    j.setTitle(title);
	    j.setDefaultCloseOperation(closeOp);
	    j.setIconImages(Images.getFrameIconImages());
	    j.setSize(w,h);
	    // A null argument centers the frame on the screen.
	    j.setLocationRelativeTo(null);
	    return j;
	}
	
	/**
	 * Provides the default font for the application.
	 * */
	public static Font getDefaultFont(){
		//This also initializes the look and feel.
		if(defaultFont != null)
			return defaultFont;
		synchronized(FabricUIUtil.class){
			if(defaultFont == null)
				initializeLookAndFeel();
		}
		return defaultFont;
	}
	
	/**
	 * Initializes the look and feel of the application, thread safely.
	 * Will be performed with the system look and feel.
	 * 
	 * The default font is retrieved as well.
	 * */
	public static void initializeLookAndFeel(){
		if(defaultFont != null)
			return;
		// Reentrant with getDefaultFont, which already holds the same class lock when it calls
		// here.
		synchronized(FabricUIUtil.class){
		        try {
		        	// Failing to set the system look and feel is only printed. The font is still
		        	// read from whatever look and feel is active.
		        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    // If this returns null, later calls to getDefaultFont run the initialization again.
		    defaultFont = UIManager.getFont("TabbedPane.font");
		}
	}
	
	/**
	 * Sets the rendering hints on the Graphics2D object to try to get
	 * a high quality image.
	 * */
	public static void setHighQualityRenderingHints(Graphics g){
		// Graphics objects that are not Graphics2D are left unchanged.
		if(g instanceof Graphics2D){
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
		            RenderingHints.VALUE_RENDER_QUALITY);
		    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
		            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		    g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
		            RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		            RenderingHints.VALUE_ANTIALIAS_ON);
		}
	}
	
	/**
     * Asks the user for a path with a file chooser, remembers the file chooser, but not the path.
     * 
     * @param mode one of JFileChooser's constants.  DIRECTORIES_ONLY, FILES_ONLY or FILES_AND_DIRECTORIES.
     * @param parent 
     * @param def the starting directory, only used when the file chooser is first created.
     * @return Null if the dialog was cancelled.
     * */
    public static File showOpenFileDialog(int mode, Component parent, File def) {
    	// The chooser is created once and shared, so def only applies on the first call. Later
    	// calls open where the chooser last was.
    	if(fileChooser == null)
    		fileChooser = new JFileChooser(def);
        // Set on every call, because the shared chooser keeps the mode from the previous caller.
        fileChooser.setFileSelectionMode(mode);
        
        // Only CANCEL_OPTION returns null here. Any other result returns the chooser's current
        // selection.
        if (JFileChooser.CANCEL_OPTION == fileChooser.showOpenDialog(parent)){
          return null;
        }
        
        return fileChooser.getSelectedFile();
    }
}
