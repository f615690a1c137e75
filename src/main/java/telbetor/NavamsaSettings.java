package telbetor;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;

/**
 * Holds the navamsa rules as shared static flags and pairs each listed flag with a checkbox in
 * navamsaSettingsMap. The map stores the same AtomicBoolean instance as the field, so setting a
 * value through the map changes the flag seen everywhere else.
 */
public class NavamsaSettings {
	/*
	 	* NAVATARA REFERS THE ENTIRE GRID/CHART/SIGN/RASHI
	 	* NAVAMSA REFERS THE 1/9 SIGN SUBDIVISION THAT IDENTIFIES UNIQUE PORTION OF ZODIAC OF PLANETS AND CUSPS
		* NAVMSA CAN BE USED BY A VARGAKARAKA AS A BASIS FOR THE ABOVE SUBDIVISIONS ABOVE
		* TO GET THE CO-ORDINATES OF ANY POINT ALONG THE ZODIAC. CO-ORDINATES CAN BE STORED AS STRINGS TO BE
		* USED ACROSS TABLE DATA STRUCTURES TO DETERMINE POSITION OF PLANETS AND FUTURE POINTS

	 	* 0 REFERS TO SIGN IN WHICH PLANET OR POINT IS PLACED (DEFAULT STANDARD SIGN REPRESENTATION:- NAVMSA: 0,0==>0DEG:ARIES<>3:20==>0,3)
	 	* 1 REFERS TO NAVAMSA IN WHICH PLANET OR POINT IS PLACED (e.g. 3:20: A ==> 0,3==>3,1)
	 	* 2 REFERS TO SIGN WHERE THIS PLANET OR POINT IS DISPOSITED (ARIES: NVMSA_LORD ==> 0, Mars==>7 if Mars is lord of Libra, (non-standard) HOUSE REPRESENTATION: 0+6==>6(7th from Aries)
	 	* 3 REFERS TO THE NAVAMSA LOCATION OF THIS PLANET OR POINT - USED FOR COMPARISON FUTURE POINTS ACROSS DIFFERENT TABLE DATA STRUCTURES
		*
		* REGARDING ABOVE TERMINOLOGIES, aside from the standard SIGN representation, we are looking at more subtle ways
		* that can connect planet or point to another planet or point
	 */

		public static AtomicBoolean ALL_NVMSA_OCCUPANTS_IN_PFD= new AtomicBoolean(true);
		// Setting this to true will ensure all occupants of any navamsa should be placed in 1/9 ZOD section of point so that it can occur at any random time within the year for this point.

		public static AtomicBoolean PDP_NVMSA_OCCUPANCY_IF_NATALS= new AtomicBoolean(false);
		// Setting this to true implies occupants of natal or nvmsa of vargkaraka will be likewise applied to vargkaraka prognostic chart point location. If false, only applied to vargakaraka planets themselves.

		public static AtomicBoolean PLNT_IN_DISP_SIGN= new AtomicBoolean(true);
		// Setting this to true implies the planet is in the zodiacal sign disposited of its natal occupation
		// e.g. Venus in Leo will occur in Sc because Sc is disposited by Venus as its natal occupant is lorded by Venus

		public static AtomicBoolean PLNT_IN_OWN_SIGN= new AtomicBoolean(true);
		// If the sign disposited of natal occupation is lorded by planet, then the vargakaraka planet will occur its natal sign
		// e.g. Venus in Leo will occur in Le, because Venus disposits Sc and is lord of Le

		public static AtomicBoolean PLNT_IN_DISP_SIGN_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// Setting this to true implies the planet is in the zodiacal sign where any natal occs which are disposited of its natal occupation are lorded by VARGAKRAKA
		// e.g. Venus in Leo will occur in Ar, since Mars is placed there untenanted, and Mars lords Sc

		public static AtomicBoolean PLNT_IN_OWN_SIGN_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// If the sign disposited of natal occupation is lorded by any occupants in that sign, then the vargkaraka occurs in its natal sign
		// e.g. Venus in Le will occur in Le, because Leo contains Sun natally and Sun lords Le

		public static AtomicBoolean PLNT_IN_DISP_NVMSA= new AtomicBoolean(true);
		// The planet occurs within the navamsa disposited of own navamsa natal position
		// e.g. Venus at 3*(1/9) Le will occur in 9L 9th navamsa of Leo, because it occurs within a navamsa disposited of its natal navamsa

