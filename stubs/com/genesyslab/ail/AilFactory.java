/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

import com.genesyslab.ail.event.ServiceListener;

import java.util.HashMap;
import java.util.Map;

/** The people and places of one server. */
public class AilFactory {

  final String host;

  final int port;

  private final String password;

  private final Map<String, Agent> agents = new HashMap<String, Agent>();

  AilFactory(String host, int port, String password) {
    this.host = host;
    this.port = port;
    this.password = password;
  }

  public synchronized Person getPerson(String id) {
    Agent agent = agents.get(id);
    if (agent == null) {
      agent = new Agent(id, password);
      agents.put(id, agent);
    }
    return agent;
  }

  /** A place with one Dn named after it; null for an empty name. */
  public Place getPlace(String name) {
    if ((name == null) || name.isEmpty()) {
      return null;
    }
    return new Place(this, name);
  }

  /** The simulator has no service status to report, so no listener is ever called. */
  public void addServiceListener(ServiceStatus.Type type, ServiceListener listener) {
  }

  public void removeServiceListener(ServiceStatus.Type type, ServiceListener listener) {
  }
}
