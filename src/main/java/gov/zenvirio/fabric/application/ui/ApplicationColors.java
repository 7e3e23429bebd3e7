package gov.zenvirio.fabric.application.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstraction that maps strings to colors.  Enables keeping track
 * of which application colors have been set and which ones have not.
 * Basic implementation is in-memory only.  Subclasses could serialize
 * the map if the colors should persist across uses of the program.
 * 
 *  
 * 
 */
public abstract class ApplicationColors {
	
	public static final String PROP_NEXT_COLOR = "next.color";
	
	/**
	 * Palette handed out in order. After 16 applications the colors repeat from the start.
	 */
	private static final int[] colors = {0xFF0000, 0x00FFFF, 0x00FF00,
			0x800080, 0xFFD700, 0x0000FF, 0xFFA500, 0x000000, 0xBBBBBB,
			0x8B4513, 0x8A2BE2, 0x40E0D0, 0xDC143C, 0x7171C6, 0xFF9912,
			0xEEEEE0};
	
	protected Map<String,Integer> appColorMap;
	protected volatile int nextColor;
	
	protected ApplicationColors(){
		reset();
	}
	
	private void reset(){
		if(appColorMap != null)
			appColorMap.clear();
		else
			appColorMap = new HashMap<String,Integer>();
		
		this.nextColor = 0;
	}
	
	public int getColorForApplication(String application){
		// A null application gets 0 without using a palette entry.
		if(application == null)
			return 0;
		synchronized(appColorMap){
			Integer c = appColorMap.get(application);
			if(c == null){
				// New applications take the next palette entry, then the index wraps. For example,
				// the 17th new application gets colors[0] again.
				c = colors[nextColor];
				appColorMap.put(application, c);
				if(++nextColor >= colors.length)
					nextColor = 0;
			}
			return c;
		}
	}
	
	public void setColorForApplication(String application, int color){
		synchronized(appColorMap){
			appColorMap.put(application, color);
		}
	}
	
	
	
}
