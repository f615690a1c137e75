package telbetor;

import telbetor.analyse.Ingress;
import telbetor.analyse.Util;

import java.io.Serializable;
import java.util.Set;

/**
 * Represents a planet along with its longitude position.
 * This class literally holds a planet and its position.
 *
 */
public class PlanetDegree implements Serializable {

    /**
     * Identifier of the planet or point, see PlanetName; -1 when not set.
     */
    private int name = -1;

    /**
     * Value from 0 to 359.99 according to the zodiac position.
     */
    private double degree = -1;

    /**
     * Specifies whether the planet is retrograde.
     */
    private boolean isRetrograde = false;

    private boolean isMidpointWithSun = false;
    private boolean isMidpointWithMoon = false;

    /**
     * Values 3 to 5 are the navamsa forms of 0 to 2; isNavamsa and the isNatal, isProgressed and
     * isTransit pairs depend on this numbering.
     */
    public static final int NATAL = 0;
    public static final int PROGRESSED = 1;
    public static final int TRANSIT = 2;
    public static final int NAVAMSA_NATAL = 3;
    public static final int NAVAMSA_PROGRESSED = 4;
    public static final int NAVAMSA_TRANSIT = 5;
    public static final int REGRESSED = 6;
    /**
     * One of NATAL, PROGRESSED, TRANSIT, their navamsa variants or REGRESSED.
     */
    private int dynamic = NATAL;

    /**
     * to have a nonparameterized constructor.
     */
    public PlanetDegree() {
    }

    public PlanetDegree(int name, double degree) {
        this.name = name;
        this.degree = degree;
    }

    public PlanetDegree(int name, double degree, int dynamic) {
        this.name = name;
        this.degree = degree;
        this.dynamic = dynamic;
    }

    public int getName() {
        return name;
    }

    public int getNumber() {
        // House cusps run from 201 to 212, so this maps them to 1 to 12, e.g. ASC 201 gives 1 and
        // MC 210 gives 10. For planets the result is negative.
        return name - 200;
    }

