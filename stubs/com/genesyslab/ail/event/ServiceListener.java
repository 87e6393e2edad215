/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail.event;

import com.genesyslab.ail.ServiceStatus;

/** Hears of a service going up or down. */
public interface ServiceListener {

  void serviceStatusChanged(ServiceStatus.Type type, String serviceName,
      ServiceStatus.Status status);
}
