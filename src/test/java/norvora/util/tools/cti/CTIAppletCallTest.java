/*
 * Drives one or two toolbars through a live call, each built by Toolbar.start against the
 * simulator shared by the JVM. Results are read from the status bar's message, the buttons'
 * accessible names and enabled states, and the simulator's call records. Each test uses its own
 * places, so lastCallTo, which picks the highest call ID at a place, only sees that test's calls.
 * Simulated calls come from origin 1234, which is how a transfer is recognised on arrival at the
 * other place.
 */
package norvora.util.tools.cti;

import static norvora.util.tools.cti.Toolbar.*;
import static org.junit.Assert.*;

import norvora.util.tools.cti.simulator.Agent;
import norvora.util.tools.cti.simulator.Call;
import norvora.util.tools.cti.simulator.CallNotification;
import norvora.util.tools.cti.simulator.TServerSimulator;

import org.junit.Test;

/** A call on the toolbar in its default mode: hold, release, transfer, logout and destroy. */
public class CTIAppletCallTest {

  @Test
  public void holdAndResume() throws Exception {
    CTIApplet applet = start();
    // answerCall logs in ready at the place and answers a simulator call, returning once Hold is
    // enabled.
    answerCall(applet, "5001");
    click(applet, "Hold");
    assertEquals("Call on hold.", status(applet)[2]);
    // The button keeps its action command "Hold" while its accessible name flips to Resume, so
    // tests find it by command and read its state from the name.
    assertEquals("Resume", buttonName(applet, "Hold"));

    click(applet, "Hold");
    assertEquals("Call in progress.", status(applet)[2]);
    assertEquals("Hold", buttonName(applet, "Hold"));
  }

  @Test
  public void releaseIsRefusedWhileHeld() throws Exception {
    CTIApplet applet = start();
    answerCall(applet, "5002");
    // The Call is kept before holding so its end state can be polled after release.
    Call call = lastCallTo("5002");
    click(applet, "Hold");
    // Once a call is up, the Answer button acts as Release; pressing it while held is refused with
    // a status message and the call stays up.
    click(applet, "Answer");
    assertEquals("Cannot release a call on hold or mid transfer.", status(applet)[2]);
    assertEquals("Release", buttonName(applet, "Answer"));

    click(applet, "Hold");
    click(applet, "Answer");
    // The release reaches the simulator asynchronously, so the call status is polled.
    waitFor("call ended", () -> call.getStatus() == CallNotification.kEnded);
    assertEquals("Answer", buttonName(applet, "Answer"));
    assertFalse(enabled(applet, "Answer"));
    assertFalse(enabled(applet, "Hold"));
  }

  @Test
  public void logoutIsRefusedWhileACallIsInProgress() throws Exception {
    CTIApplet applet = start();
    answerCall(applet, "5003");
    // While logged in, the Login button acts as Logout; with a call up it is refused and the place
    // stays shown.
    click(applet, "Login");
    assertEquals("Finish call before logging out.", status(applet)[2]);
    assertEquals("5003", status(applet)[0]);

    click(applet, "Answer");
    click(applet, "Login");
    assertEquals("none", status(applet)[0]);
    // Logging in again at the same place after logout works, and a new call can be answered there.
    answerCall(applet, "5003");
    assertEquals("Release", buttonName(applet, "Answer"));
  }

  @Test
  public void coldTransferRingsTheOtherAgent() throws Exception {
    CTIApplet applet = start();
    // start, not another, clears the in-use flag, so this second toolbar is usable instead of
    // reporting that the applet is in use elsewhere.
    CTIApplet other = start("USERNAME", "other");
    loginReady(other, "5005");
    answerCall(applet, "5004");

    // A blank extension is refused, and so is a transfer while the call is held.
    transfer(applet, "", false);
    assertEquals("Extension to transfer to is blank.", status(applet)[2]);
    click(applet, "Hold");
    click(applet, "Transfer");
    assertEquals("Call on hold - cannot transfer", status(applet)[2]);
    click(applet, "Hold");

    transfer(applet, "5005", false);
    // A cold transfer hands the call off at once: the other toolbar rings while this one's Answer
    // and Transfer go disabled.
    waitFor("other rings", () -> enabled(other, "Answer"));
    assertFalse(enabled(applet, "Answer"));
    assertFalse(enabled(applet, "Transfer"));
    click(other, "Answer");
    waitFor("other talking", () -> enabled(other, "Hold"));
    assertEquals("1234", lastCallTo("5005").getCallOrigin());
  }

  @Test
  public void warmTransferCompletedOrCancelled() throws Exception {
    CTIApplet applet = start();
    CTIApplet other = start("USERNAME", "other");
    loginReady(other, "5007");
    answerCall(applet, "5006");

    // A warm transfer puts the caller on hold (Hold reads Resume) and turns Transfer into Complete
    // Transfer.
    transfer(applet, "5007", true);
    assertEquals("Complete Transfer", buttonName(applet, "Transfer"));
    assertEquals("Resume", buttonName(applet, "Hold"));
    waitFor("other rings", () -> enabled(other, "Answer"));
    // Pressing Resume cancels the warm transfer: the consult call to 5007 ends and that agent
    // returns to ready, which the second attempt needs.
    click(applet, "Hold");
    waitFor("other stops ringing", () -> !enabled(other, "Answer"));
    assertEquals("Transfer", buttonName(applet, "Transfer"));
    assertEquals(CallNotification.kEnded, lastCallTo("5007").getStatus());
    waitFor("other ready again",
        () -> TServerSimulator.getAgent("5007").getStatus() == Agent.kReady);

    transfer(applet, "5007", true);
    waitFor("other rings", () -> enabled(other, "Answer"));
    click(other, "Answer");
    waitFor("other talking", () -> enabled(other, "Hold"));
    // Complete Transfer, with the other agent talking, hands the caller over and leaves this
    // toolbar idle.
    click(applet, "Transfer");
    assertFalse(enabled(applet, "Transfer"));
    assertEquals("Answer", buttonName(applet, "Answer"));
    waitFor("call handed over", () -> "1234".equals(lastCallTo("5007").getCallOrigin()));
    assertEquals("Release", buttonName(other, "Answer"));
  }

  @Test
  public void destroyUnwindsTheCallAndLogsOut() throws Exception {
    CTIApplet applet = start();
    answerCall(applet, "5008");
    Call call = lastCallTo("5008");
    click(applet, "Hold");
    // destroy runs on the EDT; with a held call up, the call must end and the agent be logged out
    // in the simulator.
    onEdt(applet::destroy);
    waitFor("call ended", () -> call.getStatus() == CallNotification.kEnded);
    waitFor("logged out", () -> "Logged Out".equals(
        TServerSimulator.getAgent("5008").getStatusString()));
  }
}
