package unnamed;

import com.zensavia.nemo.Nemo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * An action responsible for running the update
 */
public final class UpdateTask extends CommTask
{
	
	// fields	------------------------------------------------
	
	/**
	 * The owning scheduler instance
	 */
	private UpdateScheduler listener;
	
	/**
	 * The update type
	 */
	private Integer updateType;
	
	/**
	 * The input stream
	 */
	DataInputStream inputStream;
	
	/**
	 * The output stream
	 */
	private OutputStream outputStream;
	
	/**
	 * The stream/http/socket connection
	 */
	StreamConnection streamConnection; // for closing
	
	/**
	 * Timestamp of the last update
	 */
	Date lastChecked;
	
	// constructor	--------------------------------------------
	
	/**
	 * Creates a new instance of the UpdateTask.
	 * @param listener	scheduler instance
	 * @param lastChecked the last checked date/time
	 * @param updateType the update type
	 */
	public UpdateTask(UpdateScheduler listener, Date lastChecked, int updateType)
	{
		// init
		this.listener = listener;
		this.lastChecked = lastChecked;
		this.updateType = new Integer(updateType);
	}
	
	// used by listener	--------------------------------------
	
	/** 
	 * Runs the update 
	 * @throws InterruptedException 
	 */
	public final void doWork() throws InterruptedException
	{
		try
		{
			this.listener.beginUpdate();
			
			// check if allowed
			boolean allowed = true; 
			
			// if scheduled and disallow scheduled then don't
			if(this.updateType.intValue() == 3 && "true".equals(Nemo.settings.get("system-deny-scheduled"))) 
			{
				allowed = false;
			}
			
			// if needs to check location
			if(allowed)
			{
				// get cellid and localid
				String cellId = System.getProperty("com.nokia.mid.networkID");
				String localId = "";
				if(cellId == null)
				{
					cellId = System.getProperty("com.sonyericsson.net.cmcc");
					localId = System.getProperty("com.sonyericsson.net.cmnc");
				}
				
				// if worked
				if((cellId != null) && (localId != null))
				{
					// concatenate
					String locationName = cellId + localId;
	
					// log
					Nemo.log.info("Location: " + locationName);
					
					// get properties
					PropertyMap properties = Nemo.storage.readRecord(StateStore.MAIN_RECORD);
					if(properties == null) { properties = new PropertyMap(); }
					
					// get white list
					String whiteList[] = (String[])properties.getValue((short) 8);
					if(whiteList == null) { whiteList = new String[0]; }
					
					// see if in white list, always allow
					boolean found = false;
					for(int i = 0; i < whiteList.length; i++)
					{
						// if found
						if(locationName.equals(whiteList[i]))
						{
							found = true;
							break;
						}
					}
					
					// if found then allow
					if(found)
					{
						allowed = true;
						Nemo.log.info("Found location in white list");
					}
					else
					{					
						// get blacklist
						String blackList[] =(String[])properties.getValue((short) 9);
						if(blackList == null) { blackList = new String[0]; }
						
						// see if in blacklist
						found = false;
						for(int i = 0; i < blackList.length; i++)
						{
							// if found
							if(locationName.equals(blackList[i]))
							{
								found = true;
								break;
							}
						}
						
						// if found
						if(found)
						{
							allowed = false;
							
							Nemo.log.info("Found location in black list");
							
							Nemo.progress.requestFlag((short) 13);
						}
						else
						{
							// is roaming allowed
							String allowRoaming = Nemo.settings.get("system-allow-roaming");
							if("yes".equals(allowRoaming))
							{ 
								allowed = true; 
							}
							else if("no".equals(allowRoaming))
							{
								allowed = false;
							}
							else
							{
								// if requested
								if(Nemo.progress.requestFlag((short) 12))
								{								
									// await response
									Nemo.log.info("Location in grey list, waiting for user response...");
									
									String response = Nemo.progress.awaitResponse((short) 12, 30000); // 30 seconds
									Nemo.progress.sendRequest((short) 12);
									
									Nemo.log.info("User response was \"" + response + "\"");
									
									allowed = "true".equalsIgnoreCase(response);
								}
								else
								{
									Nemo.log.info("No user confirmation, defaulting to deny for grey list item");
									allowed = false;
								}						
							}					
						}
					}		
				}
				else
				{
					// if fail, then roaming is always allowed
					Nemo.log.info("Couldn't determine location so defaulting to allow roaming");					
					allowed = true;
				}
			}
			
			// if allowed
			if(allowed)
			{
				// start
				Nemo.log.info("Commencing update...");	
				
				// request flag
				Nemo.progress.requestFlag((short) 6);
								
				// synchronise
				this.synchronise(); 
			}
			
			// clear up
			this.listener.finishUpdate(); // clean up
		}
		catch(Exception e)
		{
			Nemo.progress.sendRequest((short) 6);
			Nemo.progress.requestFlag((short) 7);
			
			Nemo.log.log("Update Failed! Due to: " + e, Logger.ERROR);
			
			this.listener.failUpdate(e.toString());
		}		
	}
	
