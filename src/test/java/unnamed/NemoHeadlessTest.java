package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start command does,
 * and drives it through its canvas.
 */
public class NemoHeadlessTest {

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", Nemo.class.getName() });
        waitFor(new Condition() { public boolean holds() { return Nemo.instance != null && Nemo.instance.started; } });
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.holds());
    }

    private static Display display() {
        return Display.getDisplay(Nemo.instance);
    }

    @Test
    public void installsLayoutAndShowsCanvas() throws Exception {
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() == Nemo.canvas; } });
        assertTrue(Nemo.canvas.findComponent(new Integer(20)) instanceof ScrollContainer);
        assertTrue(Nemo.canvas.findComponent(new Integer(27)) instanceof ImageWidget);
        assertEquals("Nemo user", Nemo.settings.get("name"));
    }

    @Test
    public void downKeyMovesFocusAndFireRunsHandler() throws Exception {
        final Component list = Nemo.canvas.findComponent(new Integer(20));
        StaticTask.reorderChildren(new Integer(21));
        Nemo.canvas.keyPressed(-2);
        waitFor(new Condition() { public boolean holds() { return list.selectedIndex == 1; } });
        Nemo.canvas.keyPressed(-2);
        waitFor(new Condition() { public boolean holds() { return list.selectedIndex == 2; } });
        Nemo.canvas.keyPressed(-5);
        waitFor(new Condition() { public boolean holds() { return "Hello Nemo user".equals(Nemo.settings.get("greeting")); } });
    }

    @Test
    public void keySequenceOpensDebugMenu() throws Exception {
        String keys = "2423649";
        for (int i = 0; i < keys.length(); i++) {
            Nemo.canvas.keyPressed(keys.charAt(i));
        }
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() instanceof javax.microedition.lcdui.List; } });
        display().setCurrent(Nemo.canvas);
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() == Nemo.canvas; } });
    }

    @Test
    public void sentSmsComesBackThroughTheListener() throws Exception {
        StaticTask.reorderChildren(new Integer(25));
        Nemo.canvas.keyPressed(-5);
        waitFor(new Condition() { public boolean holds() { return "Hi Nemo user".equals(Nemo.settings.get("system-sms-notification")); } });
        waitFor(new Condition() { public boolean holds() { return Nemo.canvas.findComponent(new Integer(904)) != null; } });
    }

    @Test
    public void restartReopensStoredLayoutWithSettings() throws Exception {
        final Settings before = Nemo.settings;
        before.put("marker", "kept");
        StaticTask.reorderChildren(new Integer(39));
        Nemo.canvas.keyPressed(-5);
        waitFor(new Condition() { public boolean holds() {
            return Nemo.settings != null && Nemo.settings != before && Nemo.instance.started && Nemo.canvas.findComponent(new Integer(20)) != null; } });
        assertEquals("kept", Nemo.settings.get("marker"));
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() == Nemo.canvas; } });
    }

    @Test
    public void updateFromServerReplacesTheTitle() throws Exception {
        com.sun.net.httpserver.HttpServer updates = server.UpdateServer.start(8280, "stubs/server/update.ota");
        try {
            Nemo.settings.put("system-update-status", "none");
            StaticTask.reorderChildren(new Integer(21));
            Nemo.canvas.keyPressed(-5);
            waitFor(new Condition() { public boolean holds() { return "success".equals(Nemo.settings.get("system-update-status")); } });
            waitFor(new Condition() { public boolean holds() {
                Component title = Nemo.canvas.findComponent(new Integer(10));
                return title != null && "Nemo layout 2".equals(new String(((Item) title).text)); } });
        } finally {
            updates.stop(0);
        }
    }

    @Test
    public void failedUpdateKeepsTheContentAndShowsTheFailure() throws Exception {
        final String title = new String(((Item) Nemo.canvas.findComponent(new Integer(10))).text);
        Nemo.settings.put("system-update-status", "none");
        StaticTask.reorderChildren(new Integer(21));
        Nemo.canvas.keyPressed(-5);
        waitFor(new Condition() { public boolean holds() { return Nemo.settings.get("system-update-status").indexOf("ConnectException") >= 0; } });
        waitFor(new Condition() { public boolean holds() { return Nemo.canvas.findComponent(new Integer(902)) != null; } });
        assertEquals(title, new String(((Item) Nemo.canvas.findComponent(new Integer(10))).text));
    }
}
