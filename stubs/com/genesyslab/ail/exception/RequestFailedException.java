/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail.exception;

/** A request the server refused, or could not be sent; the message says why. */
public class RequestFailedException extends Exception {

  private static final long serialVersionUID = 1L;

  public RequestFailedException(String message) {
    super(message);
  }
}
