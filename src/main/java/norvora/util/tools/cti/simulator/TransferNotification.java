/*
 * Carries a request to move a call ID to a target location. The warm flag is true from
 * initiateTransfer and false from transferCall, and ServerAgent looks up the call by that ID.
 */
package norvora.util.tools.cti.simulator;

import java.io.Serializable;

public class TransferNotification implements Serializable {

  private static final long serialVersionUID = 1L;

  private final int callID;

  private final String toLocation;

  private final boolean warmTransfer;

  public TransferNotification(int callID, String toLocation, boolean warmTransfer) {
    super();
    this.callID = callID;
    this.toLocation = toLocation;
    this.warmTransfer = warmTransfer;
  }

  public int getCallID() {
    return callID;
  }

  public String getCallDestination() {
    return toLocation;
  }

  public boolean isWarmTransfer() {
    return warmTransfer;
  }

}
