/*
 * Adds a component identifier to a parent's children by rebuilding the whole identifier list and
 * handing it to the parent as property -10.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * Inserts a new item into a list.
 */
public class InsertAction extends Action {

	public void execute() {
		Integer itemControlId = this.properties.getInteger((short) 1);
		insertItem(itemControlId);
	}

	protected final void insertItem(Integer desiredId) {
		// Nothing happens for a null identifier or one that already belongs to a component, so an
		// item is never inserted twice.
		if((desiredId == null) || (Nemo.canvas.findComponent(desiredId)!= null ) ) {
			return;
		}

		Integer parentId;
		if ((parentId = this.properties.getInteger((short) 2)) == null) {
			parentId = StateStore.ROOT_COMPONENT;
		}

		Component parent = null;
		if((parent = Nemo.canvas.findComponent(parentId)) == null) {
			return;
		}

		// Build the new list of child identifiers.
		Component[] children=parent.children;
		Integer[] childList = new Integer[children.length+1];
		
		// Insert at the requested position, or at the end.
		int  index=children.length;
		// Setting 3 gives the position, clamped to 0..length. With children A, B, C, position 1
		// yields A, new, B, C, and 7 appends at the end.
		if(this.properties.getValue((short) 3)!=null) {
			index= this.properties.getInt((short) 3);
			if(index<0) index=0;
			if(index>children.length) index=children.length;
		}
		
		for (int i = 0; i < childList.length; i++) {
			if (i < index)  { //Keep copying
				childList[i] = (children[i]).componentId;
			} 
			else if(i == index) {
				childList[i] =desiredId;
			}
			else {	//Copy previous to it
				childList[i] = (children[i-1]).componentId;
			}
		}
		
		parent.setProperty((short) -10, childList);

		// When setting 8 is Boolean TRUE, a FocusTask for the new identifier runs at once on the
		// calling thread.
		if (Boolean.TRUE.equals(this.properties.getValue((short) 8))) {
			FocusTask focusTask = new FocusTask(desiredId);
			focusTask.execute();
		}
	}

}
