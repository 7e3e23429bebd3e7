package gov.zenvirio.fabric.installer;

import gov.zenvirio.fabric.system.FileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * InstallProvider implementation that uses an existing folder as the installation source.  The
 * basic function of this class is to walk the child tree of a specified folder and copy that
 * information to the given receiver.  The tree walk is semi-specific, as it was intended to
 * recognize the standard folder structure that the Fabric server provides.
 */
public class FolderInstallProvider implements InstallProvider {

	/**
	 * The folder from which the install will be done.
	 */
	private File installFolder;
	
	/**
	 * Constructs a new FolderInstallProvider, using the specified data as the data source.  If
	 * the folder does not exist, or if required sub-folders/resources within that folder do not
	 * exist, this constructor will throw a FileNotFoundException.
	 * 
	 * @param folder The folder to be used as the installation source.
	 * @throws FileNotFoundException If the specified folder does not exist or does not contain
	 * the required resources/sub-folders.
	 */
	public FolderInstallProvider(File folder) throws FileNotFoundException {
		
		//Cursory check that this is likely to actually be the Fabric
		String sep = FileSystem.getFileSeparator();
		// The isDirectory check covers both a missing path and a path that is a plain file.
		if(!folder.isDirectory()) {
			throw (new FileNotFoundException(folder.getAbsolutePath() + " does not exist"));
		} else {
			// Only these folders are required. The "ins" folder copied by installTo is optional,
			// because the tree walk skips missing paths.
			for(var s : new String[] {
				"cfg",
				"lib" + sep + "system",
				"lib" + sep + "support",
				"run"	
			}) {
				File f = new File(folder, s);
				if(!f.isDirectory()) throw(new FileNotFoundException("required installation folder " + f.getAbsolutePath() + " does not exist"));
			}
		}
		
		// The folder is stored only after every required sub-folder has been found, so a
		// constructed provider always points at a complete layout.
		installFolder = folder;
		
	}
	
	/**
	 * Creates a list of files that need to be copied to the InstallRecipient.  This is done by
	 * walking the child tree of the specified child folder(s) of the InstallProvider root and
	 * merging the resulting file lists.
	 * 
	 * @param folders The list of sub-folders (relative to the provider root) that are to be
	 * traversed.
	 * @return The merged list of files that should be copied to the target.
	 */
	private List<File> createCopyList(String...folders) {
		// Files are listed in the order of the folders given, and each folder's files follow the
		// order returned by listFiles.
		List<File> acc = new LinkedList<File>();
		for(var folder : folders) {
			createCopyListHelper(new File(installFolder, folder), acc);
		}
		return(acc);
	}
	
	/**
	 * The recursive worker function that performs the child tree walk, checking a specified file
	 * and, if it is a directory, all of the directory's children.
	 * 
	 * @param f The file to be checked.
	 * @param acc List accumulator for the tree walk.
	 */
	private void createCopyListHelper(File f, List<File> acc) {
		// A missing sub-folder contributes no files and raises no error.
		if(f==null || !f.exists()) { 
			return;
		} else if(f.isDirectory()) {
			File[] array = f.listFiles();
			// listFiles returns null when the directory cannot be read, so that subtree is
			// skipped.
			if(array!=null) { for(var file : array) { createCopyListHelper(file, acc); } }
		} else {
			acc.add(f); //Base case.
		}
	}
	
	/**
	 * Writes a file to an InstallRecipient.  This will break the file into multiple pieces so
	 * that each individual write stays at a bounded buffer size.
	 * 
	 * @param f The file to be copied.
	 * @param r The InstallRecipient to which the file is to be copied
	 * @throws IOException If reading the file or writing to the recipient fails.
	 */
	private void writeFileToReceiver(File f, InstallRecipient r) throws IOException {
		// The relative path is the absolute path with the install folder prefix removed. Any
		// leading separator is then dropped, so "/src/cfg/a.properties" under "/src" becomes
		// "cfg/a.properties".
		String rp = f.getAbsolutePath().replace(installFolder.getAbsolutePath(), "");
		if(rp.startsWith("\\") || rp.startsWith("/")) rp = rp.substring(1);
		byte[] buffer = new byte[16384];
		int bufferBytesRead = 0;
		long totalBytesRead = 0;
		long fileSize = f.length();
		FileInputStream from = new FileInputStream(f);
		// Each chunk is at most 16384 bytes. A 40000 byte file arrives as chunks of 16384, 16384
		// and 7232.
		while((bufferBytesRead=from.read(buffer))>0) {
			boolean close = false;
			totalBytesRead += bufferBytesRead;
			// The chunk that reaches the recorded file size carries close=true, and its buffer is
			// trimmed to the bytes actually read.
			if(totalBytesRead>=fileSize) {
				buffer = Arrays.copyOf(buffer, bufferBytesRead);
				close = true;
			}
			r.writeFileData(rp, buffer, close);
		}
		// An empty file never enters the loop, so it is sent as one zero-length closing write.
		// Without this the recipient would never create it.
		if(totalBytesRead==0) r.writeFileData(rp, new byte[0], true);
		from.close();
	}
	
	@Override
	public void installTo(InstallRecipient receiver) throws IOException {
		
		String s = FileSystem.getFileSeparator();
		String absPath = installFolder.getAbsolutePath();
		if(!absPath.endsWith(s)) absPath += s;
		
		List<File> toCopy = createCopyList("cfg", "ins", "lib" + s + "system", "lib" + s + "support", "run");
		
		// The step count is the number of files, and nextCopyStarted is called once per file.
		receiver.setCopySteps(toCopy.size());
		for(File f : toCopy) {
			receiver.nextCopyStarted(f.getAbsolutePath().replace(absPath, ""));
			writeFileToReceiver(f, receiver);
		}
		
	}

	@Override
	public String getTransferTypeDescription() {
		return("Copy");
	}


}
