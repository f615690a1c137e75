package telbetor.gui;

import telbetor.analyse.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Read-only label for astro text. Text outside '|' pairs is drawn in Util.astroFont (glyph
 * letters), text between a pair of '|' in the normal font, as in "A 15a30 |Asc|". The '|' marks
 * are not shown, and getText() returns the shown text without them, so its offsets are the
 * document offsets used by getLoc and the highlights.
 */
public class PlanetLabel extends JTextPane {

	private int houseFontSize = 12;
	private int planetFontSize = 14;
	private int alignment = StyleConstants.ALIGN_LEFT;
	private boolean lineWrap = true;

	/** Tags of highlight and highlightColor3. */
	private final List<Object> highlights = new ArrayList<Object>();
	/** Tags of highlightBackground; removed separately from the others. */
	private final List<Object> backgroundHighlights = new ArrayList<Object>();

	public PlanetLabel() {
		setEditable(false);
	}

	/**
	 * With bottomAlignment the text sits at the bottom of a label that is taller than its text.
	 */
	public PlanetLabel(boolean bottomAlignment) {
		this();
		if (bottomAlignment)
			setEditorKit(new BottomAlignedKit());
	}

	/**
	 * Sizes of the plain ('|'-wrapped, house) text and of the glyph text.
	 */
	public PlanetLabel(int houseFontSize, int planetFontSize) {
		this();
		this.houseFontSize = houseFontSize;
		this.planetFontSize = planetFontSize;
	}

	/**
	 * alignment is SwingConstants.LEFT, CENTER or RIGHT.
	 */
	public PlanetLabel(int alignment) {
		this();
		if (alignment == SwingConstants.CENTER)
			this.alignment = StyleConstants.ALIGN_CENTER;
		else if (alignment == SwingConstants.RIGHT)
			this.alignment = StyleConstants.ALIGN_RIGHT;
	}

	/**
	 * Text colour by type % 10: 0 natal black, 1 progressed red, 2 transiting blue. Types from 10
	 * up are the navamsa columns. Only the component foreground is set, so a later setForeground
	 * wins.
	 */
	public void setType(int type) {
		switch (type % 10) {
		case 1:
			setForeground(Color.red);
			break;
		case 2:
			setForeground(Color.blue);
			break;
		default:
			setForeground(Color.black);
		}
	}

