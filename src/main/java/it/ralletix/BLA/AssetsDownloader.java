/*
 * Downloads one archive into an installation folder and then extracts it, together with zip
 * archives bundled in the app, into that folder. Progress, phase and result are kept in fields
 * that the getters expose, and a DownloadTask is told of each change through updateDownloadStatus.
 * DownloadAndUnzipAssets runs downloadFromUrl and then unzip. OverwriteDataFiles runs unzip alone.
 * A small info file beside the archive holds the remote timestamp and the expected size, so an
 * interrupted transfer can resume from the bytes already on disk. SetOwner must be called first,
 * because both loops poll the owner task for cancellation with no null check.
 */
package it.ralletix.BLA;

import android.content.OperationApplicationException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

//-------------------------------------------------------------------------------------
class AssetsDownloader 
{
//-------------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------------
	public enum EDT_Phase
	//-------------------------------------------------------------------------------------
	{
		/**
		 * DT_DOWNLOAD is set on entry to downloadFromUrl and DT_UNZIP on entry to unzip. DT_NONE
		 * is the starting value and comes back after success or after any handled failure.
		 */
		DT_DOWNLOAD,
		DT_UNZIP,
		DT_NONE
	}

	//-------------------------------------------------------------------------------------
	public enum EDT_Result
	//-------------------------------------------------------------------------------------
	{
		/**
		 * DT_NONE is the starting value and is reset at the start of DownloadAndUnzipAssets. I/O
		 * errors, unreadable timestamp text, a missing size or a cancel during download give
		 * DT_NETWORK_ERROR. A caught failure or a cancel during unzip gives DT_STORAGE_ERROR, but
		 * an archive that cannot be opened leaves the previous value.
		 */
		DT_NONE, 			
	    DT_OK, 				
	    DT_NETWORK_ERROR,  	
	    DT_STORAGE_ERROR	
	}
	
	/**
	 * Both copy loops fill this buffer and flush it once more than 5/8 of it is held, which is
	 * above 20480 bytes.
	 */
	protected static final int BUFFER_SIZE = 32768;
	/**
	 * Holds two longs in the installation folder: the remote timestamp, then the expected total
	 * size. The order of the reads must match the order of the writes.
	 */
	protected static final String ZIP_INFO_FILENAME = "zip_infos.bin";
    
	private final String BASE_ASSETS_PREFIX = "";
	
    /**
     * Full local path of the downloaded archive, built as base path + "/" + zip name. It is null
     * with the one-argument constructor, and deleteFile and deleteAssets accept that.
     */
    private String 		m_szZipFileNameWithPath = null;
    /**
     * A resumed request appends "&from=<bytes already on disk>" to this URL.
     */
    private String 		m_szZipFileNameWithUrl = null;
    private String 		m_szInstallationPath = null;
    private AssetsInstallPackage m_poAssetsInstallPackage = null;
    /**
     * The first text line read from this URL is parsed as the remote timestamp, but only when
     * m_iArchiveTimeStamp is 0.
     */
    private String		m_szArchiveTimeStampUrl = null;
    /**
     * 0 means unknown, and downloadFromUrl then fetches it. The value is stored in the info file
     * and in downloaded.txt.
     */
    private long		m_iArchiveTimeStamp = 0;
    /**
     * Expected total archive size: the content length of the response plus the resume offset.
     */
    private long		m_iArchiveSize = 0;
    
    /**
     * Percentage from 0 to 100 of the current phase only. It is reset to 0 when unzip starts and
     * on every handled failure.
     */
    private int 		m_iProgress = 0;
    private EDT_Phase     m_ePhase = EDT_Phase.DT_NONE;
    private EDT_Result    m_eResult = EDT_Result.DT_NONE;
    /**
     * Polled by both copy loops through isCancelled(), so it must be set before either public
     * entry point runs.
     */
    private DownloadTask  m_poOwnerTask = null;
    /**
     * Chooses SfxHigh or SfxLow. It stays null with the one-argument constructor, and the
     * comparison below then picks SfxLow.
     */
    private game.EDT_AssetsGraphicType m_eAssetsGraphicType;

    //-------------------------------------------------------------------------------------
	public AssetsDownloader(String i_szBaseInstallationPath)
	//-------------------------------------------------------------------------------------
	{
		// This constructor sets no archive name, URL or timestamp, so it only suits
		// OverwriteDataFiles, which extracts a bundled archive and downloads nothing.
		m_szInstallationPath = i_szBaseInstallationPath;
		m_poAssetsInstallPackage = new AssetsInstallPackage();
	}

