package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Hashtable;

/** 
 * Wraps around the application's <code>PropertyMap</code> in order to allow calling
 * for asynchronous configuration requests.
 * 
 */
public final class AsyncSettings {
    /** Command file content */
    private PropertyMap settings;
    
    /** Received asynchronous responses. */
    private Hashtable responses;
    
    /** If true then no more commands will be delivered. */
    private boolean cancelled;
    
    
    /** Initializes a new <code>AsyncSettings</code> instance with the specified parameters. */
    public AsyncSettings(PropertyMap settings) {
        this.settings = (settings != null ? settings : new PropertyMap());
        this.responses = new Hashtable();
    }

    /** Cancels delivery of any more commands. */
    public final synchronized void cancel()  {
        this.cancelled = true;
        notifyAll();
    }
    
    
    /* ----------------------------------------------------------------- */
    
    /* Operations */
    
    /* ----------------------------------------------------------------- */
    
    /** Delivers a feature request and blocks until the request has been processed. */
    public final boolean requestFlag(short key) throws InterruptedException {
        Integer id = this.settings.getInteger(key);
        if (id == null || this.cancelled) return false;
        
        // Create feature request event
        PendingLoader event = new PendingLoader(id);
        
        // Dispatch event
        Nemo.engine.enqueueAction(event);
        
        // Wait for event to load
        return event.awaitLoaded();
    }
    
    /** Delivers a feature request and blocks until the request has been processed. */
    public final void sendRequest(short key) throws InterruptedException {
        Integer id = this.settings.getInteger(key);
        if (id == null || this.cancelled) return;
        
        // Create request event for unloading the previous item
        ItemRemover event = new ItemRemover(id);
        
        // Dispatch the event
        Nemo.engine.enqueueAction(event);
        
        // Wait for event to unload
        event.awaitRemoved();
    }
    
    /** Sets a member attribute to the specified floating-point value. */
    public final void setFloat(short key, float value) {
        Integer id = this.settings.getInteger(key);
        if (id == null || this.cancelled) return;
        
        // Check if there is a component at the specified location
        if (Nemo.canvas.findComponent(id) == null) return;
        
        // Deliver event to the event loop
        Nemo.engine.enqueueEvent(new SetFloatRequest(key, value));
    }
    
    /** Waits for an asynchronous response arrive for the specified command code and returns the value of response event. */
    public final synchronized String awaitResponse(short code, int timeout) throws InterruptedException {
        Short id = new Short(code); 
        
        String result = null;
        
        // Remember the start time and compute end time
        long started = System.currentTimeMillis();
        long end = started + timeout;
        
        // Wait for the specified response
        while ((result = (String)responses.remove(id)) == null) {
            // Stop waiting when the time is up or delivery has been cancelled
            long now = System.currentTimeMillis();
            if (now >= end || this.cancelled) break;
            
            // Wait for the remaining time until the command arrives
            this.wait(end - now);
        }
        
        // Return the received value
        return result;
    }
    
    /** Notifies that a value for the specified key has arrived. */
    public final synchronized void putResponse(Short key, String value) {
        responses.put(key, value);
        notifyAll();
    }
}
