/*
 * Password field that shows a gray italic hint, with no echo character, while it is empty and
 * unfocused. The real password lives in a separate string, copied from the document on each key
 * release. getPassword returns that string, never the document, so the hint is not reported as a
 * password. setText stores the value and reapplies the focused or unfocused look.
 */
package gov.zenvirio.fabric.application.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class JHintPasswordField extends JPasswordField implements FocusListener{
    
	private static final long serialVersionUID = 1L;
	
	private final String hint;
    private String password;
    private Color fg;
    /**
     * Saves the default echo character so it can be restored after focusLost sets '\0', which
     * shows the hint as plain text.
     */
    private char echo = super.getEchoChar();
    
    public JHintPasswordField(String hintText) {
        hint = hintText;
        password = "";
        fg = getForeground();
        addFocusListener(this);
        addKeyListener(new KeyAdapter(){
	       	 	@Override
	       	 	public void keyReleased(KeyEvent ke){
	       	 		password = new String(JHintPasswordField.super.getPassword());
	       	 	}
        	});
        // Called with no event so the field starts out showing the hint.
        focusLost(null);
    }
    
    @Override
    public void focusGained(FocusEvent e) {
        // getPassword is overridden, so this tests the stored password rather than the visible
        // hint.
        if (getPassword().length == 0) {
        	super.setEchoChar(echo);
            super.setFont(getFont().deriveFont(Font.PLAIN));
            super.setText(password);
            super.setForeground(fg);
        }
    }
    
    @Override
    public void focusLost(FocusEvent e) {
        if (getPassword().length == 0) {
        	super.setFont(getFont().deriveFont(Font.ITALIC));
            super.setForeground(Color.gray);
            super.setText(hint);
            super.setEchoChar('\0');
        }
        else{
        	super.setEchoChar(echo);
        	super.setText(password);
        	super.setForeground(fg);
        	super.setFont(getFont().deriveFont(Font.PLAIN));
        }
    }
    
    @Override
    public char[] getPassword(){
    	return password.toCharArray();
    }
    
    @Override
    public void setText(String t){
    	password = t;
    	if(hasFocus())
    		focusGained(null);
    	else
    		focusLost(null);
    }
    
	public static void main(String[] args){
		JFrame j = FabricUIUtil.createJFrame("Test", 256, 256, JFrame.EXIT_ON_CLOSE);
    	JHintPasswordField t = new JHintPasswordField("Password");
    	j.setLayout(new BorderLayout());
    	j.add(t,BorderLayout.NORTH);
    	j.add(new JTextField(), BorderLayout.SOUTH);
    	j.setVisible(true);
	}
}
