package gov.zenvirio.fabric.application.ui;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;
import gov.zenvirio.fabric.system.ExecutionContext;
import gov.zenvirio.fabric.system.config.ConfigurationContainer;

import java.io.File;
import java.io.IOException;

/**
 * Provides an application colors implementation that maps
 * to a file that determines whether an application has already
 * a color assigned to it.
 * 
 * This class should only be used on a server, as the colors
 * file will not be loaded or saved in any context other
 * than the SERVER context.
 * 
 * 
 */
public class ServerApplicationColors extends ApplicationColors{
	private static final Logger logger = Loggers.getLogger(ServerApplicationColors.class);
	
	/**
	 * Resolved against the working directory, as cfg/fabric.colors.
	 */
	private static final File cfg = new File("cfg","fabric.colors");
	
	private static ServerApplicationColors instance = null;
	
	private ExecutionContext context;
	
	private ServerApplicationColors(ExecutionContext context){
		super();
		this.context = context;
		if(ExecutionContext.SERVER == context)
			load(cfg);
	}
	
	private boolean load(File f){
		try
		{
			ConfigurationContainer c = new ConfigurationContainer(f);
			synchronized(appColorMap){
				// -1 marks a value that cannot be read as an int, so an entry actually stored as
				// -1 is skipped too.
				int bad = -1;
				for(String appName: c.getProperties())
					//Skips the next.color property, which is not an application
					if(!PROP_NEXT_COLOR.equals(appName)){
						int i = c.getPropertyInt(appName, bad);
						if(i != bad)
							appColorMap.put(appName, i);
					}
				// Restores the palette position. It defaults to 0 when the property is absent.
				nextColor = c.getPropertyInt(PROP_NEXT_COLOR, 0);
			}
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			logger.error("exception occurred while loading app colors file at " + f, e);
		}
		return false;
	}
	
	private boolean save(File f){
		// Outside the server context, or in test mode, saving is skipped and reported as success.
		if(context.isTestMode() || ExecutionContext.SERVER != context)
			return true;
		
		ConfigurationContainer c = new ConfigurationContainer();
		c.setPropertyInt(PROP_NEXT_COLOR, nextColor);
		synchronized(appColorMap){
			for(String app: appColorMap.keySet())
				c.setPropertyInt(app, appColorMap.get(app));
		}
		try
		{
			c.writeConfigurationFile(f);
			return true;
		} catch (IOException e)
		{
			logger.error("exception occurred while saving app colors file to " + f, e);
		}
		return false;
	}
	
	@Override
	public int getColorForApplication(String application)
	{
		synchronized(appColorMap){
			// The lock is held across the read and the check, so only a palette assignment made by
			// this call changes nextColor. The lock is reentrant with the one taken in super.
			int nextColor = this.nextColor;
			int c = super.getColorForApplication(application);
			// With 16 palette entries, one assignment always changes nextColor. Lookups of known
			// or null applications write nothing.
			if(nextColor != this.nextColor)
				save(cfg);
			return c;
		}
	}

	@Override
	public void setColorForApplication(String application, int color)
	{
		super.setColorForApplication(application, color);
		// Every explicit assignment rewrites the whole file.
		save(cfg);
	}
	
	public static ServerApplicationColors getInstance(ExecutionContext c){
		// Only the context of the first call is used. Later contexts are ignored.
		if(instance != null)
			return instance;
		
		synchronized(ServerApplicationColors.class){
			if(instance == null)
				instance = new ServerApplicationColors(c);
		}
		
		return instance;
	}
	
	

}
