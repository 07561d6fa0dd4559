package com.BelleLix.receiver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

/**
 * Appends to a log file and, once it reaches MaxLogFileSize, shifts the numbered copies name.1.log
 * to name.N.log up by one.
 */
public class FileRotator
	{
	
	private String TotalFilePath;
	private String PathName;
	private String FileName;
	private String FileExt;
	private String FileBase;
	
	/**
	 * 20971520 bytes is 20 * 1024 * 1024.
	 */
	private long DefaultMaxLogFileSize = 20971520;//default file size 20MB
	private int DefaultMaxLogFileRotates = 10;//max number of rotated files
	
	public long MaxLogFileSize = DefaultMaxLogFileSize;
	public long MaxLogFileRotates = DefaultMaxLogFileRotates;
	
	public FileRotator(String FilePath)
		{
		SetFileInfo(FilePath);
		}

	/**
	 * Reads the whole file, retrying up to 300 times with a 100 ms pause, about 30 seconds in all.
	 * The finally block also runs on success, so even a good read waits 100 ms before returning.
	 */
	public String Read()
		{
		
		int timeout = 300;
		int attempts = 0;
		
		StringBuilder contents = new StringBuilder();
		
		while (attempts < timeout)
			{
			try
				{

				BufferedReader input =  new BufferedReader(new FileReader(TotalFilePath));
				
	            try {

					String line = null; 
	
					while (( line = input.readLine()) != null)
								{
					    		contents.append(line);
					    		contents.append(System.getProperty("line.separator"));
							}
				  } finally {
				    		input.close();
						}
				//If we get here, then we were successful
				return contents.toString();
				 } catch (Exception e) {
			  	
					//Something went wrong, retry after the pause
					
				  	} finally {
				  		attempts++;
				  		try 
				  			{
				  			Thread.sleep(100);
				  			} catch (Exception d) 
				  				{
				  				//Do nothing
				  				}
				  		}
			}
		// Reached only after all 300 attempts have failed.
		return contents.toString();
		}
	private void SetFileInfo(String FilePath)
		{
		File lFile = new File(FilePath);
		TotalFilePath = FilePath;
		PathName = lFile.getParent();
		FileName = lFile.getName();
		FileExt = ".log";
		// Strips every ".log" in the name, so "app.log" gives "app"; a name without ".log" is kept
		// as it is.
		FileBase = FileName.replace(FileExt, "");
		}
	
	/**
	 * Works from the highest number down, so each copy moves into a slot that is already empty.
	 * With 10 copies, .10 is deleted, .9 becomes .10, and so on down to .1 becoming .2. Then the
	 * current file becomes .1.
	 */
	public void RotateLogFiles()
		{
		int index = (int) MaxLogFileRotates;
		while (index >= 1)
			{
			String LogHistoryFile = PathName+File.separator+FileBase+"."+index+FileExt;
			File checkFile = new File (LogHistoryFile);
			if (checkFile.exists())
				{
				if (index == MaxLogFileRotates)
					{
					//Do delete
					//Wrap this in an exception handler to deal with open files, network delays etc
					//Try to delete the file.  If it doesn't work wait a moment and then try again.
					int timeout = 300;
					int attempts = 0;
					while (attempts < timeout)
						{
						// Delete old Logfile
						try
							{
							File f = new File(LogHistoryFile);
							f.delete();
							break;
							} catch (Exception e) 
								{
								//Something went wrong, retry after the pause
								
							  	} finally 
							  		{
							  		attempts++;
							  		try 
							  			{
							  			Thread.sleep(100);
							  			} catch (Exception x) 
							  				{
							  				//Do nothing
							  				}
							  		}
						}
					}
				else
					{
					//Do move
					int newNr = index + 1;
					String newLogHistoryFile = PathName+File.separator+FileBase+"."+newNr+FileExt;
					int timeout = 300;
					int attempts = 0;
					while (index < timeout)
						{
						// Move Logfile up one number
						try
							{
							File newFile = new File(newLogHistoryFile);
							File oldFile = new File(LogHistoryFile);
							oldFile.renameTo(newFile);
							break;
							} catch (Exception e) 
								{
								//Something went wrong, retry after the pause
								
							  	} finally 
							  		{
							  		attempts++;
							  		try 
							  			{
							  			Thread.sleep(100);
							  			} catch (Exception x) 
							  				{
							  				//Do nothing
							  				}
							  		}
						}
					}
				}
			index--;
			}
		// The main file is not recreated here; the next Write creates it again because it opens in
		// append mode.
		String NewHistoryFile = PathName+File.separator+FileBase+".1"+FileExt;
		int timeout = 300;
		int attempts = 0;
		while (attempts < timeout)
			{
			try
				{
				// Rename current log to .1 			
				File newFile = new File (NewHistoryFile);
				File oldFile = new File (TotalFilePath);
				oldFile.renameTo(newFile);
				break;
				} catch (Exception e) 
					{
					//Something went wrong, retry after the pause
					
				  	} finally 
				  		{
				  		attempts++;
				  		try 
				  			{
				  			Thread.sleep(100);
				  			} catch (Exception x) 
				  				{
				  				//Do nothing
				  				}
				  		}
			}
		}
	
	/**
	 * The size check runs after the write, so the file can grow past MaxLogFileSize by up to one
	 * message before it is rotated.
	 */
	public void Write(String contents)
		{
		int timeout = 300;
		int attempts = 0;
		while (attempts < timeout)
			{
			
			try
				{
				File fbw = new File(TotalFilePath);
				Writer output = new BufferedWriter(new FileWriter(fbw, true));

				try {
					    output.write(contents);
					}
				finally
					{
					    // Closing flushes the buffer, so the length read below includes this
					    // write.
					    output.close();
					}
				//Written successfully, stop retrying
				break;
				} catch (Exception e) 
					{
					//Something went wrong, retry after the pause
					
				  	} finally 
				  		{
				  		attempts++;
				  		try 
				  			{
				  			Thread.sleep(100);
				  			} catch (Exception x) 
				  				{
				  				//Do nothing
				  				}
				  		}
			}
		File f = new File(TotalFilePath);
		// File.length gives 0 for a missing file, so a failed write never triggers a rotation.
		if (f.length() >= MaxLogFileSize)
			{
			RotateLogFiles();
			}
		}
	}
