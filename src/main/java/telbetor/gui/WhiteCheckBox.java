/*
 * A JCheckBox with a white background and zero margin, with or without text.
 */
package telbetor.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JCheckBox;

public class WhiteCheckBox extends JCheckBox {
  public WhiteCheckBox() {
    super();
    setBackground(Color.white);
    setMargin(new Insets(0, 0, 0, 0));
  }
  
  public WhiteCheckBox(String text) {
    super();
    setBackground(Color.white);
    setMargin(new Insets(0, 0, 0, 0));
    setText(text);
  }  
}
