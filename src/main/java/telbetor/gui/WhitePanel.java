/*
 * A JPanel whose constructor sets a white background.
 */
package telbetor.gui;

import java.awt.Color;

import javax.swing.JPanel;

public class WhitePanel extends JPanel {  
  public WhitePanel() {
    super();
    setBackground(Color.white);
  }  
}
