/*
 * Repeats the default-mode user flows with MODE set to GENESYS, so the toolbar works through
 * GenesysCTIConnector against the shared simulator. Each test gives its toolbars their own
 * USERNAME and places, and checks both the toolbar and the simulator's agent and call records. One
 * test also drives a connector directly, checking that its login and logout report failure by
 * returning false.
 */
package norvora.util.tools.cti;

import static norvora.util.tools.cti.Toolbar.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import norvora.util.tools.cti.simulator.Agent;
import norvora.util.tools.cti.simulator.CallNotification;
import norvora.util.tools.cti.simulator.ClientAgent;
import norvora.util.tools.cti.simulator.TServerSimulator;

import org.junit.Test;

/** The toolbar with MODE=GENESYS: the connector through the AIL stand-in, to the simulator. */
public class GenesysCTIConnectorTest {

  /**
   * The user name here becomes the agent ID the simulator records, as the first test checks.
   */
  private static CTIApplet genesys(String user) throws Exception {
    return start("MODE", "GENESYS", "USERNAME", user);
  }

  @Test
  public void loginReadyAndLogout() throws Exception {
    CTIApplet applet = genesys("g1");
    // An empty place is refused with a message and leaves the toolbar logged out.
    login(applet, "", "sales");
    waitForMessage(applet, "Could not locate place specified.");
    assertEquals("none", status(applet)[0]);

    loginReady(applet, "7001");
    assertEquals("g1", TServerSimulator.getAgent("7001").getAgentId());
    assertEquals("Not Ready", buttonName(applet, "Ready"));
    click(applet, "Ready");
    assertEquals("Agent not ready.", status(applet)[2]);
    waitFor("simulator not ready",
        () -> TServerSimulator.getAgent("7001").getStatus() == Agent.kNotReady);

    click(applet, "Login");
    assertEquals("none", status(applet)[0]);
    // Asserted without waiting, so in this mode the logout has reached the simulator before the
    // click returns.
    assertEquals(Agent.kLoggedOut, TServerSimulator.getAgent("7001").getStatus());
  }

  @Test
  public void aPlaceTakenByAnotherAgentIsRefused() throws Exception {
    new ClientAgent("other", "7002").login("localhost", simulatorPort());
    CTIApplet applet = genesys("g2");
    login(applet, "7002", "sales");
    waitForMessage(applet, "Another agent is currently logged at this location.");
    assertEquals("none", status(applet)[0]);
    assertEquals("Login", buttonName(applet, "Login"));
    assertFalse(enabled(applet, "Ready"));

    // A fresh connector bound to a control for the same applet, with null as the second argument.
    // With 7002 taken, login returns false; logout of a connector that never logged in also
    // returns false and writes "Agent not logged in" to the applet's status bar.
    GenesysCTIConnector connector = new GenesysCTIConnector();
    connector.init(new CTIAppletControl(applet, null), "localhost", simulatorPort());
    assertFalse(connector.login("g2", null, "7002", "sales"));
    assertFalse(connector.logout());
    assertEquals("Agent not logged in", status(applet)[2]);
  }

  @Test
  public void answerHoldResumeAndRelease() throws Exception {
    CTIApplet applet = genesys("g3");
    loginReady(applet, "7003");
    Map<String, String> data = new HashMap<String, String>();
    data.put("case", "7");
    TServerSimulator.placeCall("1234", "7003", data);
    waitFor("ringing", () -> enabled(applet, "Answer"));
    // shownPages collects pages from every toolbar in the JVM, so its current size marks where
    // this call's page will land; the final size check shows that exactly one page opened.
    int pages = shownPages.size();
    click(applet, "Answer");
    // The value 7 needs no encoding, so the URL ends interactionID%3D<call ID>%26case%3D7 with
    // target main.
    assertEquals("http://localhost/case?ctiData=interactionID%3D" + lastCallTo("7003").getCallID()
        + "%26case%3D7 main", shownPages.get(pages));
    // Answer opens the page before the simulator reports the call active, so the status is polled.
    waitFor("talking", () -> lastCallTo("7003").getStatus() == CallNotification.kActive);

    click(applet, "Hold");
    assertEquals("Call on hold.", status(applet)[2]);
    waitFor("held", () -> lastCallTo("7003").getStatus() == CallNotification.kHeld);
    click(applet, "Hold");
    assertEquals("Call in progress.", status(applet)[2]);
    waitFor("resumed", () -> lastCallTo("7003").getStatus() == CallNotification.kActive);

    click(applet, "Answer");
    waitFor("released", () -> lastCallTo("7003").getStatus() == CallNotification.kEnded);
    assertFalse(enabled(applet, "Hold"));
    assertEquals("Answer", buttonName(applet, "Answer"));
    assertEquals(pages + 1, shownPages.size());
  }

  @Test
  public void coldAndWarmTransfers() throws Exception {
    CTIApplet applet = genesys("g4");
    CTIApplet other = genesys("g5");
    loginReady(other, "7005");
    answerCall(applet, "7004");

    transfer(applet, "", false);
    assertEquals("Extension to transfer to is blank.", status(applet)[2]);
    transfer(applet, "7005", true);
    assertEquals("Complete Transfer", buttonName(applet, "Transfer"));
    waitFor("other rings", () -> enabled(other, "Answer"));
    // Resume cancels the warm transfer; its effects are all asynchronous here, so each is polled
    // separately: the Hold name returns, the ringing stops, the caller is active again and 7005 is
    // ready.
    click(applet, "Hold");
    waitFor("transfer cancelled", () -> "Hold".equals(buttonName(applet, "Hold")));
    waitFor("other stops ringing", () -> !enabled(other, "Answer"));
    waitFor("call resumed", () -> lastCallTo("7004").getStatus() == CallNotification.kActive);
    waitFor("other ready again",
        () -> TServerSimulator.getAgent("7005").getStatus() == Agent.kReady);

    transfer(applet, "7005", true);
    waitFor("other rings", () -> enabled(other, "Answer"));
    click(other, "Answer");
    waitFor("other talking", () -> enabled(other, "Hold"));
    // Completing the transfer ends the call at 7004 and brings the caller, origin 1234, to 7005;
    // pressing Answer at 7005 then releases it.
    click(applet, "Transfer");
    assertFalse(enabled(applet, "Transfer"));
    waitFor("handed over", () -> "1234".equals(lastCallTo("7005").getCallOrigin()));
    assertEquals(CallNotification.kEnded, lastCallTo("7004").getStatus());
    click(other, "Answer");
    waitFor("other released", () -> lastCallTo("7005").getStatus() == CallNotification.kEnded);

    // answerNextCall places its call straight away with no ready step, so 7004 must be ready again
    // first.
    waitFor("ready for the next call",
        () -> TServerSimulator.getAgent("7004").getStatus() == Agent.kReady);
    answerNextCall(applet, "7004");
    waitFor("other ready", () -> TServerSimulator.getAgent("7005").getStatus() == Agent.kReady);
    // A cold transfer rings 7005, and the call there shows origin 1234 without 7005 pressing
    // Answer.
    transfer(applet, "7005", false);
    waitFor("other rings", () -> enabled(other, "Answer"));
    assertFalse(enabled(applet, "Answer"));
    waitFor("cold handed over", () -> "1234".equals(lastCallTo("7005").getCallOrigin()));
  }
}
