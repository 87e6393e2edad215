/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

/** The services a listener can follow, and their states. */
public final class ServiceStatus {

  public enum Type {
    AIL, DATABASE, TELEPHONY
  }

  public enum Status {
  }

  private ServiceStatus() {
  }
}
