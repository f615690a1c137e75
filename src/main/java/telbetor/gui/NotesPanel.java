/*
 * The text pane fills the whole centre of the panel's BorderLayout.
 */
package telbetor.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * A scrollable free-text notes editor.
 */
public class NotesPanel extends JPanel {

	private JTextPane notesPane = new JTextPane();

	public NotesPanel() {
		super(new BorderLayout());
		// A JScrollPane around the pane makes long notes scroll instead of stretching the panel.
		add(new JScrollPane(notesPane), BorderLayout.CENTER);
	}
}
