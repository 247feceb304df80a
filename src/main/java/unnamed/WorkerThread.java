package unnamed;

class WorkerThread extends Thread {
    private final String dir;
    private final FileChooser fetcher;

    WorkerThread(FileChooser fetcher, String dir) {
        this.fetcher = fetcher;
        this.dir = dir;
    }

    public void run() {
        // Performs the directory change for fetcher on this thread, not the caller's.
        FileChooser.changeDirectoryOf(this.fetcher, this.dir);
    }
}
