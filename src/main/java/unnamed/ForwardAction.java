package unnamed;

import com.zensavia.nemo.Nemo;

/**
 * This action forwards a component to another target
 */
public final class ForwardAction extends Action
{
	
	// public api	----------------------------------------------
	
	/**
	 * Executes this action.
	 */
	public final void execute()
	{
		// get various params
		Integer fromId = this.properties.getInteger((short) 2);
		if(fromId == null) { fromId = StateStore.ROOT_COMPONENT; }
		
		// find the source component
		Component from = Nemo.canvas.findComponent(fromId);
		if(from == null) { return; }
		
		Integer toId = this.properties.getInteger((short) 1);
		if(toId != null)
		{
			// no B yet, forward A to B
			if(Nemo.canvas.findComponent(toId) == null)
			{
				from.setProperty((short) -10, new Integer[]{ toId });
				return;
			}
		}		
	}

}
