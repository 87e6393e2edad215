/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

import com.genesyslab.ail.exception.RequestFailedException;

/** A contact handled at a place. */
public abstract class Interaction {

  public enum Type {
    PHONE_CALL
  }

  public enum Status {
    RINGING, TALKING, HELD, IDLE, DIALING
  }

  Status status;

  public abstract Type getType();

  public Status getStatus() {
    return status;
  }

  /** Done with: the place forgets the interaction. */
  public abstract void save() throws RequestFailedException;
}
