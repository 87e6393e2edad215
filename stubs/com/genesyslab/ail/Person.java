/*
 * Stand-in for the Genesys AIL client library, which cannot be had here: only the members that
 * GenesysCTIConnector calls, doing their work through the CTI simulator (see README.md).
 */
package com.genesyslab.ail;

/** A person known to the server, by id. */
public class Person {

  final String id;

  Person(String id) {
    this.id = id;
  }
}
