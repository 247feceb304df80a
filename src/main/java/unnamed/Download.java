package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public class Download extends EventNotifier implements Runnable, StreamSerializable
{
  // Error codes
  public static final int DIRECTORY_ERROR = AppException.nextId();
  public static final int FILE_NAME_ERROR = AppException.nextId();
  public static final int URL_ERROR = AppException.nextId();
  public static final int INTERNALIZE_ERROR = AppException.nextId();
  public static final int UNKNOWN_ERROR = AppException.nextId();

  private int downloadId = 0;
  private String url = ""; 
  private long size = -100L; // -100 while the size is not known yet
  private long downloadedBytes = 0L;
  private int status = DownloadStatus.PAUSED;
  private String directory = ""; // path (URI) 
  private String fileName = ""; // just file name
  private String tempFileName = ""; // the temporary file name while the download is happening
  private String errorMessage = "";
  private Date createdDate = new Date();  // when the download was created
  private float speed = 0.0F; // speed in bytes/s
  private long elapsedMillis = 0L; // total time downloading (excluding paused)
  /**
   * isResumable reads this field without locking, which is why it is volatile.
   */
  private volatile boolean resumable = false; // if the file is resumable (can be downloaded with a range)
  private boolean fileCreated = false; // for new downloads, if the file has been created or not yet
  private Thread thread = null, previousThread = null; // the thread that runs the download, and the one before it

  // user-agent used for this download - used as it is in the headers
  // so it should be HTTP-valid
  private String userAgent;
  
  private static int activeCount = 0; // number of active downloads



  /**
   * Every move into DOWNLOADING increments the count. Every move out of it (pause, interrupt,
   * cancel, setError, reset, completion) must decrement it exactly once.
   */
  private static synchronized void incrementActive()
  {   
    ++activeCount;
  }


  private static synchronized void decrementActive()
  {   
    --activeCount;
  }


  public static synchronized int getActiveCount()
  {   
    return activeCount;
  }


  /**
   * Creates a new Download by associating it to a persisted Download using the given id.
   */
  Download(int download_id)
  {
    // The id is set before the stored record is loaded into this object.
    downloadId = download_id;
    getDownloadStore().get(download_id, this);
  }


  /**
   * Creates a new Download object by adding this in the database as a new download.
   */
  Download(String url_param, String p_directory, String p_fileName)
  {
    // Only the URL and directory are checked here, before anything is stored. The file name is
    // checked when the download runs, and an empty one is replaced there by the URL's last path
    // segment.
    checkUrl(url_param);
    checkDirectory(p_directory);

    url = url_param;
    directory = p_directory;
    fileName = p_fileName;
    userAgent = MiscUtils.getUserAgent();

    downloadId = getDownloadStore().create(this);
  }


  synchronized public String toString()
  {
    return Formatter.format("ID: {0}, File name: {1}, URL: {2}, Directory: {3}", new Object[]{String.valueOf(getId()), fileName, url, directory});
  }

  
  public String getStatusString()
  {
    switch(status)
    {
      case DownloadStatus.DOWNLOADING:
        return LocalizationSupport.getMessage("download.status.downloading");
      case DownloadStatus.PAUSED:
        return LocalizationSupport.getMessage("download.status.paused");
      case DownloadStatus.COMPLETED:
        return LocalizationSupport.getMessage("download.status.completed");
      case DownloadStatus.ERROR:
        return LocalizationSupport.getMessage("download.status.error");
      case DownloadStatus.QUEUED:
        return LocalizationSupport.getMessage("download.status.queued");
      case DownloadStatus.SUSPENDED:
        return LocalizationSupport.getMessage("download.status.suspended");
      case DownloadStatus.INTERRUPTED:
        return LocalizationSupport.getMessage("download.status.interrupted");
      case DownloadStatus.CANCELLED:
        return LocalizationSupport.getMessage("download.status.cancelled");
    }
    // notifyStateChanged calls this method, so any new status value must be added here or every
    // state change throws.
    throw new IllegalArgumentException("[DownloadStatus.getStatusString()] Unknown status (" + status + ")");
  }


  static ObjectStore getDownloadStore()
  {
    return ObjectStore.getStore("DMDownloads");
  }


  private void checkFileName(String file_name)
  {
    if(!FileUtils.isValidPath(file_name)) throw new AppException(null, "Download", "checkFileName", "Invalid download file name (" + file_name + ")", FILE_NAME_ERROR);
  }


  private void checkDirectory(String p_directory)
  {
    if(!FileUtils.isValidFileUri(p_directory)) throw new AppException(null, "Download", "checkDirectory", "Invalid download directory (" + p_directory + ")", DIRECTORY_ERROR);
  }


   /**
    * Returns true if the connection supports a download range 
    * (can be resumed), false otherwise.
    */
  private boolean acceptsRanges(HttpConnection conn) throws IOException
  {
    boolean accepts = false;
    String acc = conn.getHeaderField("Accept-Ranges");
    int code = conn.getResponseCode();

    // A missing header or the value "none" (case-sensitive) does not by itself mark the download
    // resumable, but a 206 response still does.
    if(acc != null && !acc.equals("none"))
    {
      accepts = true;
    }
    if(code == HttpConnection.HTTP_PARTIAL)
    {
      accepts = true;
    }
    return accepts;
  }


  private void checkUrl(String param_url)
  {
    if(!FileUtils.isHttpUrl(param_url)) throw new AppException(null, "Download", "checkUrl", "Invalid download URL (" + param_url + ")", URL_ERROR);
  }


  //==========================================================================
  //=========================    GETTERS/SETTERS   ===========================
  //==========================================================================

  
  public int getId()
  {
    return downloadId;
  }

  
  synchronized public String getErrorMessage()
  {
    // The message is returned only while the status is ERROR and is null in every other state.
    if(status == DownloadStatus.ERROR)
    {
      return errorMessage;
    }
    else
    {
      return null;
    }
  }


  synchronized public String getUrl()
  {
    return url;
  }


  synchronized public String getFileName()
  {
    return fileName;
  }


  synchronized public String getDirectory()
  {
    return directory;
  }


  synchronized public void setDirectory(String directory_param)
  {
    checkDirectory(directory_param);
    directory = directory_param;
  }


  synchronized public String getFilePath()
  {
    return directory + fileName;
  }


  synchronized public String getTempFilePath()
  {
    return directory + tempFileName;
  }


  synchronized public long getSize()
  {
    return size;
  }


  synchronized public long getDownloadedBytes()
  {
    return downloadedBytes;
  }


  synchronized public float getProgress()
  {
    // Any size of 0 or below, including the unknown values, gives 0. For example, 25000 of 100000
    // bytes gives 25.0.
    return (size > 0) ? ((float)downloadedBytes/(float)size) * 100 : 0;
  }


  public String getStorageVersion()
  {
    return "Download-0.5";
  }


  synchronized public int getStatus()
  {
    return status;
  }


  private void resetProgress()
  {
    downloadedBytes = 0;
    size = -100L;
    elapsedMillis = 0;
  }


  private synchronized void updateStore()
  {
    // A cancelled download is never written back. This keeps a late update from the download
    // thread from recreating the record that cancel() deleted.
    if(status != DownloadStatus.CANCELLED)
    {
      ObjectStore store = getDownloadStore();
      if(store != null)
      {
        store.setSilently(downloadId, this);
      }
    }
  }


  //==========================================================================
  //=========================== DATABASE INTERFACE ===========================
  //==========================================================================


  /**
    * Writes this object to the DataOutputStream.
    */
  public void writeTo(DataOutputStream out) throws IOException
  {
    // The field order must match readFrom exactly. A new field needs a new version string, and the
    // older branch must stay so existing records can still be read.
    out.writeUTF(getStorageVersion());
    out.writeUTF(url);
    out.writeLong(size);
    out.writeLong(downloadedBytes);
    out.writeInt(status);
    out.writeUTF(directory);
    out.writeUTF(fileName);
    out.writeUTF(errorMessage);
    out.writeLong(createdDate.getTime());
    out.writeLong(elapsedMillis);
    out.writeBoolean(resumable);
    out.writeBoolean(fileCreated);
    out.writeUTF(userAgent);
    out.writeUTF(tempFileName);
  }


  /**
    * Reads object from DataInputStream and populates fields.
    * Adds support for older versions.
    */
  public void readFrom(DataInputStream in) throws IOException
  {
    String version = in.readUTF();

    if(version.equals(getStorageVersion()))
    {
      url = in.readUTF();
      size = in.readLong();
      downloadedBytes = in.readLong();
      status = in.readInt();
      // A stored DOWNLOADING status has no thread behind it after a reload. Turning it into
      // INTERRUPTED lets start() run it again and keeps the static active count, which starts at
      // 0, consistent.
      if(status == DownloadStatus.DOWNLOADING) status = DownloadStatus.INTERRUPTED; // fix the status in case the app unexpectedly crashed while download was updated
      directory = in.readUTF();
      fileName = in.readUTF();
      errorMessage = in.readUTF();
      createdDate = new Date(in.readLong());
      elapsedMillis = in.readLong();
      resumable = in.readBoolean();
      fileCreated = in.readBoolean();
      userAgent = in.readUTF();
      tempFileName = in.readUTF();
    }
    else if(version.equals("Download-0.4"))
    {
      // use settings from previous version (without tempFileName)
      url = in.readUTF();
      size = in.readLong();
      downloadedBytes = in.readLong();
      status = in.readInt();
      if(status == DownloadStatus.DOWNLOADING) status = DownloadStatus.INTERRUPTED; // fix the status in case the app unexpectedly crashed while download was updated
      directory = in.readUTF();
      fileName = in.readUTF();
      errorMessage = in.readUTF();
      createdDate = new Date(in.readLong());
      elapsedMillis = in.readLong();
      resumable = in.readBoolean();
      fileCreated = in.readBoolean();
      userAgent = in.readUTF();
    }
    else
    {
      throw new AppException(null, "Download", "internalize", "Incompatible versions " +
                          "(\"" + getStorageVersion() + "\":\"" + version + "\") or invalid format", ObjectStore.ERROR_OTHER);
    }
  }


  /**
    * Cancels the download: a running download thread stops, listeners are
    * notified and the download is deleted from the store.
    * Attempts to modify this object after it is cancelled have no effect.
    */
  synchronized public void cancel()
  {
    // Repeated cancels do nothing, so the active count is decremented at most once.
    if(status == DownloadStatus.CANCELLED)
    {
      return; 
    }

    if(status == DownloadStatus.DOWNLOADING)
    {
      decrementActive();
    }

    // The status is set before the record is deleted. The running thread polls status and stops at
    // its next block.
    status = DownloadStatus.CANCELLED; // download thread will see this and stop.
    notifyStateChanged();
    getDownloadStore().delete(downloadId);
  }
  

  //==========================================================================
  //=========================  CONTROLLING COMMANDS   ========================
  //==========================================================================


  /**
   *  Queues the download. 
   */
  synchronized public void queue()
  {
    if(status == DownloadStatus.QUEUED) return;
    if(status == DownloadStatus.CANCELLED) return;
    if(status == DownloadStatus.COMPLETED) return;
    if(status == DownloadStatus.DOWNLOADING) return;
    status = DownloadStatus.QUEUED;
    updateStore();
    notifyStateChanged();
  }


  /**
   * Pauses the download (if downloading).
   */
  synchronized public void pause()
  {
    if(status == DownloadStatus.PAUSED) return;
    if(status == DownloadStatus.CANCELLED) return;
    if(status == DownloadStatus.COMPLETED || status == DownloadStatus.ERROR)
    {
      // nothing to pause
      return;
    }
    else
    {
      if(status == DownloadStatus.DOWNLOADING)
      {
        decrementActive();
      }

      status = DownloadStatus.PAUSED;
      updateStore();
      notifyStateChanged();
    }
  }


  /**
   * Marks a running download as interrupted.
   */
  synchronized public void interrupt()
  {
    if(status == DownloadStatus.DOWNLOADING)
    {
      decrementActive();
      status = DownloadStatus.INTERRUPTED;
      updateStore();
      notifyStateChanged();
    }
  }


  /**
    * Starts the download if queued.
    */
  synchronized public void startIfQueued()
  {
    if(status == DownloadStatus.QUEUED)
    {
      // The check and the start run under the same lock, so no other call can change the status
      // between them.
      start();
    }
  }


  /**
   * Starts the download if not downloading, cancelled, completed.
   */
  synchronized public void start()
  {
    if(status == DownloadStatus.DOWNLOADING)
    {
      return;
    }
    if(status == DownloadStatus.CANCELLED)
    {
      return;
    }
    if(status == DownloadStatus.COMPLETED)
    {
      return;
    }
    incrementActive();
    status = DownloadStatus.DOWNLOADING;
    updateStore();
    notifyStateChanged();
    // The thread starts only after the status is DOWNLOADING, because run() returns at once
    // otherwise.
    launchThread();
  }


  private synchronized void setError(String errorMessage_param)
  {
    if(status == DownloadStatus.CANCELLED)
    {
      return; // the download was cancelled by the user
    }
    if(status == DownloadStatus.DOWNLOADING) // keep the active counter right
    {
      decrementActive();
    }
    status = DownloadStatus.ERROR;
    errorMessage = errorMessage_param;
    updateStore();
    notifyStateChanged();
  }


  private synchronized void launchThread()
  {
    // An older thread still running stops at its next check, and the new one waits for it to end
    previousThread = thread;
    thread = new Thread(this);
    thread.start(); 
  }


  /**
    * True while the download runs and the calling thread is the one that runs it.
    */
  private synchronized boolean runsHere()
  {
    return status == DownloadStatus.DOWNLOADING && thread == Thread.currentThread();
  }


  /**
    * If the status parameter is PAUSED, the Download becomes paused.
    * If QUEUED, the Download becomes queued to be executed.
    * If DOWNLOADING, the Download is started.
    */
  synchronized public void reset(int p_status)
  {
    // cancelled downloads should not be queued, re-downloaded or paused
    if(status == DownloadStatus.CANCELLED)
    {
      return;
    }
    if(p_status != DownloadStatus.PAUSED && p_status != DownloadStatus.QUEUED && p_status != DownloadStatus.DOWNLOADING)
    {
      throw new IllegalArgumentException("[Download.reset()] Invalid status (Status: " + p_status + ")");
    }

    // Progress and size go back to their unknown values, but fileCreated stays as it is. The next
    // run then reopens the existing temporary file, and openDownloadFile truncates it to 0.
    resetProgress(); // always restart from the beginning

    // check the activeCount
    if(status == DownloadStatus.DOWNLOADING && p_status != DownloadStatus.DOWNLOADING)
    {
      decrementActive();
    }
    else if(status != DownloadStatus.DOWNLOADING && p_status == DownloadStatus.DOWNLOADING)
    {
      incrementActive();
    }
    // status is set - may be paused, queued or downloading
    status = p_status;
    updateStore();
    notifyStateChanged();
    
    // if downloading, start the thread
    if(status == DownloadStatus.DOWNLOADING)
    {
      launchThread();
    }
  }


  /** 
    * Creates a new temporary download file with a unique name
    * and returns a FileConnection to it.
    */
  private FileConnection createDownloadFile()
  {
    FileConnection fc = null;

    try
    {
      // choose a temporary file name
      String temp_name = FileUtils.getUniqueFileName(directory, FileUtils.toPartFileName(fileName));
      fc = (FileConnection)Connector.open(directory + temp_name, Connector.READ_WRITE);
      fc.create();
      // If open or create fails, tempFileName keeps its previous value.
      tempFileName = temp_name; // set the temporary file name only if successful
    }
    catch(IOException e)
    {
      throw new AppException(e, "Download", "createDownloadFile", "Could not create download file (" + toString() + "): " + e.toString(), FileUtils.ERROR_IO);
    }
    catch(SecurityException e)
    {
      throw new AppException(e, "Download", "createDownloadFile", "Could not create download file (" + toString() + "): " + e.toString(), FileUtils.ERROR_NOT_PERMITTED);
    }
    catch(AppException e)
    {
      throw new AppException(e, "Download", "createDownloadFile", "Exception occurred (" + toString() + ")", e.getCode());
    }
    
    return fc;
  }


  /**
    * Opens the temporary download file. If the file does not exist,
    * it is created and the progress is reset.
    */
  synchronized private FileConnection openDownloadFile()
  {
    FileConnection fc = null;

    try
    {
      fc = (FileConnection)Connector.open(this.getTempFilePath(), Connector.READ_WRITE);
      if(!fc.exists())
      {
        fc.create();
        // A missing temporary file means no bytes exist, so progress restarts at zero.
        resetProgress();
        updateStore();
      }
      else
      {
        // do not start from 0 
        fc.truncate(downloadedBytes);
      }
    }
    catch(IOException e)
    {
      throw new AppException(e, "Download", "openDownloadFile", "Could not open download file (" + toString() + "): " + e.toString(), FileUtils.ERROR_IO);
    }
    catch(SecurityException e)
    {
      throw new AppException(e, "Download", "openDownloadFile", "Could not open download file (" + toString() + "): " + e.toString(), FileUtils.ERROR_NOT_PERMITTED);
    }

    return fc;
  }


  /**
    * Downloads the file using a reasonable buffer size and updating existing listeners.
    * This method is synchronized only when elapsedMillis, updating speed and downloadedBytes.
    */
  public void run()
  {
    OutputStream out = null;
    HttpConnection con = null;
    FileConnection fc = null;
    InputStream in = null;
    long lastUpdateTime = 0; // the time of the last speed update in this session
    long tempDownloadedBytes = 0; // only the number of bytes downloaded in this session
    // The store is rewritten each time downloadedBytes crosses a 32768-byte boundary. For example,
    // 100000 bytes is block 3, so the next write comes after 131072 bytes.
    long lastStoredBlock = downloadedBytes / 32768; // used to store the downloaded bytes when written to DB 
    // The store is also rewritten whenever elapsedMillis crosses a 20 ms step. Because
    // elapsedMillis only grows in steps of at least one second, this fires about once per speed
    // update.
    long lastStoredTimeStep = elapsedMillis / 20; // used to store the time when the download was written to DB

    String downloadUrl = url;
    
    try
    {
      // A thread left from before a pause ends first, so one thread at a time writes the file
      Thread previous = previousThread;
      if(previous != null && previous != Thread.currentThread()) previous.join();

      int i = 1; 
      int redirects = 5; // the maximal number of redirects to follow
      int code = 0;
  
      // At most 5 requests are made. If the last one still answers 302 or 303, that code reaches
      // the non-2xx check below and the download ends in error.
      while(i <= redirects)
      {
        String urlToQuery = downloadUrl; // needed for the query
        if(con != null) con.close(); // the previous hop's connection
        con = (HttpConnection)Connector.open(HandlerUI.QueryTheUrl(urlToQuery), Connector.READ, true);

        // The Range header is sent on every hop, including redirects. With downloadedBytes at 0 it
        // asks for "bytes=0-", which is the whole file.
        con.setRequestProperty("Range", "bytes=" + downloadedBytes + "-"); // always start from the downloaded length
        con.setRequestProperty("User-Agent", userAgent);

        HandlerUI.Request(con);
      
        code = con.getResponseCode();

        Updater.start();
        
        // Status is checked after each response, so a pause or cancel during connecting ends the
        // thread before any file is touched.
        if(runsHere())
        {
          // Only 302 and 303 are followed. Any other code leaves the loop and is judged by the 2xx
          // check.
          if(code == HttpConnection.HTTP_MOVED_TEMP || code == HttpConnection.HTTP_SEE_OTHER) // handle redirection (code 302 or 303)
          {
            String location = con.getHeaderField("Location");
            if(location.startsWith("/"))
            {
              int hostEnd = downloadUrl.indexOf('/', 7);
              downloadUrl = ((hostEnd == -1) ? downloadUrl : downloadUrl.substring(0, hostEnd)) + location; // relative URL (same host)
            }
            else
            {
              downloadUrl = location; // absolute URL
            }
          }
          else
          {
            break;
          }
        }
        else
        {
          return; // download status not downloading anymore
        }
        ++i;
      }

      // A 206 partial response counts as success here.
      if(code / 100 != 2) // any code except 2xx 
      {
        // show the localized message with the server response
        setError(LocalizationSupport.getMessageFormatted("error.download.internet", new Object[]{con.getResponseMessage()}));
        Logger.error("[Download.run()] HTTP error (Code: " + code + ", Response: " + con.getResponseMessage() + ", " + this.toString() + ")");
        return;
      }
      
      // generate the file name from the URL if not provided
      if(!fileCreated)
      {
        if(fileName.equals("")) fileName = FileUtils.getLastPathSegment(downloadUrl); 
        checkFileName(fileName);
        // The file is created only after a 2xx response, so a failing URL leaves no partial file
        // behind.
        fc = createDownloadFile(); // the download file is created only after the connection has been checked
        fileCreated = true;
      }
      else
      {
        long requested = downloadedBytes;
        fc = openDownloadFile();
        // A missing file was made again from byte 0, so the body from the old offset is dropped
        // and a new run asks for the whole file
        if(downloadedBytes < requested)
        {
          launchThread();
          return;
        }
      }

      // Status is checked again before the file is truncated or written, because the user may have
      // stopped the download while the file was being prepared.
      if(!runsHere()) return; // download was stopped
      resumable = acceptsRanges(con);
      long newSize = con.getLength();
      // The first known length is kept. Once getLength reports -1 for an unknown length, size
      // becomes -1, which selects byte-wise reading and end-of-stream completion.
      if(size == -100L) size = newSize; // set if previously unknown

      // When the server ignores the Range request (any answer but 206), or the length is unknown,
      // the body starts at byte 0. The kept prefix is therefore dropped so the file does not hold
      // old bytes followed by a full copy.
      if(!resumable || newSize < 0 || code != HttpConnection.HTTP_PARTIAL)
      {
        // if the file cannot be resumed (or if the length is unknown), then the file must be re-downloaded even if it has been previously downloaded
        downloadedBytes = 0; // restart from beginning if not a partial download
        elapsedMillis = 0;
        fc.truncate(0); // recreate file as well
      }

      updateStore();
  
      lastUpdateTime = System.currentTimeMillis();
      // Writing starts at downloadedBytes, so new data is appended right after the kept prefix.
      out = fc.openOutputStream(downloadedBytes);
      in = con.openInputStream();
      
      // read until the whole file is downloaded or the download is stopped
      // status == DownloadStatus.CANCELLED is checked just in case
      while(true)
      {
        // The loop stops on any status other than DOWNLOADING, which already covers CANCELLED.
        // Pause, interrupt, cancel and error all end the thread here, after at most one more
        // block.
        if(!runsHere() || status == DownloadStatus.CANCELLED)
        {
          break;
        }
        int nrBytesRead = 0; // number of bytes read
        byte[] buffer;

        // With an unknown size, bytes are collected one at a time up to 32768 per block. A block
        // of zero bytes means the stream has ended.
        if(size < 0) 
        {
          // the size is unknown: use simple reading (one by one)
          int b;
          int nread = 0;
          buffer = new byte[32768];
          while(nread < 32768 && (b = in.read()) != -1)
          {
            buffer[nread] = (byte)b; // append byte
            ++nread;
          }
          if(nread == 0)
          {
            break;
          }
          nrBytesRead = nread;
        }
        else
        {
          // The last read is sized to the remaining bytes so it never reads past size. For
          // example, size 100000 with 98304 done gives a 1696-byte buffer.
          if(((size - downloadedBytes) > 32768)) // not the last bytes to download
          {
            buffer = new byte[32768];
          }
          else // the last bytes to download
          {
            int last_length = (int)size - (int)downloadedBytes;
            buffer = new byte[last_length];
          }
          nrBytesRead = in.read(buffer);
          // End of stream before size is reached leaves downloadedBytes below size, which leads to
          // the error branch after the loop.
          if(nrBytesRead == -1) break; // exit the loop as all the bytes are read
        }

        // write bytes to the device
        out.write(buffer, 0, nrBytesRead);
        
        long nowTime = System.currentTimeMillis();
        long elapsed = nowTime - lastUpdateTime; 

        tempDownloadedBytes += nrBytesRead;

        // the display threads may read these fields concurrently
        synchronized(this)
        {
          // Speed is measured over at least one second. For example, 65536 bytes in 1250 ms gives
          // 52428.8 bytes/s. Time after the last such update in a session is not added to
          // elapsedMillis.
          if(elapsed >= 1000) // at least a second elapsed since the last speed update
          {
            speed = tempDownloadedBytes/((float)elapsed / 1000); // bytes per second an instantaneous speed
            elapsedMillis += elapsed; // total time downloading
            lastUpdateTime = nowTime;
            tempDownloadedBytes = 0;
          }
          // downloadedBytes is updated under the lock together with speed, so getters see matching
          // values.
          downloadedBytes += nrBytesRead;
        }
  
        if((downloadedBytes / 32768) > lastStoredBlock)
        {
          // after another block of bytes has been downloaded, 
          // update the information into the database
          lastStoredBlock = downloadedBytes / 32768;
          updateStore();
        }
        else
        {
          // update the information into the database as the download time grows
          if((elapsedMillis / 20) > lastStoredTimeStep)
          {
            lastStoredTimeStep = elapsedMillis / 20;
            updateStore();
          }
        }
        // the whole file has been downloaded
        if(size == downloadedBytes) break;
      }

      if(runsHere())
      {
        // A size of -1 means the server gave no length, so reaching the end of the stream counts
        // as complete.
        if(size == downloadedBytes || size == -1L)
        {
          // The status becomes COMPLETED before the rename. If the rename fails, setError then
          // sees COMPLETED rather than DOWNLOADING and does not decrement the active count a
          // second time. A cancel since the check above keeps its status and count.
          synchronized(this)
          {
            if(status != DownloadStatus.DOWNLOADING) return;
            status = DownloadStatus.COMPLETED;
            decrementActive();
          }
          if(size == -1L) size = downloadedBytes; // after the while loop finished, the size is the downloaded bytes
          try
          {
            // rename here
            String new_name = FileUtils.getUniqueFileName(directory, fileName);
            fc.rename(new_name);
            fileName = new_name;
            updateStore();
            notifyStateChanged();
          }
          catch(IOException e)
          {
            setError(LocalizationSupport.getMessage("error.download.rename.io"));
            Logger.error("[Download.run()] Could not rename the download file (" + this.toString() + "): " + e.toString());
          }
          catch(SecurityException e)
          {
            setError(LocalizationSupport.getMessage("error.download.rename.access"));
            Logger.error("[Download.run()] Could not rename the download file (" + this.toString() + "): " + e.toString());
          }
        }
        else
        {
          // the size parameter and the downloadedBytes are not the same 
          // (the connection was stopped by the server or there was a download error)
          setError(LocalizationSupport.getMessage("error.download.unknown"));
          Logger.error("[Download.run()] The size and number of downloaded bytes are not the same");
        }
      }
    } 
    catch(IOException e)
    {
      setError(LocalizationSupport.getMessage("error.download.io"));
      Logger.error("[Download.run()] I/O error (" + this.toString() + "): " + e.toString());
    }
    catch(SecurityException e)
    {
      setError(LocalizationSupport.getMessage("error.download.access"));
      Logger.error("[Download.run()] I/O operation not permitted (" + this.toString() + "): " + e.toString());
    }
    catch(AppException e)
    {
      int code = e.getCode();
      if(code == FileUtils.ERROR_NOT_PERMITTED)
      {
        setError(LocalizationSupport.getMessage("error.download.access"));
        Logger.error("[Download.run()] I/O operation not permitted (" + this.toString() + "): " + e.toString());
      }
      else if(code == FileUtils.ERROR_IO)
      {
        setError(LocalizationSupport.getMessage("error.download.io"));
        Logger.error("[Download.run()] I/O error (" + this.toString() + "): " + e.toString());
      }
      else if(code == FILE_NAME_ERROR)
      {
        // An invalid file name is shown to the user with the general I/O message.
        setError(LocalizationSupport.getMessage("error.download.io"));
        Logger.error("[Download.run()] Invalid download file name (" + this.toString() + "): " + e.toString());
      }
      else
      {
        setError(LocalizationSupport.getMessage("error.download.unknown"));
        Logger.error("[Download.run()] Exception occurred (" + this.toString() + "): " + e.toString());
      }
    }
    catch(Exception e)
    {
      setError(LocalizationSupport.getMessage("error.download.unknown"));
      Logger.error("[Download.run()] Unhandled exception (" + this.toString() + "): " + e.toString());
    }
    finally
    {
      try
      {
        // Resetting speed to 0 makes getEstimatedTimeRemaining return -1 once the thread has
        // ended.
        speed = 0; // set the speed 0 when not downloading anymore
      }
      catch(Exception e)
      {
        Logger.error("[Download.run()] Cleanup (" + this.toString() + "): " + e.toString());
      }
      try
      {
        if(out != null && status != DownloadStatus.COMPLETED)
        {
          out.flush();
          out.close();
        }
      }
      catch(Exception e)
      {
        Logger.error("[Download.run()] Cleanup (" + this.toString() + "): " + e.toString());
      }
      try
      {
        if(in != null) in.close();
        if(con != null) con.close();
      }
      catch(Exception e)
      {
        Logger.error("[Download.run()] Cleanup (" + this.toString() + "): " + e.toString());
      }
      if(fc != null)
      {
        try
        {
          fc.close();
        }
        catch(Exception e)
        {
          Logger.error("[Download.run()] Cleanup (" + this.toString() + "): " + e.toString());
        }
      }
    }
  }
  

  private void notifyStateChanged()
  {
    Logger.info("Download state changed (Status: " + getStatusString() + ", " + this.toString() + ")");
    notifyListeners("DL_S");
  }


  /***
   * Returns the date the download was created.
   */
  public Date getCreatedDate()
  {
    // Returns a copy, so callers cannot change the stored date.
    return new Date(createdDate.getTime());
  }
  

  /**
   * Returns the download speed in bytes/s.
   */
  synchronized public float getSpeed()
  {
    return speed;
  }


  /**
   * Returns the average speed in bytes/s.
   */
  synchronized public float getAverageSpeed()
  {
    // For example, 500000 bytes over 10000 ms gives 50000 bytes/s. With no elapsed time it returns
    // 0.
    return (elapsedMillis != 0) ? (1000 * (float)downloadedBytes / (float)elapsedMillis) : 0;
  }


  /**
   * Returns the seconds elapsed so far.
   */
  synchronized public long getElapsedSeconds()
  {
    return elapsedMillis / 1000;
  }


  /**
    * Returns the estimated time remaining in seconds.
    */
  synchronized public long getEstimatedTimeRemaining()
  {
    if(speed != 0 && size != -1L)
    {
      // For example, 1000000 bytes remaining at 50000 bytes/s gives 20 seconds.
      return (long)((size - downloadedBytes) / speed);
    }
    else
    {
      return -1;
    }
  }

  
  /***
   * Returns if the file is resumable (can be resumed for download).
   */
  public boolean isResumable()
  {
    return resumable;
  }


  synchronized public void setUrl(String url_param)
  {
    if(url_param.equals(url)) return;
    // Changing the URL requires a stopped download. Setting the same URL is a no-op.
    if(status == DownloadStatus.DOWNLOADING)
    {
      // stop the download first!
      throw new AppException(null, "Download", "setFileName", "Could not change URL while downloading", UNKNOWN_ERROR);
    }
    checkUrl(url_param);
    
    // now compute the new file name and check it again, because otherwise it can be invalid
    String new_fileName = FileUtils.getLastPathSegment(url_param);
    checkFileName(new_fileName);

    resumable = false; // assume the new url is not resumable
    // With fileCreated false, the next run creates a fresh temporary file under the new name.
    fileCreated = false; // the file has not been created

    fileName = new_fileName;
    url = url_param;

    // This clears progress and leaves the download PAUSED.
    reset(DownloadStatus.PAUSED);
  }


  synchronized public void setFileName(String fileName_param)
  {
    if(fileName_param.equals(fileName)) return; 
    checkFileName(fileName_param);
    fileName = fileName_param;
  }


  public String getUserAgent()
  {
    return userAgent;
  }


  public void setUserAgent(String userAgent_param)
  {
    userAgent = userAgent_param;
  }


}
