/*
 * Moves one numeric property of a component linearly from a start value to an end value over a set
 * duration measured from lastTime, and posts event 202 for each ancestor after every step.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

public final class AnimationTask extends Action {

    @Override
    public final void execute() {
        active = true;
        // get component to update
        Component component = Nemo.canvas.findComponent(properties.getInteger((short) 1));
        if (component == null) {
            active = false;
            return;
        }
        // get times
        long startTimeMs = lastTime;
        long stopTimeMs = System.currentTimeMillis();
        long finishTime = lastTime + properties.getInt((short) 3);
        // Past the end the time is clamped, so the last run sets exactly the final value and
        // clears active.
        if (stopTimeMs > finishTime) {
            active = false;
            stopTimeMs = finishTime;
        }
        // compute current value
        float aniTime = (float) (stopTimeMs - startTimeMs) / (finishTime - startTimeMs);
        float rawInitialValue = properties.getFloat((short) 4);
        float rawFinalValue = properties.getFloat((short) 5);
        // Linear blend: with a 400 ms duration and 100 ms elapsed the fraction is 0.25, so an
        // animation from 0 to 1 sets 0.25.
        float finalValue = rawInitialValue + aniTime * (rawFinalValue - rawInitialValue);
        // set property
        component.setProperty(properties.getType(), new Float(finalValue));
        // notify every ancestor of the change
        while ((component = component.parent) != null) {
            Nemo.engine.enqueueEvent(new Event(202, component));
        }
    }
}
