package gov.zenvirio.fabric.application.ui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Static methods for displaying information about exceptions.
 */
public class ThrowableHandler
{
	private ThrowableHandler() { }
	
	/**
	 * Calls {@link Throwable#printStackTrace()} and opens a non-modal dialog
	 * that shows the stack trace in a scrollable window.
	 * @param t Throwable whose stack trace to display.
	 */
	public static void printStackTrace(Throwable t)
	{
		printStackTrace(t, null);
	}
	
	/**
	 * Calls {@link Throwable#printStackTrace()} and opens a non-modal dialog
	 * that shows the stack trace in a scrollable window.
	 * @param t Throwable whose stack trace to display.
	 * @param parent Component to be used as the parent of the dialog; may be <code>null</code>.
	 */
	public static void printStackTrace(Throwable t, Component parent)
	{
		// The full trace, including message and causes, still goes to standard error.
		t.printStackTrace();
		StringBuilder trace = new StringBuilder();
		// The dialog text holds only the frames of t itself, without its message or cause chain.
		for (StackTraceElement e : t.getStackTrace())
		{
			trace.append(e.toString());
			trace.append("\n");
		}
		
		FabricOptionPane fop = new FabricOptionPane();
		fop.setMessageType(FabricOptionPane.ERROR_MESSAGE);
		fop.setMessage(new Object[] {
			new JLabel("An exception has occurred."),
			new JScrollPane(new JTextArea(trace.toString()))
		});
		
		JDialog d = fop.createDialog("Exception");
		d.setSize(256, 384);
		d.setLocationRelativeTo(parent);
		// Non-modal, so setVisible returns at once instead of blocking the caller until the dialog
		// closes.
		d.setModal(false);
		d.setVisible(true);
	}
}