		public static AtomicBoolean PLNT_IN_OWN_NVMSA= new AtomicBoolean(true);
		// If the navamsa disposited of natal navamsa is lorded by that planet, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 3L 3rd navamsa of Leo, because it occurs within its dispostited navamsa when navamsa's lord is lorded by its own navamsa lord

		public static AtomicBoolean PLNT_IN_DISP_NVMSA_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// The planet occurs within the navamsa disposited of any natal occs in that navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 8Ar 6th navamsa of Le, because Mars occurs in that navamsa and Mars lords 6th navamsa of Aries

		public static AtomicBoolean PLNT_IN_OWN_NVMSA_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// If the navamsa disposited lords any occupants in that sign, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 3L 3rd navamsa of Leo, because it occurs within its dispostited navamsa when navamsa's lord is lorded by its own navamsa lord

		public static AtomicBoolean DISP_IN_PLNT_SIGN= new AtomicBoolean(true);
		// This applies the same logic as applied for standard fruition of planet to express where disposited navamsa occurs. 
		// If sign of navamsa disposited OF own natal vargakaraka location is lorded by planet, then the vargkaraka occurs within its own natal navamsa

		public static AtomicBoolean DISP_IN_OWN_SIGN= new AtomicBoolean(true);
		// If the sign disposited of natal occupation is lorded by planet, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus in Le will occur within 2L, the natal navamsa of Le, since Venus disposits Sc and is lord of Le

		public static AtomicBoolean DISP_IN_PLNT_SIGN_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// Setting this to true implies the disposited navamsa is in the zodiacal sign where any natal occs which are disposited of its natal NAVAMSA OCCUPATION are lorded by PLANET
		// e.g. Venus in Leo will occur in Ar, since Mars is placed there untenanted, and Mars lords Sc

		public static AtomicBoolean DISP_IN_OWN_SIGN_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// If the sign disposited of natal occupation is lorded by any occupants in that sign, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus in Le will occur within its own natal navamsa, because Leo contains Sun natally and Sun lords Le

		public static AtomicBoolean DISP_IN_PLNT_NVMSA= new AtomicBoolean(true);
		// The vargkaraka occurs within the navamsa disposited of own navamsa natal position
		// e.g. Venus at 3*(1/9) Le will occur in 9L 9th navamsa of Leo, because it occurs within a navamsa disposited of its natal navamsa

		public static AtomicBoolean DISP_IN_OWN_NVMSA= new AtomicBoolean(true);
		// If the navamsa disposited of natal navamsa is lorded by that planet, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 3L 3rd navamsa of Leo, because it occurs within its dispostited navamsa when navamsa's lord is lorded by its own navamsa lord

		public static AtomicBoolean DISP_IN_PLNT_NVMSA_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// The vargkaraka occurs within the navamsa disposited of any natal occs in that navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 8Ar 6th navamsa of Le, because Mars occurs in that navamsa and Mars lords 6th navamsa of Aries

		public static AtomicBoolean DISP_IN_OWN_NVMSA_WITH_NATAL_OCCS= new AtomicBoolean(false);
		// If the navamsa disposited lords any occupants in that sign, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 3L 3rd navamsa of Leo, because it occurs within its disposited navamsa when navamsa's lord is lorded by its own navamsa lord

		public static AtomicBoolean PLNT_IN_DISP_SIGN_WITH_PROG_OCCS= new AtomicBoolean(false);
		// Setting this to true implies the planet is in the zodiacal sign where any PROG occs which are disposited of its natal occupation are lorded by PLANET
		// e.g. Venus in Leo will occur in Ar, since Mars is placed there untenanted, and Mars lords Sc

		public static AtomicBoolean PLNT_IN_OWN_SIGN_WITH_PROG_OCCS= new AtomicBoolean(false);
		// If the sign disposited of natal occupation is lorded by any occupants in that sign, then the vargkaraka occurs in its natal sign
		// e.g. Venus in Le will occur in Le, because Leo contains Sun natally and Sun lords Le

