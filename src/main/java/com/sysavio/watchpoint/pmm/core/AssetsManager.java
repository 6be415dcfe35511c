package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.util.PMMProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Manages the un-mapped and mapped assets, with one instance per thread.
 * All other components should use this manager class to handle with unmapped and mapped files
 */
public class AssetsManager {
	
	private static final Logger logger = Logger.getLogger(AssetsManager.class);
	
	private static final String UNMAPPED_FILES_DIR = "unmappedAssets";
	private static final String MAPPED_FILES_DIR = "mappedAssets";
	
	private static class Record {
		private File src, dest;
		Record(File src, File dest) {
			this.src = src;
			this.dest = dest;
		}
		@Override
		public String toString() {
			return "Source: " + src + " | Destination: " + dest;
		}
	}
	
	private static boolean initialized = false;
	
	private static File unmappedFilesDirectory;
	private static File mappedFilesDirectory;
	
	/**
	 * One instance per thread, so each thread keeps its own stack of moves and a rollback on one
	 * thread never undoes another thread's moves. The two directories are static and shared by all
	 * threads.
	 */
	private static ThreadLocal<AssetsManager> instances = new ThreadLocal<AssetsManager>();
	
	/**
	 * Must succeed before getThreadLocalInstance is called. Any failure, such as a missing
	 * property or a path that is not a directory, is rethrown as a RuntimeException and leaves
	 * initialized false.
	 */
	public static void init() {
		try {
			PMMProperties properties = PMMProperties.getInstance();
			String unmappedFilesDirPath = properties.getProperty(UNMAPPED_FILES_DIR);
			String mappedFilesDirPath = properties.getProperty(MAPPED_FILES_DIR);
			unmappedFilesDirectory = new File(unmappedFilesDirPath);
			if (!unmappedFilesDirectory.exists() || !unmappedFilesDirectory.isDirectory()) {
				throw new RuntimeException(unmappedFilesDirectory + " does not exist or is not a directory.");
			}
			mappedFilesDirectory = new File(mappedFilesDirPath);
			if (!mappedFilesDirectory.exists() || !mappedFilesDirectory.isDirectory()) {
				throw new RuntimeException(mappedFilesDirectory + " does not exist or is not a directory.");
			}
			initialized = true;
		} catch (Exception e) {
			throw new RuntimeException("Failed to initialize.", e);
		}
	}
	
	/**
	 * Moves made since the last begin, commit or rollback, with the newest on top so a rollback
	 * undoes them in reverse order.
	 */
	private Stack<Record> records = new Stack<Record>();
	
	private AssetsManager() {
		if (!initialized) {
			throw new RuntimeException("Not initialized properly. Check previous errors.");
		}		
	}
	
	public static AssetsManager getThreadLocalInstance() {
		AssetsManager instance = instances.get();
		if (instance == null) {
			instance = new AssetsManager();
			instances.set(instance);
		}
		return instance;
	}
	
	public File getUnmappedFilesDirectory() {
		return unmappedFilesDirectory;
	}
	
	public File getMappedFilesDirectory() {
		return mappedFilesDirectory;
	}
	
	public List<File> getUnmappedFiles() throws IOException {
		return getAllFiles(unmappedFilesDirectory);
	}

    public List<File> getUnmappedFiles(String fileName, String pathFilter) throws IOException {
        List<File> result = new ArrayList<File>();
        result = getFiles(unmappedFilesDirectory, fileName, pathFilter);
        
        return result;
    }
	
