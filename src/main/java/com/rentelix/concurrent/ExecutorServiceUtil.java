/*
 * Runs a processing function over a list of inputs in parallel, in consecutive batches of at most
 * maxThread items. Both entry points copy the inputs, cut off one batch at a time and pass it to
 * parallelExecute, which gives each batch its own thread pool and returns the outputs in input
 * order. execute hands each batch's outputs to an observer and checks shouldStop between batches;
 * executeNonStop ignores the flag and returns all outputs joined.
 */
package com.rentelix.concurrent;

import com.rentelix.logging.LogUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class ExecutorServiceUtil<I, O> {

	private IServiceFunc<I, O> processor;
	private Logger logger;
	/**
	 * Volatile so that a stop set from another thread is seen at the next batch boundary; the
	 * batch already running still finishes.
	 */
	private volatile boolean shouldStop;
	
	public ExecutorServiceUtil(IServiceFunc<I, O> processor, Logger logger) {
		this.processor = processor;
		this.logger = logger;
	}
	

	public boolean getShouldStop() {
		return shouldStop;
	}

	public void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}
	
	// execute in batches of at most maxThread items, notifying the observer after each batch.
	public void execute(List<I> inputs, IServiceObserver<O> observer, int maxThread) {

		// A stop requested before this call is therefore ignored.
		setShouldStop(false);

		LinkedList<I> newInputs = new LinkedList<I>(inputs);

		// while not process all input items
		while (newInputs.size() > 0 && !shouldStop) {
			
			LinkedList<Callable<O>> tasks = new LinkedList<Callable<O>>(); // get a new batch
			
			for (boolean batchOk = false; !batchOk;) {

				final I input = newInputs.get(0);

				tasks.add(new Callable<O>() {
					@Override
					public O call() throws Exception {
						return processor.process(input);
					}
				});

				newInputs.remove(0);
				// Five inputs with maxThread 2 give batches of 2, 2 and 1; a maxThread below 1
				// never equals the size, so all inputs go into one batch.
				batchOk = tasks.size() == maxThread || newInputs.size() == 0;
			}

			observer.notify(parallelExecute(tasks));
		}
	}

	// execute non-stop        
	public List<O> executeNonStop(List<I> inputs, int maxThread) {
		LinkedList<I> newInputs = new LinkedList<I>(inputs);
		LinkedList<O> outputs = new LinkedList<O>();

		while (newInputs.size() > 0) {
			
			LinkedList<Callable<O>> tasks = new LinkedList<Callable<O>>();
			
			for (boolean batchOk = false; !batchOk;) {
				final I input = newInputs.get(0);

				tasks.add(new Callable<O>() {
					@Override
					public O call() throws Exception {
						return processor.process(input);
					}
				});

				newInputs.remove(0);
				batchOk = tasks.size() == maxThread || newInputs.size() == 0;
			}

			outputs.addAll(parallelExecute(tasks));
		}

		return outputs;
	}

	private List<O> parallelExecute(List<Callable<O>> tasks) {
		LinkedList<O> result = new LinkedList<O>();

		if (tasks.size() > 0) {
			ExecutorService s = null;
			try {
				s = Executors.newFixedThreadPool(tasks.size());
				List<Future<O>> results = s.invokeAll(tasks);
				for (Future<O> f : results) {
					if (f != null) {
						// A task that threw makes get throw; the error is logged and the outputs
						// gathered so far are returned.
						result.add(f.get());
					}
				}

				return result;

			} catch (Exception e) {
				LogUtil.logError(logger, e);
			} finally {
				if (s != null) {
					s.shutdownNow();
				}
			}
		}
		return result;
	}
}
