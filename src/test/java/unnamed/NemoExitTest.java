package unnamed;

import com.zensavia.nemo.Nemo;

import org.junit.BeforeClass;
import org.junit.Test;

/** Leaves the MIDlet through the layout's Exit item; runs in a JVM of its own (see pom.xml). */
public class NemoExitTest {

    @BeforeClass
    public static void start() throws Exception {
        NemoHeadlessTest.start();
    }

    @Test
    public void exitStopsTheEngineAndKeepsTheNextUpdateAsAnAlarm() throws Exception {
        NemoHeadlessTest.waitFor(new NemoHeadlessTest.Condition() { public boolean holds() { return Nemo.canvas.findComponent(new Integer(45)) != null; } });
        FocusAction.moveFocus(new Integer(45));
        Nemo.canvas.keyPressed(-5);
        NemoHeadlessTest.waitFor(new NemoHeadlessTest.Condition() { public boolean holds() {
            return !Nemo.engine.worker.isAlive() && Nemo.instance.alarmTime < Long.MAX_VALUE; } });
    }
}
