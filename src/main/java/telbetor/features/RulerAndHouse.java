/*
 * Holds a ruler, a house and an optional planet conjunct the house, and prints them joined by " -
 * ".
 */
package telbetor.features;

import telbetor.PlanetDegree;

public class RulerAndHouse {

    public PlanetDegree ruler;
    public PlanetDegree house;
    public PlanetDegree houseConjunct;

    @Override
    public String toString() {
        StringBuffer sbf = new StringBuffer();
        sbf.append(ruler.toString()).append(" - ")
                .append(house.toString()).append(" - ");
        // Without a conjunct, the text ends with a trailing " - ".
        if (houseConjunct != null) {
            sbf.append(houseConjunct.toString());
        }
        return sbf.toString();
    }
}
