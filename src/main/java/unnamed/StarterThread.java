/*
 * Thread that, once started, calls FileChooser.setFolderOf for one owner and path.
 */
package unnamed;

class StarterThread extends Thread {
	private final String path; 
	private final FileChooser owner;
	
	StarterThread(FileChooser owner, String path) {
		this.owner = owner;
		this.path = path;
	}
	
	public void run() {
		FileChooser.setFolderOf(owner, path);
	}
}