    public double getDegree() {
        return degree;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setDegree(double degree) {
        this.degree = degree;
    }

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public String getDynamicString() {
        String dynamicStr = "N";
        if (dynamic == PROGRESSED) {
            dynamicStr = "P";
        } else if (dynamic == TRANSIT) {
            dynamicStr = "T";
        } else if (dynamic == NAVAMSA_NATAL) {
            dynamicStr = "n";
        } else if (dynamic == NAVAMSA_PROGRESSED) {
            dynamicStr = "p";
        } else if (dynamic == NAVAMSA_TRANSIT) {
            dynamicStr = "t";
        } else if (dynamic == REGRESSED) {
            dynamicStr = "R";
        }
        return dynamicStr;
    }

    public String getType() {
        // R for natal, progressed, transit and regressed; N for the three navamsa dynamics.
        String dynamicStr = "R";
        if (dynamic == PROGRESSED) {
            dynamicStr = "R";
        } else if (dynamic == TRANSIT) {
            dynamicStr = "R";
        }
        if (dynamic == NAVAMSA_NATAL) {
            dynamicStr = "N";
        } else if (dynamic == NAVAMSA_PROGRESSED) {
            dynamicStr = "N";
        } else if (dynamic == NAVAMSA_TRANSIT) {
            dynamicStr = "N";
        }
        return dynamicStr;
    }

    public boolean isRetrograde () {
        // Positions in the open range 359.5 to 359.9999 never report retrograde, whatever the flag
        // holds. toUIString and getPlanetString go through this method.
        if (degree > 359.5 && degree < 359.9999) return false;
        return isRetrograde;
    }

    public void setRetrograde(boolean retrograde) {
        isRetrograde = retrograde;
    }

    /**
     * Moon, Mercury and Neptune are not expressive; every other planet is.
     */
    public boolean isExpressive() {
        // The literals match PlanetName.MOON, MERCURY and NEPTUNE and must stay in step with them.
        if (name == 1 || name == 2 /* Mercury */ || name == 8 /* Neptune */)
            return false;
        return true;
    }

    /**
     * Same mapping as getDynamicString and the prefix in toString; resolve reads only N, P and T
     * back.
     */
    public String getDynamicStr() {
        String dynamicStr = "N";
        if (dynamic == PROGRESSED) {
            dynamicStr = "P";
        } else if (dynamic == TRANSIT) {
            dynamicStr = "T";
        } else if (dynamic == NAVAMSA_NATAL) {
            dynamicStr = "n";
        } else if (dynamic == NAVAMSA_PROGRESSED) {
            dynamicStr = "p";
        } else if (dynamic == NAVAMSA_TRANSIT) {
            dynamicStr = "t";
        } else if (dynamic == REGRESSED) {
            dynamicStr = "R";
        }
        return dynamicStr;
    }

    /**
     * Returns the planet name along with its degree in Latin string.
     */
    public String toString() {
        // The output is the format resolve parses: dynamic letter, short name, degree and minute
        // in brackets, then R when retrograde. A REGRESSED prefix R is read back by resolve as
        // NATAL.
        String dynamicStr = "N";
        if (dynamic == PROGRESSED) {
            dynamicStr = "P";
        } else if (dynamic == TRANSIT) {
            dynamicStr = "T";
        } else if (dynamic == NAVAMSA_NATAL) {
            dynamicStr = "n";
        } else if (dynamic == NAVAMSA_PROGRESSED) {
            dynamicStr = "p";
        } else if (dynamic == NAVAMSA_TRANSIT) {
            dynamicStr = "t";
        } else if (dynamic == REGRESSED) {
            dynamicStr = "R";
        }
        String ret = "";
        // Reads the field, not isRetrograde(), so just below 360 the R suffix can appear while
        // isRetrograde() returns false.
        if (isRetrograde) {
            ret = "R";
        }
        return dynamicStr + getPlanetNameString(name) + "(" + Computations.getDegreeAndMinute(degree) + ")" + ret;
    }

    /**
     * Return the degree string along with the corresponding Unicode String.
     */
    public String toUnicodeString() {
        String ret = "";
        if (isRetrograde) {
            ret = " &#211E; ";
        }
        return getPlanetUnicodeSymbol(name) + " " + Computations.getDegreeAndMinuteWithoutSign(degree) + " "
                + Computations.getSignUnicodeSymbol(Computations.getSign(degree)) + ret;
    }

    public String getStringWithoutDegree() {
        String dynamicStr = getDynamicString();
        // The brackets hold the sign number from Computations.getSign, not a degree.
        return dynamicStr + getPlanetNameString(name) + "(" + Computations.getSign(degree)  + ")";
    }

    /**
     * 
     * @return true if the both the planet is same; which is determined by the planet
     * name, its dynamic and its degree.
     */
    public boolean equals (Object planet) {
        if (planet instanceof PlanetDegree) {
            PlanetDegree planetDeg = (PlanetDegree) planet;
            // One arc minute is 1/60, about 0.0167 degree, so positions up to 0.016 apart count as
            // equal. The difference is not wrapped at 360, so 359.995 and 0.005 compare unequal.
            double epsilon = 0.016;  // within one minute
            double diff = Math.abs(degree - planetDeg.getDegree());
            if (diff <= epsilon) {
                if (getName() == planetDeg.getName() && getDynamic() == planetDeg.getDynamic()) {
                    return true;
                }
            }
            return false;
        }
        // Any other type falls back to identity comparison.
        return super.equals(planet);
    }

    /**
     * Uses only the name, since equals allows a tolerance on the degree and a MidPoint equals
     * by its text alone.
     */
    public int hashCode() {
        return getName();
    }

    /**
     * This tells the user about the next navamsa degree.
     */
    public double getNextNavamsaDegree() {
        // A navamsa spans 360/108 = 3°20'. For degree 5.0: 5 / 3.333 = 1.5, truncated to 1, next
        // boundary 2 × 3.333 = 6.667. In the last navamsa the raw result is about 360 before
        // convertToCorrectDegree.
        int remain = (int)(degree/3.3333333333333);
        double nextNavamsa = remain * 3.33333333333 + 3.333333333333; // 3 degrees 20 mins
        return Computations.convertToCorrectDegree(nextNavamsa);
    }

    /**
     * This tells the user about the next sign degree.
     */
    public double getNextSignDegree() {
        // For 45 degrees: 45 / 30 truncates to 1, next boundary 60. From 330 upward the raw value
        // is 360 before convertToCorrectDegree.
        int remain = (int)(degree/30);
        double nextSign = remain * 30 + 30;
        return Computations.convertToCorrectDegree(nextSign);
    }

    /**
     * returns a clone of itself.
     */
    public Object clone () {
        // Only name, degree and dynamic are copied; the retrograde, midpoint and
        // progressedPlanetIndependent flags return to their defaults in the copy.
        return new PlanetDegree(name, degree, dynamic);
    }

    public String getPlanetNameString () {
        return getPlanetNameString(name);
    }

    public String getPlanetSymbol() {
        return Util.getPlanetSymbol(getPlanetNameString());
    }

    public String getPlanetFullNameString () {
        return getPlanetFullNameString(name);
    }

    public static int getPlanetForString(String name) {
        if (name.equalsIgnoreCase("Sun"))
            return PlanetName.SUN;
        else if (name.equalsIgnoreCase("Moon"))
            return PlanetName.MOON;
        else if (name.equalsIgnoreCase("Mer"))
            return PlanetName.MERCURY;
        else if (name.equalsIgnoreCase("Ven"))
            return PlanetName.VENUS;
        else if (name.equalsIgnoreCase("Mar"))
            return PlanetName.MARS;
        else if (name.equalsIgnoreCase("Jup"))
            return PlanetName.JUPITER;
        else if (name.equalsIgnoreCase("Sat"))
            return PlanetName.SATURN;
        else if (name.equalsIgnoreCase("Ura"))
            return PlanetName.URANUS;
        else if (name.equalsIgnoreCase("Nep"))
            return PlanetName.NEPTUNE;
        else if (name.equalsIgnoreCase("Asc"))
            return PlanetName.ASC;
        else if (name.equalsIgnoreCase("Mc"))
            return PlanetName.MC;
        else if (name.equalsIgnoreCase("Plt"))
            return PlanetName.PLUTO;
        else if (name.equalsIgnoreCase("FMoon"))
            return PlanetName.FULL_MOON;
        else if (name.equalsIgnoreCase("NMoon"))
            return PlanetName.NEW_MOON;
        // house cusps
        else if (name.equalsIgnoreCase("II"))
            return PlanetName.II;
        else if (name.equalsIgnoreCase("III"))
            return PlanetName.III;
        else if (name.equalsIgnoreCase("IV"))
            return PlanetName.IV;
        else if (name.equalsIgnoreCase("V"))
            return PlanetName.V;
        else if (name.equalsIgnoreCase("VI"))
            return PlanetName.VI;
        else if (name.equalsIgnoreCase("VII"))
            return PlanetName.VII;
        else if (name.equalsIgnoreCase("VIII"))
            return PlanetName.VIII;
        else if (name.equalsIgnoreCase("IX"))
            return PlanetName.IX;
        else if (name.equalsIgnoreCase("XI"))
            return PlanetName.XI;
        else if (name.equalsIgnoreCase("XII"))
            return PlanetName.XII;
        else if (name.equalsIgnoreCase("Rahu"))
            return PlanetName.RAHU;
        else if (name.equalsIgnoreCase("Ketu"))
            return PlanetName.KETU;
        return -1;
    }

    public boolean isHouse() {
        return isHouse(getName());
    }

    public static boolean isHouse(int ob) {
        if (ob >= 201 && ob <= 212)
            return true;
        return false;
    }

    /**
     * Unknown identifiers, including -1 from getPlanetForString, give an empty string.
     */
    public static String getPlanetNameString(int planetName) {
        switch(planetName) {
            case PlanetName.SUN: return "Sun";
            case PlanetName.MOON: return "Moon";
            case PlanetName.MERCURY: return "Mer";
            case PlanetName.VENUS: return "Ven";
            case PlanetName.MARS: return "Mar";
            case PlanetName.JUPITER: return "Jup";
            case PlanetName.SATURN: return "Sat";
            case PlanetName.URANUS: return "Ura";
            case PlanetName.NEPTUNE: return "Nep";
            case PlanetName.PLUTO: return "Plt";
            case PlanetName.ASC: return "Asc";
            case PlanetName.MC: return "Mc";
            case PlanetName.RAHU: return "Rahu";
            case PlanetName.KETU: return "Ketu";
            case PlanetName.NEW_MOON: return "NMoon";
            case PlanetName.FULL_MOON:return "FMoon";
            // for house input
            case PlanetName.II:return "II";
            case PlanetName.III: return "III";
            case PlanetName.IV:return "IV";
            case PlanetName.V:return "V";
            case PlanetName.VI:return "VI";
            case PlanetName.VII:return "VII";
            case PlanetName.VIII:return "VIII";
            case PlanetName.IX:return "IX";
            case PlanetName.XI:return "XI";
            case PlanetName.XII:return "XII";
        }
        return "";
    }

    /**
     * Returns the full name of a planet.
     */
    public static String getPlanetFullNameString(int planetName) {
        switch(planetName) {
            case PlanetName.SUN: return "Sun";
            case PlanetName.MOON: return "Moon";
            case PlanetName.MERCURY: return "Mercury";
            case PlanetName.VENUS: return "Venus";
            case PlanetName.MARS: return "Mars";
            case PlanetName.JUPITER: return "Jupiter";
            case PlanetName.SATURN: return "Saturn";
            case PlanetName.URANUS: return "Uranus";
            case PlanetName.NEPTUNE: return "Neptune";
            case PlanetName.PLUTO: return "Pluto";
            case PlanetName.ASC: return "Asc";
            case PlanetName.MC: return "Mc";
            case PlanetName.RAHU: return "Rahu";
            case PlanetName.KETU: return "Ketu";
            case PlanetName.NEW_MOON: return "NewMoon";
            case PlanetName.FULL_MOON:return "FullMoon";
            // for house input
            case PlanetName.II:return "II";
            case PlanetName.III: return "III";
            case PlanetName.IV:return "IV";
            case PlanetName.V:return "V";
            case PlanetName.VI:return "VI";
            case PlanetName.VII:return "VII";
            case PlanetName.VIII:return "VIII";
            case PlanetName.IX:return "IX";
            case PlanetName.XI:return "XI";
            case PlanetName.XII:return "XII";
        }
        return "";
    }

    /**
     * Returns the Unicode symbol of a planet. This string will be intercepted by a font
     * and will locate the appropriate symbol. If no symbol is present, it will hold its
     * original value.
     */
    public static String getPlanetUnicodeSymbol(int planetName) {
        // Points without a glyph return their short name; unknown identifiers give an empty
        // string.
        switch(planetName) {
            case PlanetName.SUN: return " &#2609; ";
            case PlanetName.MOON: return " &#263D; ";
            case PlanetName.MERCURY: return " &#263F; ";
            case PlanetName.VENUS: return " &#2640; ";
            case PlanetName.MARS: return " &#2642; ";
            case PlanetName.JUPITER: return " &#2643; ";
            case PlanetName.SATURN: return " &#2644; ";
            case PlanetName.URANUS: return " &#2645; ";
            case PlanetName.NEPTUNE: return " &#2646; ";
            case PlanetName.PLUTO: return " &#2647; ";
            case PlanetName.ASC: return "Asc";
            case PlanetName.MC: return "Mc";
            case PlanetName.RAHU: return " &#260A; ";
            case PlanetName.KETU: return " &#260B; ";
            case PlanetName.NEW_MOON: return "NMoon";
            case PlanetName.FULL_MOON:return "FMoon";
            // for house input
            case PlanetName.II:return "II";
            case PlanetName.III: return "III";
            case PlanetName.IV:return "IV";
            case PlanetName.V:return "V";
            case PlanetName.VI:return "VI";
            case PlanetName.VII:return "VII";
            case PlanetName.VIII:return "VIII";
            case PlanetName.IX:return "IX";
            case PlanetName.XI:return "XI";
            case PlanetName.XII:return "XII";
        }
        return "";
    }

    public static String getPlanetUnicodeSymbol2(int planetName) {
        switch(planetName) {
            case PlanetName.SUN: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.MOON: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.MERCURY: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.VENUS: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.MARS: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.JUPITER: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.SATURN: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.URANUS: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.NEPTUNE: return "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd";
            case PlanetName.PLUTO: return " &#2647; ";
            case PlanetName.ASC: return "Asc";
            case PlanetName.MC: return "Mc";
            case PlanetName.RAHU: return " &#260A; ";
            case PlanetName.KETU: return " &#260B; ";
            case PlanetName.NEW_MOON: return "NMoon";
            case PlanetName.FULL_MOON:return "FMoon";
            // for house input
            case PlanetName.II:return "II";
            case PlanetName.III: return "III";
            case PlanetName.IV:return "IV";
            case PlanetName.V:return "V";
            case PlanetName.VI:return "VI";
            case PlanetName.VII:return "VII";
            case PlanetName.VIII:return "VIII";
            case PlanetName.IX:return "IX";
            case PlanetName.XI:return "XI";
            case PlanetName.XII:return "XII";
        }
        return "";
    }

    /**
     * resolves a planet string along with its degree to a planet degree object.
     */
    public static PlanetDegree resolve(String txt) {
        txt = txt.trim();
        PlanetDegree pd = new PlanetDegree();

        // Expects the format written by toString, e.g. "NJup(22Tau26)R" gives NATAL, Jupiter, the
        // degree from "22Tau26" and retrograde. An empty or blank text throws here. The match
        // ignores case, so the navamsa letters n, p and t read back as NATAL, PROGRESSED and
        // TRANSIT.
        String dynamicStr = txt.substring(0,1);
        if (dynamicStr.equalsIgnoreCase("N")) {
            pd.dynamic = NATAL;
        } else  if (dynamicStr.equalsIgnoreCase("P")) {
            pd.dynamic = PROGRESSED;
        } else if (dynamicStr.equalsIgnoreCase("T")) {
            pd.dynamic = TRANSIT;
        }
        // any other prefix keeps the default dynamic

        if (txt.indexOf('(') < 0) {
             System.out.println(txt);
        }

        // The name runs from the second character up to the first '('. Without a '(' indexOf gives
        // -1, so this substring throws after the print above. An unknown name yields -1.
        String planetStr = txt.substring(1, txt.indexOf('('));
        pd.name = getPlanetForString(planetStr);

        // checking for retrograde
        if (txt.endsWith("R")) {
            pd.isRetrograde = true;
            txt = txt.substring(0, txt.length() - 1);
        }
        String degMinTxt = txt.substring(txt.indexOf('(') + 1, txt.length() -1);
        pd.degree = Computations.resolveDegreeAndMinute(degMinTxt);

        return pd;
    }

    /**
     * Whether this planet object is navamsa object.
     *
     * @return true if it is navamsa one.
     */
    public boolean isNavamsa() {
        // Relies on the navamsa constants being numbered from 3 to 5; REGRESSED (6) is excluded.
        if (dynamic >= NAVAMSA_NATAL && dynamic <= NAVAMSA_TRANSIT)
            return true;
        return false;
    }

    public boolean isNatal() {
        if (dynamic == NATAL || dynamic == NAVAMSA_NATAL) {
            return true;
        }
        return false;
    }

    public boolean isProgressed() {
        if (dynamic == PROGRESSED || dynamic == NAVAMSA_PROGRESSED) {
            return true;
        }
        return false;
    }

    public boolean isTransit() {
        if (dynamic == TRANSIT || dynamic == NAVAMSA_TRANSIT) {
            return true;
        }
        return false;
    }

    /**
     * Whether the two planets have the same dynamic where the navamsa property
     * is ignored.
     *
     * By this definition, a natal and progressed planet is different but a natal
     * and a navamsa natal planet are the same.
     */
    public boolean sameDynamicIrrespectiveOfNavamsa(PlanetDegree pd) {
        // REGRESSED falls in none of the three groups, so a regressed planet never matches, not
        // even another regressed one.
        if (isNatal() && pd.isNatal() ||
            isProgressed() && pd.isProgressed() ||
            isTransit() && pd.isTransit()) {
            return true;
        }
        return false;
    }

    /**
     * This is just a flag to indicate if the progressed planet was created with only
     * progressed Moon(kind of semi-natal) or with all the progressed planets;
     * if it was with only moon then this method will return false otherwise true.
     */
    private boolean progressedPlanetIndependent = true;

    public boolean isProgressedPlanetIndependent() {
        return progressedPlanetIndependent;
    }

    public void setProgressedPlanetIndependent(boolean progressedPlanetIndependent) {
        this.progressedPlanetIndependent = progressedPlanetIndependent;
    }

    public static void main (String arg[]) {
        // Prints the result of parsing one sample text in the format resolve expects.
        System.out.println(resolve("NJup(22Tau26)R"));
    }

    /**
     * Gives true if the planet stands in its ruling sign irrespective
     * of planet is descendant or not
     *
     *
     * @return true if the planet stands in its ruling sign.
     */
    public boolean isOwnSign() {
        // Both the sign's ruler and its alternate ruler are checked, so a sign with two rulers
        // counts as own sign for either.
        int sign = Computations.getSign(degree);
        int ruler = Computations.getSignRuler(sign);
        int alternateRuler = Computations.getAlternateRuler(sign);
        
        if (name != ruler && alternateRuler != name) 
        	return false;
        return true;
    }

    /**
     * Gives true if the planet stands in its ruling navamsa irrespective
     * of planet is descendant or not
     * 
     * 
     * @return true if the planet stands in its ruling navamsa.
     */
    public boolean isOwnNavamsa() {
        // Same test as isOwnSign, applied to the navamsa sign of the degree.
        int sign = Computations.getNavamsa(degree);
        int ruler = Computations.getSignRuler(sign);
        int alternateRuler = Computations.getAlternateRuler(sign);
        
        if (name != ruler && alternateRuler != name)
        	return false;
        return true;
    }

    /**
     * Converts a planet deg with retro string and sign symbol.
     */
    public String toUIString () {
    	String txt = Util.getPlanetName(getName());
    	// Goes through isRetrograde(), so positions just below 360 never get the r suffix.
    	if (isRetrograde()) {
    		txt += "r ";
    	} else {
    		txt += " ";
    	}
    	txt += Computations.getDegreeAndMinuteWithSignSymbol(getDegree());
    	return txt;
    }

    /**
     * Converts a planet deg with retro string and sign symbol,
     * naming houses by number.
     */
    public String toUIStringHouseAsInt () {
    	// Same as toUIString except that houses are named through Util.getPlanetNameHouseAsInt.
    	String txt = Util.getPlanetNameHouseAsInt(getName());
    	if (isRetrograde()) {
    		txt += "r ";
    	} else {
    		txt += " ";
    	}
    	txt += Computations.getDegreeAndMinuteWithSignSymbol(getDegree());
    	return txt;
    }

    /**
     * True for both a PROGRESSED and a NAVAMSA_PROGRESSED Moon.
     */
    public boolean isProgressedMoon() {
        if (isProgressed() && name == PlanetName.MOON)
            return true;
        return false;
    }

    /**
     * Obtains an <code>Ingress</code> object holding the planet
     * and its sign and navamsa.
     */
    public Ingress getIngress (Set<Ingress> rulersAndRuledSign, Set<Ingress> rulersAndRuledNvmsa) {
        // Both sets are stored by reference in the Ingress.
        Ingress i = new Ingress();
        i.planet = name;
        i.sign = Computations.getSign(degree);
        i.navamsa = Computations.getNavamsa(degree);
        i.rulersAndRuledSign = rulersAndRuledSign;
        i.rulersAndRuledNvmsa = rulersAndRuledNvmsa;
        return i;
    }

    /**
     * Gives a planet only name and its degree.
     *
     * For example a Sat at 10Ari14 would look like this,
     * Sat 10.14
     */
    public String getPlanetString () {
        int integerPart = 0;
        double decimalPart = 1;
        double degree = getDegree();
        // For 40.25: whole part 40, fraction 0.25, minute 15, sign degree 40 % 30 = 10, giving
        // "10.15" after the name. Minutes are truncated and not zero-padded, so 10°05' prints as
        // "10.5".
        integerPart = (int)(degree);
        decimalPart = degree - integerPart;
        int minute = (int)(decimalPart * 60);
        int signDeg = integerPart % 30;
        String str = Util.getPlanetName(getName());
        // When Util.getPlanetName gives "OOO", the degree and the current stack go to the console;
        // the string is still returned.
        if (str.equalsIgnoreCase("OOO")) {
        	System.out.println("degree = " + degree);
        	Thread.dumpStack();
        }
        if (isRetrograde())
        	str += "r";
        return str + " " + signDeg + "." + minute;
    }

    public boolean isMidpointWithSun() {
        return isMidpointWithSun;
    }

    public void setMidpointWithSun(boolean isMidpointWithSun) {
        this.isMidpointWithSun = isMidpointWithSun;
    }

    public boolean isMidpointWithMoon() {
        return isMidpointWithMoon;
    }

    public void setMidpointWithMoon(boolean isMidpointWithMoon) {
        this.isMidpointWithMoon = isMidpointWithMoon;
    }
}
