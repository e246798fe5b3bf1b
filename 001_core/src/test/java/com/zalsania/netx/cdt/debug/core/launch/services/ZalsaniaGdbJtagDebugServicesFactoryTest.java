/*
 * Checks which command control and final launch sequence ZalsaniaGdbJtagDebugServicesFactory picks
 * for a GDB version string. 7.7 and later (7.12, 13.1) get the 7_7 control, 7.4 to 7.6.1 get 7_4,
 * 7.2 gets 7_2, and 7.1 gets CDT's own GDBJtagControl. 7.12 mapping above 7.7 shows that versions
 * are compared number by number, not as text.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * The netX services replace CDT's for every GDB from 7.2 on, compared number by number.
 */
class ZalsaniaGdbJtagDebugServicesFactoryTest {

	/**
	 * Each test gets a new session, because JUnit creates one instance per test.
	 */
	private final DsfSession session = DsfSession.startSession(new DefaultDsfExecutor("test"), "test");

	private final RequestMonitorWithProgress rm = new RequestMonitorWithProgress(session.getExecutor(), new NullProgressMonitor());

	private ICommandControl control(String version) {
		// A null launch configuration is passed; these tests only build controls and sequences and
		// do not run them.
		return new ZalsaniaGdbJtagDebugServicesFactory(version).createCommandControl(session, null);
	}

	@Test
	void newGdbGetsTheNetXControlAndFinalSequence() {
		ZalsaniaGDBJtagControl_7_7 control = assertInstanceOf(ZalsaniaGDBJtagControl_7_7.class, control("13.1"));
		assertInstanceOf(ZalsaniaGDBJtagDSFFinalLaunchSequence_7_7.class,
				control.getCompleteInitializationSequence(Map.of(), rm));
		assertInstanceOf(ZalsaniaGDBJtagProcesses.class,
				new ZalsaniaGdbJtagDebugServicesFactory("10.2").createProcessesService(session));
	}

	@Test
	void versionThresholds() {
		assertEquals(ZalsaniaGDBJtagControl_7_7.class, control("7.12").getClass());
		// A three-part version is still below 7.7 and at least 7.4.
		assertEquals(ZalsaniaGDBJtagControl_7_4.class, control("7.6.1").getClass());
		assertEquals(ZalsaniaGDBJtagControl_7_2.class, control("7.2").getClass());
		// The 7_4 control inherits the 7_2 sequence.
		assertInstanceOf(ZalsaniaGDBJtagDSFFinalLaunchSequence_7_2.class,
				((ZalsaniaGDBJtagControl_7_4) control("7.4")).getCompleteInitializationSequence(Map.of(), rm));
		// Compared by simple name because the expected class is CDT's own control.
		assertEquals("GDBJtagControl", control("7.1").getClass().getSimpleName());
	}
}
