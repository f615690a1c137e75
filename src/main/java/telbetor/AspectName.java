/*
 * Defines integer codes for aspect kinds and event markers, and maps each code to a short label
 * and back. Both maps are filled once in the static block, which runs after their field
 * initializers because Java runs static initializers in textual order. Every label is distinct, so
 * namesToInts is the exact inverse of intsToNames. A new code needs an entry in both maps to keep
 * the two lookups symmetric.
 */
package telbetor;

import java.util.HashMap;

public class AspectName {
	/**
	 * isAspect treats codes 1 to 22 as aspects, so the numbering matters: a new aspect kind has to
	 * sit at or below SEXTILE, and new non-aspect markers after it.
	 */
	public static final int APPROACHING_CONJUNCTION = 1;
	public static final int COMPLETED_CONJUNCTION = 2;
	public static final int APPROACHING_SEXTILE = 3;
	public static final int COMPLETED_SEXTILE = 4;
	public static final int APPROACHING_SQUARE = 5;
	public static final int COMPLETED_SQUARE = 6;
	public static final int APPROACHING_TRINE = 7;
	public static final int COMPLETED_TRINE = 8;
	public static final int APPROACHING_OPPOSITION = 9;
	public static final int COMPLETED_OPPOSITION = 10;
	public static final int CONJUNCTION = 11;
	public static final int SEXTILE1 = 12;
	public static final int SEXTILE2 = 13;
	public static final int SQUARE1 = 14;
	public static final int SQUARE2 = 15;
	public static final int TRINE1 = 16;
	public static final int TRINE2 = 17;
	public static final int OPPOSITION = 18;
	/**
	 * MIDPOINT lies inside the 1 to 22 range, so isAspect reports it as an aspect.
	 */
	public static final int MIDPOINT = 19;
	public static final int TRINE = 20;
	public static final int SQUARE = 21;
	public static final int SEXTILE = 22;
	/**
	 * Codes from here on fall outside isAspect's range; the ingress and retrograde checks test
	 * single codes instead.
	 */
	public static final int SIGN_INGRESS = 23;
	public static final int NAVAMSA_INGRESS = 24;
	public static final int RETROGRADE = 25;
	public static final int DIRECT = 26;
	public static final int SPECIAL_ASPECT = 27;
	public static final int ASPECT_RECEPTION = 28;
	public static final int ASPECT = 29;
	public static final int SIGN_JOIN = 30;
	public static final int NVMSA_JOIN = 31;
	
