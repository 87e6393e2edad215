package norvora.util.tools.cti;

import com.genesyslab.ail.Agent;
import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.AilLoader;
import com.genesyslab.ail.Dn;
import com.genesyslab.ail.Interaction;
import com.genesyslab.ail.InteractionVoice;
import com.genesyslab.ail.Place;
import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.AgentEvent;
import com.genesyslab.ail.event.AgentListener;
import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionEvent;
import com.genesyslab.ail.event.PlaceEvent;
import com.genesyslab.ail.event.ServiceListener;
import com.genesyslab.ail.exception.RequestFailedException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Adapts the Genesys AIL library to the NorvoraCTIConnector contract. It tracks up to three voice
 * interactions at once: ailInteraction is the active call, originalInteraction is the call being
 * transferred, and outgoingInteraction is the leg dialled to the transfer destination.
 */
public class GenesysCTIConnector extends NorvoraCTIConnector
  implements ServiceListener, AgentListener {

  private static final String kEmpty = ""; //$NON-NLS-1$
  private InteractionVoice ailInteraction;
  private InteractionVoice originalInteraction;
  private InteractionVoice outgoingInteraction;
  private Place ailPlace;
  private Agent ailAgent;
  /**
   * This is the last Dn status that handleDnEvent acted on. It starts as null, so the first event
   * always differs from it and is always processed.
   */
  private Dn.Status dnStatus;

  public GenesysCTIConnector() {

  }

  /**
   * Method to log agent into the genesys ail service. If failed returns false
   * Also add relevant listeners.
   */
  @Override
  public boolean login(String agentId, //
      String password, //
      String placeName, //
      String extension) {

    // If the agent has no login ids, this stays empty and the place login runs with an empty
    // application id.
    String applicationId = kEmpty;

    AilLoader ldr = new AilLoader(getServerAddress(), //
        getServerPort(), //
        kEmpty, 0, //
        agentId, //
        password, kApplicationName,
        AilLoader.ApplicationType.CLIENT, //
        10, 10);

    // Disable tracing and the log file
    ldr.noTrace();
    ldr.noLogFile();
    // The factory is obtained statically, so it reflects whichever loader last initialised it. A
    // null factory means initialisation failed, and the cause is available from getInitException.
    AilFactory ail = AilLoader.getAilFactory();
    if (ail == null) {
      Exception e = AilLoader.getInitException();
      getCTIListener().logError(e.getMessage());
      return false;
    }

    ailAgent = (Agent) ail.getPerson(agentId);

    if (ailAgent == null) {
      getCTIListener().logError("Agent does not exist.");
      return false;
    }

    if (!ailAgent.checkPassword(password)) {
      getCTIListener().logError("Password is not valid.");
      return false;
    }

    Set<String> loginIds = ailAgent.getLoginIds();

    Iterator<String> it = loginIds.iterator();

    // Only the first login id returned by the set is used. The order depends on the Set
    // implementation that AIL returns.
    if (it.hasNext()) {
      applicationId = it.next();
    }

    ailPlace = ail.getPlace(placeName);

    if (ailPlace == null) {
      getCTIListener().logError("Could not locate place specified.");
      return false;
    }

    // Check list of DNs for the place.
    Collection<Dn> ailPlaceDNs = ailPlace.getDns();

    // Login is refused if any Dn at the place cannot take a LOGIN action. The check runs before
    // the login call, so a place that is partly occupied is never half logged in.
    for (Dn dn : ailPlaceDNs) {
      // If one of the dns cannot be logged into return false
      if (!dn.isPossible(Dn.Action.LOGIN)) {
        getCTIListener()
            .logError("An Agent is already logged into a Dn at this place.");
        ailPlace = null;
        return false;
      }
    } // end of check login status for the DNs

    String dnname = kEmpty;

    if (extension != null) {
      dnname = extension;
    }

    // Each entry in the result maps to a RequestFailedException, or to null on success. Each
    // failure is logged, and any failure fails the login.
    Map<String, RequestFailedException> result = ailPlace.login(applicationId,
        kEmpty, dnname, Dn.Workmode.UNKNOWN, null);

    Collection<RequestFailedException> coll = result.values();

    boolean loggedIn = true;

    for (RequestFailedException rfe : coll) {

      if (rfe != null) {
        getCTIListener().logError(rfe.getMessage());
        loggedIn = false;
      }

    }

    if (!loggedIn) {
      ailPlace = null;
      return false;
    }
    // Start in not ready status
    ailPlace.notReady();

    // Register as listener for the AIL, database and telephony services
    ail.addServiceListener(ServiceStatus.Type.AIL, this);
    ail.addServiceListener(ServiceStatus.Type.DATABASE, this);
    ail.addServiceListener(ServiceStatus.Type.TELEPHONY, this);

    // Register as agent listener
    ailAgent.addAgentListener(this);

    return true;
  }

  /**
   * Method to log agent out of the telephony server. Removes the agent
   * listeners etc.
   */
  @Override
  public boolean logout() {

    boolean response = false;

    // Logout needs both the place and the agent. If either is missing, the caller is told the
    // agent is not logged in and agentLoggedOut is not fired.
    if ((ailPlace != null) && (ailAgent != null)) {

      Collection<RequestFailedException> coll;

      response = true;
      // The response stays true only if every Dn logout succeeded. The listeners are still removed
      // and the state is still cleared when one fails.
      coll = ailPlace.logout().values();
      for (RequestFailedException rfe : coll) {
        if (rfe != null) {
          getCTIListener().logError(rfe.getMessage());
          response = false;
        }
      }

      AilFactory ail = AilLoader.getAilFactory();
      // Remove service listener from services
      ail.removeServiceListener(ServiceStatus.Type.AIL, this);
      ail.removeServiceListener(ServiceStatus.Type.DATABASE, this);
      ail.removeServiceListener(ServiceStatus.Type.TELEPHONY, this);

      if (ailAgent != null) {
        // Remove agent listener
        ailAgent.removeAgentListener(this);
      }
      ailPlace = null;
      ailAgent = null;
      // originalInteraction and outgoingInteraction are not cleared here, so a transfer still in
      // progress keeps its references.
      ailInteraction = null;

      getCTIListener().agentLoggedOut();
    } else {
      getCTIListener().logError("Agent not logged in");
      return false;
    }

    return response;

  }

  /**
   * Return as a name value pair the user data relating to this call
   */
  @Override
  public String getUserData() {

    // With no active call, this returns an empty string rather than just the connection id.
    if (ailInteraction == null) {
      return kEmpty;
    }

    // Builds a query-string style result, for example "interactionID=42&case=7". Keys and values
    // are appended as they are and are not escaped, so an '&' or '=' inside data makes the string
    // ambiguous.
    StringBuffer sb = new StringBuffer();

    sb.append("interactionID=");
    sb.append(ailInteraction.getTConnectionId());

    Map<String, String> map = ailInteraction.getAttachedData();

    if (!map.isEmpty()) {

      Set<String> keys = map.keySet();
      String value;

      for (String key : keys) {
        value = map.get(key);
        sb.append("&" + key + "=" + value);
      }

    }

    return sb.toString();

  }

  /**
   * Used to drop an initiated or end an active call
   */
  @Override
  public boolean releaseCall() {

    boolean response = true;

    if (ailInteraction == null) {
      getCTIListener().logError("No call available to release.");
      return false;
    }

    try {
      // Only a call that is talking or still dialling can be released. Held or ringing calls are
      // rejected.
      if ((ailInteraction.getStatus() == Interaction.Status.TALKING)
          || (ailInteraction.getStatus() == Interaction.Status.DIALING)) {
        ailInteraction.releaseCall(null);
      } else {
        getCTIListener().logError("Call could not be released.");
        response = false;
      }

    } catch (RequestFailedException e) {
      getCTIListener().logError(e.getMessage());
      response = false;
    }

    return response;
  }

  /**
   * Performs a single step transfer
   */
  @Override
  public boolean transferCall(String toExtension) {

    if (ailInteraction == null) {
      getCTIListener().logError("No call available to transfer.");
      return false;
    }

    if ((toExtension == null) || (toExtension.equals(kEmpty))) {
      getCTIListener().logError("Extension to transfer to is blank.");
      return false;
    }

    if (ailInteraction.isSingleStepPossible()) {
      try {
        // The call is moved to originalInteraction before the request is sent. The active slot is
        // therefore already empty when the resulting interaction events arrive; a failed request
        // puts the call back.
        originalInteraction = ailInteraction;
        ailInteraction = null;
        // send transfer to new destination
        originalInteraction.singleStepTransfer(toExtension, kEmpty, kEmpty,
            null);
        return true;
      } catch (RequestFailedException e) {
        ailInteraction = originalInteraction;
        originalInteraction = null;
        getCTIListener().logError(e.getMessage());
        return false;
      }
    } else {
      getCTIListener().logError("Single Step Transfer is not possible.");
      return false;
    }

  }

  /**
   * Performs a dual step transfer
   */
  @Override
  public boolean initiateTransfer(String toExtension) {

    if (ailInteraction == null) {
      getCTIListener().logError("No call available to transfer.");
      return false;
    }

    if ((toExtension == null) || (toExtension.equals(kEmpty))) {
      getCTIListener().logError("Extension to transfer to is blank.");
      return false;
    }

    if (ailInteraction.isDualStepPossible()) {
      try {
        // As in the single step transfer, the call is moved before the request. The consultation
        // leg then arrives as an unknown DIALING interaction and becomes outgoingInteraction.
        originalInteraction = ailInteraction;
        ailInteraction = null;
        // send transfer to new destination
        originalInteraction.initiateTransfer(toExtension, kEmpty, kEmpty, null);
        return true;
      } catch (RequestFailedException e) {
        ailInteraction = originalInteraction;
        originalInteraction = null;
        getCTIListener().logError(e.getMessage());
        return false;
      }
    } else {
      getCTIListener().logError("Dual Step Transfer is not possible.");
      return false;
    }

  }

  /**
   * Completes a dual step transfer that initiateTransfer started. originalInteraction is not
   * cleared here; handleInteractionEvent clears it once that call goes idle.
   */
  @Override
  public boolean completeTransfer() {

    if (originalInteraction == null) {
      getCTIListener().logError("Completion of transfer was not possible.");
      return false;
    }

    try {

      originalInteraction.completeTransfer(null);

    } catch (RequestFailedException e) {
      getCTIListener().logError(e.getMessage());
      return false;
    }

    return true;
  }

  /**
   * Sends a ready / not ready message to the Genesys service.
   */
  @Override
  public boolean agentReady(boolean readyStatus) {

    if (ailPlace == null) {
      getCTIListener().logError("The agent place was not available.");
      return false;
    }

    Map<?, RequestFailedException> result = null;

    if (readyStatus) {
      result = ailPlace.ready();
    } else {
      result = ailPlace.notReady();
    }

    boolean returnAction = true;

    Collection<RequestFailedException> coll = result.values();

    for (RequestFailedException rfe : coll) {

      if (rfe != null) {
        getCTIListener().logError(rfe.getMessage());
        returnAction = false;
      }

    }

    return returnAction;
  }

  /**
   * Cancels a dual step transfer by dropping the consultation leg. Getting the original call back
   * is handled when the outgoing interaction reports IDLE in handleInteractionEvent.
   */
  @Override
  public boolean cancelTransfer() {

    boolean response = true;

    if (outgoingInteraction == null) {
      getCTIListener().logError("Transfer could not be cancelled.");
      return false;
    }

    try {
      if ((outgoingInteraction.getStatus() == Interaction.Status.TALKING)
          || (outgoingInteraction.getStatus() == Interaction.Status.DIALING)) {
        outgoingInteraction.releaseCall(null);
      } else {
        getCTIListener().logError("Transfer could not be cancelled.");
        response = false;
      }

    } catch (RequestFailedException e) {
      getCTIListener().logError(e.getMessage());
      response = false;
    }

    return response;

  }

  @Override
  public boolean resumeCall() {

    boolean response = true;

    if (ailInteraction == null) {
      getCTIListener().logError("No call available to retrieve.");
      return false;
    }

    try {
      if (ailInteraction.getStatus() == Interaction.Status.HELD) {
        ailInteraction.retrieveCall(null);
      } else {
        getCTIListener().logError("Call is not on hold.");
        response = false;
      }
    } catch (RequestFailedException e) {
      getCTIListener().logError(e.getMessage());
      response = false;
    }

    return response;

  }

  @Override
  public boolean holdCall() {

    boolean response = true;

    if (ailInteraction == null) {
      getCTIListener().logError("No call available to hold.");
      return false;
    }

    try {
      if (ailInteraction.getStatus() == Interaction.Status.TALKING) {
        ailInteraction.holdCall(null);
      } else {
        getCTIListener().logError("No active call to place on hold.");
        response = false;
      }
    } catch (RequestFailedException e) {
      getCTIListener().logError(e.getMessage());
      response = false;
    }

    return response;

  }

  @Override
  public boolean answerCall() {

    boolean response = true;

    if (ailInteraction == null) {

      getCTIListener().logError("No call available to answer.");
      return false;

    }

    try {
      if (ailInteraction.getStatus() == Interaction.Status.RINGING) {
        ailInteraction.answerCall(null);
      } else {
        getCTIListener().logError("Cannot answer the call.");
        response = false;
      }
    } catch (RequestFailedException e) {
      getCTIListener().logError(e.getMessage());
      response = false;
    }

    return response;

  }

  /**
   * Status changes are only logged. A lost telephony service does not change the connector's
   * state.
   */
  @Override
  public void serviceStatusChanged(ServiceStatus.Type type, String serviceName,
      ServiceStatus.Status status) {

    getCTIListener().logInformation(serviceName + " is " + status.toString());

  }

  @Override
  public void contactChanged(InteractionEvent event) {
    // Do nothing

  }

  @Override
  public void deleted() {
    // Do nothing

  }

  /**
   * Handle relevant Dn events coming in from the Ail service.
   */
  @Override
  public void handleDnEvent(DnEvent event) {

    // Every Dn event is logged before duplicate filtering, including repeated statuses that are
    // otherwise ignored.
    getCTIListener().logInformation(
        "Event Reason: " + event.getEventReason().toString());
    getCTIListener().logInformation("Event Status: " + event.getStatus().toString());

    // Bit of coding to prevent loops and possibly have several conditions
    // to evaluate
    if (event.getStatus() == dnStatus) {
      return;
    } else {
      // Moving from BUSY_NOTREADY to NOTREADY (a call ending) reasserts not ready on the Dn, so
      // the agent stays unavailable after the call. dnStatus is updated first so the event that
      // follows is treated as a duplicate, and the listener is not notified on this path.
      if ((dnStatus == Dn.Status.BUSY_NOTREADY)
          && (event.getStatus() == Dn.Status.NOTREADY)) {
        try {
          dnStatus = event.getStatus();
          event.getDn().notReady();
          return;
        } catch (Exception ex) {
          dnStatus = event.getStatus();
        }
      } else {
        if ((dnStatus == Dn.Status.BUSY_READY)
            && (event.getStatus() == Dn.Status.READY)) {
          try {
            // Reasserts ready on the Dn after a busy-ready call ends, using the same update-first
            // rule as the not-ready branch.
            dnStatus = event.getStatus();
            event.getDn().ready();
            return;
          } catch (Exception ex) {
            dnStatus = event.getStatus();
          }
        } else {
          dnStatus = event.getStatus();
        }
      }

    }

    if ((dnStatus == Dn.Status.BUSY_NOTREADY) || (dnStatus == Dn.Status.NOTREADY)) {
      getCTIListener().agentReady(false);
    }

    if ((dnStatus == Dn.Status.BUSY_READY) || (dnStatus == Dn.Status.READY)) {
      getCTIListener().agentReady(true);
    }

    if ((dnStatus == Dn.Status.LOGGED_OUT)
        || (dnStatus == Dn.Status.BUSY_LOGGED_OUT)) {

      // Instead of trying to handle the logout lets assume its the genesys
      // service throwing us out.
      if (ailPlace.getDns().contains(event.getDn())) {

        AilFactory ail = AilLoader.getAilFactory();
        // Remove service listener from services
        ail.removeServiceListener(ServiceStatus.Type.AIL, this);
        ail.removeServiceListener(ServiceStatus.Type.DATABASE, this);
        ail.removeServiceListener(ServiceStatus.Type.TELEPHONY, this);

        if (ailAgent != null) {
          // Remove agent listener
          ailAgent.removeAgentListener(this);
        }
        ailPlace = null;
        ailAgent = null;
        ailInteraction = null;

        getCTIListener().agentLoggedOut();
      }
    }
  }

  @Override
  public void handleInteractionEvent(InteractionEvent event) {

    // Display only voice call interactions ignore all others
    if (event.getInteraction().getType() != Interaction.Type.PHONE_CALL) {
      getCTIListener().logInformation(
          "Ignored interaction of type: "
                  + event.getInteraction().getType().toString());
      return;
    }

    // The status is taken from the event, while the checks on originalInteraction below read the
    // interaction's current status. The two can differ.
    Interaction.Status status = event.getStatus();
    InteractionEvent.EventReason eventReason = event.getEventReason();
    InteractionVoice interaction = (InteractionVoice) event.getInteraction();

    // Catch status changes from the Original Interaction
    if (interaction == originalInteraction) {
      getCTIListener().logInformation(
          "Original Interaction: Status: " + status + " Reason: "
              + eventReason);
      // if the original interaction is idle drop this one and make the new
      // one the active call
      if (originalInteraction.getStatus() == Interaction.Status.IDLE) {
        try {
          originalInteraction.save();
          originalInteraction = null;
          if ((outgoingInteraction != null)
              && (outgoingInteraction.getStatus() == Interaction.Status.TALKING)) {
            ailInteraction = outgoingInteraction;
            outgoingInteraction = null;
            getCTIListener().transferCancelled();
          }
        } catch (RequestFailedException e) {
          getCTIListener().logError(e.getMessage());
        }

      }

    }

    // Interaction for connected call
    if (interaction == ailInteraction) {
      getCTIListener().logInformation(
          "Active Interaction: Status: " + status + " Reason: "
              + eventReason);

      if (status == Interaction.Status.TALKING) {
        getCTIListener().callAnswered();
      }

      if (status == Interaction.Status.IDLE) {
        try {
          ailInteraction.save();
          ailInteraction = null;
          // if the original interaction is on HOLD ie: we abandoned a
          // transfer and we answered the incoming call
          // Retrieve the original call and cancel the transfer
          if ((originalInteraction != null)
              && (originalInteraction.getStatus() == Interaction.Status.HELD)) {
            ailInteraction = originalInteraction;
            originalInteraction = null;
            ailInteraction.retrieveCall(null);
            getCTIListener().transferCancelled();
          } else {
            getCTIListener().callEnded();
          }
        } catch (RequestFailedException e) {
          getCTIListener().logError(e.getMessage());
        }
      }
    } else {
      if (outgoingInteraction == interaction) {
        getCTIListener().logInformation(
            "Outgoing Interaction: Status: " + status + " Reason: "
                + eventReason);
        // Caught event for the transfer destination interaction.
        // if this drops out drop it from the server and make the original
        // interaction active again
        if (status == Interaction.Status.IDLE) {
          try {
            outgoingInteraction.save();
          } catch (RequestFailedException e) {
            getCTIListener().logInformation(e.getMessage());
          }
          if ((originalInteraction != null)
              && (originalInteraction.getStatus() == Interaction.Status.HELD)) {
            try {
              originalInteraction.retrieveCall(null);
              ailInteraction = originalInteraction;
              originalInteraction = null;
              getCTIListener().transferCancelled();
            } catch (RequestFailedException e) {
              getCTIListener().logError(e.getMessage());
            }
          }
        }

        // A busy transfer destination is reported while the leg is still dialling. The held
        // original call is retrieved without releasing the outgoing leg.
        if ((status == Interaction.Status.DIALING)
            && (eventReason == InteractionEvent.EventReason.DESTINATION_BUSY)) {
          if ((originalInteraction != null)
              && (originalInteraction.getStatus() == Interaction.Status.HELD)) {
            try {
              originalInteraction.retrieveCall(null);
              ailInteraction = originalInteraction;
              originalInteraction = null;
              getCTIListener().logError("Transfer destination was busy.");
              getCTIListener().transferCancelled();
            } catch (RequestFailedException e) {
              getCTIListener().logError(e.getMessage());
            }
          }
        }
      }

      else {
        getCTIListener().logInformation(
            "Unknown Interaction: Status: " + status + " Reason: "
                + eventReason);
        // Call from somewhere or the dialler to us
        if (status == Interaction.Status.RINGING) {
          ailInteraction = interaction;
          getCTIListener().callIncoming();
        }
        // A dialling call that is not tracked is assumed to be a transfer's consultation leg.
        if (status == Interaction.Status.DIALING) {
          outgoingInteraction = interaction;
        }
        if (status == Interaction.Status.IDLE) {
          try {
            interaction.save();
          } catch (RequestFailedException e) {
            getCTIListener().logInformation(e.getMessage());
          }
        }
      }
    }
  }

  @Override
  public void handlePlaceEvent(PlaceEvent event) {
    // Do nothing
  }

  @Override
  public void handleAgentEvent(AgentEvent event) {
    // Do nothing
  }

  @Override
  public void placeChanged(Place place) {
    // Do nothing

  }

  @Override
  public void dnAdded(String dnId) {
    // Do nothing

  }

  @Override
  public void dnRemoved(String dnId) {
    // Do nothing

  }

  @Override
  public void idModified(String id) {
    // Do nothing

  }

}
