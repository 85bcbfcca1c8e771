/*
 * The work done on a single input by each parallel task, returning its output.
 */
package com.rentelix.concurrent;

public interface IServiceFunc<I, O> {
	O process(I input);
}
