/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail.event;

import com.genesyslab.ail.Place;

/** Hears of an agent: its Dns, its interactions, its place and itself. */
public interface AgentListener {

  void handleDnEvent(DnEvent event);

  void handleInteractionEvent(InteractionEvent event);

  void handlePlaceEvent(PlaceEvent event);

  void handleAgentEvent(AgentEvent event);

  void contactChanged(InteractionEvent event);

  void deleted();

  void placeChanged(Place place);

  void dnAdded(String dnId);

  void dnRemoved(String dnId);

  void idModified(String id);
}
