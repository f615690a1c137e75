/*
 * A JToggleButton whose constructor sets a white background.
 */
package telbetor.gui;

import java.awt.Color;

import javax.swing.JToggleButton;

public class WhiteToggleButton extends JToggleButton {
  public WhiteToggleButton() {
    super();
    setBackground(Color.white);
  }
}
