package telbetor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static telbetor.gui.Swing.onEdt;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.Highlighter;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/**
 * PlanetLabel's '|' text convention and its highlights, on text as SignPanel writes it ("glyph
 * degree.minute" lines, houses between bars).
 */
class PlanetLabelTest {

	static AttributeSet at(PlanetLabel l, int offset) {
		return l.getStyledDocument().getCharacterElement(offset).getAttributes();
	}

	@Test
	void barsSwitchBetweenGlyphAndPlainTextAndAreNotShown() throws Throwable {
		onEdt(() -> {
			PlanetLabel l = new PlanetLabel(10, 20);
			l.setText("A 20.43\n|IV| 18.14");
			assertEquals("A 20.43\nIV 18.14", l.getText());
			// Glyph text (outside the bars) at the planet size, plain text at the house size.
			assertEquals(20, StyleConstants.getFontSize(at(l, 0)));
			assertEquals(20, StyleConstants.getFontSize(at(l, 7)));
			assertEquals(10, StyleConstants.getFontSize(at(l, 8)));
			assertEquals(10, StyleConstants.getFontSize(at(l, 9)));
			assertEquals(20, StyleConstants.getFontSize(at(l, 10)));

			// A new text drops the earlier bold run and all highlights.
			l.setBold("|IV| 18.14", Color.red, 16);
			assertTrue(StyleConstants.isBold(at(l, 9)));
			assertEquals(16, StyleConstants.getFontSize(at(l, 9)));
			l.highlight("A 20.43", Color.red, Color.yellow);
			l.highlightBackground("|IV|", Color.green);
			l.setText("|IV| 18.14");
			assertEquals("IV 18.14", l.getText());
			assertFalse(StyleConstants.isBold(at(l, 1)));
			assertEquals(10, StyleConstants.getFontSize(at(l, 1)));
			assertEquals(0, l.getHighlighter().getHighlights().length);

			l.setText(null);
			assertEquals("", l.getText());
		});
	}

	@Test
	void highlightsMarkTheLineStartingWithTheTextAndClearIndependently() throws Throwable {
		onEdt(() -> {
			PlanetLabel l = new PlanetLabel();
			// "II 2.5" first occurs inside the XII line; the II line is the one meant.
			l.setText("|XII| 2.5\n|II| 2.5");
			l.highlight("|II| 2.5", Color.red, Color.yellow);
			Highlighter.Highlight[] marks = l.getHighlighter().getHighlights();
			assertEquals(1, marks.length);
			assertEquals(8, marks[0].getStartOffset());
			assertEquals(14, marks[0].getEndOffset());

			// Without a line-start match the first occurrence is taken; unknown text marks nothing.
			l.highlightBackground("I 2.5", Color.green);
			l.highlightColor3("A 1.1", Color.blue);
			marks = l.getHighlighter().getHighlights();
			assertEquals(2, marks.length);
			assertEquals(2, marks[1].getStartOffset());
			assertEquals(7, marks[1].getEndOffset());

			// removeHighlights leaves the background; removeHighlightBackground leaves the marks.
			l.highlightColor3("|XII|", Color.blue);
			l.removeHighlights();
			marks = l.getHighlighter().getHighlights();
			assertEquals(1, marks.length);
			assertEquals(2, marks[0].getStartOffset());
			l.highlight("|XII|", Color.red, Color.yellow);
			l.removeHighlightBackground();
			marks = l.getHighlighter().getHighlights();
			assertEquals(1, marks.length);
			assertEquals(0, marks[0].getStartOffset());
			assertEquals(3, marks[0].getEndOffset());

			// Offsets are those of getText(): the second line lies below the first.
			l.setSize(200, 100);
			assertNull(l.getLoc(-1));
			assertNull(l.getLoc(l.getText().length() + 1));
			Rectangle first = l.getLoc(0);
			Rectangle second = l.getLoc(l.getText().indexOf("II 2.5", 4));
			assertNotNull(first);
			assertTrue(second.y > first.y);
		});
	}
}
