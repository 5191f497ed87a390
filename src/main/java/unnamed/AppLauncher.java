package unnamed;

import com.zensavia.nemo.Nemo;
import com.sonyericsson.ams.ApplicationManager;

/**
 * This class provides a method for launching an application.
 * 
 */
final class AppLauncher {
    
    // NOTE: This constructor should not be used
    private AppLauncher() { }
    
    /**
     * Launches an application. 
     *
     * @param descriptor vendor, name and URL of the application,
     *            separated by commas.
     * 
     * @return true if the application was started.
     */
    public static boolean launch(String descriptor) {
        try {
            // Split the descriptor into vendor, name and URL
            int first = descriptor.indexOf(',');
            int last = descriptor.lastIndexOf(',');
            String vendor = descriptor.substring(0, first);
            String name = descriptor.substring(first + 1, last);
            String url = descriptor.substring(last + 1, descriptor.length());
            
            ApplicationManager.getApplicationManager().startApplication(name, url, vendor, true);
            return true;
        }
        catch (Exception e) {
            Nemo.log.log("An exception occured during application launching. " + e.toString(), Logger.ERROR);
        }
        
        // Return false (indicates failure) from the method
        return false;
    }
}
