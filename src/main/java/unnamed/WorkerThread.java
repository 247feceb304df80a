package unnamed;

class WorkerThread extends Thread {
    private final String dir;
    private final FileChooser owner;

    WorkerThread(FileChooser owner, String dir) {
        this.owner = owner;
        this.dir = dir;
    }

    public void run() {
        // Performs the directory change for owner on this thread, not the caller's.
        FileChooser.changeDirectoryOf(this.owner, this.dir);
    }
}
