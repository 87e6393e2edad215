/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

import com.genesyslab.ail.exception.RequestFailedException;

import java.util.Map;

import norvora.util.tools.cti.simulator.CallNotification;
import norvora.util.tools.cti.simulator.TransferNotification;

/** A simulator call at a place: one object per call id. */
public class InteractionVoice extends Interaction {

  private final Place place;

  CallNotification call;

  /** The leg dialled by a transfer this call initiated. */
  InteractionVoice consultation;

  InteractionVoice(Place place, CallNotification call) {
    this.place = place;
    this.call = call;
  }

  /** Takes the state the simulator reports. */
  void update(CallNotification notification) {
    call = notification;
    switch (notification.getStatus()) {
      case CallNotification.kRinging:
        status = Status.RINGING;
        break;
      case CallNotification.kActive:
        status = Status.TALKING;
        break;
      case CallNotification.kHeld:
        status = Status.HELD;
        break;
      case CallNotification.kEnded:
        status = Status.IDLE;
        break;
      case CallNotification.kDialing:
        status = Status.DIALING;
        break;
      default:
        break;
    }
  }

  /** Sends the call to the simulator in a new state, which becomes this call's. */
  private void send(int state, Status newStatus) throws RequestFailedException {
    CallNotification copy = new CallNotification(call);
    copy.setStatus(state);
    Place.send(() -> place.client.sendNotification(copy));
    status = newStatus;
  }

  @Override
  public Type getType() {
    return Type.PHONE_CALL;
  }

  public String getTConnectionId() {
    return String.valueOf(call.getCallID());
  }

  public Map<String, String> getAttachedData() {
    return call.getUserData();
  }

  public void answerCall(Map<String, String> reasons) throws RequestFailedException {
    send(CallNotification.kActive, Status.TALKING);
  }

  public void holdCall(Map<String, String> reasons) throws RequestFailedException {
    send(CallNotification.kHeld, Status.HELD);
  }

  public void retrieveCall(Map<String, String> reasons) throws RequestFailedException {
    send(CallNotification.kActive, Status.TALKING);
  }

  public void releaseCall(Map<String, String> reasons) throws RequestFailedException {
    send(CallNotification.kEnded, status);
  }

  public boolean isSingleStepPossible() {
    return status == Status.TALKING;
  }

  public boolean isDualStepPossible() {
    return status == Status.TALKING;
  }

  public void singleStepTransfer(String destination, String location, String reason,
      Map<String, String> data) throws RequestFailedException {
    transfer(destination, false);
  }

  /** A warm transfer holds this call; the leg it dials arrives next, as DIALING. */
  public void initiateTransfer(String destination, String location, String reason,
      Map<String, String> data) throws RequestFailedException {
    place.transferring = this;
    transfer(destination, true);
    status = Status.HELD;
  }

  private void transfer(String destination, boolean warm) throws RequestFailedException {
    Place.send(() -> place.client.sendNotification(new TransferNotification(call.getCallID(),
        destination, warm)));
  }

  /** Hands the call over by completing its consultation leg. */
  public void completeTransfer(Map<String, String> reasons) throws RequestFailedException {
    if (consultation == null) {
      throw new RequestFailedException("No transfer to complete.");
    }
    consultation.send(CallNotification.kTransferComplete, Status.IDLE);
    consultation = null;
  }

  @Override
  public void save() throws RequestFailedException {
    place.forget(this);
  }
}
