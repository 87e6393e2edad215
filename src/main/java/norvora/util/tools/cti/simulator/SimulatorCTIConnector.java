/*
 * Runs a simulated CTI session over a ClientAgent. login connects and registers this connector as
 * the agent's listener. The call-control methods set a call's status and send it to the server.
 * handleInteractionEvent, run on the agent's listener thread, files incoming notifications into
 * three slots: activeCall is the call being handled, originalCall is the call set aside during a
 * transfer, and outgoingCall is the dialing leg of that transfer. Control methods return false and
 * log through getCTIListener when no suitable call is held or a send throws, putting the prior
 * status back.
 */
package norvora.util.tools.cti.simulator;

import norvora.util.tools.cti.NorvoraCTIConnector;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a CTI connector used for the simulator. It connects to TServer
 * using TCP.
 *
 */
public class SimulatorCTIConnector extends NorvoraCTIConnector implements
    AgentListener {

  private ClientAgent agent;

  private CallNotification activeCall;

  private CallNotification outgoingCall;

  /**
   * Set by transferCall and initiateTransfer, and cleared when the transfer completes, is
   * cancelled or the call ends.
   */
  private CallNotification originalCall;

  public boolean login(String agentID, String password, String location,
      String extension) {

    // A new agent is made for each login. The listener is registered before connecting because
    // ClientAgent.login starts the listener thread, and that thread passes notifications only to
    // listeners already in its list.
    agent = new ClientAgent(agentID, location);
    agent.registerListener(this);
    try {
      agent.login(getServerAddress(), getServerPort());
      return true;
    } catch (Exception e) {
      // A rejection, such as a location already in use, arrives as an exception, so its message
      // reaches the CTI listener here.
      getCTIListener().logError(e.getMessage());
      return false;
    }

  }

  public boolean logout() {

    try {
      agent.logout();
      agent = null;
      return true;
    } catch (Exception e) {
      getCTIListener().logError(e.getMessage());
      return false;
    }

  }

  public boolean releaseCall() {

    if (activeCall == null) {
      getCTIListener().logError("No call available to release.");
      return false;
    }

    if (activeCall.getStatus() == CallNotification.kActive) {

      try {
        activeCall.setStatus(CallNotification.kEnded);
        agent.sendNotification(activeCall);
      } catch (Exception e) {
        getCTIListener().logError(e.getMessage());
        // The status is set before sending because the notification carries it. If the write
        // throws it is put back, so a retry still sees the call as active.
        activeCall.setStatus(CallNotification.kActive);
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  public String getUserData() {

    if (activeCall == null) {
      return "";
    }

    StringBuffer data = new StringBuffer();

    // Builds query-string style text. For call ID 7 with data {account=42} the result is
    // interactionID=7&account=42, with any further pairs following in the map's iteration order.
    data.append("interactionID=" + activeCall.getCallID());
    Map<String, String> userData = activeCall.getUserData();
    Set<String> keys = userData.keySet();
    for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
      String key = iter.next();
      String value = userData.get(key);
      data.append("&" + key + "=" + value);

    }
    return data.toString();
  }

  public boolean cancelTransfer() {

    if (outgoingCall == null) {
      getCTIListener().logError("Cancelling of transfer was not possible.");
      return false;
    }

    try {
      // Only the dialing leg is told to cancel, and the original call becomes active again
      // locally. If the send fails, all three slots stay as they were.
      outgoingCall.setStatus(CallNotification.kCancelTransfer);
      agent.sendNotification(outgoingCall);
      outgoingCall = null;
      activeCall = originalCall;
      originalCall = null;

      return true;
    } catch (Exception e) {
      getCTIListener().logError(e.getMessage());

      return false;
    }

  }

  public boolean transferCall(String extension) {

    if (activeCall == null) {
      getCTIListener().logError("No call available to transfer.");
      return false;
    }

    if (extension == null || extension.equals("")) {
      getCTIListener().logError("Extension to transfer to is blank.");
      return false;
    }

    try {
      // create the transfer.
      originalCall = activeCall;
      // With activeCall cleared, answer, hold, resume and release refuse until the transfer is
      // resolved. The original is kept in originalCall so cancelTransfer or a later notification
      // can restore it.
      activeCall = null;
      // The false warm flag is the only difference from initiateTransfer.
      TransferNotification transfer = new TransferNotification(
          originalCall.getCallID(), extension, false);

      agent.sendNotification(transfer);
      return true;
    } catch (Exception e) {
      // A transfer that was not sent leaves the call active.
      activeCall = originalCall;
      originalCall = null;
      getCTIListener().logError(e.getMessage());
      return false;

    }
  }

  public boolean initiateTransfer(String extension) {

    if (activeCall == null) {
      getCTIListener().logError("No call available to transfer.");
      return false;
    }

    if (extension == null || extension.equals("")) {
      getCTIListener().logError("Extension to transfer to is blank.");
      return false;
    }

    try {
      // create the transfer.
      originalCall = activeCall;
      activeCall = null;
      TransferNotification transfer = new TransferNotification(
          originalCall.getCallID(), extension, true);
      agent.sendNotification(transfer);
      return true;
    } catch (Exception e) {
      // A transfer that was not sent leaves the call active.
      activeCall = originalCall;
      originalCall = null;
      getCTIListener().logError(e.getMessage());
      return false;

    }
  }

  public boolean completeTransfer() {

    // outgoingCall is set only when a kDialing notification arrives for an ID that no slot holds,
    // so completing before that notification returns false.
    if (outgoingCall == null) {
      getCTIListener().logError("Completion of transfer was not possible.");
      return false;
    }

    try {
      outgoingCall.setStatus(CallNotification.kTransferComplete);
      // After a completed transfer this connector holds no call at all.
      agent.sendNotification(outgoingCall);
      outgoingCall = null;
      originalCall = null;
      activeCall = null;
      return true;
    } catch (Exception e) {

      getCTIListener().logError(e.getMessage());
      return false;
    }

  }

  public boolean agentReady(boolean ready) {

    try {
      if (ready) {
        agent.ready();
      } else {
        agent.notReady();
      }
      return true;
    } catch (Exception e) {
      getCTIListener().logError(e.getMessage());
      return false;
    }

  }

  public boolean resumeCall() {

    if (activeCall == null) {
      getCTIListener().logError("No call available to resume.");
      return false;
    }

    if (activeCall.getStatus() == CallNotification.kHeld) {
      try {
        activeCall.setStatus(CallNotification.kActive);
        agent.sendNotification(activeCall);

      } catch (Exception e) {

        getCTIListener().logError(e.getMessage());
        activeCall.setStatus(CallNotification.kHeld);
        return false;
      }

      return true;
    } else {
      return false;
    }

  }

  public boolean holdCall() {

    if (activeCall == null) {
      getCTIListener().logError("No call available to hold.");
      return false;
    }
    if (activeCall.getStatus() == CallNotification.kActive) {
      try {
        activeCall.setStatus(CallNotification.kHeld);
        agent.sendNotification(activeCall);

      } catch (Exception e) {

        getCTIListener().logError(e.getMessage());
        activeCall.setStatus(CallNotification.kActive);
        return false;
      }
      return true;
    } else {
      return false;
    }

  }

  public boolean answerCall() {

    if (activeCall == null) {
      getCTIListener().logError("No call available to answer");
      return false;
    }
    if (activeCall.getStatus() == CallNotification.kRinging) {
      try {
        activeCall.setStatus(CallNotification.kActive);
        agent.sendNotification(activeCall);

      } catch (Exception e) {
        getCTIListener().logError(e.getMessage());
        activeCall.setStatus(CallNotification.kRinging);
        return false;
      }
      return true;
    } else {
      return false;
    }

  }

  public void handleInteractionEvent(CallNotification call) {

    int status = call.getStatus();

    // equals compares call IDs and is false for null, so empty slots never match. The slots are
    // tried in the order active, original, outgoing.
    if (call.equals(activeCall)) {

      getCTIListener().logInformation("Active Call: " + call.getStatusString());
      if (status == CallNotification.kEnded) {
        activeCall = null;
        getCTIListener().callEnded();
      }
    } else if (call.equals(originalCall)) {

      getCTIListener().logInformation(
          "Original Call: " + call.getStatusString());
      if (status == CallNotification.kEnded) {
        originalCall = null;
        outgoingCall = null;
      } else if (status == CallNotification.kActive) {
        // The original call turning active again means the transfer fell back to this agent, so it
        // becomes the active call and both transfer slots are cleared.
        activeCall = originalCall;
        originalCall = null;
        outgoingCall = null;
        getCTIListener().transferCancelled();
        getCTIListener().callAnswered();

      }
    } else if (call.equals(outgoingCall)) {

      getCTIListener().logInformation(
          "Outgoing Call: " + call.getStatusString());
      if (status == CallNotification.kEnded) {
        // When the dialing leg ends, the original call comes back: it is made active and that
        // status is sent to the server.
        getCTIListener().transferCancelled();
        outgoingCall = null;
        activeCall = originalCall;
        originalCall = null;
        try {
          activeCall.setStatus(CallNotification.kActive);
          agent.sendNotification(activeCall);
        } catch (Exception e) {
          getCTIListener().logError(e.getMessage());
        }
      }

    } else {

      // A notification for an unknown ID starts tracking: ringing or active makes it the active
      // call, dialing makes it the outgoing leg, and any other status is only logged.
      getCTIListener().logInformation("Unknown Call: " + call.getStatusString());
      // determine if this is the called to answer.
      if (status == CallNotification.kRinging) {
        activeCall = call;
        getCTIListener().callIncoming();
      } else if (status == CallNotification.kActive) {
        activeCall = call;
        getCTIListener().callAnswered();

      } else if (status == CallNotification.kDialing) {

        outgoingCall = call;

      }
    }

  }
}
