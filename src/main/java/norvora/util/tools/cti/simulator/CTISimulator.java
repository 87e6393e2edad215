package norvora.util.tools.cti.simulator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * The <code>CTISimulator</code> class is a testing tool that allows developers
 * to test the CTI functionality within the framework
 * <p>
 * The class runs a simulated TServer, allowing calls to be placed to the
 * connected agents for testing.
 */
public final class CTISimulator extends JFrame implements ActionListener,
  WindowListener {

  ////////////////
  // CONSTANTS
  ////////////////

  private static final long serialVersionUID = 1;

  /** The TServer agent that this simulator offers its services to */
  private TServerSimulator server;

  /** GUI Objects to place in the simulator */
  // Calls
  private final JTextField toTextField;
  private final JTextField fromTextField;
  private final JTextField secondsTextField;

  private AutoGenerateCallThread autoGenerateCallThread;

  private final JButton autoGenerateButton;

  /** Table models to represent the calls, agents and user data */
  private final CallTableModel callTableModel = new CallTableModel();
  private final UsersTableModel usersTableModel = new UsersTableModel();
  private final UserDataTableModel userDataTableModel = new UserDataTableModel();

  private CTISimulator(int portNumber) {
    super();
    // create the buttons
    autoGenerateButton = new JButton("Start");
    autoGenerateButton.addActionListener(this);
    autoGenerateButton.setActionCommand("autoGenerate");

    // Preset values fill in a default destination, caller and auto-call interval in seconds.
    toTextField = new JTextField("6001");
    fromTextField = new JTextField("1234");
    secondsTextField = new JTextField("10");

    initializeGUI();
    // The GUI is built before the server starts. If the server cannot start, the process exits
    // without the frame ever being shown.
    try {
      server = new TServerSimulator(portNumber);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(1);
    }
    this.setSize(600, 400);
    this.setTitle("C\u00faram CTI Call Simulator");
    this.setVisible(true);
    this.addWindowListener(this);
  }

  /**
   * Starts the CTI Call simulator by binding the port provided to allow
   * connection to the TServer
   * 
   * @param args
   *          The java arguments - include the port number to tune the link for
   */
  public static void main(String[] args) {
    if (args.length == 0) {
      // Port 101 is used when no argument is given.
      new CTISimulator(101);
    } else {
      if (args.length == 1) {
        try {
          new CTISimulator(Integer.parseInt(args[0]));
        } catch (NumberFormatException ex) {
          System.err.println("Usage: CTISimulator [port]");
          System.exit(1);
        }
      } else {
        System.err.println("Usage: CTISimulator [port]");
        System.exit(1);
      }
    }
  }

  private void initializeGUI() {

    // create the labels for the simulator
    final JLabel fromLabel = new JLabel("From:");
    final JLabel toLabel = new JLabel("To:");
    final JLabel registeredUsersLabel = new JLabel("Registered Users");
    final JLabel callsLabel = new JLabel("Calls in Progress");
    final JLabel userDataLabel = new JLabel("User Data");
    final JLabel generateLabel = new JLabel("Generate a call every");
    final JLabel secondsLabel = new JLabel("seconds");

    // create the buttons
    final JButton placeCallButton = new JButton("Place Call");
    placeCallButton.addActionListener(this);
    placeCallButton.setActionCommand("PlaceCall");

    final JButton addEntryButton = new JButton("Add Entry");
    addEntryButton.addActionListener(this);
    addEntryButton.setActionCommand("AddUserData");

    final JTable usersTable = new JTable(usersTableModel);
    usersTable.setEnabled(false);
    final JScrollPane usersPane = new JScrollPane(usersTable);

    final JTable callTable = new JTable(callTableModel);
    callTable.setEnabled(false);
    final JScrollPane callPane = new JScrollPane(callTable);

    final JTable userDataTable = new JTable(userDataTableModel);
    userDataTable.setEnabled(false);
    final JScrollPane userDataPane = new JScrollPane(userDataTable);

    // add all the components to the panel
    final JPanel panel = new JPanel(new GridBagLayout());
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridheight = 1;

    // AUTO GENERATE PANEL
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 1;
    panel.add(autoGenerateButton, gridBagConstraints);
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx++;
    panel.add(generateLabel, gridBagConstraints);
    gridBagConstraints.insets = new Insets(10, 10, 10, 1);
    gridBagConstraints.gridx++;
    gridBagConstraints.weightx = 1.0;
    panel.add(secondsTextField, gridBagConstraints);
    gridBagConstraints.insets = new Insets(10, 5, 10, 10);
    gridBagConstraints.gridx++;
    gridBagConstraints.weightx = 2.0;
    panel.add(secondsLabel, gridBagConstraints);

    // seperator between different parts
    final JSeparator separator = new JSeparator();
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.gridy++;
    panel.add(separator, gridBagConstraints);

    // PLACE CALL PANEL
    // place call button
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridy++;
    panel.add(placeCallButton, gridBagConstraints);

    // from stuff
    gridBagConstraints.gridx++;
    gridBagConstraints.gridwidth = 1;
    panel.add(fromLabel, gridBagConstraints);
    gridBagConstraints.gridx++;
    gridBagConstraints.gridwidth = 2;
    // set the width really big so it doesnt resize down
    gridBagConstraints.weightx = 5.0;
    panel.add(fromTextField, gridBagConstraints);
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx += 2;
    gridBagConstraints.weightx = 0.0;
    panel.add(toLabel, gridBagConstraints);
    gridBagConstraints.gridx++;
    // set the width really big so it doesnt resize down
    gridBagConstraints.weightx = 10.0;
    panel.add(toTextField, gridBagConstraints);

    // USER DATA PANEL
    // add user data
    gridBagConstraints.weightx = 0.0;
    gridBagConstraints.gridy++;
    gridBagConstraints.gridx = 0;
    panel.add(userDataLabel, gridBagConstraints);
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx = 1;
    panel.add(addEntryButton, gridBagConstraints);

    // get the users user data pane
    gridBagConstraints.gridx++;
    gridBagConstraints.gridwidth = 4;
    // The user data table spans two rows, which is why gridy then advances by 2.
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.weighty = 10.0;
    panel.add(userDataPane, gridBagConstraints);

    // USERS TABLE
    // add user
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy += 2;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.insets = new Insets(10, 10, 1, 10);
    panel.add(registeredUsersLabel, gridBagConstraints);
    gridBagConstraints.gridy++;
    gridBagConstraints.insets = new Insets(1, 10, 10, 10);
    gridBagConstraints.weighty = 20.0;
    gridBagConstraints.weightx = 20.0;
    panel.add(usersPane, gridBagConstraints);

    // CALLS TABLE
    gridBagConstraints.gridy++;
    gridBagConstraints.gridwidth = 6;
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.insets = new Insets(10, 10, 1, 10);
    panel.add(callsLabel, gridBagConstraints);
    gridBagConstraints.gridy++;
    gridBagConstraints.weighty = 20.0;
    gridBagConstraints.weightx = 20.0;
    gridBagConstraints.insets = new Insets(1, 10, 10, 10);
    panel.add(callPane, gridBagConstraints);

    // add panel to the frame
    super.getContentPane().add(panel);
  }

  /////////////////////////////
  // CALLBACKS FOR FRAME
  /////////////////////////////

  /**
   * Causes an update in the table view of the tables
   */
  public void refreshTables() {
    // Agents are read from a static list on TServerSimulator, while calls come from this
    // instance's server.
    usersTableModel.update(TServerSimulator.getAgents());
    callTableModel.update(server.getCalls());
  }

  /**
   * Causes the TServer associated with this program to shutdown so as to ensure
   * that any connections to the instance don't hang as the simulator is not yet
   * dead
   */
  private void shutdownTServer() {
    if (autoGenerateCallThread != null) {
      // The auto-call thread is stopped before the server, so no new call is placed while the
      // server is shutting down.
      autoGenerateCallThread.stopThread();
    }
    server.stopTServer();
  }

  /**
   * Retrieve the data that is entered into the table for the user data for
   * calls that are made from the simulator
   * 
   * @return The data entered into the user data table
   */
  protected Map<String, String> getUserData() {
    return userDataTableModel.getData();
  }

  /////////////////////////////
  // CALLBACKS FOR BUTTONS
  /////////////////////////////

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("PlaceCall")) {
      try {
        TServerSimulator.placeCall(this.fromTextField.getText(),
          this.toTextField.getText(), getUserData());
      } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
          JOptionPane.ERROR_MESSAGE);
      }
    } else {
      if (e.getActionCommand().equals("AddUserData")) {
        final String value = JOptionPane.showInputDialog(this,
          "Enter name=value pair:", "Add User Data",
          JOptionPane.PLAIN_MESSAGE);
        // null is only returned if cancel is pressed
        if (value != null) {
          // "=" is treated as a delimiter, so repeated or leading equals signs are collapsed. For
          // example "a==b" gives two tokens, while "a=b=c" gives three and is rejected.
          final StringTokenizer valueTokens = new StringTokenizer(value, "=");
          if (valueTokens.countTokens() != 2) {
            JOptionPane.showMessageDialog(this,
              "Input must be a equals separated name and value", "Error",
              JOptionPane.ERROR_MESSAGE);
          } else {
            userDataTableModel.update(valueTokens.nextToken(), valueTokens
              .nextToken());
          }
        }
      } else {
        if (e.getActionCommand().equals("autoGenerate")) {
          // The button toggles: a null thread means auto-generation is stopped.
          if (autoGenerateCallThread == null) {
            try {
              this.autoGenerateCallThread = new AutoGenerateCallThread(Integer
                .parseInt(this.secondsTextField.getText()));
              this.autoGenerateCallThread.start();
              // Change the text of the button
              this.autoGenerateButton.setText("Stop");
            } catch (NumberFormatException ex) {
              JOptionPane.showMessageDialog(this,
                "The seconds field must be a number.", "Error",
                JOptionPane.ERROR_MESSAGE);
            }
          } else {
            this.autoGenerateCallThread.stopThread();
            this.autoGenerateCallThread = null;
            // Change the text of the button
            this.autoGenerateButton.setText("Start");
          }
        }
      }
    }
  }

  /**
   * Thread that periodically places a call to the first registered agent that
   * accepts one
   */
  private final class AutoGenerateCallThread extends Thread {

    /**
     * The number of milliseconds to wait in between calls
     */
    private final int millisecondsDelay;

    /**
     * If true, then this <code>Thread</code> is stopped (not running)
     */
    private volatile boolean stop;

    /**
     * Creates a new <code>AutoGenerateCallThread</code>
     * 
     * @param seconds
     *          The number of seconds
     */
    AutoGenerateCallThread(int seconds) {
      super();
      // Seconds become milliseconds, for example 10 becomes 10000. Zero or fewer seconds are
      // refused like text that is not a number, so the thread neither spins nor dies in sleep.
      if (seconds <= 0) {
        throw new NumberFormatException();
      }
      this.millisecondsDelay = seconds * 1000;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Thread#run()
     */
    public void run() {
      // The stop flag is checked only between rounds, so a stopped thread can still place one more
      // call after a sleep of up to the full delay.
      while (!stop) {
        final Iterator<Agent> agents = TServerSimulator.getAgents().iterator();
        boolean callMade = false;
        // Agents are tried in list order, and the first one whose placeCall does not throw
        // receives the round's only call.
        while (agents.hasNext() && !callMade) {
          final Agent agent = agents.next();
          try {
            TServerSimulator.placeCall("1234", agent.getLocation(), //$NON-NLS-1$
              getUserData());
            callMade = true;
          } catch (Exception e) {
            // its fine. The agent is probably busy
          }
        }
        try {
          sleep(millisecondsDelay);
        } catch (InterruptedException ex) {
          // do nothing
        }
      }
    }

    /**
     * Causes this <code>Thread</code> to stop calling new calls
     */
    public void stopThread() {
      stop = true;
    }
  }

  ///////////////////////////
  // CALLBACKS FOR WINDOW
  ///////////////////////////

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
   */
  public void windowActivated(WindowEvent e) {
    this.refreshTables();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
   */
  public void windowClosed(WindowEvent e) {
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
   */
  public void windowClosing(WindowEvent e) {
    // The server is stopped before exit so that connected agents are not left hanging.
    this.shutdownTServer();
    System.exit(0);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent
   * )
   */
  public void windowDeactivated(WindowEvent e) {
    this.refreshTables();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
   */
  public void windowIconified(WindowEvent e) {
    this.refreshTables();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent
   * )
   */
  public void windowDeiconified(WindowEvent e) {
    this.refreshTables();
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
   */
  public void windowOpened(WindowEvent e) {
    this.refreshTables();
  }

}
