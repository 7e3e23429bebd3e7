package gov.zenvirio.fabric.installer;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Stores visual information to be used by the server installer.  This will contain components to
 * modify the colors used by all of the visual elements for the installer.  The color options are
 * made into members of this class and should be seen across the entire tree of controls that
 * comprise the installer.
 */
public class InstallerBranding {
	
	/**
	 * The background color for the banner at the top of the install wizard.
	 */
	private Color bannerBackground;
	
	/**
	 * The background color on the panel containing navigation controls.
	 */
	private Color buttonsBackground;
	
	/**
	 * The default background color of text fields when they are enabled.
	 */
	private Color defEnabledTextBG;
	
	/**
	 * The default background color of text fields when they are disabled.
	 */
	private Color defDisabledTextBG;
	
	/**
	 * The color of a component that has not been validated.
	 */
	private Color unvalidated;
	
	/**
	 * The color of a component that has been validated.
	 */
	private Color validated;

	/**
	 * The logo used at the top of the pages, on the banners.
	 */
	private ImageIcon logo;
	
	/**
	 * Default colors are read from the look and feel active at construction. Later look-and-feel
	 * changes are not reflected.
	 */
	public InstallerBranding(ImageIcon logo) {
		this.logo = logo;
		// Light red for unvalidated fields and light green for validated ones.
		unvalidated = new Color(255, 235, 235);
		validated = new Color(235, 255, 235);
		bannerBackground = Color.white; //banners
		buttonsBackground = new JLabel().getBackground(); //current default label background
		
		//Read the default text field backgrounds, which differ among look and feels
		JTextField field = new JTextField(" ");		
		
		// A throwaway text field is read in both states, because the enabled and disabled
		// backgrounds differ between look and feels.
		field.setEnabled(true);
		defEnabledTextBG = field.getBackground();
		
		field.setEnabled(false);
		defDisabledTextBG = field.getBackground();
	}
	
	/**
	 * Returns the color at the top of the installation window.
	 * @return The banner background color used on individual panels.
	 */
	public Color getBannerBackground() {
		return bannerBackground;
	}

	/**
	 * Returns the color on the button bar.  By default this is the default label background of
	 * the current look and feel.
	 * @return The background color on the navigation button bar.
	 */
	public Color getButtonsBackground() {
		return buttonsBackground;
	}
	
	/**
	 * Gets the current, default color, for a text field, taking into account if the text field
	 * is/is not enabled.
	 * @param enabled Whether the text field is enabled.
	 * @return The default background color for a text field in that state.
	 */
	public Color getDefaultTextBackground(boolean enabled) {
		if(enabled) {
			return(defEnabledTextBG);
		} else {
			return(defDisabledTextBG);
		}
	}

	/**
	 * Obtains the logo to be presented to the installation user.  The logo is the small icon at
	 * the top-right of the installation window.
	 * @return The icon to be rendered on the top of the install window.
	 */
	public ImageIcon getLogo() {
		return logo;
	}
	
	/**
	 * Gets the background color for fields that have not been validated.
	 * @return The background color for unvalidated fields.
	 */
	public Color getUnvalidated() {
		return unvalidated;
	}
	
	/**
	 * Gets the background color for fields that have been validated.
	 * @return The background color for any validated field.
	 */
	public Color getValidated() {
		return validated;
	}

	/**
	 * Sets the color for the top banner for the installation wizard.
	 * @param bannerBackground Background color for each individual panel at the top of the window.
	 */
	public void setBannerBackground(Color bannerBackground) {
		this.bannerBackground = bannerBackground;
	}

	/**
	 * Sets the background color of the navigation button panel.
	 * @param buttonsBackground The new background color for the navigation button panel.
	 */
	public void setButtonsBackground(Color buttonsBackground) {
		this.buttonsBackground = buttonsBackground;
	}
	
	/**
	 * The background color for fields that have not yet been validated.
	 * @param unvalidated New color for unvalidated fields/controls.
	 */
	public void setUnvalidated(Color unvalidated) {
		this.unvalidated = unvalidated;
	}

	/**
	 * The background color for fields that have been validated.
	 * @param validated New color for validated fields/controls.
	 */
	public void setValidated(Color validated) {
		this.validated = validated;
	}
	
}
