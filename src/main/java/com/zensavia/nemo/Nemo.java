/*
 * Serves as the MIDlet entry point and holds the singletons other classes reach through static
 * fields. The first startApp runs StartupTask inline, later calls only reshow the canvas and
 * restart the engine, and pauseApp stops the engine. destroyApp stops the producers and joins the
 * engine worker before saving settings and statistics, then closes storage and registers any
 * pending alarm.
 */
package com.zensavia.nemo;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ExitTask;
import unnamed.Logger;
import unnamed.MainCanvas;
import unnamed.Settings;
import unnamed.UpdateScheduler;
import unnamed.AsyncSettings;
import unnamed.StartupTask;
import unnamed.StatisticsStore;
import unnamed.StateStore;
import unnamed.EventQueue;
import unnamed.Storage;

public class Nemo extends MIDlet {

    public static Nemo instance;

    public static Logger log;
    public static EventQueue engine;
    public static MainCanvas canvas;
    public static StateStore storage;
    public static AsyncSettings progress;
    public static StatisticsStore statistics;
    public static Settings settings;

    public static UpdateScheduler timer;

    public volatile boolean started;

    /**
     * destroyApp registers this with PushRegistry only when it is below Long.MAX_VALUE, so that
     * value means no alarm.
     */
    public long alarmTime;

    public synchronized void startApp() {
        if (!started) {
            new StartupTask(this).run();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
            engine.start();
        }
    }

    public synchronized void pauseApp() {
        log.info("pauseApp()");
        try {
            engine.stop();
        } catch (Exception ex) {
        }
    }

    public synchronized void destroyApp(boolean unconditional) {
        log.info("destroyApp()");
        // Each step has its own try so that one failure still lets the later saves and the store
        // close run.
        try {
            timer.shutdown();
        } catch (Exception ex) {
        }
        try {
            progress.cancel();
        } catch (Exception ex) {
        }
        try {
            // The worker is joined first so that no queued action changes settings or statistics
            // while they are being saved.
            engine.stop();
            engine.worker.join();
        } catch (Exception ex) {
        }
        try {
            settings.save(storage.getStorage());
        } catch (Exception ex) {
        }
        try {
            statistics.save(storage.getStorage());
        } catch (Exception ex) {
        }
        try {
            storage.closeStorage();
        } catch (Exception ex) {
        }
        try {
            if (instance.alarmTime < Long.MAX_VALUE) {
                PushRegistry.registerAlarm(Nemo.class.getName(), instance.alarmTime);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Callers must use the returned store, which is scoped to the page count and reopened, rather
     * than the argument.
     */
    public final Storage installLayout(Storage layoutStore) {
        try {
            Nemo.log.info("Installing");
            Nemo.progress.requestFlag((short) 3);
            float prog = 0;
            float progUpdate = 0;
            layoutStore.flushAll();
            settings.load(layoutStore);
            statistics.reset();
            byte[] tmp = new byte[1024];
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/layout.ota"));
            // Two shorts and a table of string entries come before the pages, and only the page
            // section is needed here.
            in.readShort();
            in.readShort();
            int numStrings = in.readInt();
            for (int i = 0; i < numStrings; i++) {
                in.readInt();
            }
            int numPages = in.readInt();
            layoutStore = layoutStore.scope(numPages);
            for (int i = 0; i < numPages; i++) {
                OutputStream out = layoutStore.openRecordOutput(new Integer(in.readInt()));
                int numBytes = in.readInt();
                // read may return fewer bytes than asked for, so copying loops in chunks of at
                // most 1024 until the declared length is used up.
                while (numBytes > 0) {
                    int read = in.read(tmp, 0, Math.min(numBytes, tmp.length));
                    out.write(tmp, 0, read);
                    numBytes -= read;
                }
                out.close();
                // Progress is sent only after it rises by more than 1%: with 250 pages each page
                // adds 0.004, so every third page reports (0.012, 0.024, ...).
                prog = (i + 1f) / numPages;
                if (prog - progUpdate > 0.01f) {
                    progUpdate = prog;
                    Nemo.progress.setFloat((short) 3, progUpdate);
                }
            }
            in.close();
            layoutStore.open();
            Nemo.progress.sendRequest((short) 3);
            return layoutStore;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void startWorker() {
        Thread worker = new Thread(new ExitTask(this));
        worker.start();
    }

    /**
     * Keeps the earliest time: starting from 5000, scheduleAlarm(3000) lowers it to 3000, and a
     * later scheduleAlarm(8000) is ignored.
     */
    public final void scheduleAlarm(long time) {
        if (time < alarmTime) {
            alarmTime = time;
        }
    }

    /**
     * Throws any Throwable unchanged without a throws clause. The cast to T is erased, and the
     * RuntimeException return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
