/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

/** The one directory number of a place. */
public class Dn {

  public enum Status {
    READY, NOTREADY, BUSY_READY, BUSY_NOTREADY, LOGGED_OUT, BUSY_LOGGED_OUT
  }

  public enum Action {
    LOGIN
  }

  public enum Workmode {
    UNKNOWN
  }

  final String id;

  private final Place place;

  Dn(Place place, String id) {
    this.place = place;
    this.id = id;
  }

  /** Login is possible while the place is not logged in. */
  public boolean isPossible(Action action) {
    return (action == Action.LOGIN) && !place.isLoggedIn();
  }

  public void ready() {
    place.ready();
  }

  public void notReady() {
    place.notReady();
  }
}
