package norvora.util.tools.cti;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A label that, darn it, doesn't simply set an icon on itself, but toggles that
 * icon using a timer.
 */
public class RingingLabel extends JButton implements ActionListener {

  private static final long serialVersionUID = 1L;

  // Have we displayed the icon?
  private boolean iconDisplayed;

  // Timer used to toggle the icon
  private Timer timer;

  // The image used when the icon is not displayed
  private final Icon emptyIcon = new ImageIcon(
      getClass().getResource("phone_empty.gif")); //$NON-NLS-1$

  // The image used when the icon is displayed
  private final Icon phoneIcon = new ImageIcon(
      getClass().getResource("phone_blue.gif")); //$NON-NLS-1$

  /** Creates a new label. */
  public RingingLabel() {
    super();

    setIcon(emptyIcon);
    setBorderPainted(false);
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder());

    getAccessibleContext().setAccessibleName(
        Messages.getString("stat.lbl.name.not.ringing")); //$NON-NLS-1$
    getAccessibleContext().setAccessibleDescription(
        Messages.getString("stat.lbl.desc.ringing")); //$NON-NLS-1$

  }

  // Toggles the icon if action occurs
  @Override
  public void actionPerformed(ActionEvent event) {

    if (iconDisplayed) {
      this.setIcon(emptyIcon);
      iconDisplayed = false;
    } else {
      this.setIcon(phoneIcon);
      iconDisplayed = true;
    }
    repaint();
  }

  /**
   * Sets the call incoming status. Will display the phone icon.
   */
  public synchronized void setCallIncoming() {
    // The phone icon is shown at once. The flag is set to true so that the first timer tick shows
    // the empty icon.
    setIcon(phoneIcon);
    getAccessibleContext().setAccessibleName(
        Messages.getString("stat.lbl.name.ringing")); //$NON-NLS-1$
    iconDisplayed = true;
    // A timer still running from an earlier call is stopped before a new one is created, so
    // stopCallIncoming always stops the one that blinks.
    if (timer != null) {
      timer.stop();
    }
    timer = new Timer(550, this);
    timer.start();
  }

  /**
   * Stop an incoming call. Will stop displaying the phone icon.
   */
  public synchronized void stopCallIncoming() {
    setIcon(emptyIcon);
    getAccessibleContext().setAccessibleName(
        Messages.getString("stat.lbl.name.not.ringing")); //$NON-NLS-1$
    iconDisplayed = false;
    if (timer != null) {
      timer.stop();
      timer = null;
    }
  }

  /**
   * The accessible context is created lazily so that the subclass overriding the role is used
   * instead of the default JButton one.
   */
  @Override
  public AccessibleContext getAccessibleContext() {
    if (accessibleContext == null) {
      accessibleContext = new AccessibleRingingLabel();
    }
    return accessibleContext;
  }

  /**
   * This class implements accessibility support for ringing label
   */
  protected class AccessibleRingingLabel extends AccessibleJButton {

    private static final long serialVersionUID = 1L;

    protected AccessibleRingingLabel() {
      super();
    }

    @Override
    public AccessibleRole getAccessibleRole() {
      return AccessibleRole.LABEL;
    }

  }

}
