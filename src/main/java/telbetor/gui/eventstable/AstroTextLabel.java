/*
 * A PlanetLabel whose constructors also set a type code. It has helpers that put either one
 * planet's UI string or a comma-separated list of planets into the label text.
 */
package telbetor.gui.eventstable;

import telbetor.Computations;
import telbetor.PlanetDegree;
import telbetor.analyse.Util;
import telbetor.gui.PlanetLabel;

import java.util.Collection;

public class AstroTextLabel extends PlanetLabel {

	public AstroTextLabel(int type) {
		super();
		setType(type);
	}

	public AstroTextLabel(int type, int houseFontSize, int planetFontSize) {
		super(houseFontSize, planetFontSize);
		setType(type);
	}

	public AstroTextLabel(int type, int alignment) {
		super(alignment);
		setType(type);
	}
	
	public void setPlanet(PlanetDegree pd) {
		setText(pd.toUIString());
	}

	/**
	 * Each entry is the planet name, an "r" when retrograde, a space, and then the degree with its
	 * sign symbol. For example, a retrograde planet followed by a direct one gives "<name>r <deg>,
	 * <name> <deg>", and an empty collection sets empty text.
	 */
	public void setPlanets(Collection<PlanetDegree> pds) {
		String txt="";		
		for (PlanetDegree pd: pds) {
			if (txt.length()>0)
				txt+=", ";
			txt+=Util.getPlanetName(pd.getName());
			if (pd.isRetrograde())
				txt+="r ";
			else
				txt+=" ";
			txt+=Computations.getDegreeAndMinuteWithSignSymbol(pd.getDegree());
		}		
		setText(txt);
	}
}
