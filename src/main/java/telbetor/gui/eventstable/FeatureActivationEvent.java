package telbetor.gui.eventstable;

//activation event for a specific feature id, with the feature's display string
public class FeatureActivationEvent {

	/**
	 * activationEvent must be non-null before columns 1 to 5 are read.
	 */
	public int featureId;
	public String featureString;
	public Event2 activationEvent;

	public FeatureActivationEvent(){
		
	}
	
}