		public static AtomicBoolean PLNT_IN_DISP_NVMSA_WITH_PROG_OCCS= new AtomicBoolean(false);
		// The planet occurs within the navamsa disposited of any natal occs in that navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 8Ar 6th navamsa of Le, because Mars occurs in that navamsa and Mars lords 6th navamsa of Aries

		public static AtomicBoolean PLNT_IN_OWN_NVMSA_WITH_PROG_OCCS= new AtomicBoolean(false);
		// If the navamsa disposited lords any occupants in that sign, then the vargkaraka occurs within its own natal navamsa
		// e.g. Venus at 3*(1/9) Le will occur in 3L 3rd navamsa of Leo, because it occurs within its disposited navamsa when navamsa's lord is lorded by its own navamsa lord

		public static AtomicBoolean DISP_IN_PLNT_SIGN_WITH_PROG_OCCS= new AtomicBoolean(false);
		// Setting this to true implies the DISPOSITED navamsa is in the zodiacal sign where any PROG occs which are disposited of its natal navamsa occupation are lorded by PLANET
		// e.g. Venus in Leo will occur in Ar, since Mars is placed there untenanted, and Mars lords Sc

		public static AtomicBoolean DISP_IN_OWN_SIGN_WITH_PROG_OCCS= new AtomicBoolean(false);
		// If the sign disposited of natal navamsa occupation is lorded by any occupants in that sign, then the vargkaraka occurs in its natal navamsa
		// e.g. Venus in Le will occur in Le, because Leo contains Sun natally and Sun lords Le

		public static AtomicBoolean DISP_IN_PLNT_NVMSA_WITH_PROG_OCCS= new AtomicBoolean(false);
		// The DISPOSITED NAVAMSA occurs within the NAVAMSA disposited of any PROG occs in that NAVAMSA
		// e.g. Venus at 3*(1/9) Le will occur in 8Ar 6th navamsa of Le, because Mars occurs in that navamsa and Mars lords 6th navamsa of Aries

		public static AtomicBoolean DISP_IN_OWN_NVMSA_WITH_PROG_OCCS= new AtomicBoolean(false);
		// If the navamsa disposited lords any occupants in that sign, then the DISPOSITED NAVAMSA occurs within the NATAL NAVAMSA
		// e.g. Venus at 3*(1/9) Le will occur in 3L 3rd navamsa of Leo, because it occurs within its dispostited navamsa when navamsa's lord is lorded by its own navamsa lord



		public static LinkedHashMap<JCheckBox, AtomicBoolean> navamsaSettingsMap = new LinkedHashMap<JCheckBox, AtomicBoolean>();

