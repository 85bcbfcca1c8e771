package com.fenvalio.projectcollector;

/**
 * A project that the collector hands to its observers.
 */
public class ProjectDescription {
}