	/**
	 * Execute synchronisation;
	 */
	private void synchronise() throws Exception
	{		
		// sync up storage
		Storage currentStore = Nemo.storage.getStorage();
		currentStore.flushAll();
		
		// POST: initial Request
		
		// create request
		PropertyMap mainRecord = Nemo.storage.readRecord(StateStore.MAIN_RECORD);
		
		// extract all counters
		String[] counterIds = new String[Nemo.statistics.statistics.size()];
		Integer[] counterValues = new Integer[Nemo.statistics.statistics.size()];
		int count = 0;
		Enumeration e = Nemo.statistics.statistics.keys();
		while(e.hasMoreElements())
		{
			// extract
			String id = (String) e.nextElement();
			Integer value = (Integer)Nemo.statistics.statistics.get(id);
			
			counterIds[count] = id;
			counterValues[count] = value;
			
			count++;
		}
		
		// create data object from this
		PropertyMap statsData = new PropertyMap();
		statsData.setValue((short) 1, counterIds);
		statsData.setValue((short) 2, counterValues);
		
		// extract all settings
		String[] settingsIds = new String[Nemo.settings.values.size()];
		String[] settingsValues = new String[Nemo.settings.values.size()];
		count = 0;
		e = Nemo.settings.values.keys();
		while(e.hasMoreElements())
		{
			// extract
			String id = (String) e.nextElement();
			String value = (String)Nemo.settings.values.get(id);
			
			settingsIds[count] = id;
			settingsValues[count] = value;
							
			count++;
		}
		
		// create data object from this
		PropertyMap settingsData = new PropertyMap();
		settingsData.setValue((short) 1, settingsIds);
		settingsData.setValue((short) 2, settingsValues);
		
		// get device id
		Object deviceId = mainRecord.getValue((short) 5);
		
		// record
		PropertyMap record = new PropertyMap();
		record.setValue((short) 1, mainRecord.getValue((short) 6));
		if(this.listener.sendRecordIds) { record.setValue((short) 2, currentStore.listIds()); }
		record.setValue((short) 3, deviceId);	
		record.setValue((short) 4, this.updateType);	
		
		record.setValue((short) 5, statsData.getValue((short) 1));
		record.setValue((short) 6, statsData.getValue((short) 2));
		
		record.setValue((short) 7, settingsData.getValue((short) 1));
		record.setValue((short) 8, settingsData.getValue((short) 2));
		
		record.setValue((short) 9, mainRecord.getValue((short) 13));
		
		// merge of this
		record.setValue((short) 10, mainRecord.getValue((short) 15));	

		// create url
		String url = mainRecord.getString((short) 7);
		
		// create url
		if(this.listener.useSyncPath)
		{
			url = url + "/synchronise.do";
		}

		// get http headers
		String platform = System.getProperty("microedition.platform") + " " + System.getProperty("microedition.configuration") + " " + System.getProperty("microedition.profiles");
				
		// if using sockets
		if(Boolean.TRUE.equals(mainRecord.getValue((short) 17)) || "true".equals(Nemo.settings.get("system-use-proxy")))
		{
			// open socket
			String socketUrl = mainRecord.getString((short) 16);
			Nemo.log.info("Opening socket request to: " + socketUrl);	
			SocketConnection socketConnection = (SocketConnection) Connector.open(socketUrl);	
			
			// build the body
			ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
			Nemo.storage.writeRecordTo(bufferStream, record);
			byte[] body = bufferStream.toByteArray();
			
			String request = new StringBuffer().append("POST ").append(url).append(" HTTP/1.0").append("\r\n")
			.append("Content-Type: ").append("application/octet-stream").append("\r\n")
			.append("Content-Length: ").append(body.length).append("\r\n")
			.append("Connection: ").append("keep-alive").append("\r\n")
			.append("X-Zensavia-CSN: ").append(deviceId).append(" ( Zensavia ; Hydra ; Java )").append("\r\n")
			.append("X-Zensavia-CCID: ").append(mainRecord.getValue((short) 6)).append("\r\n")
			.append("User-Agent: ").append(platform).append("\r\n")
			.append("\r\n").toString();		
			
			outputStream = socketConnection.openOutputStream();
			outputStream.write(request.getBytes("UTF-8"));
			outputStream.write(body); 
			outputStream.write('\r'); outputStream.write('\n');
			
			// save for closing/flushing the stream
			streamConnection = socketConnection;
			inputStream = socketConnection.openDataInputStream();
								
			// skip headers, by skipping everything before: \r\n\r\n.
			for(;;) 
			{
				int i = inputStream.read();
				if(i == -1) { break; }
				if(i == '\r') 
				{
					i = inputStream.read();
					if(i != '\n') { continue; }
					i = inputStream.read();
					if(i != '\r') { continue; }
					i = inputStream.read();
					if(i != '\n') { continue; }
					break;
				}				
			}
		}
		else
		{				
			// open connection - WARNING: Use HTTPS!
			Nemo.log.info("Making HTTP request to: " + url);
			
			HttpConnection httpConnection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("User-Agent", platform);
			httpConnection.setRequestProperty("Content-Type", "application/octet-stream");
			httpConnection.setRequestProperty("X-Zensavia-CSN", deviceId + " ( Zensavia ; Hydra ; Java )");
			httpConnection.setRequestProperty("X-Zensavia-CCID", "" + mainRecord.getValue((short) 6));
												
			// send request
			outputStream = httpConnection.openOutputStream();
			Nemo.storage.writeRecordTo(outputStream, record); 	
			
			// get response
			int responseCode = httpConnection.getResponseCode();
			String responseMsg = httpConnection.getResponseMessage();
			
			// log
			Nemo.log.info("Server returned status code: " + responseCode + " " + responseMsg);
			
			// check used correct response
			if(responseCode != 200) { throw new IOException("Invalid response code"); }
										
			// save for closing/flushing the stream
			streamConnection = httpConnection;
			inputStream = httpConnection.openDataInputStream();	
		}
		
		// Read the layout, branch, version
		short branch;
		short version;	
		branch = this.inputStream.readShort();
		version = inputStream.readShort();
		Nemo.log.info("Branch is " + branch + " Version is " + version);
		
		// if cannot support
		if((branch != 0) || (version != 201))
		{
			Nemo.log.info("Layout Schema is not compatible with this client");
			Nemo.log.info("This client supports branch == 0 and version == 201");
			
			return;
		}	
		
		// Read the stores, growing the array as the ids arrive
		int idCount = this.inputStream.readInt();
		if(idCount < 0) { throw new IOException("Invalid store count"); }
		int[] ids = new int[Math.min(idCount, 1024)];
		for(int i = 0; i < idCount; i++)
		{
			if(i == ids.length)
			{
				int[] grown = new int[(int) Math.min((long) idCount, (long) ids.length * 2)];
				System.arraycopy(ids, 0, grown, 0, ids.length);
				ids = grown;
			}
			ids[i] = this.inputStream.readInt();
		}
		
		// calc store and start scoping
		int recordLength = this.inputStream.readInt(); 
		if((recordLength < 0) || (recordLength > Integer.MAX_VALUE - ids.length)) { throw new IOException("Invalid record count"); }
		Storage newStorage = currentStore.scope(ids.length + recordLength);
		
		// if data included
		boolean containsSettings = false;
		boolean containsStatistics = false;
		
		// scope active
		for(int i = 0; i < ids.length; i++)
		{
			// if settings entry
			if(ids[i] == -6) { containsSettings = true; }
			
			// if stats entry
			if(ids[i] == -5) { containsStatistics = true; }
			
			// activate
			newStorage.setActive(ids[i]);
		}			
		
		// if not included on update (i.e. full sync)
		if(!containsSettings)
		{
			Nemo.settings.clear();
		}
		
		if(!containsStatistics)
		{
			Nemo.statistics.reset();	
		}
		
		// Read/Process the records
		StateStore dataCache = new StateStore(newStorage);
		byte[] buffer = new byte[1024];
		float progress = 0.0f;
		for(int i = 0; i < recordLength; i++)
		{			
			// execute checking
			Integer id = new Integer(this.inputStream.readInt());
			int len = this.inputStream.readInt();					
			if(len < 0) { throw new IOException("Invalid record length"); }
			
			// get original record
			PropertyMap original = dataCache.readRecord(id);	
			
			// create output stream
			if(original == null)
			{
				OutputStream out = null;
				try
				{
					out = newStorage.openRecordOutput(id);
					while(len > 0)
					{
						// read some bytes
						int r = this.inputStream.read(buffer, 0, Math.min(len, buffer.length));
						if(r < 0) { throw new IOException("Unexpected end of stream"); }
						
						// write to output
						out.write(buffer, 0, r);
						
						// advance
						len = len - r;
					}
				}
				finally
				{
					if(out != null) { out.close(); }
				}
			}
			else
			{
				// read diff record
				Hashtable newRecord = dataCache.parseRecord(this.inputStream);
								
				// merge
				Enumeration merged = newRecord.keys();
				while(merged.hasMoreElements())
				{
					Object key = merged.nextElement();
					original.put(key, newRecord.get(key));
				}
				
				dataCache.writeRecord(id, original);
			}
			
			// update progress
			float currentProgress = ((float)(i+1)/(float)recordLength);
			if(currentProgress - progress > 0.01f) 	// report at most every percent
			{
				progress = currentProgress;
				Nemo.progress.setFloat((short) 6, progress);
			}
			
			// if cancelled
			if(Nemo.progress.awaitResponse((short) 6, 0) != null) 
			{
				outputStream.close();
				inputStream.close();
				streamConnection.close();
				
				Nemo.log.info("Cancelled Update");

				Nemo.progress.sendRequest((short) 6);
				
				return;
			}
		}	
		
		// finalize
		outputStream.close(); outputStream = null;
		inputStream.close(); inputStream = null;
		streamConnection.close(); streamConnection = null;
		
		// flush
		newStorage.flushAll();
		
		// load data
		Nemo.storage = dataCache;
		ReloadTask finished = new ReloadTask();
		Nemo.engine.enqueueAction(finished);
		finished.awaitCompletion();
		
		// reload
		Nemo.progress.cancel();
		Nemo.progress = new AsyncSettings(dataCache.readRecord(StateStore.PROGRESS_RECORD));
		
		// completed
		Nemo.progress.requestFlag((short) 8);
		
		Nemo.log.info("Finished Update Successfully");
	}
	
}
