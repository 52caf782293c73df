/*
 * Finds Swing components of a page by exact class and label text, and counts the next and previous
 * requests the page sends its listeners.
 */
package com.drarano.mydlink;

import com.drarano.mydlink.event.WizardPageEvent;
import com.drarano.mydlink.event.WizardPageListener;
import com.drarano.mydlink.ui.WizardPage;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * Test helper: finds a page's components in its tree and records where the page asks to go.
 */
class PageDriver implements WizardPageListener {
	int next = 0;
	int previous = 0;

	PageDriver(WizardPage page) {
		page.addWizardPageListener(this);
	}

	public boolean next(WizardPageEvent e) {
		next++;
		return true;
	}

	public boolean previous(WizardPageEvent e) {
		previous++;
		return true;
	}

	/**
	 * The components of exactly this class, in tree order.
	 */
	static <T extends Component> Vector<T> all(Container root, Class<T> type) {
		Vector<T> found = new Vector<T>();
		for (Component c : root.getComponents()) {
			// This compares the exact class, not instanceof, so asking for JTextField skips
			// JPasswordField, its subclass; the tests index text fields and password fields apart
			// because of this.
			if (c.getClass() == type)
				found.add(type.cast(c));
			// Every Swing component is a Container, so the search also descends into components
			// that matched.
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	static <T extends AbstractButton> T button(Container root, Class<T> type, String text) {
		// The first button in tree order whose text starts with the prefix is returned, so "Next"
		// also finds a label with more text after it.
		for (T b : all(root, type))
			if (b.getText().startsWith(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	static void click(Container root, Class<? extends AbstractButton> type, String text) {
		// doClick(0) runs the action listeners on the calling thread, with no pressed-state pause.
		button(root, type, text).doClick(0);
	}

	static boolean shows(Container root, String text) {
		for (JLabel l : all(root, JLabel.class))
			if (text.equals(l.getText()))
				return true;
		return false;
	}
}
