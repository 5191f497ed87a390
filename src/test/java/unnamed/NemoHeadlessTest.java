package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensavia.nemo.Nemo;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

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

    private static boolean drawn(int color) {
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(176, 176);
        Nemo.canvas.paint(screen.getGraphics());
        int[] pixels = new int[176 * 176];
        screen.getRGB(pixels, 0, 176, 0, 0, 176, 176);
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void canvasDrawsTheProgressBarAndTheImage() throws Exception {
        final ScrollContainer list = (ScrollContainer) Nemo.canvas.findComponent(new Integer(20));
        FocusAction.moveFocus(new Integer(27));
        waitFor(new Condition() { public boolean holds() { return list.offsetY > 0 && list.pendingScroll == null; } });
        assertTrue(drawn(0x008000));
        assertTrue(drawn(0xFF0000));
    }

    @Test
    public void focusRecoloursTheProgressBarWithoutAnError() throws Exception {
        final ScrollContainer list = (ScrollContainer) Nemo.canvas.findComponent(new Integer(20));
        FocusAction.moveFocus(new Integer(26));
        waitFor(new Condition() { public boolean holds() { return list.pendingScroll == null && drawn(0xCC0000); } });
        FocusAction.moveFocus(new Integer(27));
        waitFor(new Condition() { public boolean holds() { return list.pendingScroll == null && !drawn(0xCC0000) && drawn(0x008000); } });
    }

    @Test
    public void screenCoversACanvasTallerThanTheLayout() throws Exception {
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        javax.microedition.lcdui.Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        Nemo.canvas.paint(g);
        int[] corner = new int[1];
        screen.getRGB(corner, 0, 1, 239, 319, 1, 1);
        assertEquals(0xFFFFFF, corner[0] & 0xFFFFFF);
    }

    @Test
    public void downKeyMovesFocusAndFireRunsHandler() throws Exception {
        final Component list = Nemo.canvas.findComponent(new Integer(20));
        FocusAction.moveFocus(new Integer(21));
        Nemo.canvas.keyPressed(-2);
        waitFor(new Condition() { public boolean holds() { return list.selectedIndex == 1; } });
        Nemo.canvas.keyPressed(-2);
        waitFor(new Condition() { public boolean holds() { return list.selectedIndex == 2; } });
        Nemo.canvas.keyPressed(-5);
        waitFor(new Condition() { public boolean holds() { return "Hello Nemo user".equals(Nemo.settings.get("greeting")); } });
    }

    /** Runs the command with the given label on the screen shown now, as its listener gets it. */
    private static void command(String label) throws Exception {
        Displayable screen = display().getCurrent();
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        java.util.Vector all = new java.util.Vector((java.util.Vector) commands.invoke(screen));
        if (screen instanceof List) {
            java.lang.reflect.Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            all.insertElementAt(select.get(screen), 0);
        }
        for (int i = 0; i < all.size(); i++) {
            Command command = (Command) all.elementAt(i);
            if (command.getLabel().equals(label)) {
                ((CommandListener) listener.invoke(screen)).commandAction(command, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    private static void waitForScreen(final Class kind) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() { return kind.isInstance(display().getCurrent()); } });
    }

    @Test
    public void keySequenceOpensDebugMenuAndItsEntries() throws Exception {
        String keys = "2423649";
        for (int i = 0; i < keys.length(); i++) {
            Nemo.canvas.keyPressed(keys.charAt(i));
        }
        waitForScreen(List.class);
        List menu = (List) display().getCurrent();
        for (int entry = 0; entry < 2; entry++) {
            menu.setSelectedIndex(entry, true);
            command("Select");
            waitForScreen(Form.class);
            assertTrue(((Form) display().getCurrent()).size() > 0);
            command("Back");
            waitForScreen(List.class);
        }
        command("Back");
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() == Nemo.canvas; } });
    }

    @Test
    public void textTypedIntoAFieldIsStoredAndShown() throws Exception {
        fire(22);
        waitForScreen(TextInputBox.class);
        ((TextInputBox) display().getCurrent()).setString("Ann");
        command("OK");
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() == Nemo.canvas; } });
        assertEquals("Ann", Nemo.settings.get("name"));
        Nemo.canvas.findComponent(new Integer(22)).paint(javax.microedition.lcdui.Image.createImage(176, 176).getGraphics());
        assertEquals("Ann", new String(((Item) Nemo.canvas.findComponent(new Integer(22))).text));
        Nemo.settings.put("name", "Nemo user");
    }

    @Test
    public void focusBelowTheVisibleAreaScrollsTheList() throws Exception {
        final ScrollContainer list = (ScrollContainer) Nemo.canvas.findComponent(new Integer(20));
        FocusAction.moveFocus(new Integer(45));
        waitFor(new Condition() { public boolean holds() { return list.offsetY > 0 && list.pendingScroll == null; } });
        FocusAction.moveFocus(new Integer(21));
        waitFor(new Condition() { public boolean holds() { return list.offsetY == 2 && list.pendingScroll == null; } });
    }

    @Test
    public void sentSmsComesBackThroughTheListener() throws Exception {
        Nemo.settings.put("system-update-status", "none");
        fire(25);
        waitFor(new Condition() { public boolean holds() { return "Hi Nemo user".equals(Nemo.settings.get("system-sms-notification")); } });
        waitForShown(904, true);
        assertEquals("Hi Nemo user", new String(((Item) Nemo.canvas.findComponent(new Integer(9041))).text));
        // The popup starts an update, whose progress and failure popups take the focus while it runs
        waitFor(new Condition() { public boolean holds() { return Nemo.settings.get("system-update-status").indexOf("ConnectException") >= 0; } });
        waitForShown(902, true);
        fire(904);
        waitForShown(904, false);
    }

    @Test
    public void factoryResetReinstallsTheLayoutAndKeepsTheSettings() throws Exception {
        final Settings before = Nemo.settings;
        before.put("marker", "kept");
        fire(39);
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
            fire(21);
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
        fire(21);
        waitFor(new Condition() { public boolean holds() { return Nemo.settings.get("system-update-status").indexOf("ConnectException") >= 0; } });
        waitFor(new Condition() { public boolean holds() { return Nemo.canvas.findComponent(new Integer(902)) != null; } });
        assertEquals(title, new String(((Item) Nemo.canvas.findComponent(new Integer(10))).text));
    }

    private static void fire(int id) {
        FocusAction.moveFocus(new Integer(id));
        Nemo.canvas.keyPressed(-5);
    }

    private static void waitForShown(final int id, final boolean shown) throws InterruptedException {
        waitFor(new Condition() { public boolean holds() { return (Nemo.canvas.findComponent(new Integer(id)) != null) == shown; } });
    }

    @Test
    public void popupHandlersInsertJumpOnTheSettingAndRemove() throws Exception {
        fire(36);
        waitForShown(60, true);
        fire(60);
        waitForShown(60, false);
        fire(37);
        waitForShown(61, true);
        fire(61);
        waitForShown(61, false);
        Nemo.settings.put("name", "Ann");
        fire(37);
        waitForShown(62, true);
        fire(62);
        waitForShown(62, false);
        Nemo.settings.put("name", "Nemo user");
        fire(38);
        waitForShown(63, true);
        waitForShown(20, false);
        fire(63);
        waitForShown(20, true);
    }

    @Test
    public void countAndFadeHandlersChangeTheirValues() throws Exception {
        Integer before = (Integer) Nemo.statistics.statistics.get("demo");
        final int expected = before == null ? 1 : before.intValue() + 1;
        fire(33);
        waitFor(new Condition() { public boolean holds() { return new Integer(expected).equals(Nemo.statistics.statistics.get("demo")); } });
        final Component title = Nemo.canvas.findComponent(new Integer(10));
        fire(34);
        waitFor(new Condition() { public boolean holds() { return title.effectiveAlpha > 0.1f && title.effectiveAlpha < 1f; } });
        waitFor(new Condition() { public boolean holds() { return title.effectiveAlpha == 1f; } });
    }

    @Test
    public void secondStartOpensTheStoredLayoutWithTheSettings() throws Exception {
        Nemo.settings.put("marker", "saved on exit");
        Nemo.instance.destroyApp(true);
        Nemo.instance.started = false;
        Nemo.instance.startApp();
        waitFor(new Condition() { public boolean holds() { return display().getCurrent() == Nemo.canvas && Nemo.canvas.findComponent(new Integer(20)) != null; } });
        assertEquals("saved on exit", Nemo.settings.get("marker"));
        for (int i = 0; i < Nemo.log.logForm.size(); i++) {
            assertTrue(((javax.microedition.lcdui.StringItem) Nemo.log.logForm.get(i)).getText().indexOf("Installing") < 0);
        }
    }

    @Test
    public void reloadRebuildsTheScreenFromStorage() throws Exception {
        fire(36);
        waitForShown(60, true);
        final Component list = Nemo.canvas.findComponent(new Integer(20));
        fire(46);
        waitForShown(60, false);
        waitFor(new Condition() { public boolean holds() {
            Component now = Nemo.canvas.findComponent(new Integer(20));
            return now != null && now != list; } });
    }

    @Test
    public void relativePositionsFollowTheParentAndTapsPassHiddenChildren() throws Exception {
        ScrollableWidget parent = new ScrollableWidget();
        Item child = new Item();
        parent.componentId = new Integer(6);
        child.componentId = new Integer(7);
        child.parent = parent;
        parent.children = new Component[] { child };
        parent.setProperty((short) -3, new Float(100));
        parent.setProperty((short) -4, new Float(100));
        child.setProperty((short) -1, new Float(0.5f));
        child.setProperty((short) -2, new Float(0.5f));
        child.setProperty((short) -3, new Float(20));
        child.setProperty((short) -4, new Float(20));
        parent.setProperty((short) -3, new Float(200));
        parent.setProperty((short) -4, new Float(300));
        assertEquals(100, child.posX);
        assertEquals(150, child.posY);
        assertEquals(new Integer(7), parent.getIdAt(105, 155));
        child.setProperty((short) -6, Boolean.FALSE);
        assertEquals(new Integer(6), parent.getIdAt(105, 155));
    }

    @Test
    public void fadedTextIsDrawnWhereTheItemStands() throws Exception {
        Item item = new Item();
        item.setProperty((short) -1, new Float(40));
        item.setProperty((short) -2, new Float(40));
        item.setProperty((short) -3, new Float(60));
        item.setProperty((short) -4, new Float(20));
        item.setProperty((short) 1, "WWWWWW");
        item.setProperty((short) -5, new Float(0.5f));
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(176, 176);
        item.paint(screen.getGraphics());
        int[] pixels = new int[60 * 20];
        screen.getRGB(pixels, 0, 60, 40, 40, 60, 20);
        boolean drawn = false;
        for (int i = 0; i < pixels.length; i++) {
            drawn |= (pixels[i] & 0xFFFFFF) != 0xFFFFFF;
        }
        assertTrue(drawn);
    }

    @Test
    public void urlPlaceholdersEncodeAccentedLettersAsUtf8() throws Exception {
        Nemo.settings.put("name", "Zo\u00eb");
        try {
            assertEquals("ping?name=Zo%c3%ab", Nemo.settings.expandPlaceholders("ping?name=#{name}"));
        } finally {
            Nemo.settings.put("name", "Nemo user");
        }
    }

    @Test
    public void storageReadsPastDeletedRecordsAndKeepsByteArrays() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("gaps", true);
        store.addRecord("ab".getBytes(), 0, 2);
        int gone = store.addRecord("xx".getBytes(), 0, 2);
        store.addRecord(new byte[0], 0, 0);
        store.addRecord("cd".getBytes(), 0, 2);
        store.deleteRecord(gone);
        store.closeRecordStore();
        java.io.InputStream in = Nemo.storage.getStorage().openNamedInput("gaps");
        StringBuffer read = new StringBuffer();
        for (int b; (b = in.read()) != -1; ) {
            read.append((char) b);
        }
        in.close();
        assertEquals("abcd", read.toString());

        PropertyMap image = Nemo.storage.readRecord(new Integer(500));
        image.setValue((short) 4, new byte[][] { { 3 }, { 4, 5 } });
        java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();
        Nemo.storage.writeRecordTo(written, image);
        PropertyMap back = Nemo.storage.parseRecord(new java.io.DataInputStream(new java.io.ByteArrayInputStream(written.toByteArray())));
        assertTrue(java.util.Arrays.equals((byte[]) image.getValue((short) 3), (byte[]) back.getValue((short) 3)));
        assertTrue(java.util.Arrays.deepEquals(new byte[][] { { 3 }, { 4, 5 } }, (byte[][]) back.getValue((short) 4)));
    }
}
