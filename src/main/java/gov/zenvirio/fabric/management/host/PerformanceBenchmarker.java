/*
 * Measures CPU speed by timing eight numeric workloads, each looping 300000 times over Math.random
 * or a repeatedly applied math function. The summed per-round times become a score in which faster
 * machines score higher. runCPUBenchmarkTest builds a queue of the tests, drains it in order and
 * sums each test's average milliseconds per round. LocalHost calls it at most once and caches the
 * result.
 */
package gov.zenvirio.fabric.management.host;

import gov.zenvirio.fabric.logging.Logger;
import gov.zenvirio.fabric.logging.Loggers;

import java.util.LinkedList;

public class PerformanceBenchmarker
{
	private static final Logger logger = Loggers.getLogger(PerformanceBenchmarker.class);

	private static final int CPU_TEST_ITERATIONS = 300000;
	/**
	 * Dividend for the score, which is 100 divided by the total milliseconds.
	 */
	private static final double SCORE_MULTIPLIER = 100;
	
	
	private abstract class CPUTest { //Abstract implementation for a test to use the CPU in a variety of operations
		
		protected abstract Number runTestRunner(); //the function being called over and over while timing
		
		/**
		 * Runs ten rounds and divides the elapsed milliseconds by ten with integer division, so 47
		 * ms gives 4 and anything under 10 ms gives 0.
		 */
		private long runTest() {  // average milliseconds per round
			int rounds = 10;
			long startTime = System.currentTimeMillis();
			for (int i = 0; i < rounds; i++) {
				runTestRunner();
			}
			return ((System.currentTimeMillis() - startTime) / (rounds));
		}
	}

	private class CPUAdditionTest extends CPUTest //Addition test
	{
		protected Number runTestRunner() {
			double store = 0d;
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store += Math.random();
			}
			return store;
		}
	}
	
	private class CPUSubtractionTest extends CPUTest //Subtraction test
	{
		protected Number runTestRunner() {
			double store = 0d;
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store -= Math.random();
			}
			return store;
		}
	}
	
	private class CPUDivisionTest extends CPUTest //Division test
	{
		protected Number runTestRunner() {
			double store = 0.5d;
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store /= Math.random();
			}
			return store;
		}
	}
	
	private class CPUMultiplicationTest extends CPUTest //Multiplication test
	{
		protected Number runTestRunner() {
			double store = 1000000d;
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store *= Math.random();
			}
			return store;
		}
	}

	private class CPUSineTest extends CPUTest //Sine test
	{
		protected Number runTestRunner() {
			double store = Math.random();
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store = Math.sin(store);
			}
			return store;
		}
	}
		
	private class CPUCosineTest extends CPUTest //Cosine test
	{
		protected Number runTestRunner() {
			double store = Math.random();
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store = Math.cos(store);
			}
			return store;
		}
	}
		
	private class CPUTangentTest extends CPUTest //Tangent test
	{
		protected Number runTestRunner() {
			double store = Math.random();
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store = Math.tan(store);
			}
			return store;
		}
	}

	private class CPUSquareRootTest extends CPUTest //Square root test
	{
		protected Number runTestRunner() {
			double store = Math.random();
			for (int i = 0; i < CPU_TEST_ITERATIONS; i++) {
				store = Math.sqrt(store);
			}
			return store;
		}
	}
	
	/**
	 * Rebuilt on every call to runCPUBenchmarkTest and emptied as the tests run.
	 */
	private LinkedList<CPUTest> cpuTestQueue;
	
	public double runCPUBenchmarkTest() 
	{
		long totalTestTime = 0;
		
		cpuTestQueue = new LinkedList<CPUTest>();
		cpuTestQueue.add(new CPUAdditionTest());
		cpuTestQueue.add(new CPUSubtractionTest());
		cpuTestQueue.add(new CPUMultiplicationTest());
		cpuTestQueue.add(new CPUDivisionTest());
		cpuTestQueue.add(new CPUSineTest());
		cpuTestQueue.add(new CPUCosineTest());
		cpuTestQueue.add(new CPUTangentTest());
		cpuTestQueue.add(new CPUSquareRootTest());

		while(!cpuTestQueue.isEmpty()) {
			// remove takes from the head, so tests run in the order they were added.
			totalTestTime += cpuTestQueue.remove().runTest();
		}

		// The long total is divided as a double: a total of 30 ms gives 100/30 = 3.333..., and a
		// total of 0 gives positive infinity.
		double score = SCORE_MULTIPLIER / totalTestTime;
		// Truncates toward zero to two decimals: 3.333... times 100 is 333.3, cast to 333, then
		// divided by 100 gives 3.33.
		score = (int) (score * 100.0) / 100.0; // truncate double
		
		logger.info("CPU Benchmark Score = {}", score);
		
		return score;
	}
	
	
	/**
	 * Prints one score to standard error when the class is run on its own.
	 */
	public static void main(String [] args)
	{
		PerformanceBenchmarker pb = new PerformanceBenchmarker();
		System.err.println("score = "+pb.runCPUBenchmarkTest());
	}
}
