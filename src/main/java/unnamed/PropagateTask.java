package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * A <code>PropagateTask</code> instance represents a task that 
 * needs to be performed by all container objects between the 
 * changed object and the root object. 
 * 
 */
public final class PropagateTask extends Action {

    /** Executes the task. */
    public final void execute() {
        // Locate the identified object
        Component component = Nemo.canvas.findComponent(properties.getInteger((short) 1));
        if (component == null) return;
        
        // Update the state of the identified object according to the specified parameters
        component.setProperty(properties.getType(), properties.getValue((short) 3));
        
        // Continue propagation with the parent container
        while ((component = component.parent) != null) {
            Nemo.engine.enqueueEvent(new Event(202, component));
        }
    }
}
