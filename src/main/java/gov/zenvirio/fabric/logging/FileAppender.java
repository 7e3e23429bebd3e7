package gov.zenvirio.fabric.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A simple appender that prints to a file on the local filesystem. This subclasses the 
 * behavior of {@code OutputStreamAppender} so that almost all logging functionality is 
 * just inherited from there.  
 * 
 */
public class FileAppender extends OutputStreamAppender{

	private File file;
	
	/** Constructs a new {@code FileAppender}. Note, If the file already exists, <b>it will be overwritten</b>.
	 * 
	 * @param file The file that should be appended.
	 * 
	 * @throws IOException If the {@code file} cannot be created.
	 */
	public FileAppender( File file ) throws IOException {
		// FileOutputStream truncates an existing file. If the file cannot be opened or created it
		// throws FileNotFoundException, an IOException, and no appender is made.
		super( new FileOutputStream( file ) );
		this.file = file;
	}
	
	/**
	 * Returns the underlying file used by the output stream appender.
	 * @return The file.
	 */
	public File getFile(){
		return file;
	}

}
