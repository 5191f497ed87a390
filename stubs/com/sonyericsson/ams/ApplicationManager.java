/*
 * Stand-in for the handset vendor's application manager API, which no registry serves: only the members
 * this project calls. The emulator cannot start other installed applications, so a request is printed.
 */
package com.sonyericsson.ams;

public class ApplicationManager {
    private static final ApplicationManager instance = new ApplicationManager();

    public static ApplicationManager getApplicationManager() {
        return instance;
    }

    public void startApplication(String name, String url, String vendor, boolean exitCurrent) {
        System.out.println("Start application " + vendor + ", " + name + " from " + url);
    }
}