	//-------------------------------------------------------------------------------------
	public AssetsDownloader(String i_szBaseInstallationPath, 
								   String i_szZipFileName, 
								   String i_szCompleteURL, 
								   long i_iArchiveTimeStamp,
								   String i_szTimeStampCompleteURL,
								   game.EDT_AssetsGraphicType i_eAssetsGraphicType)
	//-------------------------------------------------------------------------------------
	{
		m_szZipFileNameWithPath = i_szBaseInstallationPath + "/" + i_szZipFileName;
		m_szZipFileNameWithUrl = i_szCompleteURL;
		m_szInstallationPath = i_szBaseInstallationPath;
		m_iArchiveTimeStamp = i_iArchiveTimeStamp;
		m_szArchiveTimeStampUrl = i_szTimeStampCompleteURL;
		m_poAssetsInstallPackage = new AssetsInstallPackage();
		m_eAssetsGraphicType = i_eAssetsGraphicType;
	}
	
	//-------------------------------------------------------------------------------------
	public int GetProgress()
	//-------------------------------------------------------------------------------------
	{
		return m_iProgress;
	}

	//-------------------------------------------------------------------------------------
	public EDT_Phase GetCurrentPhase()
	//-------------------------------------------------------------------------------------
	{
		return m_ePhase;
	}

	//-------------------------------------------------------------------------------------
	public EDT_Result GetResult()
	//-------------------------------------------------------------------------------------
	{
		return m_eResult;
	}

	//-------------------------------------------------------------------------------------
	void SetOwner( DownloadTask i_poOwnerTask )
	//-------------------------------------------------------------------------------------
	{
		// Must be called before DownloadAndUnzipAssets or OverwriteDataFiles, which poll this task
		// for cancellation.
		m_poOwnerTask = i_poOwnerTask;
	}
	
	//-------------------------------------------------------------------------------------
	public void DownloadAndUnzipAssets( DownloadTask i_poDownloadTask )
	//-------------------------------------------------------------------------------------
	{
		//internal assets
		m_poAssetsInstallPackage.addAssetInfo(m_szInstallationPath, "CommonData.mp3", game.EDT_AssetsType.DT_INTERNAL_ASSETS);
		// Bundled archives are queued before the download. Each addAssetInfo also adds that
		// archive's byte length to the total that unzip uses for progress, and entry 0's path is
		// where downloaded.txt goes.
		m_poAssetsInstallPackage.addAssetInfo(m_szInstallationPath, "DataFiles.mp3", game.EDT_AssetsType.DT_INTERNAL_ASSETS);
		// The constant is compared first, so a null graphic type selects SfxLow rather than
		// throwing.
		if( game.EDT_AssetsGraphicType.DT_HIGH_RES == m_eAssetsGraphicType)
		{
			m_poAssetsInstallPackage.addAssetInfo(m_szInstallationPath, "SfxHigh.mp3", game.EDT_AssetsType.DT_INTERNAL_ASSETS);
		}
		else
		{
			m_poAssetsInstallPackage.addAssetInfo(m_szInstallationPath, "SfxLow.mp3", game.EDT_AssetsType.DT_INTERNAL_ASSETS);
		}
		
		
		// The result is cleared before the download starts. A failed download or unzip sets its
		// own error value, and only a full success sets DT_OK.
		m_eResult = EDT_Result.DT_NONE;
		
		//get downloaded assets
		if( downloadFromUrl(m_szZipFileNameWithPath, m_szZipFileNameWithUrl, i_poDownloadTask) )
		{
			// The downloaded archive is queued only after the download ends, because addAssetInfo
			// reads the file length at that moment for the progress total.
			m_poAssetsInstallPackage.addAssetInfo(m_szInstallationPath, m_szZipFileNameWithPath, game.EDT_AssetsType.DT_DOWNLOADED_ASSETS);

			// true asks unzip to record the archive timestamp in downloaded.txt once extraction
			// succeeds.
			if( unzip( m_poAssetsInstallPackage, i_poDownloadTask, true) )
			{
				// With the archive and its info file gone, a later run finds no partial file and
				// starts a fresh download.
				deleteFile(m_szZipFileNameWithPath);
				deleteFile(m_szInstallationPath+"/"+ZIP_INFO_FILENAME );
				m_eResult = EDT_Result.DT_OK;
				m_ePhase = EDT_Phase.DT_NONE;
				game.setGameCanExit( false );
			}
		}
		
	}
	
