package norvora.util.tools.cti.simulator;

import static norvora.util.tools.cti.Toolbar.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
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

  private static CTISimulator simulator;

  private static int port;

  @BeforeClass
  public static void startSimulator() throws Exception {
    try (ServerSocket probe = new ServerSocket(0)) {
      port = probe.getLocalPort();
    }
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
    SwingUtilities.invokeLater(button(simulator, command)::doClick);
    return showing(JDialog.class, title);
  }

  static String errorMessage(String command) throws Exception {
    JDialog dialog = pressForDialog(command, "Error");
    String message = (String) find(dialog, JOptionPane.class).get(0).getMessage();
    click(dialog, "OK");
    return message;
  }

  @Test
  public void startsOnTheGivenPortAndWrongArgumentsPrintTheUsage() throws Exception {
    assertNotNull(simulator);
    assertTrue(simulator.isShowing());
    agent("s1", "1001", null).logout();

    for (String[] args : new String[][] {{"port"}, {"7001", "7002"}}) {
      List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp",
          "target/classes", CTISimulator.class.getName()));
      command.addAll(Arrays.asList(args));
      Process p = new ProcessBuilder(command).start();
      assertEquals(1, p.waitFor());
      assertEquals("Usage: CTISimulator [port]", new Scanner(p.getErrorStream()).nextLine());
    }
  }

  @Test
  public void registeredUsersListsEachAgent() throws Exception {
    ClientAgent agent = agent("s2", "1002", null);
    agent.ready();
    waitFor("ready", () -> TServerSimulator.getAgent("1002").getStatus() == Agent.kReady);
    onEdt(simulator::refreshTables);
    JTable users = table("Agent ID");
    int row = -1;
    for (int i = 0; i < users.getRowCount(); i++) {
      if ("1002".equals(users.getValueAt(i, 1))) {
        row = i;
      }
    }
    assertEquals("s2", users.getValueAt(row, 0));
    assertEquals("Ready", users.getValueAt(row, 2));
    agent.logout();
  }

  @Test
  public void placeCallRingsTheAgentOrShowsAnError() throws Exception {
    final CallNotification[] rung = new CallNotification[1];
    ClientAgent agent = agent("s3", "1003", call -> rung[0] = call);
    List<JTextField> fields = find(simulator, JTextField.class);
    onEdt(() -> {
      fields.get(1).setText("5550");
      fields.get(2).setText("1003");
    });
    waitFor("logged in", () -> TServerSimulator.getAgent("1003") != null);
    assertEquals("User was busy or not ready for calls.", errorMessage("PlaceCall"));

    agent.ready();
    waitFor("ready", () -> TServerSimulator.getAgent("1003").getStatus() == Agent.kReady);
    click(simulator, "PlaceCall");
    waitFor("ringing", () -> rung[0] != null);
    assertEquals(CallNotification.kRinging, rung[0].getStatus());
    assertEquals("5550", rung[0].getCallOrigin());
    assertEquals("1003", rung[0].getCallDestination());

    onEdt(() -> fields.get(2).setText("1999"));
    assertEquals("No agent logged into this location.", errorMessage("PlaceCall"));
    agent.logout();
  }
}
