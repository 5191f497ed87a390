/*
 * Runs one maximum-priority worker thread that drains a shared pending list of Actions and Events.
 * An action runs once its lastTime has passed and stays queued while active. An event goes to its
 * target or, without one, to every listener, then leaves the queue. After a pass that did work the
 * canvas is repainted. The thread then waits on this object's monitor until enqueueEvent,
 * enqueueAction or stop notifies it, or until the next action is due.
 */
package unnamed;

import com.zensavia.nemo.Nemo;

import java.util.Enumeration;
import java.util.Vector;

public final class EventQueue implements Runnable {
	public volatile Thread worker;
	private volatile boolean running;

	public Vector pending;
	public Vector listeners;

	public EventQueue() {
		pending = new Vector();
		listeners = new Vector();
	}

	public final synchronized void start() {
		running = true;
		worker = new Thread(this);
		worker.setPriority(Thread.MAX_PRIORITY);
		worker.start();
	}

	public final synchronized void stop() {
		running = false;
		notify();
	}

	public final void addListener(Component listener) {
		listeners.addElement(listener);
	}

	public final void removeListener(Component listener) {
		listeners.removeElement(listener);
	}

	public final synchronized void enqueueEvent(Event event) {
		pending.addElement(event);
		notify();
	}

	public final synchronized void enqueueAction(Action task) {
		// reset lets the action set its own state, such as a due time, before it becomes visible
		// to the worker.
		task.reset();
		pending.addElement(task);
		notify();
	}

	public final void run() {
		try {
			// this is the main loop
			while (running) {
				boolean needsPaint = false;

				// earliest ends the pass as the smallest delay in milliseconds until any action is
				// due.
				long earliest = Integer.MAX_VALUE;
				long now = System.currentTimeMillis();
				int pos = 0;
				for (int i = 0; i < pending.size(); i++) {
					Object obj;

					if ((obj = pending.elementAt(i)) instanceof Action) {
						Action task = (Action) obj;

						// This is negative for an overdue action, e.g. lastTime set to now + 250
						// gives 250.
						earliest = Math.min(earliest, task.lastTime - now);

						if (task.lastTime <= now) {
							try {
								task.execute();
							} catch (Exception ex) {
								ex.printStackTrace();
								Nemo.log.log("ACTION: " + task.getClass() + " " + ex, Logger.ERROR);
							}

							needsPaint = true;

							// An action that is not active after it runs is removed; i is stepped
							// back so that the shifted next element is not skipped.
							if (!task.active) {
								pending.removeElementAt(i);
								i--;
							}
						}
					}

					if (obj instanceof Event) {
						Event event = (Event) obj;
						try {
							if (event.target != null) {
								event.target.dispatchEvent(event);
							} else {
								for (Enumeration en = listeners.elements(); en.hasMoreElements();) {
									Component watcher = (Component) en.nextElement();
									watcher.dispatchEvent(event);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Nemo.log.log("EVENT: " + event.type + " " + ex, Logger.ERROR);
						}
						if (event.handled)
							needsPaint = true;
						pending.removeElementAt(i);
						i--;
					}
					// pos keeps the list size after the pass so the wait below can tell whether
					// enqueue calls added work meanwhile.
					pos = pending.size();
				}
				if (needsPaint) {
					Nemo.canvas.repaint();
					Nemo.canvas.serviceRepaints();
				}
				synchronized (this) {
					// Sleep until new work arrives or the next action is due
					if (running) {
						if (pending.size() == 0) {
							wait(0L);
						} else if (earliest > 0 && pending.size() == pos) {
							wait(earliest);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