	/**
	 * Replaces the whole text. Each '|' switches between glyph and plain text, starting with glyph
	 * text; the marks themselves are dropped. Earlier bold runs and highlights are removed.
	 */
	@Override
	public void setText(String t) {
		removeHighlights();
		removeHighlightBackground();
		StyledDocument doc = getStyledDocument();
		String[] parts = (t == null ? "" : t).split("\\|", -1);
		try {
			doc.remove(0, doc.getLength());
			for (int i = 0; i < parts.length; i++)
				doc.insertString(doc.getLength(), parts[i], segmentStyle(i % 2 == 1));
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
		SimpleAttributeSet paragraph = new SimpleAttributeSet();
		StyleConstants.setAlignment(paragraph, alignment);
		doc.setParagraphAttributes(0, doc.getLength(), paragraph, false);
		setCaretPosition(0);
	}

	/**
	 * The shown text, without '|' marks, with '\n' line ends on every platform.
	 */
	@Override
	public String getText() {
		try {
			return getDocument().getText(0, getDocument().getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Glyph text takes the astro font family when it is loaded. No colour is set, so the
	 * component foreground applies.
	 */
	private SimpleAttributeSet segmentStyle(boolean plain) {
		SimpleAttributeSet style = new SimpleAttributeSet();
		if (!plain && Util.astroFont != null)
			StyleConstants.setFontFamily(style, Util.astroFont.getFamily());
		StyleConstants.setFontSize(style, plain ? houseFontSize : planetFontSize);
		return style;
	}

	/**
	 * Label-local bounds of the character at offset, or null when the offset is outside the text
	 * or the label is not laid out yet.
	 */
	public Rectangle getLoc(int offset) {
		int length = getDocument().getLength();
		if (offset < 0 || offset > length)
			return null;
		Rectangle r = viewRect(offset);
		if (r != null && offset < length) {
			Rectangle next = viewRect(offset + 1);
			if (next != null && next.y == r.y)
				r = r.union(next);
		}
		return r;
	}

	private Rectangle viewRect(int offset) {
		try {
			Rectangle2D r = modelToView2D(offset);
			return r == null ? null : r.getBounds();
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Start of text (its '|' marks removed): the first occurrence that starts a line, else the
	 * first occurrence anywhere, else -1.
	 */
	private int find(String text) {
		String shown = getText();
		String t = text.replace("|", "");
		int i = shown.indexOf(t);
		while (i > 0 && shown.charAt(i - 1) != '\n')
			i = shown.indexOf(t, i + 1);
		return i >= 0 ? i : shown.indexOf(t);
	}

	private void addHighlight(List<Object> tags, String text, Highlighter.HighlightPainter painter) {
		int start = find(text);
		if (start < 0)
			return;
		try {
			tags.add(getHighlighter().addHighlight(start, start + text.replace("|", "").length(), painter));
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Fills the background under text in c (alpha kept).
	 */
	public void highlightBackground(String text, Color c) {
		addHighlight(backgroundHighlights, text, new DefaultHighlighter.DefaultHighlightPainter(c));
	}

	/**
	 * Marks text with a box filled in c1 and outlined in c.
	 */
	public void highlight(String text, Color c, Color c1) {
		addHighlight(highlights, text, (g, p0, p1, bounds, comp) -> {
			Rectangle r = span(p0, p1);
			g.setColor(c1);
			g.fillRect(r.x, r.y, r.width, r.height);
			g.setColor(c);
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
		});
	}

	/**
	 * Draws an oval in c around text.
	 */
	public void highlightColor3(String text, Color c) {
		addHighlight(highlights, text, (g, p0, p1, bounds, comp) -> {
			Rectangle r = span(p0, p1);
			g.setColor(c);
			g.drawOval(r.x - 3, r.y, r.width + 5, r.height - 1);
		});
	}

	private Rectangle span(int p0, int p1) {
		return viewRect(p0).union(viewRect(p1));
	}

	/**
	 * Removes the marks of highlight and highlightColor3; background highlights stay.
	 */
	public void removeHighlights() {
		for (Object tag : highlights)
			getHighlighter().removeHighlight(tag);
		highlights.clear();
	}

	public void removeHighlightBackground() {
		for (Object tag : backgroundHighlights)
			getHighlighter().removeHighlight(tag);
		backgroundHighlights.clear();
	}

	/**
	 * Shows text (found as for the highlights) in bold, in color and at size points, until the
	 * next setText.
	 */
	public void setBold(String text, Color color, int size) {
		int start = find(text);
		if (start < 0)
			return;
		SimpleAttributeSet bold = new SimpleAttributeSet();
		StyleConstants.setBold(bold, true);
		StyleConstants.setForeground(bold, color);
		StyleConstants.setFontSize(bold, size);
		getStyledDocument().setCharacterAttributes(start, text.replace("|", "").length(), bold, false);
	}

	/**
	 * Lines wrap at the label width by default. Without wrapping, a label inside a scroll pane
	 * keeps its full line width and scrolls sideways.
	 */
	public void setLineWrap(boolean wrap) {
		lineWrap = wrap;
		revalidate();
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		if (lineWrap)
			return super.getScrollableTracksViewportWidth();
		Component parent = getParent();
		return parent == null || getUI().getPreferredSize(this).width <= parent.getWidth();
	}

	/**
	 * Lays the paragraphs out at the bottom of the space the label gets.
	 */
	private static class BottomAlignedKit extends StyledEditorKit {
		@Override
		public ViewFactory getViewFactory() {
			ViewFactory factory = super.getViewFactory();
			return elem -> AbstractDocument.SectionElementName.equals(elem.getName()) ? new BottomView(elem)
					: factory.create(elem);
		}
	}

	private static class BottomView extends BoxView {
		BottomView(Element elem) {
			super(elem, View.Y_AXIS);
		}

		@Override
		protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
			super.layoutMajorAxis(targetSpan, axis, offsets, spans);
			int used = 0;
			for (int s : spans)
				used += s;
			int shift = Math.max(0, targetSpan - used);
			for (int i = 0; i < offsets.length; i++)
				offsets[i] += shift;
		}
	}
}
