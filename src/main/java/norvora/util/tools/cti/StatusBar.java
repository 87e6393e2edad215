package norvora.util.tools.cti;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * The <code>StatusBar</code> is an extended <code>JPanel</code> that
 * displays numerous pieces of information regarding the call happening currently
 */
public class StatusBar extends JPanel implements ActionListener {

  /**
   * The <code>Color</code> object used for the background of the status bar
   */
  public final static Color kBackgroundColour = new Color(209, 219, 232);

  /**
   * The <code>Color</code> object used for the foreground of the status bar
   */
  public final static Color kForegroundColour = new Color(51, 102, 153);

  private final static long serialVersionUID = 1;

  /**
   * <code>List</code> of <code>String</code>s that can be traversed
   * through while the history of the information can be looked at.
   */
  private final List<String> informationMessages = new ArrayList<String>();

  /**
   * Index used to change the information label to display older messages
   */
  private int index;

  /**
   * A <code>FocusableLabel</code> instance which displays the location of the
   * call.
   */
  private FocusableLabel placeLabel;

  /**
   * A <code>FocusableLabel</code> instance which displays the information.
   */
  private FocusableLabel informationLabel;

  /**
   * A <code>FocusableLabel</code> object which displays the queue that the call
   * came from
   */
  private FocusableLabel queueLabel;

  /**
   * A <code>JButton</code> object that when pressed goes back through the
   * previous information of the call
   */
  private JButton back;

  /**
   * A <code>JButton</code> object that when pressed moves forwards through the
   * information in the status bar
   */
  private JButton forward;

  /**
   * A <code>RingingLabel</code> which updates a picture of a ringing telephone
   * to give a visual idea if a call is coming in
   */
  private final RingingLabel ringingLabel = new RingingLabel();

  /**
   * Creates a basic status bar for the Real CTI agent
   */
  public StatusBar() {
    super();
    initialize();
  }

