package gov.zenvirio.fabric.application.ui;

import gov.zenvirio.fabric.application.ui.img.Images;

import java.awt.Component;
import java.awt.Image;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Provides a standard method to display an option pane
 * with the icon set associated with the style of the application.
 * 
 * 
 */
public class FabricOptionPane extends JOptionPane{
	
	private static final long serialVersionUID = 1L;

	@Override
	public JDialog createDialog(String title) {
		// A null parent is passed on, so the dialog has no owner component.
		return createDialog(null,title);
	}
	
	@Override
	public JDialog createDialog(Component parent, String title)
	{
	    JDialog d =  super.createDialog(parent, title);
	    List<Image> l = new LinkedList<Image>();
	    // Both sizes are supplied so the window system can choose the better fit for title bar and
	    // task switcher.
	    l.add(Images.getBufferedImage("fabric_icon_24.png"));
	    l.add(Images.getBufferedImage("fabric_logo_48.png"));
	    d.setIconImages(l);
	    return d;
	}
	
}
