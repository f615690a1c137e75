/*
 * A JLabel whose constructor sets a white background.
 */
package telbetor.gui;

import java.awt.Color;

import javax.swing.JLabel;

public class WhiteLabel extends JLabel {
  public WhiteLabel() {
    super();
    setBackground(Color.white);
  }
}
