/*
 * Fixed set of twelve house systems, each pairing a display name with an int code, and toString
 * yields the name. The private constructor makes these constants the only instances, so they can
 * be compared by reference. The code is what callers pass on: main in
 * ComputationsClassicKochHouses passes 75, the value of KOCH, to Computations.computeHouses.
 */
package telbetor;

public class HouseSystem {
	public static final HouseSystem PLACIDUS = new HouseSystem("Placidus", 80);
	public static final HouseSystem KOCH = new HouseSystem("Koch", 75);
	public static final HouseSystem PORPHYRIUS = new HouseSystem("Porphyrius", 79);
	public static final HouseSystem REGIOMONTANUS = new HouseSystem("Regiomontanus", 82);
	public static final HouseSystem CAMPUNUS = new HouseSystem("Campanus", 67);
	public static final HouseSystem EQUAL1 = new HouseSystem("Equal1", 65);
	public static final HouseSystem EQUAL2 = new HouseSystem("Equal2", 69);
	public static final HouseSystem VEHLOW = new HouseSystem("Vehlow", 86);
	public static final HouseSystem AXIAL = new HouseSystem("Axial", 88);
	public static final HouseSystem HORIZONTAL = new HouseSystem("Horizontal", 72);
	public static final HouseSystem TOPOCENTRIC = new HouseSystem("Topocentric", 84);
	public static final HouseSystem ALCABITIUS = new HouseSystem("Alcabitius", 66);

	private String name;
	private int value;

	private HouseSystem(String name, int value) {
		super();
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}

}
