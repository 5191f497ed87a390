package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public final class UpdateScheduler implements MessageListener {
        /** Task for content download. */
        private volatile UpdateTask pendingUpdate;
        
        /** Message connections associated with SMS notifications. */
        private javax.wireless.messaging.MessageConnection[] connections;

        /** True if an active content feed update is in progress. */
        private volatile boolean updating;
        
        /** Timer associated with this object. */
        private java.util.Timer timer;
        
        /** Whether an update request lists the ids of the records held (setting 13). */
        boolean sendRecordIds;
        
        /** Whether the update request goes to the synchronise.do path under the update URL (setting 14). */
        boolean useSyncPath;
        
        /** True if this <code>UpdateScheduler</code> object has been shut down. */
        private boolean stopped;
    
    
        /** Initializes a new <code>UpdateScheduler</code> instance. */
        public UpdateScheduler(PropertyMap settings) {
            this.sendRecordIds = settings.getBoolean((short) 13);
            this.useSyncPath = settings.getBoolean((short) 14);
            this.stopped = false;
            this.timer = new java.util.Timer();
            this.connections = new javax.wireless.messaging.MessageConnection[0];
        }
        
        
        /** Opens SMS message connections in order to listen for incoming priority messages. */
        public final void openSmsConnections(PropertyMap settings) {
            if (settings == null) return;
            
            try {
                // Try to open an incoming SMS connection
                String[] array = PushRegistry.listConnections(false);
                if (array == null || array.length == 0) {
                    if (settings.getValue((short) 4) != null) {
                        array = new String[] { "sms://:" + settings.getInt((short) 4) };
                        PushRegistry.registerConnection(array[0], Nemo.class.getName(), "*");
                    }
                    else {
                        array = new String[0];
                    }
                }
                
                // Initialize a message connection for each opened SMS connection
                this.connections = new MessageConnection[array.length];
                for (int i = 0; i < array.length; i++) {
                    if (array[i].startsWith("sms://:")) {
                        this.connections[i] = (MessageConnection)Connector.open(array[i]);
                        this.connections[i].setMessageListener(this);
                    }
                }
            }
            catch (Throwable e) { throw sneakyThrow(e); }
        }

        /** Starts asynchronous processing of arrived SMS messages. */
        public final void notifyIncomingMessage(MessageConnection connection) {
            scheduleTask(new SmsReceiveTask(connection));
        }
        
        
        /** Shuts down this scheduler. */
        public final synchronized void shutdown() {
            try {                
               // Set the stopped flag, cancel timer and close message connection
                this.stopped = true;
                this.timer.cancel();
                for (int i = 0; i < this.connections.length; i++) { if (this.connections[i] != null) this.connections[i].close(); }
               
                // Check if there is an active task
                if (this.pendingUpdate != null) {
                    UpdateTask task = this.pendingUpdate;
                    if (task.inputStream != null) task.inputStream.close();
                    if (task.streamConnection != null) task.streamConnection.close(); // Close the stream connection
                    
                    // Wait for notification that the update has been interrupted
                    while (this.updating) this.wait();
                }
                
                // Schedule an alarm for a pending update that lies in the future
                if (this.pendingUpdate != null) {
                    if (this.pendingUpdate.lastChecked.getTime() > System.currentTimeMillis()) {
                        Nemo.instance.scheduleAlarm(this.pendingUpdate.lastChecked.getTime());
                    }
                }
            }
            catch (Throwable e) { throw sneakyThrow(e); }
        }
        
       
        
        /* ----------------------------------------------------------------- */
        
        /* Enqueue */
        
        /* ----------------------------------------------------------------- */
        
        /** Schedules the specified action for execution. */
        public final synchronized void scheduleTask(CommTask task) {
            if (!this.stopped) this.timer.schedule(task, 0L);
        }
        
        /** Schedules specified update for will be performed. */
        public final synchronized void scheduleUpdate(java.util.Date date, int priority) {
            if (!this.updating) {
                if (this.pendingUpdate != null) {
                    this.pendingUpdate.cancel();
                }
                
                // Create a new update task
                this.pendingUpdate = new UpdateTask(this, date, priority);
                
                // Schedule the task for execution
                if (!this.stopped) {
                    this.timer.schedule(this.pendingUpdate, date);
                }
            }
            else {
                Nemo.log.warn("Update already in progress");
            }
        }
        
        
        /* ----------------------------------------------------------------- */
        
        /* Update flow */
        
        /* ----------------------------------------------------------------- */
        
        /** Notifies that an update has started. */
        public final synchronized void beginUpdate() {
            this.updating = true;
        }
        
        /** Notifies that an update has been successfully download. */
        public final synchronized void finishUpdate() {
            this.updating  = false;    
            this.notify();
            
            // Reset update statistics and schedule next automatic update
            Nemo.settings.put("system-last-update", Long.toString(System.currentTimeMillis() / 1000));
            Nemo.settings.put("system-update-retries", "0");   
            Nemo.settings.put("system-update-status", "success");

            // Schedule next automatic update
            scheduleNextUpdate(Nemo.storage.readRecord(StateStore.MAIN_RECORD));
        }
        
        /** Notifies that an update has failed to complete. */
        public final synchronized void failUpdate(String message) {
            this.updating  = false;    
            this.notify();
            
            // Record the failed update
            Nemo.settings.put("system-last-update", Long.toString(System.currentTimeMillis() / 1000));
            Nemo.settings.put("system-update-retries", Long.toString(1 + parseLong(Nemo.settings.get("system-update-retries"))));   
            Nemo.settings.put("system-update-status", message); 

            // Schedule next automatic update
            scheduleNextUpdate(Nemo.storage.readRecord(StateStore.MAIN_RECORD));
        }
        
        /** Schedules a system update for delivery of new content. */        
        public final synchronized void scheduleNextUpdate(PropertyMap settings) {
            if (settings == null) return;
            
            // Read the automatic content update settings
            long interval = 1000 * parseLong(settings.getValue((short) 10));
            long intervalRetry = 1000 * parseLong(settings.getValue((short) 12));
            long retryCount = 1 + parseLong(settings.getValue((short) 11));
            
            // Load the last content download time
            long last = 1000 * parseLong(Nemo.settings.get("system-last-update"));
            if (last == 0) {
                last = System.currentTimeMillis();
                Nemo.settings.put("system-last-update", Long.toString(last / 1000));                 
            }
            
            // Schedule next content download
            if (parseLong(Nemo.settings.get("system-update-retries")) % retryCount == 0) {
                if (interval > 0) {
                    scheduleUpdate(new Date(last + interval), 3);
                }
            }
            else {
                scheduleUpdate(new Date(last + intervalRetry), 3);
            }
        }

        
        /* ----------------------------------------------------------------- */
        
        /* Helpers */
        
        /* ----------------------------------------------------------------- */
        
        /** Parses the specified value as a long integer numeric value. */
        private static long parseLong(Object value) {
            try { return Long.parseLong(value.toString()); }
            catch (NullPointerException e) { return 0; }
            catch (NumberFormatException e) { return 0; }
        }
        
        /** Rethrows the specified exception without declaring it. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
