package gov.zenvirio.fabric.application.ui.img;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Provides methods for constructing various icons used by the Fabric application.
 */
public class Icons
{
	/**
	 * Creates an ImageIcon which is made up of a highlighted sphere that is
	 * divided into <i>n</i> equal angle quadrants. Each quadrant is colored
	 * using the provided color sample list sequentially, ordered clockwise,
	 * starting from directly above the sphere center.
	 * @param radius Radius of the sphere.
	 * @param br Whether or not to draw a bright appearance.
	 * @param l List of colors to use to draw quadrants. If <code>null</code>
	 *          or blank, defaults to <code>{Color.LIGHT_GRAY}</code>.
	 * @return The sphere image icon.
	 */
	public static ImageIcon createGlassSphere(int radius, boolean br, List<Color> l)
	{
		// A null or empty list becomes a single light gray entry. An empty list passed in is
		// itself modified by this add.
		if (l == null) l = new LinkedList<Color>();
		if (l.isEmpty()) l.add(Color.LIGHT_GRAY);
		
		int i = 0;
		BufferedImage sphere = null;
		BufferedImage[] images = new BufferedImage[l.size()];
		
		for (Color c : l)
		{
			// Each color gets its own full sphere, and every output pixel is copied from exactly
			// one of them. All are the same size, so the first one sets the output dimensions.
			images[i] = Images.createGlassSphere(radius, br, c);
			
			if (sphere == null)
			{
				sphere = new BufferedImage(
					images[i].getWidth(), images[i].getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			}
			 
			i++;
		}
		
		// center x, y
		double c = radius;
		
		// Each pixel's angle from the positive y direction picks its color sector.
		for (int y = 0; y < sphere.getHeight(); y++)
		{
			for (int x = 0; x < sphere.getWidth(); x++)
			{
				// Vector from center to the point:
				double xVal = (x - c), yVal = (y - c);
				
				// Reference vector on the y-axis; quadrants are assigned
				// clockwise from this reference.
				double a = 0, b = 1;
				
				// Angle between the two vectors in degrees:
				double theta = Math.toDegrees(Math.acos((a * xVal + b * yVal) /
				                              (Math.hypot(a, b) * Math.hypot(xVal, yVal))));
				
				// acos gives 0 to 180 degrees, so points left of center are mirrored to cover 180
				// to 360. Because xVal < 0 implies theta > 0, theta stays below 360 and the index
				// stays below l.size(). At the exact center the angle is NaN, and the int cast
				// maps it to 0.
				if (xVal < 0) theta = 360.0 - theta;
				
				// Each sector spans 360 / n degrees; with 4 colors, theta 100 selects images[1].
				BufferedImage im = images[(int)(theta / (360.0 / l.size()))];
				sphere.setRGB(x, y, im.getRGB(x, y));
			}
		}
		
		return new ImageIcon(sphere);
	}
	
	/**
	 * Creates a glass sphere image for drawing on Swing components.
	 * @param radius Radius in pixels of the spherical image; diameter is 2x this value.
	 * @param b Whether or not to draw a bright appearance.
	 * @return ImageIcon containing a sphere icon with the given dimensions, or
	 *     null if the given radius &le; 0.
	 */
	public static ImageIcon createGlassSphere(int radius, boolean b, Color color)
	{
		BufferedImage img = Images.createGlassSphere(radius, b, color);
		if (img == null) return null;
		return new ImageIcon(img);
	}
	
	/**
	 * Creates an ImageIcon for the given file resource, which is looked up in
	 * the classpath using {@link Class#getResource(String)}.
	 * @param name The image file.
	 * @return The ImageIcon for the given name, or <code>null</code> if the
	 *     name resource cannot be found via classpath.
	 */
	public static ImageIcon getImageIcon(String name)
	{
		BufferedImage image = Images.getBufferedImage(name);
		if (image == null) return null;
		return new ImageIcon(image);
	}
	
	/**
	 * Converts an icon to grayscale.
	 * @param orig The icon whose image to convert.
	 * @return A converted copy of the original icon.
	 */
	public static ImageIcon toGrayscale(ImageIcon orig)
	{
		BufferedImage n = new BufferedImage(orig.getIconWidth(), orig.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = n.createGraphics();
		g.drawImage(orig.getImage(), 0, 0, null);
		
		for (int y = 0; y < n.getHeight(); y++)
		{
			for (int x = 0; x < n.getWidth(); x++)
			{
				Color c = new Color(n.getRGB(x, y), true);
				// Weighted luminance 0.3R + 0.59G + 0.11B. The weights sum to 1.0, so the result
				// never exceeds 255 before the cap. Alpha is kept, so transparent pixels stay
				// transparent.
				int i = (int)Math.min(
					0.3 * c.getRed() + 0.59 * c.getGreen() + 0.11 * c.getBlue(),
					255
				);
				
				c = new Color(i, i, i, c.getAlpha());
				n.setRGB(x, y, c.getRGB());
			}
		}
		
		return new ImageIcon(n);
	}

	/**
	 * Creates a rectangle icon that has a border, with a color gradient filling
	 * the rectangle.
	 * @param border Border color
	 * @param highlight Gradient top color
	 * @param lowlight Gradient bottom color
	 * @param size Image width and height
	 * @return The square icon.
	 */
	public static ImageIcon createGradientSquare(Color border, Color highlight, Color lowlight, int size)
	{
		BufferedImage b = Images.createGradientSquare(border, highlight, lowlight, size);
		if (b == null) return null;
		return new ImageIcon(b);
	}

	private Icons() { }

	public static void main(String[] args)
	{
		JFrame j = new JFrame();
		j.setSize(640, 480);
		j.setLocationRelativeTo(null);
		j.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		j.add(new JLabel(createGlassSphere(40, true, Color.RED)));
		j.setVisible(true);
	}
}