	//-------------------------------------------------------------------------------------
	public void OverwriteDataFiles( DownloadTask i_poDownloadTask )
	//-------------------------------------------------------------------------------------
	{
		//only data files asset
		m_poAssetsInstallPackage.addAssetInfo(m_szInstallationPath, "DataFiles.mp3", game.EDT_AssetsType.DT_INTERNAL_ASSETS);
		
		// Only the bundled data archive is extracted, and no timestamp file is written. Entries
		// are never removed from the package, so calling both entry points on one instance
		// extracts earlier entries again.
		if( unzip( m_poAssetsInstallPackage, i_poDownloadTask, false) )
		{
			m_eResult = EDT_Result.DT_OK;
			m_ePhase = EDT_Phase.DT_NONE;
		}
	}
	
	//-------------------------------------------------------------------------------------
	private boolean downloadFromUrl(String i_szFileNameDest, 
								    String i_szUrlSrc, 
								    DownloadTask i_poStatusReceiver) 
	//-------------------------------------------------------------------------------------
	{
		// Every handled failure path below sets the phase back to DT_NONE and returns false.
		m_ePhase = EDT_Phase.DT_DOWNLOAD;
		try
		{	
			long iDownloadStartFrom = 0;
			
			//read remote timestamp
			if(0 == m_iArchiveTimeStamp)
			{
				// If the URL returns no line, readLine gives null and parseLong throws
				// NumberFormatException. That case is caught at the end as a network error.
				URL oTimeStampUrl = new URL(m_szArchiveTimeStampUrl);
				URLConnection oUrlConnection = oTimeStampUrl.openConnection();
				DataInputStream dataStream = new DataInputStream(oUrlConnection.getInputStream());
				String szTimeStamp = dataStream.readLine();
				dataStream.close();
				m_iArchiveTimeStamp = Long.parseLong(szTimeStamp);
			}
			
			//----------------------------------------------
			//ATTEMPT TO RESUME unfinished download
			//----------------------------------------------
			File poFile = new File(i_szFileNameDest);
			FileInputStream poFileInputStream;
			// A resume is tried only when game.nativeCppTargetIsDistribution() returns true.
			// Otherwise the offset stays 0 and the archive is fetched again in full.
			if (game.nativeCppTargetIsDistribution() && null != (poFile)) 
			{
				try
				{
					//get current archive size
					iDownloadStartFrom = poFile.length();
					
					// File.length() returns 0 for a missing archive, which means a fresh start. A
					// missing info file throws FileNotFoundException, which the catch below turns
					// into a fresh start as well.
					if(0 != iDownloadStartFrom)
					{
						//read downloaded timestamp and size
						poFileInputStream = new FileInputStream(m_szInstallationPath+ "/" + ZIP_INFO_FILENAME);
						if (null != (poFileInputStream)) 
						{
							DataInputStream poDataStream = new DataInputStream(poFileInputStream);
							// Three cases follow. With a matching timestamp and 1000000 bytes on
							// disk equal to the stored 1000000, the method returns true with no
							// request. With a matching timestamp and 300000 bytes on disk, the
							// download resumes from 300000. With a different timestamp, it
							// restarts at 0.
							long iOldTimeStamp = poDataStream.readLong();
							long iOldFileSize = poDataStream.readLong();
							poDataStream.close();
							
							//compare timestamp
							if(iOldTimeStamp == m_iArchiveTimeStamp)
							{
								//compare actual size
								if(iDownloadStartFrom != iOldFileSize)
								{
									//TODO: make file check
								}
								else
								{
									//the archive is already complete
									return true;
								}
							}
							else
							{
								//remote file changed, need to overwrite
								iDownloadStartFrom = 0;
							}
						}
					}
				}
				catch (IOException ex)
				{
					// A missing or truncated info file (EOFException) also lands here, so the
					// archive is fetched from the start.
					iDownloadStartFrom = 0;
				}
			}
			
			//----------------------------------------------
			//SHOULD WE DOWNLOAD THE ARCHIVE FROM THE BEGINNING?
			//----------------------------------------------
			URL poUrl;
			FileOutputStream poFileOutputStream;
			// On a fresh start both files are deleted first, so no stale info can match a later
			// resume check.
			if(0 == iDownloadStartFrom)
			{
				//download start from 0 : make sure to delete destination files
				deleteFile(m_szZipFileNameWithPath);
				deleteFile(m_szInstallationPath+"/"+ZIP_INFO_FILENAME);
				poUrl = new URL(i_szUrlSrc);
				// Without the append flag the stream truncates any old partial archive.
				poFileOutputStream = new FileOutputStream(poFile);
			}
			else
			{
				//resume file download
				poUrl = new URL(i_szUrlSrc+"&from="+iDownloadStartFrom);
				// Append mode keeps the bytes already on disk, and the "&from=" offset asks the
				// server for the rest only.
				poFileOutputStream = new FileOutputStream(poFile, true);
			}
			
			//----------------------------------------------
			//DO DOWNLOAD
			//----------------------------------------------
			URLConnection poUrlConnection = poUrl.openConnection();
			InputStream poInputStream = poUrlConnection.getInputStream();
			
			// The total is the remaining length plus the bytes already on disk, e.g. 300000 kept
			// plus 700000 sent gives 1000000. A fresh download whose length the server does not send
			// (-1) has no size either.
			m_iArchiveSize = poUrlConnection.getContentLength() + iDownloadStartFrom;
			// This exception is caught at the end and reported as DT_NETWORK_ERROR.
			if(0 >= m_iArchiveSize)
			{
				throw new OperationApplicationException("Unable to get file size");
			}
			
			//update zip info file
			FileOutputStream fos = new FileOutputStream(m_szInstallationPath+ "/" + ZIP_INFO_FILENAME);
			// The info file is written before any body bytes arrive, so an interrupted transfer
			// leaves the timestamp and full size needed to resume.
			DataOutputStream dos = new DataOutputStream(fos);
			dos.writeLong(m_iArchiveTimeStamp);
			dos.writeLong(m_iArchiveSize);
			dos.close();
			
			//do download
			int current = 0;
			byte[] poByteArrayBuffer = new byte[BUFFER_SIZE];
			int iBufferData = 0;
			long iDataTransfered = 0;
			// The loop ends only when read returns -1. Cancellation is checked before each read.
			while (current != -1)
			{
				//----------------------------------------------
				// Check for canceled download
				//----------------------------------------------
				if( m_poOwnerTask.isCancelled() )
				{
					// On cancel, the partial archive and the info file stay on disk, so the next
					// run can resume from their length.
					throw new OperationApplicationException("Operation canceled");
				}

				//----------------------------------------------
				//Get new bytes...
				//----------------------------------------------
				current = poInputStream.read(poByteArrayBuffer, iBufferData, BUFFER_SIZE-iBufferData);
				if(current > 0)
				{
					iBufferData += current;

					// Small reads are gathered before writing. Reads of 8192 bytes give 8192,
					// 16384 and then 24576, and only the third pass writes to the file.
					if(iBufferData > BUFFER_SIZE*5/8)
					{
			            poFileOutputStream.write(poByteArrayBuffer, 0, iBufferData);
			            iDataTransfered += iBufferData;
			            iBufferData = 0;
			            int iPreviousValue = m_iProgress;
			            // Progress counts the resumed bytes too. With 300000 kept and 200000
			            // written of 1000000, the result is 500000 / 10000 = 50. The owner is
			            // notified only when the percentage changes.
			            m_iProgress = (int)((iDataTransfered + iDownloadStartFrom)/(m_iArchiveSize/100));
			        	if( iPreviousValue != m_iProgress )
			        	{
		    	       		i_poStatusReceiver.updateDownloadStatus();
			        	}
			        }
			    }
				else
				{
					// This branch is reached only at end of stream. The remaining tail is written,
					// and the loop exits because current is -1.
					if(iBufferData > 0)
					{
						poFileOutputStream.write(poByteArrayBuffer, 0, iBufferData);
			            iDataTransfered += iBufferData;
			            int iPreviousValue = m_iProgress;
			            m_iProgress = (int)((iDataTransfered + iDownloadStartFrom)/(m_iArchiveSize/100));
			            if( iPreviousValue != m_iProgress )
			        	{
		    	       		i_poStatusReceiver.updateDownloadStatus();
			        	}
					}
				}
			}
		
			//close outputstream
			poFileOutputStream.close();
			poInputStream.close();
		    
		} 
		catch (IOException | NumberFormatException e)
		{
			// The partial file and the info file are left on disk, so a later run may resume.
			m_iProgress = 0;
			m_eResult = EDT_Result.DT_NETWORK_ERROR;
			m_ePhase = EDT_Phase.DT_NONE;
			return false;
		} 
		catch (OperationApplicationException e)
		{
			m_iProgress = 0;
			m_eResult = EDT_Result.DT_NETWORK_ERROR;
			m_ePhase = EDT_Phase.DT_NONE;
			return false;
		}
		return true;
	}

