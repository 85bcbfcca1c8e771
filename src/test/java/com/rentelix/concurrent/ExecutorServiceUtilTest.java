/*
 * Tests ExecutorServiceUtil, which applies an IServiceFunc to a list of inputs in batches of a
 * given size. execute hands each batch's outputs to an observer and can be stopped between
 * batches, while executeNonStop returns every output. The shared timesTen function throws on 3, so
 * the tests can show what a failing task does to its batch.
 */
package com.rentelix.concurrent;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ExecutorServiceUtilTest {

	private final Logger logger = Logger.getLogger(ExecutorServiceUtilTest.class);
	private final List<Integer> inputs = Arrays.asList(1, 2, 3, 4, 5);
	/**
	 * Collects one entry per observer call. JUnit makes a new instance for each test, so it starts
	 * empty every time.
	 */
	private final List<List<Integer>> batches = new ArrayList<List<Integer>>();

	/** Multiplies by ten, and fails on 3. */
	private final ExecutorServiceUtil<Integer, Integer> timesTen = new ExecutorServiceUtil<Integer, Integer>(
			new IServiceFunc<Integer, Integer>() {
				@Override
				public Integer process(Integer input) {
					if (input == 3) {
						throw new IllegalArgumentException("three");
					}
					return input * 10;
				}
			}, logger);

	@Test
	public void executeNotifiesOncePerBatchInInputOrder() {
		List<Integer> unordered = new ArrayList<Integer>(Arrays.asList(5, 4, 2, 1, 6));
		timesTen.execute(unordered, new IServiceObserver<Integer>() {
			@Override
			public void notify(List<Integer> output) {
				batches.add(output);
			}
		}, 2);
		// With a batch size of 2, [5,4,2,1,6] splits into [5,4], [2,1] and [6]. The outputs keep
		// input order within and across batches.
		assertEquals(Arrays.asList(Arrays.asList(50, 40), Arrays.asList(20, 10), Arrays.asList(60)), batches);
		// The caller's list must not be sorted or otherwise changed.
		assertEquals(Arrays.asList(5, 4, 2, 1, 6), unordered);
	}

	@Test
	public void observerCanStopBeforeTheNextBatch() {
		timesTen.execute(inputs, new IServiceObserver<Integer>() {
			@Override
			public void notify(List<Integer> output) {
				batches.add(output);
				// Stopping inside the first notify means the second batch never starts, so only
				// [10,20] is reported.
				timesTen.setShouldStop(true);
			}
		}, 2);
		assertEquals(Arrays.asList(Arrays.asList(10, 20)), batches);
	}

	@Test
	public void executeNonStopReturnsEveryOutputAndAFailingTaskCutsItsBatch() {
		assertEquals(Arrays.asList(10, 20, 40, 50), timesTen.executeNonStop(Arrays.asList(1, 2, 4, 5), 3));
		// With a batch size of 4, the first batch is [1,2,3,4]: 3 fails, and 4's output is lost
		// along with it, giving [10,20]. The batch [5] then adds 50.
		assertEquals(Arrays.asList(10, 20, 50), timesTen.executeNonStop(inputs, 4));
	}

	@Test
	public void aBatchRunsInParallel() {
		// The barrier trips only when all three tasks wait on it at once. Run one at a time, the
		// first await would time out after 5 seconds and throw.
		final CyclicBarrier barrier = new CyclicBarrier(3);
		ExecutorServiceUtil<Integer, Integer> meeting = new ExecutorServiceUtil<Integer, Integer>(
				new IServiceFunc<Integer, Integer>() {
					@Override
					public Integer process(Integer input) {
						try {
							// await returns the arrival index, so outputs are 0 to 2; only their
							// count is checked.
							return barrier.await(5, TimeUnit.SECONDS);
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}, logger);
		assertEquals(3, meeting.executeNonStop(Arrays.asList(1, 2, 3), 3).size());
	}
}
