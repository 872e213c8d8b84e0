package nl.zenvaro.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;

/**
 *
 * This class monitors a directory if files are added removed or modified
 *
 *
 * <pre>
 *  Example usage:
 *      DirectoryMonitor lMonitor = new DirectoryMonitor().withDirectory(new File("C:/tmp"));
 *      lMonitor.start();
 *      lMonitor.stop();
 * </pre>
 *
 *
 */
public class DirectoryMonitor
{
	public interface ChangeListener
	{
		void changed(File file);
	}

	public interface AddListener
	{
		void added(File file);
	}

	public interface DeleteListener
	{
		void deleted(File file);
	}

	/**
	 * By default, this class only returns only files
	 */
	public static final FileFilter OnlyFilesFileFilter = new FileFilter()
	{
		public boolean accept(File pathname)
		{
			return pathname.isFile();
		}
	};

	{
		// Runs before any constructor, so every monitor starts with the files-only filter.
		iFileFilter = OnlyFilesFileFilter;
	}

	private Logger logger = Slf4jUtil.createLogger();

	/**
	 * @uml.property name="directory"
	 */
	private volatile File iDirectory = null;

	/**
	 * Setter of the property <tt>directory</tt>
	 * @param value  the directory to monitor
	 * @uml.property name="directory"
	 */
	public void setDirectory(File value)
	{
		// A null directory is accepted here, but polling then fails on getDirectory().listFiles.
		if (value != null && !value.isDirectory())
			throw new IllegalArgumentException("Must be a directory " + value.getAbsolutePath());

		iDirectory = value;

		if (logger.isDebugEnabled()) logger.debug(hashCode() + " monitoring " + getDirectory());
	}

	/**
	 * Getter of the property <tt>directory</tt>
	 * @return  the directory to monitor
	 * @uml.property name="directory"
	 */
	public File getDirectory()
	{
		return iDirectory;
	}

	public static final String DIRECTORY_PROPERTY_ID = "directory";

	/** Builder-pattern setter */
	public DirectoryMonitor withDirectory(File value)
	{
		setDirectory(value);
		return this;
	}

	/**
	 * @uml.property name="initialDelay"
	 */
	private volatile int iInitialDelay = 1000;

	/**
	 * Setter of the property <tt>initialDelay</tt>
	 * @param value  the initial delay before checking starts
	 * @uml.property name="initialDelay"
	 */
	public void setInitialDelay(int value)
	{
		this.iInitialDelay = value;
	}

	/**
	 * Getter of the property <tt>initialDelay</tt>
	 * @return  the initial delay before checking starts
	 * @uml.property name="initialDelay"
	 */
	public int getInitialDelay()
	{
		return iInitialDelay;
	}

	public static final String INITIALDELAY_PROPERTY_ID = "initialDelay";

	/** Builder-pattern setter */
	public DirectoryMonitor withInitialDelay(int value)
	{
		setInitialDelay(value);
		return this;
	}

	/**
	 * @uml.property name="pollDelay"
	 */
	private volatile int iPollDelay = 5000;

	/**
	 * Setter of the property <tt>pollDelay</tt>
	 * @param value  the delay between checks
	 * @uml.property name="pollDelay"
	 */
	public void setPollDelay(int value)
	{
		iPollDelay = value;
		// Changing the delay or daemon flag replaces a running timer only, so a monitor that is
		// not started does not start polling.
		if (iTimer != null) createTimer();
	}

	/**
	 * Getter of the property <tt>pollDelay</tt>
	 *
	 * @return  the delay between checks
	 * @uml.property name="pollDelay"
	 */
	public int getPollDelay()
	{
		return iPollDelay;
	}

	public static final String POLLDELAY_PROPERTY_ID = "pollDelay";

	/** Builder-pattern setter */
	public DirectoryMonitor withPollDelay(int value)
	{
		setPollDelay(value);
		return this;
	}

