/*
 * Restarts a live session through the netX processes service. Each test starts OpenOCD on a free
 * port and builds a DSF session from a GdbLaunch over a configuration backed by a map. It
 * initializes the backend, command control and processes services in that order, then connects GDB
 * to the target. The services register in a proxied BundleContext kept in static lists and find
 * each other there through session-id filters, as in the IDE. call runs each request on the
 * session executor and blocks on a future, so the test thread can check registers and variables
 * after restart.
 */
package com.zalsania.netx.cdt.debug.core.launch.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.eclipse.cdt.debug.gdbjtag.core.Activator;
import org.eclipse.cdt.debug.gdbjtag.core.dsf.gdb.service.GDBJtagBackend;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.command.CommandFactory_6_8;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;

import com.zalsania.netx.cdt.debug.core.jtagdevice.NetXDebugDevice;
import com.zalsania.netx.cdt.shared.PluginTestSupport;

/**
 * Restart of a running session through the netX processes service: the real GDB against the OpenOCD stand-in, the
 * session's services found as in the IDE (by session id in a service registry).
 */
class ZalsaniaGDBJtagProcessesTest {

	private static final File BUILDTOOLS = new File(System.getProperty("buildtools.home"));
	/**
	 * Absolute path, used both as the launch's program and for symbol-file.
	 */
	private static final String APP = new File("src/test/resources/app.elf").getAbsolutePath();
	private static final String JTAG = "org.eclipse.cdt.debug.gdbjtag.core.";

	/** The service registry: each entry holds the classes, the service and its properties. */
	private static final List<Object[]> SERVICES = new CopyOnWriteArrayList<>();
	/**
	 * Maps each reference proxy handed out to its registry entry, so getService can find the
	 * service; keyed by identity.
	 */
	private static final Map<Object, Object[]> REFERENCES = new IdentityHashMap<>();
	private static final BundleContext CONTEXT = registry();

	/** What the session writes to the GDB console (the status handler of code 100). */
	private static final List<String> CONSOLE = new CopyOnWriteArrayList<>();

	/**
	 * Read live by the configuration proxy, and the same map is passed to restart.
	 */
	private final Map<String, Object> attributes = new HashMap<>();
	private Process openOcd;
	private DsfExecutor executor;
	private GDBJtagBackend backend;
	private ZalsaniaGDBJtagControl_7_7 control;
	private ZalsaniaGDBJtagProcesses processes;

	@BeforeAll
	static void startPlugins() throws Exception {
		PluginTestSupport.contribute(Activator.PLUGIN_ID, Path.of("../stubs/org.eclipse.cdt.debug.gdbjtag.core/plugin.xml"));
		PluginTestSupport.contribute("com.zalsania.netx.cdt.debug.core", Path.of("plugin.xml"));
		// Activator is started with the proxied registry, so anything it registers goes into
		// SERVICES.
		new Activator().start(CONTEXT);
		new VariablesPlugin();
		ILaunchManager launches = PluginTestSupport.proxy(ILaunchManager.class, null);
		new DebugPlugin() {
			@Override
			public ILaunchManager getLaunchManager() {
				return launches;
			}

			@Override
			public IStatusHandler getStatusHandler(IStatus status) {
				// Every status gets this handler whatever its code; the message text is recorded.
				return (s, source) -> CONSOLE.add(s.getMessage());
			}
		};
	}

	/**
	 * Implements only registration, lookup by class name plus filter, getService and getBundle;
	 * every other method returns true if its return type is boolean and null otherwise.
	 */
	private static BundleContext registry() {
		return (BundleContext) Proxy.newProxyInstance(ZalsaniaGDBJtagProcessesTest.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (context, method, args) -> {
					switch (method.getName()) {
					case "registerService":
						// The entry holds registerService's arguments as given: class names,
						// service object and properties.
						Object[] entry = { args[0], args[1], args[2] };
						SERVICES.add(entry);
						return Proxy.newProxyInstance(ServiceRegistration.class.getClassLoader(), new Class<?>[] { ServiceRegistration.class },
								(r, m, a) -> "unregister".equals(m.getName()) ? SERVICES.remove(entry) : null);
					case "getServiceReferences":
					case "getAllServiceReferences":
						List<Object> refs = new ArrayList<>();
						for (Object[] e : SERVICES) {
							// A service matches when args[0] is among its class names and its
							// properties satisfy the LDAP filter in args[1].
							if (Arrays.asList((String[]) e[0]).contains(args[0])
									&& FrameworkUtil.createFilter((String) args[1]).match((Dictionary<String, ?>) e[2])) {
								Object ref = PluginTestSupport.proxy(ServiceReference.class, null);
								REFERENCES.put(ref, e);
								refs.add(ref);
							}
						}
						// null when nothing matches, as OSGi returns for no references.
						return refs.isEmpty() ? null : refs.toArray(new ServiceReference<?>[0]);
					case "getService":
						return REFERENCES.get(args[0])[1];
					case "getBundle":
						return PluginTestSupport.proxy(Bundle.class, context);
					default:
						return method.getReturnType() == boolean.class ? true : null;
					}
				});
	}