	/**
	 * Moves the given unmapped file to mapped file directory and returns the reference to the file.<br/>
	 * This method must be called within a transaction between beginTransaction() and (commitTransaction() or rollbackTransaction())
	 * methods if transaction logic needs to be used.
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public File moveToMappedFilesDirectory(File file) throws IOException, RuntimeException {
		if (!file.exists()) {
			throw new FileNotFoundException("File does not exist. File: " + file);
		}
		if (!file.isFile()) {
			throw new RuntimeException("File is not a normal file. File: " + file);
		}
		// The millisecond suffix gives every move its own directory, so files with the same name
		// do not collide. For example, a.mxf becomes mappedAssets/a.mxf_<millis>/a.mxf. If that
		// directory is already taken, the next free millisecond value is claimed instead.
		long millis = System.currentTimeMillis();
		File targetDir = new File(mappedFilesDirectory, file.getName() + "_" + millis);
		while (!targetDir.mkdir() && targetDir.exists()) {
			millis++;
			targetDir = new File(mappedFilesDirectory, file.getName() + "_" + millis);
		}
		File targetFile = new File(targetDir, file.getName());
		move(file, targetFile);
		// Pushed only after the move succeeds, so a rollback never reverses a move that did not
		// happen.
		records.push(new Record(file, targetFile));
		return targetFile;
	}

    /**
     * Moves the given mapped file to the un-mapped folder
     *
     * @param file
     * @return File
     * @throws IOException
     * @throws RuntimeException
     */
    public File moveToUnmappedFilesDirectory(File file, String filterDir) throws IOException, RuntimeException {
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist. File: " + file);
        }
        if (!file.isFile()) {
            throw new RuntimeException("File is not a normal file. File: " + file);
        }
        // add a filter directory to the un-mapped directory so that an 'update' puts the asset back where it came from
        // With filterDir X, a.mxf lands at unmappedAssets/X/a.mxf_<millis>/a.mxf; a taken
        // directory makes it claim the next free millisecond value.
        long millis = System.currentTimeMillis();
        File targetDir = new File(unmappedFilesDirectory, filterDir + File.separator + file.getName() + "_" + millis);
        while (!targetDir.mkdirs() && targetDir.exists()) {
            millis++;
            targetDir = new File(unmappedFilesDirectory, filterDir + File.separator + file.getName() + "_" + millis);
        }
        File targetFile = new File(targetDir, file.getName());
        move(file, targetFile);
        records.push(new Record(file, targetFile));
        return targetFile;
    }
	
	public void beginTransaction() {
		logger.debug("Begining transaction");
		// Discards any earlier records, so moves made before this call can no longer be rolled
		// back.
		records.clear();
	}
	
	public void commitTransaction() {
		logger.debug("Committing transaction");
		records.clear();
	}
	
	public void rollbackTransaction() {
		logger.debug("Rolling back transaction. Records: " + records);
		List<Record> failedRecords = new ArrayList<Record>();
		// Keeps going after a failed move back, so one failure does not stop the rest. All
		// failures are reported together once the stack is empty.
		while (!records.isEmpty()) {
			Record record = records.pop();
			try {
				move(record.dest, record.src);
			} catch (Exception e) {
				failedRecords.add(record);
			}
		}
		records.clear();
		if (!failedRecords.isEmpty()) {
			throw new RuntimeException("Rollback failed for: " + failedRecords);
		}
	}
	
	private void move(File src, File dest) throws IOException {
		// Creates the per-move directory. The mkdirs result is not checked, so a failure here only
		// shows up as renameTo returning false.
		dest.getParentFile().mkdirs();
		if (src.renameTo(dest)) {
			logger.debug("Moved file: " + src + " to: " + dest);
			// Removes the source's directory if the move emptied it and it is not one of the two
			// root directories, so a rollback leaves no empty timestamp folder behind.
			File srcDir = src.getParentFile();
			if (!srcDir.equals(unmappedFilesDirectory) && !srcDir.equals(mappedFilesDirectory)) {
				deleteIfEmpty(srcDir);
			}
		} else {
			// Removes the directory just created, so a failed move leaves no empty folder.
			deleteIfEmpty(dest.getParentFile());
			throw new IOException("Failed to move file: " + src + " to: " + dest);
		}
	}
	
	private void deleteIfEmpty(File dir) {
		String[] contents = dir.list();
		// list() returns null on an I/O error or when dir is not a directory. In that case the
		// directory is kept and only a warning is logged.
		if (contents == null) {
			logger.warn("Failed to delete directory: " + dir + " | Reason: Failed to get list of files in the directory");
			return;
		}
		if (contents.length == 0) {
			if (dir.delete()) {
				logger.debug("Deleted directory: " + dir);
			} else {
				logger.warn("Failed to delete directory: " + dir);
			}
		}
	}
	
	/**
	 * Recurses into every entry that is not a plain file. One unreadable directory aborts the
	 * whole listing with an IOException.
	 */
	private List<File> getAllFiles(File dirFile) throws IOException {
		List<File> files = new ArrayList<File>();
		File[] dirContents = dirFile.listFiles();
		if (dirContents == null) {
			throw new IOException("IO Exception occurred while trying to get list of files for directory: " 
					+ dirFile.getAbsolutePath());
		}
		for (File file : dirContents) {
			if (file.isFile()) {
				files.add(file);
			} else {
				files.addAll(getAllFiles(file));
			}
		}
		return files;
	}

    private List<File> getFiles(File dirFile, String fileName, String pathFilter) throws IOException {
        List<File> fileList = new ArrayList<File>();
        File[] dirContents = dirFile.listFiles();
        if (dirContents == null) {
            throw new IOException("IO Exception occurred while trying to get list of files for directory: "
                    + dirFile.getAbsolutePath());
        }
        for (File file : dirContents) {
            if (file.isFile()) {
                // A file matches only if its name equals fileName exactly and its absolute path
                // contains pathFilter as a substring. A null pathFilter matches nothing.
                if (pathFilter != null && file.getAbsolutePath().contains(pathFilter) && file.getName().equals(fileName)) {
                    fileList.add(file);
                }
            } else {
                fileList.addAll(getFiles(file, fileName, pathFilter));
            }
        }
        return fileList;
    }
}
