package norvora.util.tools.cti;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A toolbar button showing an icon, with its own icon for the disabled state. Its action command
 * is one of the CTIAppletInterface action constants, which CTIAppletControl compares.
 */
public class CTIButton extends JButton {
  
  private static final long serialVersionUID = 1L;
  
  public CTIButton(String icon, String disabledIcon, String actionCommand,
      ActionListener listener) {
    // Icon paths resolve against this class's package unless they start with '/'. A missing
    // resource yields a null URL, which ImageIcon does not accept.
    super(new ImageIcon(CTIButton.class.getResource(icon)));
    setDisabledIcon(new ImageIcon(CTIButton.class.getResource(disabledIcon)));
    setActionCommand(actionCommand);
    addActionListener(listener);
  }
  
}