	//-------------------------------------------------------------------------------------
	private boolean unzip(AssetsInstallPackage i_poAssetsInstallPackage, DownloadTask i_poStatusReceiver, boolean i_bWriteTimeStamp )
	//-------------------------------------------------------------------------------------
	{
		// The phase change and the reset to 0 are announced at once, before any archive is opened.
		m_ePhase = EDT_Phase.DT_UNZIP;
		m_iProgress = 0;
		i_poStatusReceiver.updateDownloadStatus();

		try
		{
			// Progress is measured in compressed bytes, against the sum of archive file lengths
			// gathered by addAssetInfo.
			long lRemainingBytes = i_poAssetsInstallPackage.getTotalBytes();
			for( int iIndex = 0; iIndex < i_poAssetsInstallPackage.getSize(); iIndex++ )
			{
				AssetsInfo poAssetsInfo = i_poAssetsInstallPackage.getAssetInfo(iIndex);
				// open() returns null on any failure, which makes unzip return false without
				// changing m_eResult.
				ZipInputStream poZipInputStream = poAssetsInfo.open();
	    		if (null != (poZipInputStream)) 
				{
		    		while (true)
		    		{
		    			// When getNextEntry returns null the archive is closed. For bundled
		    			// archives, close also deletes the same-named file in the installation
		    			// folder.
		    			ZipEntry poZipEntry = poZipInputStream.getNextEntry();
						if (null == (poZipEntry)) 
						{
							//close current assets file if any
							poAssetsInfo.close( poZipInputStream );
							break; //exit loop
						}
							
				        // Cancellation is checked once per entry, not while an entry's bytes are
				        // being copied.
				        if( m_poOwnerTask.isCancelled() )
				        {
				        	throw new OperationApplicationException("Unzip Canceled");
				        }
				        
				        if (poZipEntry.isDirectory()) 
			            {
				        	// FileOutputStream does not create missing folders, so a file entry's
				        	// folder must already exist or come from an earlier directory entry.
				        	_dirChecker(poAssetsInfo.getInstallationPath(), poZipEntry.getName());
			            }
			            else
			            {
			            	//write file
				            byte[] poByteArrayBuffer = new byte[BUFFER_SIZE];
				            String szName = poZipEntry.getName();
				            String szOutPath = poAssetsInfo.getInstallationPath()+"/"+ szName;
				            //reject entries that would be written outside the installation folder
				            if(!new File(szOutPath).getCanonicalPath().startsWith(new File(poAssetsInfo.getInstallationPath()).getCanonicalPath() + File.separator))
				            {
				            	// This is thrown as an IOException so the general catch removes
				            	// everything extracted so far.
				            	throw new IOException("Invalid zip entry: " + szName);
				            }
				            // An existing file at this path is overwritten.
				            FileOutputStream poFileOutputStream = new FileOutputStream(szOutPath);
					        int iBufferData = 0;
					        int current = 0;
					        while (current != -1)
				            {
					        	// The same buffering as the download loop: gather reads and flush
					        	// above 20480 bytes, then write the tail at -1.
					        	current = poZipInputStream.read(poByteArrayBuffer, iBufferData, BUFFER_SIZE-iBufferData);
				        
					        	if(current > 0)
								{
									iBufferData += current;
									if(iBufferData > BUFFER_SIZE*5/8)
									{
										poFileOutputStream.write(poByteArrayBuffer, 0, iBufferData);
										iBufferData = 0;
									}
								}
								else
								{
									if(iBufferData > 0)
									{
										poFileOutputStream.write(poByteArrayBuffer, 0, iBufferData);
									}
								}
				            	
				            }
							
					        int iPreviousValue = m_iProgress;
					        // Each finished entry subtracts its compressed size. With a total of
					        // 4000000 and 3000000 remaining, progress is 100 - 3000000 / 40000 =
					        // 25.
					        lRemainingBytes = lRemainingBytes - poZipEntry.getCompressedSize();
					        m_iProgress = (int) (100 - lRemainingBytes/(i_poAssetsInstallPackage.getTotalBytes()/ 100));
		        			if( iPreviousValue != m_iProgress )
		        			{
	    	        			i_poStatusReceiver.updateDownloadStatus();
		        			}

		    	    		// The entry is closed before the next getNextEntry call moves the
		    	    		// stream on.
		    	    		poZipInputStream.closeEntry();
		    	    		poFileOutputStream.close();
					        
			            }
	        		}
				}
	    		else
	    		{
	    			// An archive that failed to open stops the whole extraction. Earlier archives
	    			// stay extracted.
	    			return false;
	    		}

	    	}
	    	
				
				// The timestamp is written as a single long into the first asset's installation
				// path, and only after every archive has been extracted.
				if(i_bWriteTimeStamp)
				{
					//Write downloaded archive timestamp
					FileOutputStream poFileOutputStream =  new FileOutputStream(i_poAssetsInstallPackage.getAssetInfo(0).getInstallationPath()+"/"+"downloaded.txt");
					DataOutputStream poDataStream = new DataOutputStream(poFileOutputStream);
					poDataStream.writeLong(m_iArchiveTimeStamp);
					poDataStream.close();
				}
	
		} 
		catch (OperationApplicationException e)
		{
			// A cancel keeps the extracted files, the archive and the info file. Because the
			// archive is complete, the next run's size check skips the network and extracts again.
			m_iProgress = 0;
			m_ePhase = EDT_Phase.DT_NONE;
			m_eResult = EDT_Result.DT_STORAGE_ERROR;
			return false;
		} 
		catch (Exception e)
		{
			// Any other failure removes everything in the installation folder except the archive
			// and the info file. It then deletes those two as well, so the next run downloads from
			// scratch.
			deleteAssets();
			deleteFile(m_szZipFileNameWithPath);
			deleteFile(m_szInstallationPath+"/"+ZIP_INFO_FILENAME);
			m_iProgress = 0;
			m_ePhase = EDT_Phase.DT_NONE;
			m_eResult = EDT_Result.DT_STORAGE_ERROR;
			return false;
		}
		return true;
	}
	