	/**
	 * Filled only in the static block below and only read afterwards, through the two lookup
	 * methods.
	 */
	private static HashMap<Integer, String> intsToNames = new HashMap<Integer, String>();
	private static HashMap<String, Integer> namesToInts = new HashMap<String, Integer>();
	static {
		intsToNames.put(APPROACHING_CONJUNCTION, "Conj>");
		intsToNames.put(COMPLETED_CONJUNCTION, "Conj<");
		intsToNames.put(APPROACHING_SEXTILE, "Sex>");
		intsToNames.put(COMPLETED_SEXTILE, "Sex<");
		intsToNames.put(APPROACHING_SQUARE, "Squ>");
		intsToNames.put(COMPLETED_SQUARE, "Squ<");
		intsToNames.put(APPROACHING_TRINE, "Tri>");
		intsToNames.put(COMPLETED_TRINE, "Tri<");
		intsToNames.put(APPROACHING_OPPOSITION, "Opp>");
		intsToNames.put(COMPLETED_OPPOSITION, "Opp<");
		intsToNames.put(CONJUNCTION, "Conj");
		intsToNames.put(SEXTILE1, "Sex1");
		intsToNames.put(SEXTILE2, "Sex2");
		intsToNames.put(SQUARE1, "Squ1");
		intsToNames.put(SQUARE2, "Squ2");
		intsToNames.put(TRINE1, "Tri1");
		intsToNames.put(TRINE2, "Tri2");
		intsToNames.put(OPPOSITION, "Opp");
		intsToNames.put(MIDPOINT, "Mid");
		intsToNames.put(TRINE, "Tri");
		intsToNames.put(SQUARE, "Squ");
		intsToNames.put(SEXTILE, "Sex");
		intsToNames.put(SIGN_INGRESS, "-->");
		intsToNames.put(NAVAMSA_INGRESS, "->");
		intsToNames.put(RETROGRADE, "R");
		intsToNames.put(DIRECT, "D");
		intsToNames.put(ASPECT_RECEPTION, "<=>");
		intsToNames.put(SPECIAL_ASPECT, "=>");
		intsToNames.put(SIGN_JOIN, "::");
		intsToNames.put(NVMSA_JOIN, ":");
		intsToNames.put(ASPECT, ">");
		
		namesToInts.put("Conj>", APPROACHING_CONJUNCTION);
		namesToInts.put("Conj<", COMPLETED_CONJUNCTION);
		namesToInts.put("Sex>", APPROACHING_SEXTILE);
		namesToInts.put("Sex<", COMPLETED_SEXTILE);
		namesToInts.put("Squ>", APPROACHING_SQUARE);
		namesToInts.put("Squ<", COMPLETED_SQUARE);
		namesToInts.put("Tri>", APPROACHING_TRINE);
		namesToInts.put("Tri<", COMPLETED_TRINE);
		namesToInts.put("Opp>", APPROACHING_OPPOSITION);
		namesToInts.put("Opp<", COMPLETED_OPPOSITION);
		namesToInts.put("Conj", CONJUNCTION);
		namesToInts.put("Sex1", SEXTILE1);
		namesToInts.put("Sex2", SEXTILE2);
		namesToInts.put("Squ1", SQUARE1);
		namesToInts.put("Squ2", SQUARE2);
		namesToInts.put("Tri1", TRINE1);
		namesToInts.put("Tri2", TRINE2);
		namesToInts.put("Opp", OPPOSITION);
		namesToInts.put("Mid", MIDPOINT);
		namesToInts.put("Tri", TRINE);
		namesToInts.put("Squ", SQUARE);
		namesToInts.put("Sex", SEXTILE);
		namesToInts.put("-->", SIGN_INGRESS);
		namesToInts.put("->", NAVAMSA_INGRESS);
		namesToInts.put("R", RETROGRADE);
		namesToInts.put("D", DIRECT);
		namesToInts.put("=>", SPECIAL_ASPECT);
		namesToInts.put("<=>", ASPECT_RECEPTION);
		namesToInts.put(">", ASPECT);
		namesToInts.put("::", SIGN_JOIN);
		namesToInts.put(":", NVMSA_JOIN);
	}
	
	/**
	 * Inclusive range test: 19 (MIDPOINT) gives true and 23 (SIGN_INGRESS) gives false; 0 and
	 * negatives give false.
	 */
	public static boolean isAspect(int aspectName) {
		if (aspectName >= APPROACHING_CONJUNCTION
				&& aspectName <= SEXTILE) {
			return true;
		}
		return false;
	}
	
	public static boolean isSignIngress(int aspectName) {
		if (aspectName == SIGN_INGRESS) {
			return true;
		}
		return false;
	}
	
	public static boolean isNavamsaIngress(int aspectName) {
		if (aspectName == NAVAMSA_INGRESS) {
			return true;
		}
		return false;
	}

	public static boolean isRetrogradeOrDirect(int aspectName) {
		if (aspectName == RETROGRADE
			|| aspectName == DIRECT) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null for a code with no label, e.g. 0 or 32, so a caller such as Aspect.toString
	 * would show the text null.
	 */
	public static String getAspectNameString(int aspectNameIntegerRepresentation) {
		return intsToNames.get(aspectNameIntegerRepresentation);
	}
	
	/**
	 * Returns a boxed Integer that is null for an unknown label, and unboxing it into an int then
	 * throws NullPointerException. Labels must match exactly, so "conj" or " Conj" give null.
	 */
	public static Integer resolveAspectNameString(String aspectNameStringRepresentation) {
		return namesToInts.get(aspectNameStringRepresentation);
	}
}