	/**
	 * @uml.property name="daemon"
	 */
	private volatile boolean iDaemon = false;

	/**
	 * Setter of the property <tt>daemon</tt>
	 * @param value  is timer a daemon thread
	 * @uml.property name="daemon"
	 */
	public void setDaemon(boolean value)
	{
		iDaemon = value;
		if (iTimer != null) createTimer();
	}

	/**
	 * Getter of the property <tt>daemon</tt>
	 *
	 * @return  is timer a daemon thread
	 * @uml.property name="daemon"
	 */
	public boolean getDaemon()
	{
		return iDaemon;
	}

	public static final String DAEMON_PROPERTY_ID = "daemon";

	/** Builder-pattern setter */
	public DirectoryMonitor withDaemon(boolean value)
	{
		setDaemon(value);
		return this;
	}

	/**
	 * @uml.property name="fileFilter"
	 */
	private volatile FileFilter iFileFilter;

	/**
	 * Setter of the property <tt>fileFilter</tt>
	 * @param value  Filter to apply to files in the directory
	 * @uml.property name="fileFilter"
	 */
	public void setFileFilter(FileFilter value)
	{
		iFileFilter = value;
	}

	/**
	 * Getter of the property <tt>fileFilter</tt>
	 * @return  Filter to apply to files in the directory
	 * @uml.property name="fileFilter"
	 */
	public FileFilter getFileFilter()
	{
		return iFileFilter;
	}

	public static final String FILEFILTER_PROPERTY_ID = "fileFilter";

	/** Builder-pattern setter */
	public DirectoryMonitor withFileFilter(FileFilter value)
	{
		setFileFilter(value);
		return this;
	}

	/** Starts the monitor */
	public DirectoryMonitor start()
	{
		if (logger.isDebugEnabled()) logger.debug(hashCode() + " " + getDirectory() + " start");

		createTimer();
		return this;
	}

	/** Stops the monitor */
	public void stop()
	{
		if (logger.isDebugEnabled()) logger.debug(hashCode() + " " + getDirectory() + " stop");

		if (iTimer != null)
		{
			iTimer.cancel();
		}
		iTimer = null;
	}

	/** Call this method before the monitor is started to skip existing files */
	public DirectoryMonitor skipExistingFiles()
	{
		if (iTimer != null) throw new IllegalStateException("Timer is already running");

		// Seeds the tracking map so files already present fire no add event when polling begins.
		List<File> lDirectoryFiles = Arrays.asList(getDirectory().listFiles(getFileFilter()));

		/** Register the files present with their lastModified stamp in the map */
		for (File lFile : lDirectoryFiles)
		{
			if (!iFilesLastModified.containsKey(lFile))
			{
				iFilesLastModified.put(lFile, lFile.lastModified());
			}
		}

		return this;
	}

	private void createTimer()
	{
		if (logger.isDebugEnabled()) logger.debug(hashCode() + " " + getDirectory() + " create timer " + getInitialDelay() + " - " + getPollDelay() + " " + (getDaemon() ? "daemon" : "non-daemon"));

		if (iTimer != null)
		{
			iTimer.cancel();
		}

		// Any previous timer was cancelled above; a java.util.Timer cannot be rescheduled once
		// cancelled, so a new one is made each time.
		iTimer = new Timer(getDaemon());
		iTimer.schedule(new TimerTask()
		{
			public void run()
			{
				examine();
			}
		},
				getInitialDelay(),
				getPollDelay());
	}

	private Timer iTimer = null;

