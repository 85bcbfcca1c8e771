/*
 * Defines a callback through which an observer receives a list of project descriptions.
 */
package com.fenvalio.projectcollector;

import java.util.List;

public interface IProjectObserver {

    void receive(List<ProjectDescription> projects);
}
