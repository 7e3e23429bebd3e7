/*
 * Builds a grid of empty labels: a header row whose labels each span columnsPerHeader columns,
 * then the rows of cells, then a filler panel that absorbs leftover space so the grid stays packed
 * at the top left. Text changes only through the setters, and clear empties every label.
 */
package gov.zenvirio.fabric.application.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A label-based table useful for status updates.
 * 
 * 
 */
public class JLabelTable extends JPanel{
	
	private static final long serialVersionUID = 1L;
	private JLabel[] columnHeaders;
	private JLabel[][] cells;
	
	public JLabelTable(int rows, int columns, int columnsPerHeader){
		super(new GridBagLayout());
		initializeFields(rows,columns,columnsPerHeader);
		initializeLayout(columnsPerHeader);
	}
	
	private void initializeFields(int rows, int columns, int colsPerHeader){
		// Integer division drops leftover columns; for example, 5 columns at 2 per header gives 2
		// headers covering columns 0 to 3.
		columnHeaders = new JLabel[columns/colsPerHeader];
		cells = new JLabel[rows][columns];
		
		for(int h=0;h<columnHeaders.length;h++)
			columnHeaders[h] = new JLabel();
		
		for(int r=0;r<rows;r++)
			for(int c=0;c<columns;c++)
				cells[r][c] = new JLabel();
	}

	
	private void initializeLayout(int columnsPerHeader){
		GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 0;
	    c.gridwidth = columnsPerHeader;
	    c.gridheight = 1; 
	    c.weightx = 0;
	    c.weighty = 0;
	    c.anchor = GridBagConstraints.LINE_START;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = new Insets(0,2,0,2);
	    
		for(JLabel h: columnHeaders){
			this.add(h,c);
			c.gridx += columnsPerHeader;
		}
		c.gridwidth = 1;
		
		for(int row=0;row<cells.length;row++){
			c.gridy++;
			for(int col=0;col<cells[row].length;col++){
				// Even columns keep their natural width, while odd columns take horizontal weight
				// and fill, which suits label/value pairs.
				c.weightx = col%2==0?0:1;
				c.gridx = col;
				c.anchor = GridBagConstraints.LINE_START;
				c.fill = col%2==0?GridBagConstraints.NONE:GridBagConstraints.HORIZONTAL;
				this.add(cells[row][col],c);
			}
		}
		
		//A panel toward the end to soak up extra spacing.
		c.gridx = 0;
		c.gridy++;
		// Both this line and getColumns read cells[0], so at least one row is required.
		c.gridwidth = cells[0].length;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		this.add(new JPanel(),c);
		
	}
	
	public void clear(){
		for(JLabel l: columnHeaders)
			l.setText("");
		for(JLabel[] a: cells)
			for(JLabel l: a)
				l.setText("");
	}
	
	public int getRows(){
		return cells.length;
	}
	
	public int getColumns(){
		return cells[0].length;
	}
	
	public void setColumnHeader(int headerIDX, String header){
		columnHeaders[headerIDX].setText(header);
	}
	
	public void setCellData(int row, int col, Object data){
		// The data argument must be non-null because toString is called on it.
		cells[row][col].setText(data.toString());
	}
	

}