	/**
	 * Synchronized so overlapping runs from a replaced and a new timer do not interleave on the
	 * tracking map.
	 */
	private synchronized void examine()
	{
		if (logger.isDebugEnabled()) logger.debug(hashCode() + " examine " + getDirectory());

		// Iterates over a copy because entries are removed from iFilesLastModified inside the
		// loop.
		Map<File, Long> lExaminedFiles = new HashMap<File, Long>(iFilesLastModified);

		// listFiles returns null if the directory vanished or cannot be read; this poll is then
		// skipped so the timer keeps running.
		File[] lListedFiles = getDirectory().listFiles(getFileFilter());
		if (lListedFiles == null)
		{
			if (logger.isDebugEnabled()) logger.debug(hashCode() + " could not list " + getDirectory());
			return;
		}
		List<File> lDirectoryFiles = Arrays.asList(lListedFiles);

		/*
		 * Removed files
		 */

		/** remove the deleted files from the map and send remove events */
		for (File lFile : lExaminedFiles.keySet())
		{
			// the looping map contains a non existing file?

			if (!lDirectoryFiles.contains(lFile))
			{
				if (logger.isDebugEnabled()) logger.debug(hashCode() + " removed " + lFile);

				//remove from tracking map
				iFilesLastModified.remove(lFile);

				iFilesLastModified.remove(lFile);

				// fire delete events
				deleteListeners.fireIndividually(lFile);
			}
		}

		/*
		 * Added and modified files
		 */

		/** Register the files present with their lastModified stamp in the map */
		for (File lFile : lDirectoryFiles)
		{
			// Update the file's lastModified stamp

			boolean lUpdateSucceeded = lFile.setLastModified(lFile.lastModified());

			/**
			 * If a file could not be locked, do not examine it. Check if we can safely
			 * change the timestamp. If an other process has a lock on this file,
			 * we can not.
			 */
			if (!lUpdateSucceeded)
			{
				if (logger.isDebugEnabled()) logger.debug(hashCode() + " could not set lastModified (=lock check) " + lFile);
				continue;
			}

			// Retrieve stamp
			long lLastModified = lFile.lastModified();

			// A newly added file has just stored its current stamp, so the modified test below
			// cannot also fire for it in the same pass.
			if (!iFilesLastModified.containsKey(lFile))
			{
				if (logger.isDebugEnabled()) logger.debug(hashCode() + " added " + lFile);

				// store new value
				iFilesLastModified.put(lFile, lLastModified);

				//fire add events
				addListeners.fireIndividually(lFile);
			}

			// file changed since last poll ?

			if (iFilesLastModified.get(lFile) < lLastModified)
			{
				if (logger.isDebugEnabled()) logger.debug(hashCode() + " modified " + lFile);

				// store new value
				iFilesLastModified.put(lFile, lLastModified);

				//fire change events
				changeListeners.fireIndividually(lFile);
			}
		}
	}

	/** Last modified stamps of the tracked files */
	private Map<File, Long> iFilesLastModified = Collections.synchronizedMap(new HashMap<File, Long>());

	public final ListenerHandler<ChangeListener, File> changeListeners = new ListenerHandler<ChangeListener, File>()
	{
		@Override
		public void fire(ChangeListener listener, File file)
		{
			listener.changed(file);
		}
	};


	/** Builder-pattern register/listener registration */
	public DirectoryMonitor withChangeListener(final ChangeListener value)
	{
		changeListeners.add(value);
		return this;
	}

	public final ListenerHandler<AddListener, File> addListeners = new ListenerHandler<AddListener, File>()
	{
		@Override
		public void fire(AddListener listener, File file)
		{
			listener.added(file);
		}
	};


	/** Builder-pattern register/listener registration */
	public DirectoryMonitor withAddListener(final AddListener value)
	{
		addListeners.add(value);
		return this;
	}

	public final ListenerHandler<DeleteListener, File> deleteListeners = new ListenerHandler<DeleteListener, File>()
	{
		@Override
		public void fire(DeleteListener listener, File file)
		{
			listener.deleted(file);
		}
	};


	/** Builder-pattern register/listener registration */
	public DirectoryMonitor withDeleteListener(final DeleteListener value)
	{
		deleteListeners.add(value);
		return this;
	}
}
