/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail.event;

/** A change to the agent itself; the simulator reports none. */
public class AgentEvent {
}
