/*
 * Checks the toolbar's own behaviour in default mode: parameter checks during init, the login
 * dialog, ready state, ringing and the case page opened on answer, the history buttons, the debug
 * pane and the single-instance rule. Each toolbar comes from Toolbar.start, which clears the
 * in-use flag and supplies default parameters that a test overrides with name/value pairs. State
 * is read back through the three status labels and through buttons found by their action command.
 * Simulator state is polled with waitFor, since the agent's requests reach it asynchronously.
 */
package norvora.util.tools.cti;

import static norvora.util.tools.cti.Toolbar.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTextArea;

import norvora.util.tools.cti.simulator.Agent;
import norvora.util.tools.cti.simulator.ClientAgent;
import norvora.util.tools.cti.simulator.TServerSimulator;

import org.junit.Test;

/** The toolbar in its default mode, against the TServer simulator. */
public class CTIAppletTest {

  @Test
  public void startShowsNoPlaceAndReportsABadPort() throws Exception {
    CTIApplet applet = start();
    // Before login the place and queue read "none", the message is empty and only Login is
    // enabled.
    assertArrayEquals(new String[] {"none", "none", ""}, status(applet));
    assertTrue(enabled(applet, "Login"));
    assertFalse(enabled(applet, "Ready"));
    assertFalse(enabled(applet, "Answer"));

    try {
      // A non-numeric CTIPORT makes init throw; onEdt rethrows the cause, so the RuntimeException
      // reaches the test directly.
      start("CTIPORT", "port");
      fail("A bad CTIPORT must be reported");
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("CTI PORT Parameter was invalid"));
    }
  }

  @Test
  public void loginThroughTheDialogAndLogout() throws Exception {
    CTIApplet applet = start();
    // A null place makes the helper press Cancel, which leaves the toolbar logged out.
    login(applet, null, null);
    assertEquals("none", status(applet)[0]);
    assertEquals("Login", buttonName(applet, "Login"));

    // A ClientAgent holding 2001 makes the toolbar's login there fail with the simulator's
    // message.
    ClientAgent other = new ClientAgent("other", "2001");
    other.login("localhost", simulatorPort());
    login(applet, "2001", "sales");
    waitForMessage(applet, "Another agent is currently logged at this location.");
    assertEquals("none", status(applet)[0]);

    login(applet, "2002", "sales");
    waitFor("logged in", () -> "2002".equals(status(applet)[0]));
    assertEquals("sales", status(applet)[1]);
    assertEquals("Logout", buttonName(applet, "Login"));
    assertTrue(enabled(applet, "Ready"));
    // Login leaves the simulator's agent not ready; Ready is a separate step.
    assertEquals(Agent.kNotReady, TServerSimulator.getAgent("2002").getStatus());

    click(applet, "Login");
    assertArrayEquals(new String[] {"none", "none", "Agent not logged in."}, status(applet));
    assertFalse(enabled(applet, "Ready"));
    waitFor("simulator logout",
        () -> TServerSimulator.getAgent("2002").getStatus() == Agent.kLoggedOut);
  }

  @Test
  public void readyAndNotReady() throws Exception {
    CTIApplet applet = start();
    loginReady(applet, "3001");
    // Once ready, the button's name flips to Not Ready, and pressing it toggles back.
    assertEquals("Not Ready", buttonName(applet, "Ready"));

    click(applet, "Ready");
    assertEquals("Agent not ready.", status(applet)[2]);
    assertEquals("Ready", buttonName(applet, "Ready"));
    waitFor("simulator not ready",
        () -> TServerSimulator.getAgent("3001").getStatus() == Agent.kNotReady);
  }

  @Test
  public void incomingCallRingsAndAnswerOpensTheCasePage() throws Exception {
    CTIApplet applet = start();
    loginReady(applet, "4001");
    Map<String, String> data = new HashMap<String, String>();
    // The whole ctiData value is form-encoded once, so '=' becomes %3D, '&' %26 and the space '+'.
    // For example, interactionID=ID&case=a b&c turns into interactionID%3DID%26case%3Da+b%26c, and
    // the page opens in the frame named main.
    data.put("case", "a b&c");
    TServerSimulator.placeCall("1234", "4001", data);
    waitFor("ringing", () -> enabled(applet, "Answer"));
    assertEquals("Call incoming.", status(applet)[2]);

    click(applet, "Answer");
    waitFor("case page", () -> !shownPages.isEmpty());
    int id = lastCallTo("4001").getCallID();
    assertEquals("http://localhost/case?ctiData=interactionID%3D" + id + "%26case%3Da+b%26c main",
        shownPages.get(0));
    assertEquals("Release", buttonName(applet, "Answer"));
    assertTrue(enabled(applet, "Hold"));
    assertTrue(enabled(applet, "Transfer"));
  }

  @Test
  public void aMissingOrEmptyParameterIsReportedByName() throws Exception {
    // Each of the three required parameters, whether absent or empty, makes init throw a message
    // that names it.
    for (String name : new String[] {"USERNAME", "CTIURL", "CTISERVER"}) {
      for (String value : new String[] {null, ""}) {
        try {
          start(name, value);
          fail(name + " must be reported");
        } catch (RuntimeException e) {
          assertEquals("Parameter " + name + " was invalid.", e.getMessage());
        }
      }
    }
  }

  @Test
  public void phoneBlinksFromTheFirstTick() throws Exception {
    // Flagging a call swaps the phone icon at once, and one tick restores the first icon; the tick
    // is simulated by calling actionPerformed directly.
    RingingLabel phone = find(start(), RingingLabel.class).get(0);
    final Icon[] icons = new Icon[3];
    // The reads run as one EDT task, so they see only the steps made here.
    onEdt(() -> {
      icons[0] = phone.getIcon();
      phone.setCallIncoming();
      icons[1] = phone.getIcon();
      phone.actionPerformed(null);
      icons[2] = phone.getIcon();
      phone.stopCallIncoming();
    });
    assertNotSame(icons[0], icons[1]);
    assertSame(icons[0], icons[2]);
  }

  @Test
  public void historyStepsBackAndForward() throws Exception {
    // History replays earlier status messages: after three messages (logged in, ready, not ready),
    // two backs reach the first and disable back, and two forwards return to the newest.
    CTIApplet applet = start();
    loginReady(applet, "6001");
    click(applet, "Ready");
    assertEquals("Agent not ready.", status(applet)[2]);
    assertFalse(button(applet, "forward").isEnabled());

    click(applet, "back");
    assertEquals("Agent ready.", status(applet)[2]);
    click(applet, "back");
    assertEquals("Agent logged in.", status(applet)[2]);
    assertFalse(button(applet, "back").isEnabled());
    click(applet, "forward");
    assertEquals("Agent ready.", status(applet)[2]);
    click(applet, "forward");
    assertEquals("Agent not ready.", status(applet)[2]);
    assertFalse(button(applet, "forward").isEnabled());
  }

  @Test
  public void debugShowsTheParametersAndEveryMessage() throws Exception {
    // Without DEBUG there is no text area. With DEBUG=true, the text area lists each parameter as
    // "NAME: value", starting with USERNAME, and then appends the messages received.
    assertTrue(find(start(), JTextArea.class).isEmpty());
    CTIApplet applet = start("DEBUG", "true");
    JTextArea debug = find(applet, JTextArea.class).get(0);
    assertTrue(debug.getText(), debug.getText().startsWith("USERNAME: agent\n"));
    assertTrue(debug.getText().contains("CTIPORT: " + simulatorPort() + "\n"));

    loginReady(applet, "6002");
    TServerSimulator.placeCall("1234", "6002", new HashMap<String, String>());
    waitFor("ringing", () -> enabled(applet, "Answer"));
    waitFor("logged", () -> debug.getText().contains("Unknown Call: Ringing\n"));
  }

  @Test
  public void aSecondToolbarIsInUseElsewhere() throws Exception {
    // start clears the static in-use flag but another does not, so the second toolbar sees the
    // first still holding the flag, shows the in-use message and disables Login.
    start();
    CTIApplet second = another();
    assertEquals("The CTI applet is in use in another window.", status(second)[2]);
    assertFalse(enabled(second, "Login"));
  }
}
