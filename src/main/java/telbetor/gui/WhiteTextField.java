/*
 * A text field whose background is white but not opaque, so the field does not paint it.
 */
package telbetor.gui;

import java.awt.Color;

import javax.swing.JTextField;

public class WhiteTextField extends JTextField {
  public WhiteTextField() {
    super();
    setBackground(Color.white);
    setOpaque(false);
  }
}