  /////////////////////////////////////////////
  // USER INTERFACE HANDLERS
  /////////////////////////////////////////////

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("forward")) {
      // Forward is enabled only while index is below the last entry, so index + 1 is normally a
      // valid position; the guard against size itself only catches a call made with forward still
      // enabled.
      if (index != this.informationMessages.size()) {
        index++;
        this.informationLabel.setText(informationMessages.get(index));
        back.setEnabled(true);
        // Reaching the newest message disables forward, so the button state keeps matching whether
        // a later entry exists.
        if (index == this.informationMessages.size() - 1) {
          forward.setEnabled(false);
        }
      }
    } else if (e.getActionCommand().equals("back")) {
      // Back is disabled at index 0, so the history can never be stepped below its first entry.
      if (index != 0) {
        index--;
        this.informationLabel.setText(informationMessages.get(index));
        forward.setEnabled(true);
        if (index == 0) {
          back.setEnabled(false);
        }
      }
    }
  }

  /////////////////////////////////////////////
  // CALLBACK METHODS
  /////////////////////////////////////////////

  /**
   * Adds a message to the status bar
   * 
   * @param text
   *          The infomation to be added. A <code>null</code> value is ignored
   */
  public void addInformation(String text) {
    if (text != null) {
      // Only the entry under the current index is checked, so the same text can still be stored
      // twice when it differs from the message being shown. While index is 0 the check is skipped
      // entirely, which keeps get(index) from running on an empty list.
      if (index <= 0 || !text.equals(informationMessages.get(index))) {
        informationMessages.add(text);
        // A new message always moves the view to the newest entry, wherever the user had browsed
        // back to.
        index = this.informationMessages.size() - 1;
        // With a single entry there is nothing older to step back to, so back stays disabled.
        if (informationMessages.size() > 1) {
          back.setEnabled(true);
        }
        // The newest entry is now shown, so there is nothing ahead of it.
        forward.setEnabled(false);
        this.informationLabel.setText(text);
      }
    }
  }

  /**
   * Sets the location information onto the status bar
   * 
   * @param place
   *          The place name to be set. Cannot be <code>null</code>
   * @param queue
   *          The queue name to be set. Cannot be <code>null</code>
   */
  public void setLocationInformation(String place, String queue) {
    this.placeLabel.setText(place);
    this.queueLabel.setText(queue);
  }

  /**
   * Tells the ringing label to start ringing to let the user know that a call
   * is coming in over the TServer connection
   */
  public void setCallIncoming() {
    // Focus is requested before ringing starts, so the ringing indicator is the focused component
    // when the call arrives.
    this.ringingLabel.requestFocus();
    this.ringingLabel.setCallIncoming();
  }

  /**
   * Tell the ringing label to stop ringing which will make the ringing
   * animation stop and the label be replaced with a still image of the
   * telephone once more
   */
  public void stopCallIncoming() {
    this.ringingLabel.stopCallIncoming();
  }

  /**
   * Initializes the various GUI components of the status bar so that they can be
   * embeded into the user interface
   */
  private void initialize() {
    // standard gridbag features used throughout
    final GridBagConstraints gridbagConstraints = new GridBagConstraints();
    // These constraints object is reused and changed for every component below. Each add takes the
    // values set at that moment, so the order of the assignments matters.
    gridbagConstraints.fill = GridBagConstraints.BOTH;
    gridbagConstraints.gridwidth = 1;
    gridbagConstraints.gridheight = 1;
    gridbagConstraints.weightx = 1;
    gridbagConstraints.weighty = 1;
    gridbagConstraints.gridy = 0;

    // PLACE/QUEUE SECTION
    final JPanel location = new JPanel(new LineLayout(4));
    location.setBackground(kBackgroundColour); // #d1dbe8
    location.setBorder(BorderFactory.createCompoundBorder(BorderFactory
      .createBevelBorder(BevelBorder.LOWERED), new EmptyBorder(new Insets(1, 4,
      1, 4))));

    placeLabel = new FocusableLabel();
    placeLabel.setForeground(kForegroundColour);
    final JLabel placeTitle = new JLabel(Messages
      .getString("stat.lbl.name.place"));
    placeTitle.getAccessibleContext().setAccessibleDescription(
      Messages.getString("stat.lbl.desc.place"));
    // Only the first character of the localized mnemonic string is used, so that string must not
    // be empty.
    placeTitle.setDisplayedMnemonic(Messages.getString("stat.lbl.mnic.place")
      .charAt(0));
    placeTitle.setForeground(kForegroundColour);
    placeTitle.setLabelFor(placeLabel);
    location.add(placeTitle);
    location.add(placeLabel);
    queueLabel = new FocusableLabel();
    queueLabel.setForeground(kForegroundColour);
    final JLabel queueTitle = new JLabel(Messages
      .getString("stat.lbl.name.queue"));
    queueTitle.getAccessibleContext().setAccessibleDescription(
      Messages.getString("stat.lbl.desc.queue"));
    queueTitle.setDisplayedMnemonic(Messages.getString("stat.lbl.mnic.queue")
      .charAt(0));
    queueTitle.setForeground(kForegroundColour);
    queueTitle.setLabelFor(queueLabel);
    location.add(queueTitle);
    location.add(queueLabel);

    // CALL ANIMATION PANEL
    final JPanel ringingPanel = new JPanel();
    ringingPanel.setBackground(kBackgroundColour); // #d1dbe8
    ringingPanel.setLayout(new GridBagLayout());
    ringingPanel.setBorder(BorderFactory.createBevelBorder(
      BevelBorder.LOWERED));
    gridbagConstraints.insets = new Insets(1, 8, 1, 4);
    gridbagConstraints.weightx = 1.0;
    gridbagConstraints.gridx = 0;
    ringingPanel.add(ringingLabel, gridbagConstraints);

    // INFORMATION SECTION
    final JPanel information = new JPanel();
    information.setBackground(kBackgroundColour); // #d1dbe8
    information.setLayout(new GridBagLayout());
    information.setBorder(BorderFactory
      .createBevelBorder(BevelBorder.LOWERED));
    informationLabel = new FocusableLabel();
    informationLabel.getAccessibleContext().setAccessibleName(
      Messages.getString("stat.lbl.name.info"));
    informationLabel.getAccessibleContext().setAccessibleDescription(
      Messages.getString("stat.lbl.desc.info"));
    informationLabel.setForeground(kForegroundColour);
    // A very large weight compared with the buttons' 1.0 gives almost all extra width to the
    // message label.
    gridbagConstraints.weightx = 999.0;
    gridbagConstraints.insets = new Insets(1, 8, 1, 8);
    gridbagConstraints.gridx = 2;
    information.add(informationLabel, gridbagConstraints);

    // Back goes in column 0 and forward in column 1, while the label is in column 2, so the arrows
    // sit to the left of the message even though the label is added first.
    back = new JButton("<"); //$NON-NLS-1$
    AccessibleContext ac = back.getAccessibleContext();
    ac.setAccessibleName(Messages.getString("stat.btn.name.back"));
    ac.setAccessibleDescription(Messages.getString("stat.btn.desc.back"));
    back.setBackground(kBackgroundColour); // #d1dbe8
    back.setForeground(kForegroundColour);
    back.setActionCommand("back");
    back.addActionListener(this);
    back.setBorder(null);
    // Both arrows start disabled because the history is empty until addInformation is called.
    back.setEnabled(false);
    back.setMnemonic(Messages.getString("stat.btn.mnic.back").charAt(0));
    gridbagConstraints.weightx = 1.0;
    gridbagConstraints.insets = new Insets(1, 4, 1, 4);
    gridbagConstraints.gridx = 0;
    information.add(back, gridbagConstraints);
    forward = new JButton(">"); //$NON-NLS-1$
    ac = forward.getAccessibleContext();
    ac.setAccessibleName(Messages.getString("stat.btn.name.forward"));
    ac.setAccessibleDescription(Messages.getString("stat.btn.desc.forward"));
    forward.setBackground(kBackgroundColour); // #d1dbe8
    forward.setForeground(kForegroundColour);
    forward.setActionCommand("forward");
    forward.addActionListener(this);
    forward.setBorder(null);
    forward.setEnabled(false);
    forward.setMnemonic(Messages.getString("stat.btn.mnic.forward").charAt(0));
    gridbagConstraints.insets = new Insets(1, 4, 1, 8);
    gridbagConstraints.gridx = 1;
    information.add(forward, gridbagConstraints);

    // add the various panels to the statusbar
    this.setLayout(new GridBagLayout());

    gridbagConstraints.gridx = 0;
    gridbagConstraints.insets = new Insets(0, 0, 0, 0);
    gridbagConstraints.weightx = 1.0;
    this.add(location, gridbagConstraints);
    gridbagConstraints.gridx = 1;
    this.add(ringingPanel, gridbagConstraints);
    gridbagConstraints.gridx++;
    // The information panel gets the largest share of spare width; location and ringing panels
    // keep weight 1.0 each.
    gridbagConstraints.weightx = 100.0;
    this.add(information, gridbagConstraints);
  }
}
