package unnamed;

/**
 * Runnable wrapper for flushDirectory operation.
 */
class TaskRunnable implements Runnable
{
	private final Directory directory;

	/**
	 * Constructs a new TaskRunnable for the given
	 * Directory.
	 *
	 * @param directory The directory to flush when run
	 */
	TaskRunnable(Directory directory)
	{
		this.directory = directory;
	}

	/**
	 * Executes the directory flush operation.
	 */
	public void run()
	{
		// Wraps the static flushDirectory as a Runnable for the directory given at construction.
		Directory.flushDirectory(directory);
	}
}
