package telbetor;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * One aspect hit of a transiting or progressed object (p1) on an aspected object (p2), with the
 * dates it starts and ends. The relation is the AspectName code; the ignore flag holds the
 * constructor's flag.
 */
public class TransitAspect extends Event implements Cloneable {

	/**
	 * Pairs "Name1-Name2" (PlanetDegree.getPlanetNameString) whose join IDs keep that order; see
	 * AspectFinder. Empty unless filled by a caller.
	 */
	public static Set<String> joinedPlanets = new HashSet<String>();

	private String joinStr;
	/**
	 * The sign of a join; -1 when the hit is not a join.
	 */
	private int joinSign;

	public TransitAspect(PlanetDegree transitingPlanet, PlanetDegree aspectedPlanet, int aspectName, Calendar startDate,
			Calendar endDate, boolean ignore, String joinStr, int joinSign) {
		super(0, transitingPlanet, aspectedPlanet, aspectName, startDate, endDate, "");
		setIgnore(ignore);
		this.joinStr = joinStr;
		this.joinSign = joinSign;
	}

	public Calendar getStartDate() {
		return getFrom();
	}

	public void setStartDate(Calendar startDate) {
		setFrom(startDate);
	}

	public Calendar getEndDate() {
		return getTo();
	}

	public void setEndDate(Calendar endDate) {
		setTo(endDate);
	}

	public int getAspectName() {
		return getRelation();
	}

	public PlanetDegree getTransitingPlanet() {
		return getP1();
	}

	public void setTransitingPlanet(PlanetDegree transitingPlanet) {
		setP1(transitingPlanet);
	}

	public PlanetDegree getAspectedPlanet() {
		return getP2();
	}

	public void setAspectedPlanet(PlanetDegree aspectedPlanet) {
		setP2(aspectedPlanet);
	}

	public int getJoinSign() {
		return joinSign;
	}

	/**
	 * The key of this hit in the event pool. A join (codes 30 and 31) uses its join string, which
	 * is already a complete ID. Any other hit gives dynamic and name of both objects around the
	 * aspect name; positions take no part, so the key stays the same across sign and navamsa
	 * changes.
	 */
	public String contructIDString() {
		int aspectName = getAspectName();
		if ((aspectName == AspectName.SIGN_JOIN || aspectName == AspectName.NVMSA_JOIN) && joinStr != null
				&& joinStr.length() > 0) {
			return joinStr;
		}
		PlanetDegree t = getTransitingPlanet();
		PlanetDegree a = getAspectedPlanet();
		return t.getDynamicStr() + t.getPlanetNameString() + AspectName.getAspectNameString(aspectName)
				+ a.getDynamicStr() + a.getPlanetNameString();
	}

	/**
	 * Shallow: planets and dates are shared.
	 */
	@Override
	public TransitAspect clone() {
		try {
			return (TransitAspect) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
