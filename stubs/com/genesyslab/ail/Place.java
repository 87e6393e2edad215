/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

import com.genesyslab.ail.event.AgentListener;
import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionEvent;
import com.genesyslab.ail.exception.RequestFailedException;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import norvora.util.tools.cti.simulator.CallNotification;
import norvora.util.tools.cti.simulator.ClientAgent;

/**
 * A place: its login is a simulator ClientAgent at this place, whose call notifications reach the
 * agent's listeners as interaction events. Each request answers a map of Dn id to null, or to
 * the failure.
 */
public class Place {

  private final AilFactory factory;

  private final Dn dn;

  private Agent agent;

  ClientAgent client;

  /** The interaction that initiated a transfer, whose consultation leg comes next. */
  InteractionVoice transferring;

  private final Map<Integer, InteractionVoice> interactions =
      new Hashtable<Integer, InteractionVoice>();

  Place(AilFactory factory, String name) {
    this.factory = factory;
    this.dn = new Dn(this, name);
  }

  public Collection<Dn> getDns() {
    return Collections.singletonList(dn);
  }

  boolean isLoggedIn() {
    return client != null;
  }

  public Map<String, RequestFailedException> login(String loginId, String password,
      String queue, Dn.Workmode workmode, Map<String, String> reasons) {
    agent = (Agent) factory.getPerson(loginId);
    ClientAgent candidate = new ClientAgent(loginId, dn.id);
    candidate.registerListener(this::notified);
    return request(() -> {
      candidate.login(factory.host, factory.port);
      client = candidate;
    });
  }

  public Map<String, RequestFailedException> logout() {
    return request(() -> {
      client.logout();
      client = null;
    });
  }

  public Map<String, RequestFailedException> ready() {
    return report(request(() -> client.ready()), Dn.Status.READY);
  }

  public Map<String, RequestFailedException> notReady() {
    return report(request(() -> client.notReady()), Dn.Status.NOTREADY);
  }

  interface Request {
    void send() throws Exception;
  }

  /** Sends a request to the simulator; whatever stops it fails the request. */
  static void send(Request request) throws RequestFailedException {
    try {
      request.send();
    } catch (Exception e) {
      throw new RequestFailedException(String.valueOf(e.getMessage()));
    }
  }

  private Map<String, RequestFailedException> request(Request request) {
    RequestFailedException failure = null;
    try {
      send(request);
    } catch (RequestFailedException e) {
      failure = e;
    }
    return Collections.singletonMap(dn.id, failure);
  }

  private Map<String, RequestFailedException> report(Map<String, RequestFailedException> result,
      Dn.Status status) {
    if (result.get(dn.id) == null) {
      DnEvent event = new DnEvent(dn, status, status.name());
      for (AgentListener listener : agent.listeners) {
        listener.handleDnEvent(event);
      }
    }
    return result;
  }

  void forget(InteractionVoice interaction) {
    interactions.remove(interaction.call.getCallID());
  }

  /** A call notification from the simulator, on the ClientAgent's listener thread. */
  private void notified(CallNotification call) {
    InteractionVoice interaction = interactions.get(call.getCallID());
    if (interaction == null) {
      interaction = new InteractionVoice(this, call);
      interactions.put(call.getCallID(), interaction);
      if ((call.getStatus() == CallNotification.kDialing) && (transferring != null)) {
        transferring.consultation = interaction;
        transferring = null;
      }
    }
    interaction.update(call);
    InteractionEvent event = new InteractionEvent(interaction, interaction.getStatus(), null);
    for (AgentListener listener : agent.listeners) {
      listener.handleInteractionEvent(event);
    }
  }
}
