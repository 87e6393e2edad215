/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

import java.net.InetAddress;

/**
 * Loads the library for a server: the factory of the last loader serves that loader's host and
 * port, or is null when the loader could not start, with the cause in getInitException.
 */
public class AilLoader {

  public enum ApplicationType {
    CLIENT
  }

  private static AilFactory stFactory;

  private static Exception stInitException;

  public AilLoader(String host, int port, String backupHost, int backupPort, String user,
      String password, String applicationName, ApplicationType type, int connectTimeout,
      int requestTimeout) {
    try {
      InetAddress.getByName(host);
      stFactory = new AilFactory(host, port, password);
      stInitException = null;
    } catch (Exception e) {
      stFactory = null;
      stInitException = e;
    }
  }

  /** The simulator keeps no trace. */
  public void noTrace() {
  }

  /** The simulator keeps no log file. */
  public void noLogFile() {
  }

  public static AilFactory getAilFactory() {
    return stFactory;
  }

  public static Exception getInitException() {
    return stInitException;
  }
}
