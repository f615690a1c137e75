/*
 * One table row as nine strings, empty by default, that ProfileTableModel shows as columns 0 to 8
 * in field order.
 */
package telbetor.gui.featurestable;

public class ProfileTableEvent {
	public String house = "";
	public String ruler = "";
	public String active = "";
	public String nHousePotentials = "";
	public String pHousePotentials = "";
	public String nRulerPotentials = "";
	public String pRulerPotentials = "";
	public String natalResult = "";
	public String progResult = "";
}
