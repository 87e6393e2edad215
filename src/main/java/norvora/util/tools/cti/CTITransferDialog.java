package norvora.util.tools.cti;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Implements a dialog to capture the extension number to transfer a call to.
 * </p>
 *
 * Also contains a warm transfer checkbox. If the warm transfer field is
 * selected in the dialog, the resulting <code>CTITransferInformation</code>
 * object will have its <code>isWarmTransfer()</code> method return
 * <code>true</code>.
 *
 *
 */
public class CTITransferDialog extends AbstractCTIDialog {

  /**
   * Determinate serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Text field where the extension number is entered.
   */
  private final JTextField transferToTextField;

  /**
   * Check box to indicate a warm transfer.
   */
  private final JCheckBox warmTransfersCheckBox;

  /**
   * Creates the CTI transfer dialog.
   */
  public CTITransferDialog() {

    // Fields are created before initialize(), which labels and positions them.
    super();
    transferToTextField = new JTextField();
    warmTransfersCheckBox = new JCheckBox();

    setModal(true);
    // The fixed size fits the absolute layout, whose buttons end at y 128.
    setSize(260, 190);
    setTitle("Transfer Call");
    getAccessibleContext().setAccessibleName("Transfer Call");
    getAccessibleContext().setAccessibleDescription(
        "Enter the extension number to transfer the call.");
    setResizable(false);

    initialize();

  }

  /**
   * Initializes the dialog with the appropriate components.
   */
  private void initialize() {

    final JButton transferButton =
      new JButton(Messages.getString("dlg.btn.name.transfer"));
    transferButton.setActionCommand(OK_ACTION);
    transferButton.addActionListener(getActionListener());
    transferButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("dlg.btn.desc.transfer"));
    
    // Enter in the extension field triggers the transfer button and its "OK" command.
    getRootPane().setDefaultButton(transferButton);

    final JButton cancelButton =
      new JButton(Messages.getString("dlg.btn.name.cancel"));
    cancelButton.setActionCommand(CANCEL_ACTION);
    cancelButton.addActionListener(getActionListener());
    cancelButton.getAccessibleContext().setAccessibleDescription(
        Messages.getString("dlg.btn.desc.cancel"));

    final JLabel transferToLabel =
      new JLabel(Messages.getString("dlg.lbl.name.transfer.to"));
    transferToLabel.getAccessibleContext().setAccessibleDescription(
        Messages.getString("dlg.lbl.desc.transfer.to"));
    transferToLabel.setLabelFor(transferToTextField);
    // An empty mnemonic message makes charAt(0) throw.
    transferToLabel.setDisplayedMnemonic(Messages
        .getString("dlg.lbl.mnic.transfer.to").charAt(0));

    final JLabel warmTransferLabel =
      new JLabel(Messages.getString("dlg.lbl.name.warm.transfer"));
    warmTransferLabel.getAccessibleContext().setAccessibleDescription(
        Messages.getString("dlg.lbl.desc.warm.transfer"));
    warmTransferLabel.setLabelFor(warmTransfersCheckBox);
    warmTransferLabel.setDisplayedMnemonic(Messages.getString(
        "dlg.lbl.mnic.warm.transfer").charAt(0));

    final JPanel contentPanel = new JPanel(null);

    transferToLabel.setBounds(20, 20, 80, 22);
    contentPanel.add(transferToLabel);
    transferToTextField.setBounds(120, 20, 120, 22);
    contentPanel.add(transferToTextField);

    // The 18 pixel check box at y 64 is centred on the 22 pixel label row at y 62; it ends at x
    // 242, right of the label, which ends at x 200, so the two do not overlap.
    warmTransfersCheckBox.setBounds(224, 64, 18, 18);
    contentPanel.add(warmTransfersCheckBox);
    warmTransferLabel.setBounds(20, 62, 180, 22);
    contentPanel.add(warmTransferLabel);
    
    // Transfer spans x 65 to 155 and cancel spans 164 to 240, right aligned with the text field.
    transferButton.setBounds(65, 104, 90, 24);
    contentPanel.add(transferButton);
    
    cancelButton.setBounds(164, 104, 76, 24);
    contentPanel.add(cancelButton);

    getContentPane().add(contentPanel);

  }

  /**
   * Returns the transfer information object from the user's entries in the
   * dialog.
   * 
   * @return <code>CTITransferInformation</code> if the user selected the OK
   * action, or <code>null</code> if not.
   */
  public CTITransferInformation getTransferInformation() {

    // Null means the dialog closed without the "OK" command.
    if (!isOKPressed()) {

      return null;

    }

    // The extension text is passed as typed, with no check that it is numeric or non-empty.
    return new CTITransferInformation(transferToTextField.getText(),
        warmTransfersCheckBox.isSelected());

  }

}
