package norvora.util.tools.cti.simulator;

import java.util.Map;

/**
 * The <code>Call</code> class is an extension of the
 * <code>CallNotification</code> class. It represents a call.
 */
public class Call extends CallNotification {

  /**
   * Unique id used to identify this <code>Call</code> over the serial stream
   */
  private final static long serialVersionUID = 1;

  private final Agent destinationAgent;

  private Agent initiatingAgent;

  private int transferCallID;

  /**
   * Creates a non-initiated call
   */
  public Call(String callOrigin, Agent callDestination,
    Map<String, String> userData) {
    // A plain call has no initiating agent, so the origin is the given caller string.
    super(callOrigin, callDestination.getLocation(), userData);
    this.destinationAgent = callDestination;
  }

  /**
   * Used for transfers. The origin is the agent that transfers, and transferID links the new call
   * to the call it came from.
   */
  private Call(Agent initiatingAgent, Agent destinationAgent,
    Map<String, String> userData, int transferID) {
    super(initiatingAgent.getLocation(), destinationAgent.getLocation(),
      userData);
    this.destinationAgent = destinationAgent;
    this.initiatingAgent = initiatingAgent;
    this.transferCallID = transferID;
  }

  /**
   * Sends the call out to the destination agent and marks the agent as busy
   */
  public void sendCall() throws Exception {

    // The notification is built after the status is set, so it carries kRinging.
    setStatus(CallNotification.kRinging);
    // send basic call to destination
    CallNotification call = new CallNotification(this);
    destinationAgent.sendNotification(call);

    // if a call is ringing on the phone, then the agent is busy
    destinationAgent.setStatus(Agent.kBusy);
  }

  /**
   * Updates the state of this call from a notification received from an agent
   * and notifies the agents involved as needed
   * 
   * @param callNotification
   *          The notification received
   */
  public void receivedNotification(CallNotification callNotification)
    throws Exception {

    // get the present state that we're in
    final int state = getStatus();

    // The previous state is saved first so that a kTransferComplete notification can restore it.
    setStatus(callNotification.getStatus());

    // if the call has just been released then lets tell both agents
    if (getStatus() == CallNotification.kEnded) {
      // create the call and tell the TServer and respond back
      CallNotification notification = new CallNotification(this);
      destinationAgent.sendNotification(notification);

      if (initiatingAgent != null) {
        initiatingAgent.sendNotification(notification);
      }

      // change the call destination to allow more access
      destinationAgent.setStatus(Agent.kNotBusy);
    } else {
      // if the call has been removed, then lets put it back into our rightful
      // state
      if (getStatus() == CallNotification.kTransferComplete) {

        Call originatingCall = TServerSimulator.getCall(transferCallID);
        // if we have the call with release call
        if (originatingCall != null) {
          // The original call is released and this call takes over its caller as origin. This
          // drops the initiating agent and puts the saved status back.
          originatingCall.releaseCall();
          setOrigin(originatingCall.getCallOrigin());
          setStatus(state);
        }
        // else if the call is to be resumed
      } else {
        if (getStatus() == CallNotification.kCancelTransfer) {
          // we are supposed to answer a cancel transfer request, so lets
          // resume the originating call

          Call originatingCall = TServerSimulator.getCall(transferCallID);
          // if we have grabbed the originating call, then let it know to go
          // swanning as the call is complete
          if (originatingCall != null) {
            originatingCall.resumeCall();
          }
          // A cancelled transfer resumes the original call and then releases this one.
          releaseCall();
        }
      }
    }
  }

  /**
   * Sets the origin of the call; the call then no longer has an initiating
   * agent
   */
  protected void setOrigin(String origin) {
    super.setOrigin(origin);
    // Clearing the initiator stops later notifications from going to the transferring agent.
    this.initiatingAgent = null;
  }

  /**
   * Resumes the call and notifies the destination agent
   */
  public void resumeCall() throws Exception {
    setStatus(CallNotification.kActive);
    CallNotification notification = new CallNotification(this);
    destinationAgent.sendNotification(notification);
  }

  /**
   * Releases the call, notifies the destination agent and marks it as no
   * longer busy
   */
  public void releaseCall() throws Exception {
    setStatus(CallNotification.kEnded);
    CallNotification call = new CallNotification(this);
    destinationAgent.sendNotification(call);

    // change the destination number to allow changes
    destinationAgent.setStatus(Agent.kNotBusy);
  }

  /**
   * Transfers the call to the agent named in the transfer notification, or
   * resumes it if that agent is not ready
   */
  public void transferNotification(TransferNotification transfer)
    throws Exception {
    setStatus(CallNotification.kHeld);

    // Only an agent in state kReady can take a transfer; busy or missing agents cause the call to
    // resume after a one second pause.
    final Agent agent = TServerSimulator.getAgent(transfer.getCallDestination());
    // if the agent does not exist, or it's not free at the moment
    if ((agent == null) || (agent.getStatus() != Agent.kReady)) {
      // if there is no agent to transfer to
      Thread.sleep(1000);
      // return it to the call end point, so we can continue our normal
      // business
      setStatus(CallNotification.kActive);
      CallNotification call = new CallNotification(this);
      destinationAgent.sendNotification(call);
    } else {
      final Call newCall = new Call(destinationAgent, agent, getUserData(),
        getCallID());
      newCall.dial();
      // In a cold transfer the original call is released at once and the new call takes over the
      // original caller. A warm transfer keeps both calls open.
      if (!transfer.isWarmTransfer()) {
        releaseCall();
        // set the initiator to null as it no longer dictates on this call
        initiatingAgent = null;
        newCall.setOrigin(getCallOrigin());
      }
    }
  }

  /**
   * Places the call out into the network to be received by the agents on this
   * TServer connection
   */
  public void dial() throws Exception {
    // The call is registered before anyone is notified, so that getCall can find it while
    // notifications are being handled.
    setStatus(CallNotification.kDialing);
    // place call in the map
    TServerSimulator.registerCall(this);
    CallNotification call = new CallNotification(this);

    // tell the person who is about to putting stuff down
    if (initiatingAgent != null) {
      initiatingAgent.sendNotification(call);
    }

    // tell the place that the person has been put on hold
    call.setStatus(CallNotification.kRinging);
    // The same notification object is reused: the initiator sees kDialing and the destination sees
    // kRinging.
    destinationAgent.sendNotification(call);

    // if a call is ringing on the phone, then the agent is busy
    destinationAgent.setStatus(Agent.kBusy);
  }
}
