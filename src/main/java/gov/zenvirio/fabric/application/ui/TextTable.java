package gov.zenvirio.fabric.application.ui;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Presents arbitrary data in a table format as text.
 * 
 * This algorithm uses SortedMap implementations but does not require them. 
 */
public class TextTable
{
	/**
	 * <pre>
	 * &#x2554;&#x2557;
	 * &#x255A;&#x255D;
	 */
	private static final char CORNER_UL = '\u2554',
	                          CORNER_UR = '\u2557',
	                          CORNER_LL = '\u255A',
	                          CORNER_LR = '\u255D';
	
	/**
	 * <pre>
	 * &#x2550;
	 */
	private static final char HORIZONTAL = '\u2550';
	
	/**
	 * <pre>
	 * &#x2551;
	 */
	private static final char VERTICAL = '\u2551';
	
	/**
	 * <pre>
	 * &#x2560;
	 * &#x2563;
	 */
	private static final char JOIN_L = '\u2560',
	                          JOIN_R = '\u2563';

	/**
	 * Table header cells.
	 */
	private Map<Integer, String> headers = new TreeMap<Integer, String>();
	
	/**
	 * Table content cells.
	 */
	private Map<Integer, Map<Integer, String>> cells = new TreeMap<Integer, Map<Integer, String>>();
	
	/**
	 * Sets the value of the cell at the given location.
	 */
	public TextTable setCell(int row, int col, String content)
	{
		// Row maps are created lazily, so a row exists only after some cell in it has been set.
		Map<Integer, String> r = cells.get(row);
		
		if (r == null)
		{
			r = new TreeMap<Integer, String>();
			cells.put(row, r);
		}
		
		// A null content is stored as given; getCell and toString both read it back as "".
		r.put(col, content);
		return this;
	}
	
	/**
	 * Retrieves the value at the given cell.
	 * @return The value at the given cell.
	 */
	public String getCell(int row, int col)
	{
		Map<Integer, String> r = cells.get(row);
		
		// A missing cell and a cell explicitly set to null both read as "".
		if ( (r != null) && (r.containsKey(col)) )
		{
			String content = r.get(col);
			return content == null ? "" : content;
		}

		return "";
	}
	
	/**
	 * Retrieves the header content at the given column.
	 * @return The header content, or "" if no header exists at the given column.
	 */
	public String getHeader(int col)
	{
		String h = headers.get(col);
		return h == null ? "" : h;
	}
	
	/**
	 * Sets the header content in the given column.
	 */
	public TextTable setHeader(int col, String content)
	{
		headers.put(col, content);
		return this;
	}
	
	/**
	 * Returns one width per column index from 0 up to the highest index used in any header or row,
	 * so gaps in the numbering still get a column. Each width is the longest text in that column.
	 * For example, headers "one" at 0 and "three" at 1, plus a cell "TEST" at column 1, give {3,
	 * 5}.
	 */
	private int[] maxColumnWidths()
	{
		List<Map<Integer, String>> rows = new LinkedList<Map<Integer, String>>();
		rows.add(headers);
		rows.addAll(cells.values());
		
		int maxCol = 0;
		
		for (Map<Integer, ?> m : rows)
		{
			for (Integer c : m.keySet())
			{
				maxCol = Math.max(maxCol, c);
			}
		}
		
		int[] widths = new int[maxCol + 1];
		
		for (Map<Integer, String> m : rows)
		{
			for (Integer c : m.keySet())
			{
				String s = m.get(c);
				if (s == null) s = "";
				
				widths[c] = Math.max(widths[c], s.length());
			}
		}
		
		for (int i = 0; i < widths.length; i++)
		{
			// Keeps every width at least 1 so that each column yields a usable "%-Ns" specifier.
			widths[i] = Math.max(widths[i], 1);
		}
		
		return widths;
	}
	
	/**
	 * Absent columns become "" so every row supplies exactly numCols arguments to the shared
	 * format string.
	 */
	private Object[] asColumns(Map<Integer, String> row, int numCols)
	{
		Object[] cols = new Object[numCols];
		
		for (int c = 0; c < numCols; c++)
		{
			String s = row.get(c);
			cols[c] = s == null ? "" : s;
		}
		
		return cols;
	}
	
	/**
	 * Generates the text table from the headers and cell content.
	 */
	@Override
	public String toString()
	{
		int[] colWidths = maxColumnWidths();
		int cols = colWidths.length;
		
		StringBuilder fb = new StringBuilder();
		StringBuilder tb = new StringBuilder();
		
		// One left-justified specifier per column, separated by three spaces; widths {3, 5} give
		// "%-3s   %-5s".
		for (int i = 0; i < colWidths.length; i++)
		{
			if (i > 0) fb.append("   ");
			fb.append("%-").append(colWidths[i]).append('s');
		}
		
		String f = fb.toString();
		// All rows use the same format, so they all have the header line's length. Borders repeat
		// HORIZONTAL h.length() - 2 times because corners and joins take the place of the two
		// VERTICAL characters.
		String h = VERTICAL + String.format(f, asColumns(headers, cols)) + VERTICAL;
		
		tb.append(CORNER_UL);
		for (int i = 1; i < h.length() - 1; i++) tb.append(HORIZONTAL);
		tb.append(CORNER_UR).append("\n").append(h).append("\n").append(JOIN_L);
		for (int i = 1; i < h.length() - 1; i++) tb.append(HORIZONTAL);
		tb.append(JOIN_R);
		
		// Rows come out in ascending row index order; unused row indices produce no line.
		for (Map<Integer, String> row : cells.values())
		{
			tb.append("\n").append(VERTICAL).append(String.format(f, asColumns(row, cols))).append(VERTICAL);
		}
		
		tb.append("\n").append(CORNER_LL);
		for (int i = 1; i < h.length() - 1; i++) tb.append(HORIZONTAL);
		tb.append(CORNER_LR);
		
		return tb.toString();
	}
	
	public static void main(String[] args)
	{
		System.out.println(new TextTable()
		                   .setHeader(0, "one").setHeader(1, "two").setHeader(2, "two").setHeader(3, "three")
		                   .setCell(0, 0, "this").setCell(0, 1, "is").setCell(0, 2, "a").setCell(0, 3, "...")
		                   .setCell(1, 1, "TEST"));
	}
}
