/*
 * Receives the outputs of each finished batch, in input order.
 */
package com.rentelix.concurrent;

import java.util.List;

public interface IServiceObserver<O> {
	void notify(List<O> output);
}
