/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail.event;

import com.genesyslab.ail.Dn;

/** A Dn's new status, and the request that led to it. */
public class DnEvent {

  private final Dn dn;

  private final Dn.Status status;

  private final String reason;

  public DnEvent(Dn dn, Dn.Status status, String reason) {
    this.dn = dn;
    this.status = status;
    this.reason = reason;
  }

  public Dn getDn() {
    return dn;
  }

  public Dn.Status getStatus() {
    return status;
  }

  public String getEventReason() {
    return reason;
  }
}
