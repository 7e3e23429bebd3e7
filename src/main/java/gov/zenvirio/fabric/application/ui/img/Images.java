package gov.zenvirio.fabric.application.ui.img;

import gov.zenvirio.fabric.application.ui.FabricUIUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Provides methods for constructing various images and image icons used by the
 * Fabric application.
 */
public class Images
{
	/**
	 * Completely transparent color which is used to make the interior of the
	 * glass shapes transparent.
	 */
	public static final Color TRANSPARENT = new Color(255, 255, 255, 0);
	/**
	 * Cache shared by all callers, keyed by resource name. Failed loads are never cached, so a
	 * missing resource is looked up again on every call. Two threads loading the same name may
	 * both read it; the later put wins.
	 */
	private static final ConcurrentHashMap<String, BufferedImage> loaded = new ConcurrentHashMap<String, BufferedImage>();
	
	/**
	 * Loads a BufferedImage for drawing on a graphics context. If the given
	 * filename has been loaded before, then this method returns the existing
	 * image from cache. Otherwise, the file is retrieved from the classpath.
	 * @param name The image file name.
	 * @return The BufferedImage, or <code>null</code> if it cannot be loaded.
	 */
	public static BufferedImage getBufferedImage(String name)
	{
		BufferedImage image = loaded.get(name);
		if (image != null) return image;
		
		// Class.getResource resolves the name relative to this class's package unless it starts
		// with "/".
		URL url = Images.class.getResource(name);
		if (url == null) return null;
		
		try
		{
			image = ImageIO.read(url);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		
		// ImageIO.read returns null when no registered reader handles the format.
		if (image == null) return null;
		
		loaded.put(name, image);
		return image;
	}
	
	/**
	 * Creates a dark color from the given color by cutting the RGB values in
	 * half. The alpha value is not changed. Cyan maps to blue.
	 * @param color Color for which to create a dark variant.
	 * @return The dark color.
	 */
	public static Color createDark(Color color)
	{
		Color dark = new Color(
			color.getRed() / 2,
			color.getGreen() / 2,
			color.getBlue() / 2,
			color.getAlpha()
		);
		
		// Color.equals compares alpha too, so only fully opaque cyan takes this branch.
		if (color.equals(Color.CYAN)) dark = Color.blue;
		return dark;
	}
	
	/**
	 * Creates a glass sphere image for drawing on Swing components.
	 * @param radius Radius in pixels of the spherical image; diameter is 2x this value.
	 * @param bright Whether or not to draw a bright appearance.
	 * @return {@link BufferedImage} containing a sphere with the given
	 *     dimensions, or <code>null</code> if the given radius &le; 0.
	 */
	public static BufferedImage createGlassSphere(int radius, boolean bright, Color color)
	{
		if (radius < 1) return null;
		
		BufferedImage highlight = Images.getBufferedImage("sphere_highlight_120.png");
		// The image is 2 * radius square, and pad is 1/25 of the diameter. For example, radius 40
		// gives 80x80 with pad 3, leaving a dark rim around the gradient face.
		BufferedImage sphere = new BufferedImage(radius * 2, radius * 2, BufferedImage.TYPE_INT_ARGB);
		int pad = sphere.getWidth() / 25;
		Color dark = createDark(color);
		
		if (!bright)
		{
			// not bright => dark
			color = color.darker();
		}
		else
		{
			// bright
			dark = dark.brighter();
		}
		
		// GradientPaint is acyclic: pixels above y = 1.1r are solid dark, pixels below 1.6r are
		// solid color, and the blend lies between.
		GradientPaint face = new GradientPaint(
			0.0f, 1.6f * radius, color,
			0.0f, 1.1f * radius, dark
		);
		
		Graphics2D g2d = sphere.createGraphics();
		FabricUIUtil.setHighQualityRenderingHints(g2d);
		
		g2d.setColor(TRANSPARENT);
		g2d.fillRect(0, 0, sphere.getWidth(), sphere.getHeight());
		
		g2d.setColor(dark);
		g2d.fillOval(0, 0, sphere.getWidth(), sphere.getHeight());
		
		g2d.setPaint(face);
		g2d.fillOval(pad, pad, sphere.getWidth() - (2 * pad), sphere.getHeight() - (2 * pad));
		
		g2d.drawImage(highlight, 0, 0, sphere.getWidth(), sphere.getHeight(), null);
		
		return sphere;
	}
	
	/**
	 * Adds centered text to an existing image.
	 * @param image Image to which to append text.
	 * @param text Text to draw on the image in the center.
	 * @param c Color to use to draw the text.
	 * @return A copy of the image with the text added.
	 */
	public static BufferedImage addTextToImage(BufferedImage image, String text, Color c)
	{
		BufferedImage b = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
		Rectangle2D r = null;
		Graphics2D g2d = b.createGraphics();
		FabricUIUtil.setHighQualityRenderingHints(g2d);
		
		g2d.drawImage(image, 0, 0, null);
		g2d.setColor(new Color(
			c.getRed(),
			c.getGreen(),
			c.getBlue(),
			230
		));
		
		Font orig = FabricUIUtil.getDefaultFont();
		
		// find a power of 2 (at least 128) bounded by the image size
		int max = 128;
		while ( (max * 2 < image.getWidth()) && (max < image.getHeight()) )
			max *= 2;
		
		// Binary search for the largest font size whose text bounds fit
		// within the inscribed limit.
		int size = max / 2;
		int step = size / 2;
		int bestSize = size;
		
		// The text's larger bound is compared against 1.1 times the half-diagonal of the square on
		// the shorter side; for 300x300 that is about 233 pixels.
		double inscribedMax = 1.1 * Math.sqrt(2.0) * (Math.min(image.getWidth(), image.getHeight()) / 2.0);

		while (step > 0)
		{
			Font f = orig.deriveFont(orig.getStyle(), size);
			Rectangle2D r2 = g2d.getFontMetrics(f).getStringBounds(text, g2d);
			double rMax = Math.max(r2.getWidth(), r2.getHeight());
			
			if (rMax <= inscribedMax)
			{
				// r keeps the bounds of the last tried size that fit and is what the drawing
				// position below is computed from.
				r = r2;
				size += step;
			}
			else
				size -= step;
			
			bestSize = size;
			step /= 2;
		}
		
		// If no tried size fit, the copy is returned without text.
		if (r == null) return b;
		
		Font f = orig.deriveFont(orig.getStyle(), bestSize);
		FontMetrics fm = g2d.getFontMetrics(f);
		g2d.setFont(f);
		
		// drawString places the baseline, so the vertical position adds the line height and backs
		// off by one and a half descents.
		g2d.drawString(
			text,
			(float)((b.getWidth() - r.getWidth()) / 2.0),
			(float)((b.getHeight() - r.getHeight()) / 2.0) + fm.getHeight() - 3 * fm.getDescent() / 2
		);
		
		return b;
	}
	
	/**
	 * Creates a glass square image for drawing on Swing components.
	 * @param size Pixel size of the resulting square.
	 * @param bright Whether or not to draw a bright appearance.
	 * @return BufferedImage containing a glassy square, or <code>null</code>
	 *     if the given size &le; 0.
	 */
	public static BufferedImage createGlassSquare(int size, boolean bright, Color color)
	{
		if (size < 1) return null;
		
		BufferedImage square = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = square.createGraphics();
		FabricUIUtil.setHighQualityRenderingHints(g2d);
		
		Color dark = createDark(color);
		
		if (!bright)
		{
			// not bright => dark
			dark = dark.darker();
			color = color.darker();
		}
		else
		{
			// bright
			dark = dark.brighter();
		}
		
		GradientPaint face = new GradientPaint(
			0.0f, 0.80f * size, color,
			0.0f, 0.55f * size, dark
		);
		
		GradientPaint highlight = new GradientPaint(
			0.0f, 0.10f * size, new Color(255, 255, 255, 192),
			0.0f, 0.45f * size, TRANSPARENT
		);
		
		// For size 100: border 5, outer arc 20, inner arc 16.
		int borderWidth = size / 20;
		
		g2d.setColor(dark);
		g2d.fillRoundRect(0, 0, size, size, size / 5, size / 5);
		
		g2d.setPaint(face);
		g2d.fillRoundRect(borderWidth, borderWidth,
		                  size - 2 * borderWidth, size - 2 * borderWidth,
		                  4 * size / 25, 4 * size / 25);
		
		// The highlight covers the same inset shape as the face. It is white at 0.10 size and
		// fades to transparent by 0.45 size, leaving the lower part unchanged.
		g2d.setPaint(highlight);
		g2d.fillRoundRect(borderWidth, borderWidth,
		                  size - 2 * borderWidth, size - 2 * borderWidth,
		                  4 * size / 25, 4 * size / 25);
		
		return square;
	}

	/**
	 * Creates a rectangle icon that has a border, with a color gradient filling the rectangle.
	 * @param border Border color
	 * @param highlight Gradient top color
	 * @param lowlight Gradient bottom color
	 * @param size Image width and height
	 * @return The square image, or <code>null</code> if the given size &le; 0.
	 */
	public static BufferedImage createGradientSquare(Color border, Color highlight, Color lowlight, int size)
	{
		if (size < 1) return null;
		
		BufferedImage im = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = im.createGraphics();
		FabricUIUtil.setHighQualityRenderingHints(g2d);
		
		GradientPaint gp = new GradientPaint(0.0f, 0.0f, highlight, 0.0f, size, lowlight);
		
		g2d.setPaint(gp);
		// The fill starts at (1, 1), leaving the top row and left column for the border drawn
		// next.
		g2d.fillRect(1, 1, size - 1, size - 1);
		
		g2d.setColor(border);
		g2d.drawRect(0, 0, size, size);
		
		return im;
	}
	
	/**
	 * Creates a list of Fabric frame icons for use in
	 * {@link JFrame#setIconImages(List)}.
	 * @return List of Fabric frame icons.
	 */
	public static List<Image> getFrameIconImages()
	{
		List<Image> l = new LinkedList<Image>();
		// Resources that cannot be loaded are added to the list as null.
		l.add(getBufferedImage("fabric_logo_48.png"));
		l.add(getBufferedImage("fabric_icon_24.png"));
		
		return l;
	}
	
	private Images() { }
	
	public static void main(String[] args)
	{
		int s = 32;
		JFrame j = new JFrame();
		j.setSize(200, 200);
		j.setLocationRelativeTo(null);
		j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		j.add(new JLabel(new ImageIcon(createGlassSphere(s, true, Color.CYAN))));
		j.setVisible(true);
	}
}
