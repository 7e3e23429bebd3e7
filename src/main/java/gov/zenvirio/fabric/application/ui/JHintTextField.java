/*
 * Text field that shows its hint in gray italics while the stored text is empty and the field
 * lacks focus. Each key release copies the document into the stored text. getText returns only
 * that stored text, so callers never get the hint. setText updates the stored text and redraws
 * through the focus handlers.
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
import javax.swing.JTextField;

/**
 * Extends from a regular text field with hint text.
 * 
 *  
 * 
 */
public class JHintTextField extends JTextField implements FocusListener{
    
	private static final long serialVersionUID = 1L;
	
	private final String hint;
    private String text;
    private Color fg;
    
    public JHintTextField(String hintText) {
        hint = hintText;
        text = "";
        fg = getForeground();
        addFocusListener(this);
        addKeyListener(new KeyAdapter(){
        	 	@Override
        	 	public void keyReleased(KeyEvent ke){
        	 		text = JHintTextField.super.getText();
        	 	}
        	});
        
        // The stored text starts empty, so the field opens showing the hint.
        focusLost(null);
    }
    
    @Override
    public void focusGained(FocusEvent e) {
        // getText is overridden, so this tests the stored text. When it is empty, the hint in the
        // document is replaced by an empty string, ready for typing.
        if (getText().isEmpty()) {
            super.setText(text);
            super.setForeground(fg);
            super.setFont(getFont().deriveFont(Font.PLAIN));
        }
    }
    @Override
    public void focusLost(FocusEvent e) {
        if (getText().isEmpty()) {
            super.setText(hint);
            super.setForeground(Color.gray);
            super.setFont(getFont().deriveFont(Font.ITALIC));
        }
        else{
        	// When stored text exists, the document is reset to it in the normal color and plain
        	// font.
        	super.setText(text);
        	super.setForeground(fg);
        	super.setFont(getFont().deriveFont(Font.PLAIN));
        }
    }
    
    @Override
    public String getText(){
    	return text;
    }
    
    @Override
    public void setText(String t){
    	text = t;
    	if(hasFocus())
    		focusGained(null);
    	else
    		focusLost(null);
    }
    
    public static void main(String[] args){
    	JFrame j = FabricUIUtil.createJFrame("Test", 256, 256, JFrame.EXIT_ON_CLOSE);
    	JHintTextField t = new JHintTextField("Hint");
    	j.setLayout(new BorderLayout());
    	j.add(t,BorderLayout.NORTH);
    	j.add(new JTextField(), BorderLayout.SOUTH);
    	j.setVisible(true);
    }
}
