/*
 * Lays out a "Folder:" label, a path text field and a Browse button in one row, and notifies
 * registered listeners whenever a folder is chosen. A path can come from the shared file chooser
 * in FabricUIUtil, restricted to directories, which starts at the typed path only the first time
 * it is created. It can also come from typing, which notifies listeners on every key release.
 * Adding, removing and notifying listeners all lock the listener list.
 */
package gov.zenvirio.fabric.application.ui;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Provides a component that specifies a folder.
 * 
 * 
 */
public class FolderSelectionPanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	
	private JTextField path;
	private JButton open;
	private List<FolderSelectionListener> listeners;
	
	
	public FolderSelectionPanel(){
		super(new GridBagLayout());
		initializeCommonFields();
		// Layout and listeners use the components built by initializeCommonFields, so that call
		// has to come first.
		configureLayout();
		configureListeners();
	}
	
	private void initializeCommonFields(){
		path = new JTextField();
		open = new JButton("Browse");
		listeners = new LinkedList<FolderSelectionListener>();
	}
	
	private void configureLayout(){
		GridBagConstraints c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.gridwidth = 1;
        c.gridheight = 1; 
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,2,0,2);
    	
    	add(new JLabel("<html><b>Folder: </b></html>"),c);
    	
        c.gridx++;
        // Only the text field gets nonzero horizontal weight and horizontal fill, so it alone
        // stretches when the panel widens.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
    	add(path,c);
    	
    	c.gridx++;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	add(open,c);
	}
	
	private void configureListeners(){
		//Add a listener to the open button.
    	open.addActionListener(new ActionListener(){
    		
    		@Override
    		public void actionPerformed(ActionEvent ae) {
    			File f = FabricUIUtil.showOpenFileDialog(
    					JFileChooser.DIRECTORIES_ONLY, FolderSelectionPanel.this, getFolder());
    			// A cancelled dialog returns null, which leaves both the text and the listeners
    			// untouched.
    			if(f != null){
	    			path.setText(f.getAbsolutePath());
	    			synchronized(listeners){
		    			for(FolderSelectionListener l: listeners)
		    				l.folderSelected(f);
	    			}
    			}
    		}
    	});
    	
    	//Notify listeners of the typed path on every key release.
    	path.addKeyListener(new KeyAdapter(){
    		@Override
    		public void keyReleased(KeyEvent ke) {
    			synchronized(listeners){
	    			for(FolderSelectionListener l: listeners)
	    				l.folderSelected(new File(path.getText()));
    			}
    		}
    	});
	}
	
	
	public File getFolder(){
		return new File(path.getText());
	}
	public void setTextBackground(Color c){
		path.setBackground(c);
	}
	
	public Color getTextBackground(){
		return path.getBackground();
	}
	
	/**
	 * A null argument clears the field, and this method notifies no listeners.
	 */
	public void setFolder(File f){
		if(f != null)
			path.setText(f.getAbsolutePath());
		else
			path.setText("");
	}
	
	public void addFolderSelectionListener(FolderSelectionListener l){
		synchronized(listeners){
			listeners.add(l);
		}
	}
	
	public void removeFolderSelectionListener(FolderSelectionListener l){
		synchronized(listeners){
			listeners.remove(l);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		path.setEnabled(enabled);
		open.setEnabled(enabled);
	}

	public interface FolderSelectionListener{
		public void folderSelected(File file);
	}
	
	

}
