/*
 * Runs real sh and echo processes through ProcessRunner to check captured standard output, error
 * output, exit value, the per-line callback and the combined-output mode. A POSIX shell must be on
 * the path.
 */
package com.zalsania.netx.cdt.shared.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ProcessRunnerTest {

	@Test
	void returnsOutputErrorOutputAndExitValue() throws IOException {
		List<String> lines = Collections.synchronizedList(new ArrayList<>()); // called from both stream pumps
		// The script writes two lines to stdout and one to stderr, then exits with 3.
		ProcessRunner runner = new ProcessRunner(List.of("sh", "-c", "echo one; echo two; echo bad >&2; exit 3"));
		runner.setOutputLineCallback(lines::add);
		runner.run();

		assertEquals(3, runner.getExitValue());
		assertEquals(List.of("one", "two"), runner.getOutput().lines().toList());
		assertEquals("bad", runner.getErrorOutput().strip());
		// Compared as a set because the order between the two stream pumps is not fixed.
		assertEquals(Set.of("one", "two", "bad"), Set.copyOf(lines));
	}

	@Test
	void combinedOutputHoldsBothStreams() throws IOException {
		ProcessRunner runner = new ProcessRunner(List.of("sh", "-c", "echo out; echo err >&2"));
		runner.setCombinedOutput(true);
		runner.run();

		assertEquals(0, runner.getExitValue());
		// Sorted because the two streams interleave in no fixed order. With combined output,
		// getErrorOutput is null rather than empty.
		assertEquals(List.of("err", "out"), runner.getOutput().lines().sorted().toList());
		assertEquals(null, runner.getErrorOutput());
	}

	@Test
	void argumentWithDoubleQuotesIsPassedUnchanged() throws IOException {
		// No shell is involved, so echo receives one argument with its quotes intact. The output
		// shows ProcessRunner does not alter the quotes.
		ProcessRunner runner = new ProcessRunner(List.of("echo", "say \"hi\" now"));
		runner.run();

		assertEquals("say \"hi\" now", runner.getOutput().strip());
	}
}