	/**
	 * Binds port 0 to get a free port, then closes the socket so OpenOCD can bind it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeEach
	void startSession() throws Exception {
		int port = freePort();
		// The puts runs after both configuration files; stderr is discarded so only stdout is
		// read.
		openOcd = new ProcessBuilder(new File(BUILDTOOLS, "openocd/0.12.0/bin/openocd").getPath(), "-s",
				new File(BUILDTOOLS, "openocd/config").getPath(), "-c", "gdb_port " + port, "-f", "interface/nxhx90_onboard.cfg",
				"-f", "board/nxhx90-jtag_app.cfg", "-c", "puts gdb-server-ready").redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Blocks until OpenOCD writes its first stdout line, so the session connects only after
		// the configuration has run.
		new BufferedReader(new InputStreamReader(openOcd.getInputStream())).readLine();

		attributes.put("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", new File(BUILDTOOLS, "arm-none-eabi-gcc/4.9.3/bin/arm-none-eabi-gdb").getPath());
		attributes.put("org.eclipse.cdt.launch.PROGRAM_NAME", APP);
		attributes.put(JTAG + "jtagDeviceId", NetXDebugDevice.class.getName());
		attributes.put(JTAG + "loadImage", true);
		attributes.put(JTAG + "useProjBinaryForImage", true);
		// Sets sp from the first vector table word and pc from the second; the restart test checks
		// both.
		attributes.put(JTAG + "initRegisters", "set $sp = *(int*)&__Vectors\nset $pc = *((int*)&__Vectors+1)\n");
		attributes.put(JTAG + "setStopAt", true);
		attributes.put(JTAG + "stopAt", "main");
		// The restart must run this, so counter ends at 99 and not at the 5 set before.
		attributes.put(JTAG + "runCommands", "set var counter = 99");
		attributes.put(JTAG + "setResume", true);
		// getAttribute returns the map value or the caller's default, getName returns "restart",
		// and everything else returns null.
		ILaunchConfiguration config = (ILaunchConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILaunchConfiguration.class }, (proxy, method, args) -> "getAttribute".equals(method.getName())
						? attributes.getOrDefault(args[0], args[1]) : "getName".equals(method.getName()) ? "restart" : null);

		DsfSession session = new GdbLaunch(config, "debug", null).getSession();
		executor = session.getExecutor();
		// Each of the three services overrides getBundleContext, so all of them register and look
		// up in CONTEXT.
		backend = new GDBJtagBackend(session, config) {
			@Override
			protected BundleContext getBundleContext() {
				return CONTEXT;
			}
		};
		control = new ZalsaniaGDBJtagControl_7_7(session, config, new CommandFactory_6_8()) {
			@Override
			protected BundleContext getBundleContext() {
				return CONTEXT;
			}
		};
		processes = new ZalsaniaGDBJtagProcesses(session) {
			@Override
			protected BundleContext getBundleContext() {
				return CONTEXT;
			}
		};
		// The order matters: the control needs the backend's GDB, and the processes service needs
		// the control.
		call(backend::initialize);
		call(control::initialize);
		call(processes::initialize);
		// the session as the launch left it: GDB connected with the program's symbols
		cli("symbol-file " + APP);
		// GDB attaches to the OpenOCD started above, on that run's free port.
		cli("target extended-remote localhost:" + port);
	}

	@AfterEach
	void stop() {
		// Clearing SERVICES keeps this session's services out of the next test's lookups.
		backend.destroy();
		openOcd.destroy();
		SERVICES.clear();
	}

	/** Runs the request on the session's executor and waits for its monitor. */
	private <V> V call(Consumer<DataRequestMonitor<V>> request) throws Exception {
		// A failed monitor completes the future with a CoreException, which get throws wrapped in
		// an ExecutionException; after 30 seconds get throws TimeoutException.
		CompletableFuture<V> result = new CompletableFuture<>();
		executor.execute(() -> request.accept(new DataRequestMonitor<V>(executor, null) {
			@Override
			protected void handleCompleted() {
				if (isSuccess()) {
					result.complete(getData());
				} else {
					result.completeExceptionally(new CoreException(getStatus()));
				}
			}
		}));
		return result.get(30, TimeUnit.SECONDS);
	}

	private void cli(String command) throws Exception {
		// Sends a CLI command in the control's context; the MI result is discarded.
		this.<MIInfo>call(rm -> control.queueCommand(new CLICommand<MIInfo>(control.getContext(), command), rm));
	}

	private String evaluate(String expression) throws Exception {
		// Returns GDB's value text, so (unsigned) casts give decimal strings.
		MIDataEvaluateExpressionInfo info = this.<MIDataEvaluateExpressionInfo>call(rm -> control.queueCommand(
				control.getCommandFactory().createMIDataEvaluateExpression(control.getContext(), expression), rm));
		return info.getValue();
	}

	@Test
	void restartResetsLoadsSetsTheRegistersAndRunsTheRunCommandsThenStopsAtMain() throws Exception {
		// Sets a value that differs from the run command's 99, so the final check shows the run
		// commands actually ran.
		cli("set var counter = 5");
		cli("set {short}&Reset_Handler = 0"); // not a Thumb instruction the device runs: only a new load makes it run
		// A container context proxy built with the control's session id.
		IContainerDMContext container = PluginTestSupport.proxy(IContainerDMContext.class, control.getSession().getId());

		// Restart gets the same attributes as the launch, including the load, register setup, stop
		// at main and run commands.
		this.<IContainerDMContext>call(rm -> processes.restart(container, attributes, rm));

		// 0x100010 is 1048592 in decimal, the form evaluate returns.
		assertEquals(String.valueOf(0x100010), evaluate("(unsigned) $pc"), "stopped in main after its prologue");
		// 0x200800 is 2099200, so the expected sp is 2099188.
		assertEquals(String.valueOf(0x200800 - 12), evaluate("(unsigned) $sp"), "ran from the vector table's stack and entry");
		assertEquals("99", evaluate("counter"));
		// The run command text reaches the console through the status handler.
		assertTrue(CONSOLE.contains("set var counter = 99"), CONSOLE.toString());
	}
}
