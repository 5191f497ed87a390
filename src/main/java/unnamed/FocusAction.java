/*
 * Moves focus to a requested component by comparing the current focus path with the new one and
 * queueing the events for the change. execute reads the target identifier from setting 1, and
 * moveFocus does the work and can also be called directly.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Vector;

/**
 * Used for controlling focus in a widget tree.
 */
public class FocusAction extends Action {

	public FocusAction() {
	}

	public void execute() {
		Integer reqComponentId = this.properties.getInteger((short) 1);
		moveFocus(reqComponentId);
	}

	public static void moveFocus(Integer requestedId) {
		Component pivot = Nemo.canvas.findComponent(requestedId);

		if (pivot == null) {
			return;
		}

		// The component in question has to be visible on screen or else we couldn't have focus on it.
		Component member = pivot;

		// A component with any hidden ancestor is ignored with no change, just like an unknown
		// identifier.
		do {
			if (!member.visible) {
				return;
			}
		} while ((member = member.parent) != null);

		// Get current event path.
		Vector oldPath = new Vector();
		// The current path starts at the root component found by StateStore.ROOT_COMPONENT and
		// follows each selected child down to the end.
		member = Nemo.canvas.findComponent(StateStore.ROOT_COMPONENT);

		do {
			oldPath.addElement(member);
		} while ((member = member.getSelectedChild()) != null);

		// Get requested event path as well.
		Vector requestedPath = new Vector();
		Component entry = pivot;

		while (entry != null) {
			requestedPath.addElement(entry);
			entry = entry.getSelectedChild();
		}

		member = pivot;

		while(member.parent!=null){
			// Walking upward, each parent is told through property -11 to select the child on the
			// path, and is put in front. requestedPath then runs from the root to the deepest
			// selected descendant of the target.
			Integer name = new Integer(member.parent.indexOfChild(member));
			member.parent.setProperty((short) -11, name);
			requestedPath.insertElementAt(member.parent, 0);
			member = member.parent;
		}

		// Find the length of the common path prefix.
		int prefix = 0;

		// Elements are compared by identity; the components both paths share from the root need no
		// focus change.
		while (prefix < oldPath.size() && prefix < requestedPath.size() && oldPath.elementAt(prefix) == requestedPath.elementAt(prefix)) {
			prefix++;
		}

		// Generate deactivation sequence of current focus event path.
		for (int i = prefix; i < oldPath.size(); i++) {
			// Code 102 goes to each old component below the shared prefix, top down, before code
			// 101 goes to the new ones.
			Event focusLost = new Event(102, (Component) oldPath.elementAt(i));
			Nemo.engine.enqueueEvent(focusLost);
		}

		// Generate activation sequence of new focus event path.
		for (int i = prefix; i < requestedPath.size(); i++) {
			Event focusGained = new Event(101, (Component) requestedPath.elementAt(i));
			Nemo.engine.enqueueEvent(focusGained);
		}

		// Last, code 202 goes to the shared prefix, from its deepest element back up to the root.
		for (int i = prefix - 1; i >= 0; i--) {
			Event changed = new Event(202, (Component) oldPath.elementAt(i));
			Nemo.engine.enqueueEvent(changed);
		}
	}

}