		static {
			// This block must stay below the flag declarations. Static initializers run in source
			// order, so moving it above them would read fields that are still null and fail at
			// class load. Each checkbox copies its flag's value only once, at construction, so
			// later changes to a flag do not move its checkbox, and ticking a box does not change
			// the flag unless other code copies the state across. JCheckBox keeps identity
			// equality, so every put adds a new entry even when two labels match. LinkedHashMap
			// iterates in insertion order, so the order of these puts is the order any caller
			// sees. Flags not put here have no checkbox in this map. This label drops the ALL_
			// prefix of its field, so code that matches by checkbox text must use the label as
			// written.
			navamsaSettingsMap.put(new JCheckBox("NVMSA_OCCUPANTS_IN_PFD", ALL_NVMSA_OCCUPANTS_IN_PFD.get()), ALL_NVMSA_OCCUPANTS_IN_PFD);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_DISP_SIGN", PLNT_IN_DISP_SIGN.get()), PLNT_IN_DISP_SIGN);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_OWN_SIGN", PLNT_IN_OWN_SIGN.get()), PLNT_IN_OWN_SIGN);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_DISP_SIGN_WITH_NATAL_OCCS", PLNT_IN_DISP_SIGN_WITH_NATAL_OCCS.get()), PLNT_IN_DISP_SIGN_WITH_NATAL_OCCS);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_OWN_SIGN_WITH_NATAL_OCCS", PLNT_IN_OWN_SIGN_WITH_NATAL_OCCS.get()), PLNT_IN_OWN_SIGN_WITH_NATAL_OCCS);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_DISP_NVMSA", PLNT_IN_DISP_NVMSA.get()), PLNT_IN_DISP_NVMSA);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_OWN_NVMSA", PLNT_IN_OWN_NVMSA.get()), PLNT_IN_OWN_NVMSA);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_DISP_NVMSA_WITH_NATAL_OCCS", PLNT_IN_DISP_NVMSA_WITH_NATAL_OCCS.get()), PLNT_IN_DISP_NVMSA_WITH_NATAL_OCCS);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_OWN_NVMSA_WITH_NATAL_OCCS", PLNT_IN_OWN_NVMSA_WITH_NATAL_OCCS.get()), PLNT_IN_OWN_NVMSA_WITH_NATAL_OCCS);


			// These are the DISP_ rules based on natal positions, in the same sign, own-sign,
			// navamsa, own-navamsa order as the PLNT_ rules above. Keep both groups in step when
			// adding a rule so that iteration stays paired.
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_PLNT_SIGN", DISP_IN_PLNT_SIGN.get()), DISP_IN_PLNT_SIGN);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_OWN_SIGN", DISP_IN_OWN_SIGN.get()), DISP_IN_OWN_SIGN);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_PLNT_SIGN_WITH_NATAL_OCCS", DISP_IN_PLNT_SIGN_WITH_NATAL_OCCS.get()), DISP_IN_PLNT_SIGN_WITH_NATAL_OCCS);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_OWN_SIGN_WITH_NATAL_OCCS", DISP_IN_OWN_SIGN_WITH_NATAL_OCCS.get()), DISP_IN_OWN_SIGN_WITH_NATAL_OCCS);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_PLNT_NVMSA", DISP_IN_PLNT_NVMSA.get()), DISP_IN_PLNT_NVMSA);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_OWN_NVMSA", DISP_IN_OWN_NVMSA.get()), DISP_IN_OWN_NVMSA);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_PLNT_NVMSA_WITH_NATAL_OCCS", DISP_IN_PLNT_NVMSA_WITH_NATAL_OCCS.get()), DISP_IN_PLNT_NVMSA_WITH_NATAL_OCCS);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_OWN_NVMSA_WITH_NATAL_OCCS", DISP_IN_OWN_NVMSA_WITH_NATAL_OCCS.get()), DISP_IN_OWN_NVMSA_WITH_NATAL_OCCS);

			// These are the PLNT_ rules that use PROG occupants in place of natal ones. All of
			// them start false, so their boxes start unticked.
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_DISP_SIGN_WITH_PROG_OCCS", PLNT_IN_DISP_SIGN_WITH_PROG_OCCS.get()), PLNT_IN_DISP_SIGN_WITH_PROG_OCCS);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_OWN_SIGN_WITH_PROG_OCCS", PLNT_IN_OWN_SIGN_WITH_PROG_OCCS.get()), PLNT_IN_OWN_SIGN_WITH_PROG_OCCS);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_DISP_NVMSA_WITH_PROG_OCCS", PLNT_IN_DISP_NVMSA_WITH_PROG_OCCS.get()), PLNT_IN_DISP_NVMSA_WITH_PROG_OCCS);
			navamsaSettingsMap.put(new JCheckBox("PLNT_IN_OWN_NVMSA_WITH_PROG_OCCS", PLNT_IN_OWN_NVMSA_WITH_PROG_OCCS.get()), PLNT_IN_OWN_NVMSA_WITH_PROG_OCCS);

			// These are the DISP_ rules that use PROG occupants. They follow the same four-step
			// order as the other groups and also start false.
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_PLNT_SIGN_WITH_PROG_OCCS", DISP_IN_PLNT_SIGN_WITH_PROG_OCCS.get()), DISP_IN_PLNT_SIGN_WITH_PROG_OCCS);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_OWN_SIGN_WITH_PROG_OCCS", DISP_IN_OWN_SIGN_WITH_PROG_OCCS.get()), DISP_IN_OWN_SIGN_WITH_PROG_OCCS);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_PLNT_NVMSA_WITH_PROG_OCCS", DISP_IN_PLNT_NVMSA_WITH_PROG_OCCS.get()), DISP_IN_PLNT_NVMSA_WITH_PROG_OCCS);
			navamsaSettingsMap.put(new JCheckBox("DISP_IN_OWN_NVMSA_WITH_PROG_OCCS", DISP_IN_OWN_NVMSA_WITH_PROG_OCCS.get()), DISP_IN_OWN_NVMSA_WITH_PROG_OCCS);
		}







}
