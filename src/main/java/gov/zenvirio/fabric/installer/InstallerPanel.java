/*
 * Hosts the wizard, with the banner on top, the button bar at the bottom and one page at a time in
 * the center, chosen by page. Back and Next move the index by one, clamped to the range, and
 * setPage swaps the page, rebinds the buttons and retitles the banner.
 */
package gov.zenvirio.fabric.installer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class InstallerPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private InstallerBanner banner;
	private InstallerPage[] pages;
	private InstallerButtons buttons;
	private InstallerBranding colors;
	
	private int page;
	
	public InstallerPanel(InstallerBranding c, InstallerPage...pages) {
		super(new BorderLayout());
		this.colors = c;
		this.page = 0;
		this.pages = pages;
		this.banner = new InstallerBanner(colors);
		this.buttons = new InstallerButtons(colors);
		
		//Initialize the common pieces to the GUI
		add(banner, BorderLayout.NORTH);
		// At least one page is required. Because page is already 0, page 0 is removed and
		// deactivated before it is first activated.
		setPage(0);
		add(buttons, BorderLayout.SOUTH);
		
		//Register the button event listeners to correctly change out the payload
		buttons.getBack().addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { 
				setPage(Math.max(0, page-1));
				}
			}
		);
		buttons.getNext().addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) { 
				setPage(Math.min(InstallerPanel.this.pages.length-1, page+1));
				}
			}
		);
	}
	
	private String createStepString(int index) {
		// For index 1 of 4 pages this yields " ... (2/4)".
		return(" ... (" + (index+1) + "/" + pages.length + ")");
	}
	
	private void setPage(int index) {
		remove(pages[page]);
		pages[page].deactivated();
		add(pages[index], BorderLayout.CENTER);
		pages[index].initRegistrationAdapter(buttons).doButtonLogic();
		banner.setText(pages[index].getTitle() + createStepString(index), pages[index].getTip());
		page = index;
		// The page's readiness is ANDed with its position, so Back stays off on the first page and
		// Next stays off on the last.
		buttons.getBack().setEnabled(buttons.getBack().isEnabled() && page>0);
		buttons.getNext().setEnabled(buttons.getNext().isEnabled() && page<pages.length-1);
		pages[page].activated();
		revalidate();
		repaint();
	}
	
	public InstallerButtons getButtons() {
		return(buttons);
	}
}
