/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

import com.genesyslab.ail.event.AgentListener;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** An agent: logs in to a place under its own id, and hears of its Dns and calls. */
public class Agent extends Person {

  private final String password;

  final List<AgentListener> listeners = new CopyOnWriteArrayList<AgentListener>();

  Agent(String id, String password) {
    super(id);
    this.password = password;
  }

  public Set<String> getLoginIds() {
    return Collections.singleton(id);
  }

  public boolean checkPassword(String candidate) {
    return (password == null) ? (candidate == null) : password.equals(candidate);
  }

  public void addAgentListener(AgentListener listener) {
    listeners.add(listener);
  }

  public void removeAgentListener(AgentListener listener) {
    listeners.remove(listener);
  }
}
