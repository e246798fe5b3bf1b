/*
 * Drives the LiveExpressions model against a dynamic proxy of IGdbLiveDataService whose replies
 * come from a per-test map of method name to MI result line. The proxy also records each call it
 * receives in sent, so tests can assert the exact arguments the model passed. The plugin is
 * started once, with an in-memory preference store, before any test runs. Each test builds a
 * model, hands it the service, creates expressions, checks both the model's state and the recorded
 * calls, and then disposes the model.
 */
package com.zalsania.netx.cdt.debug.liveexpressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.dsf.mi.service.command.output.MIOOBRecord;
import org.eclipse.cdt.dsf.mi.service.command.output.MIOutput;
import org.eclipse.cdt.dsf.mi.service.command.output.MIParser;
import org.eclipse.cdt.dsf.mi.service.command.output.MIResultRecord;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbLiveDataService;
import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;
import com.zalsania.netx.cdt.shared.PluginTestSupport;

/**
 * The Live Expressions model built from the second GDB's MI answers.
 */
class LiveExpressionsTest {

	/**
	 * Runs once for the class; the anonymous subclass only replaces getPreferenceStore, so the
	 * started plugin reads and writes preferences in memory.
	 */
	@BeforeAll
	static void startPlugin() throws Exception {
		PreferenceStore preferences = new PreferenceStore();
		new LiveExpressionsPlugin() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return preferences;
			}
		}.start(PluginTestSupport.context(LiveExpressionsPlugin.PLUGIN_ID));
	}

	/**
	 * Each entry is the method name followed by the argument list's toString, for example
	 * "assignVar[var1, 7]". JUnit Jupiter makes a new test instance per method by default, so
	 * every test starts with an empty list.
	 */
	private final List<String> sent = new ArrayList<>();

	/** The live data service of a session, answering each call with the given MI result line. */
	private IGdbLiveDataService gdb(Map<String, String> answers) {
		return (IGdbLiveDataService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IGdbLiveDataService.class },
				(proxy, method, args) -> {
					// Boolean calls are answered before recording, so they never appear in sent.
					if (method.getReturnType() == boolean.class) {
						return true; // isRegistered: the session's service is up
					}
					// A call with no arguments gets null args and is recorded with "[]" appended.
					sent.add(method.getName() + (args == null ? List.of() : List.of(args)));
					String line = answers.get(method.getName());
					// With an empty map, every non-boolean call returns null.
					if (line == null) {
						return null;
					}
					// String results are the map line itself; here evaluateExpression returns
					// "0x101028" as the address.
					if (method.getReturnType() == String.class) {
						return line;
					}
					// Any other return type must have a public constructor taking MIOutput. The
					// line is parsed as a result record and wrapped with no out-of-band records.
					MIOutput out = new MIOutput((MIResultRecord) new MIParser().parse(line), new MIOOBRecord[0]);
					return method.getReturnType().getConstructor(MIOutput.class).newInstance(out);
				});
	}

	@Test
	void expressionGetsValueTypeAndAddressAndTakesANewValue() {
		LiveExpressions model = new LiveExpressions();
		// createVar names the GDB variable var1 with value 42, and assignVar answers 7, so the
		// asserts below trace straight back to these lines.
		model.setLiveService(gdb(Map.of("createVar", "^done,name=\"var1\",numchild=\"0\",value=\"42\",type=\"volatile int\"",
				"showVarAttributes", "^done,attr=\"editable\"", "evaluateExpression", "0x101028",
				"assignVar", "^done,value=\"7\"")));
		model.createExpression("counter");

		Expression counter = model.getExpressions().stream().filter(e -> "counter".equals(e.getExpression())).findFirst().get();
		assertEquals("42", counter.getValue());
		assertEquals("volatile int", counter.getType());
		assertEquals("0x101028", counter.getAddress());
		// The address is read by evaluating the cast of the symbol's address, not from createVar's
		// answer.
		assertTrue(sent.contains("evaluateExpression[(unsigned long)&counter]"), sent.toString());

		assertTrue(model.assignExpression(counter, "7"));
		assertEquals("7", counter.getValue());
		// The assignment goes to the GDB variable name var1 from createVar's reply, not to the
		// expression text "counter".
		assertTrue(sent.contains("assignVar[var1, 7]"), sent.toString());
		model.dispose();
	}

	@Test
	void unknownSymbolStaysWithoutValueAndCannotBeAssigned() {
		LiveExpressions model = new LiveExpressions();
		// No answers, so createVar yields null; the test expects the expression to stay out of
		// context and the assignment to be refused.
		model.setLiveService(gdb(Map.of()));
		model.createExpression("missing");

		Expression missing = model.getExpressions().stream().filter(e -> "missing".equals(e.getExpression())).findFirst().get();
		assertFalse(missing.inContext());
		assertFalse(model.assignExpression(missing, "1"));
		model.dispose();
	}

	@Test
	void childrenOfAnExpressionShownInHexAreShownInHex() {
		LiveExpressions model = new LiveExpressions();
		// Hex is chosen before the service is set. The recorded setFormatVar call on var2.x shows
		// that the child gets that format when it is fetched.
		model.setNumberFormat(LiveExpressions.FORMAT_HEX);
		model.setLiveService(gdb(Map.of("createVar", "^done,name=\"var2\",numchild=\"1\",value=\"{...}\",type=\"struct point\"",
				"listVarChildren", "^done,numchild=\"1\",children=[child={name=\"var2.x\",exp=\"x\",numchild=\"0\",type=\"int\"}]",
				"setFormatVar", "^done,format=\"hexadecimal\",value=\"0x2a\"")));
		model.createExpression("point");

		Expression point = model.getExpressions().stream().filter(e -> "point".equals(e.getExpression())).findFirst().get();
		model.fetchChildren(point);
		assertTrue(sent.contains("setFormatVar[var2.x, HEX.Format]"), sent.toString());
		assertEquals("0x2a", point.getExpressions().get(0).getValue());
		model.setLiveService(null);
		model.setNumberFormat(LiveExpressions.FORMAT_DEFAULT);
		model.dispose();
	}
}
