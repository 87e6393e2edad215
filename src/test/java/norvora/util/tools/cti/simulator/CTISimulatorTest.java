/*
 * Starts the simulator program once per class, through its main method on a free port, and finds
 * its window among the open frames. The tests then drive it with ClientAgents connecting over
 * sockets and by pressing its buttons. Helpers refresh and read its agent and call tables. Buttons
 * that open modal dialogs are clicked from a later EDT task, since invokeAndWait would otherwise
 * wait until the dialog closed. The tests share one window, so each uses its own agent IDs and
 * places, and most log their agent out at the end.
 */
package norvora.util.tools.cti.simulator;

import static norvora.util.tools.cti.Toolbar.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The TServer simulator program, driven through its window. */
public class CTISimulatorTest {

  /**
   * Stays null if main opened no CTISimulator frame, which the first test checks.
   */
  private static CTISimulator simulator;

  private static int port;

  @BeforeClass
  public static void startSimulator() throws Exception {
    // Binding to port 0 yields a free port number; the probe is closed so the simulator can bind
    // that port.
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
    // main is called on the EDT, so its window exists when the frame search runs next.
    onEdt(() -> CTISimulator.main(new String[] {String.valueOf(port)}));
    for (Frame f : Frame.getFrames()) {
      if (f instanceof CTISimulator) {
        simulator = (CTISimulator) f;
      }
    }
  }

  /** An agent logged in to the simulator; listen to receive its calls. */
  static ClientAgent agent(String id, String place, AgentListener listen) throws Exception {
    ClientAgent agent = new ClientAgent(id, place);
    if (listen != null) {
      agent.registerListener(listen);
    }
    // The simulator may not be listening yet. Refused connections are retried every 50 ms, and on
    // the 102nd failure the exception is rethrown.
    for (int i = 0; ; i++) {
      try {
        agent.login("localhost", port);
        return agent;
      } catch (java.net.ConnectException e) {
        if (i > 100) {
          throw e;
        }
        Thread.sleep(50);
      }
    }
  }

  static ClientAgent readyAgent(String id, String place, AgentListener listen) throws Exception {
    ClientAgent agent = agent(id, place, listen);
    agent.ready();
    // ready() travels over the socket, so the simulator's status is polled.
    waitFor("ready", () -> TServerSimulator.getAgent(place).getStatus() == Agent.kReady);
    return agent;
  }

  /** The first and last columns of the refreshed table's row whose second column is place. */
  static String[] row(String firstColumn, String place) throws Exception {
    // The tables are refreshed on the EDT before reading, so the row matches the simulator's
    // current state.
    onEdt(simulator::refreshTables);
    JTable table = table(firstColumn);
    for (int i = 0; i < table.getRowCount(); i++) {
      // Column 1 holds the place. The pair returned is columns 0 and 2, such as agent ID and
      // status, or origin and status.
      if (place.equals(table.getValueAt(i, 1))) {
        return new String[] {(String) table.getValueAt(i, 0), (String) table.getValueAt(i, 2)};
      }
    }
    throw new AssertionError("No row for " + place);
  }

  static JTable table(String firstColumn) {
    for (JTable t : find(simulator, JTable.class)) {
      if (t.getColumnName(0).equals(firstColumn)) {
        return t;
      }
    }
    throw new AssertionError(firstColumn);
  }

  /** Presses a simulator button that opens a dialog of this title, and returns the dialog. */
  static JDialog pressForDialog(String command, String title) throws Exception {
    // Clicking from a later EDT task lets this thread go on to wait for the modal dialog.
    SwingUtilities.invokeLater(button(simulator, command)::doClick);
    return showing(JDialog.class, title);
  }

  static String errorMessage(String command) throws Exception {
    JDialog dialog = pressForDialog(command, "Error");
    // The dialog is dismissed with OK after reading, so no modal error stays open for later steps.
    String message = (String) find(dialog, JOptionPane.class).get(0).getMessage();
    click(dialog, "OK");
    return message;
  }

