/*
 * Draws the top strip of the install window, with a bold step title over an indented tip on the
 * left, the branding logo on the right and a gray rule along the bottom edge. Colors and logo come
 * from the InstallerBranding passed in, and setText swaps both labels when the page changes.
 */
package gov.zenvirio.fabric.installer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class InstallerBanner extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	private JLabel title;
	private JLabel tip;
	private JLabel icon;
	private InstallerBranding colors;
	
	public InstallerBanner(InstallerBranding c) {
		super(new GridBagLayout());
		this.colors = c;
		this.setBackground(colors.getBannerBackground());
		// The labels must exist before configureLayout adds them to the grid.
		initializeCommonFields();
		configureLayout();
	}
	
	private void configureLayout() {
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10, 10, 0, 0);
		add(title, c);
		
		c.gridy++;
		c.insets = new Insets(10, 20, 10, 10);
		add(tip, c);
		
		// This empty panel in row 2 has vertical weight 1.0, so it takes up any extra height and
		// keeps the title and tip pinned to the top.
		c.gridy++;
		c.insets = new Insets(0, 0, 0, 0);
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		JPanel j  = new JPanel();
		j.setBackground(colors.getBannerBackground());
		add(j, c);
		
		// The icon sits in column 1 and spans all three rows with zero weight, so it keeps its own
		// size while column 0 takes the extra width.
		c.gridy = 0;
		c.gridx++;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridheight = 3;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 11, 10);
		add(icon, c);
		
	}
	
	private void initializeCommonFields() {
			
		title = new JLabel("Step Title Goes Here");
		title.setFont(getFont().deriveFont(Font.BOLD));
		
		tip = new JLabel("Tip Goes Here");
		
		icon = new JLabel(colors.getLogo());
		icon.setBackground(colors.getBannerBackground());
		
	}
	
	public void setText(String title, String tip) {
		this.title.setText(title);
		this.tip.setText(tip);
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The rule is drawn at height-1, the last row of pixels inside the visible area.
		Rectangle r = super.getVisibleRect();
		g.setColor(Color.GRAY);
		g.drawLine(0, r.height-1, r.width, r.height-1);
	}
	
}