	//-------------------------------------------------------------------------------------
	private void _dirChecker(String i_szInstallationPath, String dir)
	//-------------------------------------------------------------------------------------
	{
		// The entry name is appended to the installation path, so nested names such as "a/b/" map
		// to nested folders.
		File f = new File(i_szInstallationPath+"/"+dir);
        if(!f.isDirectory())
        {
        	// mkdirs also creates any missing parent folders.
        	f.mkdirs();
        }
    }
	
	//-------------------------------------------------------------------------------------
	protected static void deleteFile(String i_szZipFileName)
	//-------------------------------------------------------------------------------------
	{
		// A null name (no archive) and a missing file are not errors; the result is ignored.
		if (null != (i_szZipFileName))
		{
			File poFile = new File(i_szZipFileName);
			poFile.delete();
		}
    }
    
    //-------------------------------------------------------------------------------------
    private void deleteAssets() 
    //-------------------------------------------------------------------------------------
    {
        // Each child of the installation folder is removed unless the archive path or the info
        // file name ends with that child's name.
        File dir = new File(m_szInstallationPath);
        if(dir.exists())
        {
	        String[] children = dir.list();
	        //delete all except zip files
	        for (int i = 0; i < children.length; i++) 
	        {
	        	boolean deleteException = false;
	        	
	        	if(null != m_szZipFileNameWithPath && m_szZipFileNameWithPath.endsWith(children[i]))
	        	{
	        		deleteException = true;
	        	}
	        	if(ZIP_INFO_FILENAME.endsWith(children[i]))
	        	{
	        		deleteException = true;
	        	}
	        	
	        	//delete recursively
	        	if(!deleteException)
	        	{
	        		File childDir = new File(dir, children[i]);
	        		deleteRecursive(childDir);
	        	}
	        }
        }
    }

    //-------------------------------------------------------------------------------------
    private void deleteRecursive(File i_poDir)
    //-------------------------------------------------------------------------------------
    {
        // Children are deleted before their parent because File.delete only removes empty
        // directories.
        if (i_poDir.isDirectory())
        {
            String[] children = i_poDir.list();
            for (int i = 0; i < children.length; i++) 
            {
                File childDir = new File(i_poDir, children[i]);
	        	deleteRecursive(childDir);
            }
        }
        i_poDir.delete();
    }
}
