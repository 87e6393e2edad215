/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail.event;

import com.genesyslab.ail.Interaction;

/** An interaction's new status, with the reason where there is one. */
public class InteractionEvent {

  public enum EventReason {
    DESTINATION_BUSY
  }

  private final Interaction interaction;

  private final Interaction.Status status;

  private final EventReason reason;

  public InteractionEvent(Interaction interaction, Interaction.Status status,
      EventReason reason) {
    this.interaction = interaction;
    this.status = status;
    this.reason = reason;
  }

  public Interaction getInteraction() {
    return interaction;
  }

  public Interaction.Status getStatus() {
    return status;
  }

  public EventReason getEventReason() {
    return reason;
  }
}
