/*
 * Supplies a dialog base whose one shared action records whether the OK command fired and then
 * hides the window. The constructor binds Escape to that same action, so Escape hides the dialog
 * without setting the flag. Subclasses read the flag through isOKPressed once the dialog is
 * hidden.
 */
package norvora.util.tools.cti;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Base class for the CTI dialogs. For example,
 * {@link CTITransferDialog} or {@link CTILoginDialog}.
 */
public class AbstractCTIDialog extends JDialog {
  
  protected static final String OK_ACTION = "OK";
  
  protected static final String CANCEL_ACTION = "Cancel";
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Set to true only by DialogAction on the OK command; nothing here resets it to false.
   */
  private boolean okPressed;
  
  private Action actionListener;
  
  /**
   * Create the dialog and bind the Escape key to the cancel action.
   */
  public AbstractCTIDialog() {
    super();
    setActionListener(new DialogAction());
    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), CANCEL_ACTION);
    this.getRootPane().getActionMap().put(CANCEL_ACTION, this.getActionListener());
  }
  
  protected boolean isOKPressed() {
    return okPressed;
  }
  
  protected void setOKPressed(boolean isOk) {
    this.okPressed = isOk;
  }
  
  protected class DialogAction extends AbstractAction {
    
    private static final long serialVersionUID = 1L;
    
    public void actionPerformed(ActionEvent e) {
      // Escape reaches here through the key binding with a command other than OK, so it only hides
      // the dialog.
      if (e.getActionCommand().equals(OK_ACTION)) {
        setOKPressed(true);
      }
      setVisible(false);
    }
  }
  
  protected Action getActionListener() {
    return actionListener;
  }
  
  private void setActionListener(Action actionListener) {
    this.actionListener = actionListener;
  }
}
