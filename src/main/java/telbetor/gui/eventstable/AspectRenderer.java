/*
 * Renders cells of the aspect table. A PlanetDegree value gets one of three AstroTextLabel
 * instances, chosen by the value's dynamic type; any other value is parsed as an integer aspect
 * code and shown as its plain aspect name. The labels are created once and reused for every cell,
 * so each call overwrites the text of a shared component before returning it.
 */
package telbetor.gui.eventstable;

import telbetor.PlanetDegree;
import telbetor.analyse.Util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class AspectRenderer extends DefaultTableCellRenderer{ 
	
	private AstroTextLabel ntRenderer;
	private AstroTextLabel prRenderer;
	private AstroTextLabel trRenderer;
	private AstroTextLabel navamsaRenderer;
	
	public AspectRenderer() {
		// The integer passed to each label is the same type code that getRenderer tests, so the
		// code and the chosen label stay in step.
		trRenderer=new AstroTextLabel(2);
		prRenderer=new AstroTextLabel(1);
		ntRenderer=new AstroTextLabel(0);
		navamsaRenderer=new AstroTextLabel(0);
		navamsaRenderer.setForeground(Color.pink);
	}
	public AspectRenderer(int houseFontSize,int planetFontSize) {
		trRenderer=new AstroTextLabel(2,houseFontSize,planetFontSize);
		prRenderer=new AstroTextLabel(1,houseFontSize,planetFontSize);
		ntRenderer=new AstroTextLabel(0,houseFontSize,planetFontSize);
		navamsaRenderer=new AstroTextLabel(0,houseFontSize,planetFontSize);
		navamsaRenderer.setForeground(Color.pink);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		
		if (value instanceof PlanetDegree) {
			// The label is shared between cells, so the text set below replaces whatever the
			// previous cell left in it.
			AstroTextLabel renderer=getRenderer(((PlanetDegree)value).getDynamic());
			// render transiting, progressed or natal planet
			PlanetDegree pd=(PlanetDegree) value;
			// midpoints are shown as "<planet> - <Moon|Sun>"
			if (pd.isMidpointWithMoon()) {
				renderer.setText(pd.getPlanetSymbol()+" - "+Util.getPlanetName(1));
			} else if (pd.isMidpointWithSun()) {
				renderer.setText(pd.getPlanetSymbol()+" - "+Util.getPlanetName(0));
			} else {
				renderer.setPlanet((PlanetDegree)value);
			}
			return renderer;
		} else {
			// A null or non-numeric value, such as the "?" the model returns for a bad row, leaves
			// the cell blank, because the parse exception is ignored and str stays empty.
			String str="";
			if (value != null) {
				try {
					int asp=Integer.parseInt(value.toString());
					str=Util.getPlainAspectName(asp);
				}catch (Exception e) {
					
				}
			}
			// The natal label also serves as the plain text renderer, so natal planets and aspect
			// names share one component.
			ntRenderer.setText(str);
			return ntRenderer;
		}
	}

	// 2 = transiting, 1 = progressed, anything else = natal
	private AstroTextLabel getRenderer(int type) {
		if (type==2) {
			return trRenderer;
		} else if (type==1) {
			return prRenderer;
		} else { 
			return ntRenderer;
		}
	}

}
