/*
 * Builds a modal, fixed-size login dialog with four labelled fields and login and cancel buttons,
 * then turns the entries into a CTILoginInformation. The constructor creates the fields and calls
 * initialize, which lays them out and wires both buttons to the listener from AbstractCTIDialog
 * using OK_ACTION and CANCEL_ACTION. getLoginInformation reads the fields only when isOKPressed
 * reports the OK action. Because the dialog is modal, showing it blocks the caller until it is
 * hidden, so the result is meant to be read after that.
 */
package norvora.util.tools.cti;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Implements a login dialog for manually entered user name, password, place
 *  and queue details.
 * 
 * 
 */
public class CTILoginDialog extends AbstractCTIDialog {

	/**
	 * Determinate serial version UID.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Text field for the user name.
	 */
	private final JTextField userNameTextField;
	/**
	 * Text field for the password field.
	 */
	private final JPasswordField passwordTextField;
	/**
	 * Text field for the place name.
	 */
	private final JTextField placeTextField;
	/**
	 * Text field for the queue name.
	 */
	private final JTextField queueTextField;

	/**
	 * Creates the dialog.
         * @param userName The username to be used to login to the CTI server.
         * @see JTextField#setText(java.lang.String)
	 */
	public CTILoginDialog(final String userName) {
		super();
		// The four fields are final and must exist before initialize, which links labels to them
		// and places them on the panel.
		userNameTextField = new JTextField();
		passwordTextField = new JPasswordField();
		placeTextField = new JTextField();
		queueTextField = new JTextField();
		setModal(true);
		setTitle("Client Login");
		getAccessibleContext().setAccessibleName("Client Login");
		getAccessibleContext().setAccessibleDescription(
				"Enter your details to log into the system.");
		// The width of 260 leaves a margin past the right edge of the fields and buttons, which is
		// at 240. Keeping the dialog non-resizable stops the absolute layout from being stretched.
		setSize(260, 265);
		setResizable(false);

		// Pre-fills the user name, so the user may only need to type the password, place and
		// queue.
		userNameTextField.setText(userName);
		
		// Must run after the fields are assigned, because initialize reads all four.
		initialize();

	}

	/**
	 * Initializes the dialog components.
	 */
	private void initialize() {

		final JButton loginButton = new JButton(Messages
				.getString("dlg.btn.name.login"));
		loginButton.setActionCommand(OK_ACTION);
		loginButton.addActionListener(getActionListener());
		loginButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("dlg.btn.desc.login"));
		
		// Makes Enter trigger the login button from any field.
		getRootPane().setDefaultButton(loginButton);

		final JButton cancelButton = new JButton(Messages
				.getString("dlg.btn.name.cancel"));
		cancelButton.setActionCommand(CANCEL_ACTION);
		cancelButton.addActionListener(getActionListener());
		cancelButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("dlg.btn.desc.cancel"));

		final JLabel userNameLabel = new JLabel(Messages
				.getString("dlg.lbl.name.username"));
		userNameLabel.getAccessibleContext().setAccessibleDescription(
				Messages.getString("dlg.lbl.desc.username"));
		userNameLabel.setLabelFor(userNameTextField);		
		// Only the first character of the mnemonic message is used, so that message must not be
		// empty or charAt(0) throws.
		userNameLabel.setDisplayedMnemonic(Messages
				.getString("dlg.lbl.mnic.username").charAt(0));

		final JLabel passwordLabel = new JLabel(Messages
				.getString("dlg.lbl.name.password"));
		passwordLabel.getAccessibleContext().setAccessibleDescription(
				Messages.getString("dlg.lbl.desc.password"));
		passwordLabel.setLabelFor(passwordTextField);
		passwordLabel.setDisplayedMnemonic(Messages
				.getString("dlg.lbl.mnic.password").charAt(0));

		final JLabel placeLabel = new JLabel(Messages
				.getString("dlg.lbl.name.place"));
		placeLabel.getAccessibleContext().setAccessibleDescription(
				Messages.getString("dlg.lbl.desc.place"));
		placeLabel.setLabelFor(placeTextField);
		placeLabel.setDisplayedMnemonic(Messages
				.getString("dlg.lbl.mnic.place").charAt(0));

		final JLabel queueLabel = new JLabel(Messages
				.getString("dlg.lbl.name.queue"));
		queueLabel.getAccessibleContext().setAccessibleDescription(
				Messages.getString("dlg.lbl.desc.queue"));
		queueLabel.setLabelFor(queueTextField);
		queueLabel.setDisplayedMnemonic(Messages
				.getString("dlg.lbl.mnic.queue").charAt(0));

		// With a null layout every component needs explicit bounds. Rows sit 42 pixels apart, at
		// 20, 62, 104 and 146, with the buttons at 188.
		final JPanel contentPanel = new JPanel(null);

		userNameLabel.setBounds(20, 20, 80, 22);
		contentPanel.add(userNameLabel);
		userNameTextField.setBounds(120, 20, 120, 22);
		contentPanel.add(userNameTextField);

		passwordLabel.setBounds(20, 62, 80, 22);
		contentPanel.add(passwordLabel);
		passwordTextField.setBounds(120, 62, 120, 22);
		contentPanel.add(passwordTextField);
		
		placeLabel.setBounds(20, 104, 80, 22);
		contentPanel.add(placeLabel);
		placeTextField.setBounds(120, 104, 120, 22);
		contentPanel.add(placeTextField);
		
		queueLabel.setBounds(20, 146, 80, 22);
		contentPanel.add(queueLabel);
		queueTextField.setBounds(120, 146, 120, 22);
		contentPanel.add(queueTextField);

		// Login spans 82 to 150 and cancel spans 164 to 240, so the buttons end flush with the
		// text fields at 120 + 120 = 240.
		loginButton.setBounds(82, 188, 68, 24);
		contentPanel.add(loginButton);
		
		cancelButton.setBounds(164, 188, 76, 24);
		contentPanel.add(cancelButton);
		
		getContentPane().add(contentPanel);
	}

	/**
	 * Retrieves the login information entered by the user.
	 * 
	 * @return <code>CTILoginInformation</code> if the user selected the OK
	 *         action, or <code>null</code> if not.
	 */
	public CTILoginInformation getLoginInformation(){
		
		// Cancel, or closing the dialog without OK, yields null, so callers must check for it.
		if(!isOKPressed()){
			
			return null;
			
		}
		
		// The fields are read at call time. getPassword returns a char array, which is converted
		// because CTILoginInformation holds strings.
		return new CTILoginInformation(
				userNameTextField.getText(),
				new String(passwordTextField.getPassword()),
				placeTextField.getText(),
				queueTextField.getText());
		
	}

}
