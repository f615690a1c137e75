package telbetor.features;

import telbetor.PlanetDegree;
import telbetor.gui.eventstable.AspectEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A house with one of its ruling planets, and the aspects and joins found for both. Equality goes
 * by the names and dynamics of house and planet only.
 */
public class Feature {

    public PlanetDegree house;
    public PlanetDegree planet;
    /**
     * Set when the ruling planet itself aspects or joins the house.
     */
    public boolean rulerInHouseAsp = false;
    public List<AspectEvent> houseEvents = new ArrayList<AspectEvent>();
    public List<AspectEvent> rulerEvents = new ArrayList<AspectEvent>();
    public Set<Integer> houseAspectors = new LinkedHashSet<Integer>();
    public Set<Integer> planetAspectors = new LinkedHashSet<Integer>();
    public Set<Integer> houseJoiners = new LinkedHashSet<Integer>();

    /**
     * Empty unless the house is FeatureUtil.houseInQuestion, so getOutput lists only the
     * features of the requested house. Otherwise one line each for the house and ruler, the
     * aspectors of both and the joiners.
     */
    @Override
    public String toString() {
        if (house == null || house.getName() != FeatureUtil.houseInQuestion) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(house.getDynamicStr()).append(house.getPlanetNameString()).append(" - ")
                .append(planet.getDynamicStr()).append(planet.getPlanetNameString());
        if (rulerInHouseAsp) {
            sb.append(" (ruler in house aspect)");
        }
        sb.append("\nHouse aspectors: ").append(names(houseAspectors));
        sb.append("\nRuler aspectors: ").append(names(planetAspectors));
        sb.append("\nJoiners: ").append(names(houseJoiners));
        return sb.toString();
    }

    private static String names(Set<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(PlanetDegree.getPlanetNameString(id)).append(" ");
        }
        return sb.toString().trim();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Feature)) {
            return false;
        }
        Feature f = (Feature) o;
        return house.getName() == f.house.getName() && house.getDynamic() == f.house.getDynamic()
                && planet.getName() == f.planet.getName() && planet.getDynamic() == f.planet.getDynamic();
    }

    /**
     * From names and dynamics, never from PlanetDegree.hashCode.
     */
    @Override
    public int hashCode() {
        return Objects.hash(house.getName(), house.getDynamic(), planet.getName(), planet.getDynamic());
    }
}
