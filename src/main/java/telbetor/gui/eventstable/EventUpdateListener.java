/*
 * Callback interface that receives a start signal, lists of Event objects each paired with an int
 * id, and a finish signal.
 */
package telbetor.gui.eventstable;

import java.util.ArrayList;

public interface EventUpdateListener {

	public void onStart();
	
	public void onEventUpdate(ArrayList<Event> evts, int detectoreventId);

	public void onFinish();
}
