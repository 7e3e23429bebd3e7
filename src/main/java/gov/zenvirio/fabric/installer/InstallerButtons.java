package gov.zenvirio.fabric.installer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Navigation bar holding Back, Next and Finish, right-aligned with a gray top border.
 */
public class InstallerButtons extends JPanel {

	private static final long serialVersionUID = 1L;
	
	private JButton back;
	private JButton next;
	private JButton finish;
	private InstallerBranding colors;
	
	public InstallerButtons(InstallerBranding col) {
		super(new GridBagLayout());
		this.colors = col;
		this.setBackground(colors.getButtonsBackground());
		
		back = new JButton("Back");
		next = new JButton("Next");
		finish = new JButton("Finish");

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.anchor = GridBagConstraints.LINE_END;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The filler takes all horizontal weight, which pushes the buttons to the right edge.
		JPanel filler = new JPanel();
		filler.setBackground(getBackground());
		add(filler, c);
		
		c.gridx++;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(3, 2, 2, 2);
		add(back, c);
		
		c.gridx++;
		add(next, c);
		
		c.gridx++;
		// A wider left inset sets Finish apart from Back and Next.
		c.insets = new Insets(3, 10, 2, 2);
		add(finish, c);
		
	}
	
	public JButton getBack() {
		return back;
	}
	
	public JButton getFinish() {
		return finish;
	}
	
	public JButton getNext() {
		return next;
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.gray);
		g.drawLine(0, 0, this.getWidth(), 0);
	}
	
	/**
	 * The RegistrationAdapter is a local class that allows the InstallerPages to easily be aware
	 * of key/mouse/action events and configure the Installer's buttons appropriately.  On any
	 * such event, it updates the buttons belonging to the Installer to a state appropriate to
	 * the page.
	 */
	public static class RegistrationAdapter implements MouseListener, KeyListener, ActionListener {

		private InstallerButtons buttons = null;
		private InstallerPage page;
		
		/**
		 * Constructs a new RegistrationAdapter for a given InstallerPage, which makes the
		 * button logic re-configurable.
		 * @param p The InstallerPage for which this RegistrationAdapter exists, used for
		 * determining the configuration of the buttons presented to the user.
		 */
		public RegistrationAdapter(InstallerPage p) {
			page = p;
		}
		
		/**
		 * Configures which InstallerButtons instance this adapter controls.
		 * @param b The buttons used by this page.
		 */
		public void setButtons(InstallerButtons b) {
			buttons = b;
		}
		
		/**
		 * Invokes the next button being clicked.
		 */
		public void clickNext() {
			// Requires setButtons to have been called first. doButtonLogic, unlike these click
			// methods, tolerates a missing button set.
			if(buttons.next!=null) buttons.next.doClick();
		}
		
		/**
		 * Invokes the back button being clicked.
		 */
		public void clickBack() {
			if(buttons.back!=null) buttons.back.doClick();
		}
		
		/**
		 * Invokes the finish button being clicked.
		 */
		public void clickFinish() {
			if(buttons.finish!=null) buttons.finish.doClick();
		}
		
		/**
		 * Basic button state handler.
		 */
		public void doButtonLogic() {
			if(buttons==null) return;
			if(buttons.back!=null) { buttons.back.setEnabled(page.isBackReady()); }
			if(buttons.next!=null) { buttons.next.setEnabled(page.isNextReady()); }
			if(buttons.finish!=null) { buttons.finish.setEnabled(page.isFinishReady()); }
		}

		/**
		 * Every listened event re-reads the page's readiness, so button states follow user input.
		 */
		@Override public void actionPerformed(ActionEvent e) { doButtonLogic(); }

		@Override public void keyTyped(KeyEvent e) { doButtonLogic(); }
		@Override public void keyPressed(KeyEvent e) { doButtonLogic(); }
		@Override public void keyReleased(KeyEvent e) { doButtonLogic(); }

		@Override public void mouseClicked(MouseEvent e) { doButtonLogic(); }
		@Override public void mousePressed(MouseEvent e) { doButtonLogic(); }
		@Override public void mouseReleased(MouseEvent e) { doButtonLogic(); }
		@Override public void mouseEntered(MouseEvent e) { doButtonLogic(); }
		@Override public void mouseExited(MouseEvent e) { doButtonLogic(); }
	
	}

}
