package norvora.util.tools.cti;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Implements a <code>JTextField</code> which highlights on focus. This is used
 * by the status bar labels.
 * 
 * 
 */
public class FocusableLabel extends JTextField implements FocusListener {

	/**
	 * Determinate serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The unfocused border.
	 */
	private final Border unfocusedBorder = BorderFactory.createEmptyBorder();
	/**
	 * The focused border.
	 */
	private final Border focusedBorder = BorderFactory.createLineBorder(
			StatusBar.kForegroundColour);

	/**
	 * Creates a focusable label.
	 */
	public FocusableLabel() {
		// A null text gives an empty field.
		this(null);
	}

	/**
	 * Creates a focusable label with the specified text.
	 * 
	 * @param text
	 *            Text to be displayed in the label.
	 */
	public FocusableLabel(final String text) {

		super(text);

		// Transparent, non-editable and borderless so it reads as a label, while staying focusable
		// so keyboard users can reach it.
		setOpaque(false);
		setBorder(unfocusedBorder);
		setEditable(false);
		
		// The component listens to its own focus to swap borders.
		addFocusListener(this);

	}

	/**
	 * Sets the text of the component and validates the root pane.
	 * 
	 * @see javax.swing.text.JTextComponent#setText(String)
	 * @param text
	 *            The text.
	 */
	@Override
	public void setText(final String text) {

		super.setText(text);
		// The root pane is null until the label is placed in a window, so the check avoids a
		// NullPointerException while the label is being built.
		if (getRootPane() != null) {
			// Validation lays out again so the status bar adapts to the new width from
			// getPreferredSize.
			getRootPane().validate();
		}

	}

	/**
	 * <p>
	 * Returns the preferred size of this component.
	 * </p>
	 * Computes the width of the text using the current
	 * font.
	 * 
	 * @see javax.swing.JTextField#getPreferredSize()
	 * @return the dimension object specifying the preferred size.
	 */
	@Override
	public Dimension getPreferredSize() {

		Dimension rv = super.getPreferredSize();
		Insets insets = getInsets();
		// A 4 pixel base is added to the text width; for example, text 50 pixels wide with the
		// default empty border gives 4 + 50 + 4 + 4 = 62.
		int emWidth = 4;
		if (getText() != null) {
			emWidth += getFontMetrics(getFont()).stringWidth(getText());
		}
		// Only the width is replaced; the height stays as JTextField computed it.
		rv.width = emWidth + insets.left + insets.right;

		return rv;

	}

	/**
	 * Returns the minimum size of this component.
	 * 
	 * @see javax.swing.JTextField#getMinimumSize()
	 * @return the dimension object specifying the minimum size.
	 */
	@Override
	public Dimension getMinimumSize() {

		Dimension rv = super.getMinimumSize();
		// The minimum width matches the preferred width so a layout never clips the text.
		rv.width = getPreferredSize().width;

		return rv;

	}

	/**
	 * Returns the insets for the editing text field.
	 * 
	 * @see javax.swing.JTextField#getInsets()
	 * @return the insets for this text field.
	 */
	@Override
	public Insets getInsets() {

		// This fixed padding is added to the border's own insets, so the focused line border adds
		// 1 per side and the text shifts by a pixel when focus changes.
		Insets insets = new Insets(1, 4, 1, 4);
		if (getBorder() != null) {
			Insets borderInsets = getBorder().getBorderInsets(this);
			insets.top += borderInsets.top;
			insets.left += borderInsets.left;
			insets.bottom += borderInsets.bottom;
			insets.right += borderInsets.right;
		}

		return insets;

	}

	/**
	 * Implements focus listener's <code>focusGained</code> method to
	 * show the focused border on this label.
	 * 
	 * @see FocusListener#focusGained(FocusEvent)
	 * @param e The focus event.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		setBorder(focusedBorder);
	}

	/**
	 * Implements focus listener's <code>focusLost</code> method to
	 * restore the unfocused border on this label.
	 * 
	 * @see FocusListener#focusLost(FocusEvent)
	 * @param e The focus event.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		setBorder(unfocusedBorder);
	}

}
