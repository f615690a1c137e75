/*
 * A JButton whose constructor sets a white background.
 */
package telbetor.gui;

import java.awt.Color;

import javax.swing.JButton;

public class WhiteButton extends JButton {
  public WhiteButton() {
    super();
    setBackground(Color.white);
  }
}
