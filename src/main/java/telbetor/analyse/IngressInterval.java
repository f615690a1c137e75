package telbetor.analyse;

import org.joda.time.Interval;

/**
 * The time an object stays in one sign and navamsa.
 */
public class IngressInterval {

	public final Interval interval;
	public final Ingress ingress;

	public IngressInterval(Interval interval, Ingress ingress) {
		this.interval = interval;
		this.ingress = ingress;
	}
}
