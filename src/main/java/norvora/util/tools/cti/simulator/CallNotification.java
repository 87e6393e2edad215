package norvora.util.tools.cti.simulator;

import java.io.Serializable;
import java.util.Map;

/**
 * This class identifies calls
 *
 */
public class CallNotification implements Serializable
{

  /**
   * Call Ringing
   */
  public static final int kRinging = 0;

  /**
   * Call Active
   */
  public static final int kActive = 1;

  /**
   * Call Ended
   */
  public static final int kEnded = 2;

  /**
   * Call Held
   */
  public static final int kHeld = 3;

  /**
   * Call Dialing
   */
  public static final int kDialing = 4;

  /**
   * Call Initialising
   */
  public static final int kInitial = 5;

  /**
   * Completing Transfer
   */
  public static final int kTransferComplete = 6;

  /**
   * Cancelling Transfer
   */
  public static final int kCancelTransfer = 7;

  private static final long serialVersionUID = 1L;

  private final int callID;

  private final Map<String, String> callData;

  private int status;

  private String callOrigin;

  private final String callDestination;

  /**
   * Creates a call notification.
   *
   * @param callOrigin Origin of the call.
   * @param callDestination Destination of the call.
   * @param callData User defined data associated with the call.
   */
  public CallNotification(String callOrigin, String callDestination,
    Map<String, String> callData)
  {

    status = CallNotification.kInitial;
    this.callOrigin = callOrigin;
    this.callDestination = callDestination;
    // IDs come from a single synchronized counter in TServerSimulator, so each new notification
    // gets a distinct ID within one server process.
    callID = TServerSimulator.getNextCallID();
    this.callData = callData;
  }

  /**
   * A copy constructor
   */
  public CallNotification(CallNotification cn)
  {

    // Keeps the same call ID, so the copy is equal to the source under equals(). The user data map
    // reference is shared, not duplicated.
    callID = cn.callID;
    status = cn.status;
    callOrigin = cn.callOrigin;
    callDestination = cn.callDestination;
    callData = cn.callData;
  }

  /**
   * Gets the origin of the call.
   *
   * @return String representing the call origin.
   */
  public String getCallOrigin()
  {

    return callOrigin;
  }

  /**
   * Gets the call ID.
   *
   * @return Call ID.
   */
  public int getCallID()
  {

    return callID;
  }

  /**
   * Gets the destination of the call.
   *
   * @return String representing the call destination.
   */
  public String getCallDestination()
  {

    return callDestination;
  }

  /**
   * Sets the status of the call.
   *
   * @param status The status for the call.
   */
  public void setStatus(int status)
  {

    this.status = status;
  }

  /**
   * Retrieves the status of the call.
   *
   * @return Integer representing the status.
   */
  public int getStatus()
  {

    return status;
  }

  /**
   * Indicates whether some other object is "equal to" this one based on the ID
   * of the call.
   *
   * @param obj The reference object with which to compare.
   * @return true if this object is the same as the obj argument; false
   * otherwise.
   */
  public boolean equals(Object obj)
  {

    // Equality rests only on the call ID; status, origin and destination are ignored, so an
    // updated status for the same call still matches.
    if (obj == null)
    {
      return false;
    }
    else if (!(obj instanceof CallNotification))
    {
      return false;
    }
    else
    {
      final CallNotification cn = (CallNotification) obj;
      return getCallID() == cn.getCallID();
    }
  }

  /**
   * Returns the call ID, which equals() compares, so equal notifications hash alike.
   * @return Hash code of this object.
   */
  public int hashCode()
  {

    return callID;
  }

  /**
   * Provides a textual representation of the status.
   *
   * @return String representing the status of the call.
   */
  public String getStatusString()
  {

    // The transfer states kTransferComplete and kCancelTransfer have no case here and show as
    // "Unknown".
    switch (status)
    {

      case CallNotification.kActive:
        return "Active";
      case CallNotification.kDialing:
        return "Dialing";
      case CallNotification.kEnded:
        return "Ended";
      case CallNotification.kHeld:
        return "Held";
      case CallNotification.kInitial:
        return "Initial";
      case CallNotification.kRinging:
        return "Ringing";
      default:
        return "Unknown";
    }
  }

  /**
   * Gets the user data associated with the call.
   *
   * @return UserData.
   */
  public Map<String, String> getUserData()
  {

    return callData;
  }

  /**
   * Only subclasses and this package can change the origin; the destination is final.
   */
  protected void setOrigin(String origin)
  {

    callOrigin = origin;
  }
}