  @Test
  public void startsOnTheGivenPortAndWrongArgumentsPrintTheUsage() throws Exception {
    assertNotNull(simulator);
    assertTrue(simulator.isShowing());
    // A login and logout shows the simulator accepts connections on the given port.
    agent("s1", "1001", null).logout();

    // A non-numeric port and two arguments are each rejected by a separate JVM running the class
    // from target/classes. It exits with status 1 and prints the usage line on standard error.
    for (String[] args : new String[][] {{"port"}, {"7001", "7002"}}) {
      List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp",
          "target/classes", CTISimulator.class.getName()));
      command.addAll(Arrays.asList(args));
      Process p = new ProcessBuilder(command).start();
      assertEquals(1, p.waitFor());
      assertEquals("Usage: CTISimulator [port]", new Scanner(p.getErrorStream()).nextLine());
    }

    int free;
    try (ServerSocket probe = new ServerSocket(0)) {
      free = probe.getLocalPort();
    }
    // A second server on another free port; once it accepts a connection, stopTServer must release
    // the port so it can be bound again.
    TServerSimulator stopped = new TServerSimulator(free);
    waitFor("listening", () -> {
      try (Socket s = new Socket("localhost", free)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
    stopped.stopTServer();
    waitFor("port released", () -> {
      try (ServerSocket s = new ServerSocket(free)) {
        return true;
      } catch (Exception e) {
        return false;
      }
    });
  }

  @Test
  public void agentsAreEqualByIdAndPlaceOnly() {
    Agent agent = new Agent("s7", "1007");
    // equals is false against a non-Agent, and an equal Agent is found in a HashSet, so hashCode
    // agrees with equals.
    assertFalse(agent.equals("1007"));
    assertTrue(new HashSet<Agent>(Arrays.asList(agent)).contains(new Agent("s7", "1007")));
  }

  @Test
  public void registeredUsersListsEachAgent() throws Exception {
    ClientAgent agent = readyAgent("s2", "1002", null);
    assertArrayEquals(new String[] {"s2", "Ready"}, row("Agent ID", "1002"));
    agent.logout();
  }

  @Test
  public void placeCallRingsTheAgentOrShowsAnError() throws Exception {
    final CallNotification[] rung = new CallNotification[1];
    ClientAgent agent = agent("s3", "1003", call -> rung[0] = call);
    // The window's text fields are taken in order: index 0 is the seconds field, index 1 the
    // origin and index 2 the destination.
    List<JTextField> fields = find(simulator, JTextField.class);
    onEdt(() -> {
      fields.get(1).setText("5550");
      fields.get(2).setText("1003");
    });
    // The agent is logged in but not ready, so PlaceCall shows the busy error.
    waitFor("logged in", () -> TServerSimulator.getAgent("1003") != null);
    assertEquals("User was busy or not ready for calls.", errorMessage("PlaceCall"));

    // After ready, the call rings, and the listener gets a ringing notification carrying the typed
    // origin and destination.
    agent.ready();
    waitFor("ready", () -> TServerSimulator.getAgent("1003").getStatus() == Agent.kReady);
    click(simulator, "PlaceCall");
    waitFor("ringing", () -> rung[0] != null);
    assertEquals(CallNotification.kRinging, rung[0].getStatus());
    assertEquals("5550", rung[0].getCallOrigin());
    assertEquals("1003", rung[0].getCallDestination());

    // A place with no agent gives a different error.
    onEdt(() -> fields.get(2).setText("1999"));
    assertEquals("No agent logged into this location.", errorMessage("PlaceCall"));
    agent.logout();
  }

  /** Presses Add Entry and answers its dialog with the text. */
  static void addEntry(String text) throws Exception {
    JDialog dialog = pressForDialog("AddUserData", "Add User Data");
    onEdt(() -> find(dialog, JTextField.class).get(0).setText(text));
    click(dialog, "OK");
    // The empty EDT task returns only after the dialog's OK handling has run.
    onEdt(() -> { });
  }

  @Test
  public void addEntryTakesNameValuePairsOnly() throws Exception {
    addEntry("case=42");
    JTable data = table("Name");
    assertEquals(1, data.getRowCount());
    assertEquals("case", data.getValueAt(0, 0));
    assertEquals("42", data.getValueAt(0, 1));

    // Text with no '=' and text with two '=' are each refused with an error, and the table keeps
    // its single row.
    for (String bad : new String[] {"case", "a=b=c"}) {
      JDialog dialog = pressForDialog("AddUserData", "Add User Data");
      onEdt(() -> find(dialog, JTextField.class).get(0).setText(bad));
      // OK is clicked from a later task, because it opens a modal error dialog.
      SwingUtilities.invokeLater(button(dialog, "OK")::doClick);
      JDialog error = showing(JDialog.class, "Error");
      assertEquals("Input must be a equals separated name and value",
          find(error, JOptionPane.class).get(0).getMessage());
      click(error, "OK");
    }
    assertEquals(1, data.getRowCount());
  }

  @Test
  public void autoGenerateCallsTheFirstReadyAgentUntilStopped() throws Exception {
    List<JTextField> fields = find(simulator, JTextField.class);
    // Non-numeric seconds are refused on Start, and the button keeps the label Start.
    onEdt(() -> fields.get(0).setText("ten"));
    assertEquals("The seconds field must be a number.", errorMessage("autoGenerate"));
    assertEquals("Start", button(simulator, "autoGenerate").getText());

    final List<CallNotification> rung = new ArrayList<CallNotification>();
    ClientAgent agent = readyAgent("s5", "1005", rung::add);
    // With 1 second, the button reads Stop until pressed again, and generated calls from origin
    // 1234 ring the ready agent.
    onEdt(() -> fields.get(0).setText("1"));
    click(simulator, "autoGenerate");
    assertEquals("Stop", button(simulator, "autoGenerate").getText());
    waitFor("a generated call", () -> !rung.isEmpty());
    click(simulator, "autoGenerate");
    assertEquals("Start", button(simulator, "autoGenerate").getText());
    assertEquals("1234", rung.get(0).getCallOrigin());
    assertEquals(CallNotification.kRinging, rung.get(0).getStatus());
    agent.logout();
  }

  @Test
  public void callsInProgressListsEachCall() throws Exception {
    ClientAgent agent = readyAgent("s6", "1006", null);
    // placeCall adds a call whose row, found by destination 1006, shows origin 5556 and status
    // Ringing right after a refresh, with no wait.
    TServerSimulator.placeCall("5556", "1006", new HashMap<String, String>());
    assertArrayEquals(new String[] {"5556", "Ringing"}, row("Origin", "1006"));
    agent.logout();
  }
}
