/*
 * Runs GDB/MI variable-object, expression and memory commands synchronously through a second GDB
 * command control found among the session's DSF services. Initialization looks up that control and
 * registers this service only when it exists, and shutdown unregisters it. Each public query
 * method checks its inputs and builds an MI command with the control's command factory and
 * context. It wraps the command in a DSF Query that queues it on the control, runs the query on
 * the session executor and blocks for the reply. A missing service, null argument, error reply or
 * caught exception reaches the caller as a null return instead of an exception.
 */
package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;

import java.util.Hashtable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarDeleteInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarEvaluateExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.MemoryByte;
import org.osgi.framework.BundleContext;

/**
 * The Gdb Live Data Service implements the IGdbLiveDataService.
 */
public class GdbLiveDataService extends AbstractDsfService implements IGdbLiveDataService
{
	/**
	 * The Constructor.
	 * 
	 * @param session
	 *            the DSF session
	 * @param lconfig
	 *            the launch configuration
	 */
	public GdbLiveDataService(DsfSession session, ILaunchConfiguration lconfig)
	{
		super(session);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.cdt.dsf.service.AbstractDsfService#initialize
	 * (org.eclipse.cdt.dsf.concurrent.RequestMonitor)
	 */
	@Override
	public void initialize(final RequestMonitor rm)
	{
		// Chains onto the base initialization with a monitor on the service executor, so the
		// lookup below runs only after the base service has started. If the base step fails, the
		// parent monitor receives that failure and handleSuccess is skipped.
		super.initialize(new RequestMonitor(getExecutor(), rm)
		{
			@Override
			public void handleSuccess()
			{
				// The result goes into the shared field that every query method reads. A null here
				// leaves the service unregistered and makes all of those methods return null.
				commandControl = getServicesTracker().getService(ISecondGdbCommandControl.class);

				// Service nur registrieren, wenn die zweite Kommandosteuerung vorhanden ist.
				if (commandControl != null)
					register(
						new String[] { IGdbLiveDataService.class.getName() },
						new Hashtable<String, String>());

				// Completes the caller's monitor whether or not the service was registered, so a
				// missing second control does not fail session startup.
				rm.done();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.cdt.dsf.service.AbstractDsfService#shutdown(org.eclipse.cdt
	 * .dsf.concurrent.RequestMonitor)
	 */
	@Override
	public void shutdown(RequestMonitor rm)
	{
		// Unregistration happens only after the base shutdown reports success. The immediate
		// monitor runs that step in whichever thread completes the base shutdown.
		super.shutdown(new ImmediateRequestMonitor(rm)
		{
			@Override
			protected void handleSuccess()
			{
				unregister();
				rm.done();
			}
		});
	}

	@Override
	protected BundleContext getBundleContext()
	{
		// The service registers under the bundle of the plug-in's activator.
		return NetXDebugCore.getDefault().getBundle().getBundleContext();
	}

	/**
	 * Creates a GDB variable object for the expression. Unlike the other methods it also needs the
	 * IExpressions service, which builds the expression context the create command is tied to.
	 * That context is rooted at the second control's context.
	 */
	@Override
	public MIVarCreateInfo createVar(String expression)
	{
		IExpressions expressionService = getServicesTracker().getService(IExpressions.class);
		if (getSession() == null || commandControl == null || expressionService == null || expression == null)
			return null;

		// The executor is taken from the session on each call, so a null here means the session
		// cannot run the query.
		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();

		IExpressions.IExpressionDMContext iexprDmContext = expressionService.createExpression(
			commandControl.getContext(),
			expression);
		final ICommand<MIVarCreateInfo> commandCreate = comFac.createMIVarCreate(iexprDmContext, expression);

		// The executor calls execute, and queueCommand completes the query's monitor with the
		// parsed MI reply; get() later returns that reply.
		final Query<MIVarCreateInfo> evalExprQuery = new Query<MIVarCreateInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarCreateInfo> rm)
			{
				commandControl.queueCommand(commandCreate, rm);
			}
		};

		try
		{
			// execute hands the query to the executor, and get() blocks the calling thread until
			// GDB answers or the monitor fails. A failed monitor surfaces as ExecutionException.
			executor.execute(evalExprQuery);
			MIVarCreateInfo varInfo;
			varInfo = evalExprQuery.get();
			if (varInfo == null)
				return null;
			// An MI error reply yields null, so callers cannot tell a GDB error apart from a
			// missing service or an interrupted wait.
			if (varInfo.isError())
				return null;

			return varInfo;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			// Rejection by the executor, interruption while waiting and a failed command all
			// collapse to null here.
			return null;
		}
	}

	/**
	 * Asks GDB for the current value of an existing variable object, addressed by its name, with
	 * the var-evaluate-expression command. Only the value string is returned.
	 */
	@Override
	public String evaluateVarExpression(String expression)
	{
		if (getSession() == null || commandControl == null || expression == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarEvaluateExpressionInfo> commandEval = comFac.createMIVarEvaluateExpression(
			commandControl.getContext(),
			expression);

		final Query<MIVarEvaluateExpressionInfo> evalExprQuery = new Query<MIVarEvaluateExpressionInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarEvaluateExpressionInfo> rm)
			{
				commandControl.queueCommand(commandEval, rm);
			}
		};

		try
		{
			executor.execute(evalExprQuery);
			MIVarEvaluateExpressionInfo exprInfo;
			exprInfo = evalExprQuery.get();
			if (exprInfo == null)
				return null;
			// A successful reply without a value is treated like an error, so a non-null result is
			// always a value string.
			if (exprInfo.isError() || exprInfo.getValue() == null)
				return null;

			return exprInfo.getValue();
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Evaluates a source expression directly with data-evaluate-expression, without creating a
	 * variable object, and returns only its value text. An error reply or missing value gives
	 * null.
	 */
	@Override
	public String evaluateExpression(String expression)
	{
		if (getSession() == null || commandControl == null || expression == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIDataEvaluateExpressionInfo> commandEval = comFac.createMIDataEvaluateExpression(
			commandControl.getContext(),
			expression);

		final Query<MIDataEvaluateExpressionInfo> evalExprQuery = new Query<MIDataEvaluateExpressionInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIDataEvaluateExpressionInfo> rm)
			{
				commandControl.queueCommand(commandEval, rm);
			}
		};

		try
		{
			executor.execute(evalExprQuery);
			MIDataEvaluateExpressionInfo exprInfo;
			exprInfo = evalExprQuery.get();
			if (exprInfo == null)
				return null;
			if (exprInfo.isError() || exprInfo.getValue() == null)
				return null;

			return exprInfo.getValue();
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Fetches the attributes of the named variable object and returns the whole reply object, or
	 * null in the same failure cases as the other methods.
	 */
	@Override
	public MIVarShowAttributesInfo showVarAttributes(String name)
	{
		if (getSession() == null || commandControl == null || name == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarShowAttributesInfo> command = comFac.createMIVarShowAttributes(
			commandControl.getContext(),
			name);

		final Query<MIVarShowAttributesInfo> query = new Query<MIVarShowAttributesInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarShowAttributesInfo> rm)
			{
				commandControl.queueCommand(command, rm);
			}
		};

		try
		{
			executor.execute(query);
			MIVarShowAttributesInfo info;
			info = query.get();
			if (info == null)
				return null;
			if (info.isError())
				return null;

			return info;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Reads len bytes starting at the address expression as a single row. The result has exactly
	 * len entries, or the call yields null.
	 */
	@Override
	public MemoryByte[] readMemory(String address, int len)
	{
		if (getSession() == null || commandControl == null || address == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		// Offset 0 reads from the address itself. Word size 1 with len columns in one row asks GDB
		// for len single bytes, e.g. len 16 gives one row of 16 bytes.
		final ICommand<MIDataReadMemoryInfo> commandRead = comFac.createMIDataReadMemory(
			commandControl.getContext(),
			0L,
			address,
			0, // Wortformat
			1, // Wortgröße in Bytes
			1, // Zeilen
			len, // Spalten
			'y');

		final Query<MIDataReadMemoryInfo> readMemQuery = new Query<MIDataReadMemoryInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIDataReadMemoryInfo> rm)
			{
				commandControl.queueCommand(commandRead, rm);
			}
		};

		try
		{
			executor.execute(readMemQuery);
			MIDataReadMemoryInfo dataReadInfo;
			dataReadInfo = readMemQuery.get();
			if (dataReadInfo == null)
				return null;
			if (dataReadInfo.isError())
				return null;
			MemoryByte[] miMem = dataReadInfo.getMIMemoryBlock();
			// A short read is rejected rather than returned in part: asking for 16 bytes and
			// getting 8 back yields null, so callers can index 0 to len-1 without checking.
			if (miMem.length != len)
				return null;

			return miMem;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Asks GDB for the full source expression that the named variable object stands for, and
	 * returns the reply or null on any failure.
	 */
	@Override
	public MIVarInfoPathExpressionInfo infoVarPathExpression(String varName)
	{
		if (getSession() == null || commandControl == null || varName == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarInfoPathExpressionInfo> commandVarInfoPath = comFac.createMIVarInfoPathExpression(
			commandControl.getContext(),
			varName);

		final Query<MIVarInfoPathExpressionInfo> pathInfoQuery = new Query<MIVarInfoPathExpressionInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarInfoPathExpressionInfo> rm)
			{
				commandControl.queueCommand(commandVarInfoPath, rm);
			}
		};

		try
		{
			executor.execute(pathInfoQuery);
			MIVarInfoPathExpressionInfo pathInfo;
			pathInfo = pathInfoQuery.get();
			if (pathInfo == null)
				return null;
			if (pathInfo.isError())
				return null;

			return pathInfo;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Lists the children of the named variable object. from and to select a range of them, and the
	 * pair 0,0 means no range.
	 */
	@Override
	public MIVarListChildrenInfo listVarChildren(String varName, int from, int to)
	{
		if (getSession() == null || commandControl == null || varName == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarListChildrenInfo> commandVarListChild;
		// Both bounds zero picks the unranged command that returns every child, while any other
		// pair, e.g. 0 and 10, is passed on as a range. So a call cannot use 0,0 to ask for an
		// empty range.
		if (from == 0 && to == 0)
			commandVarListChild = comFac.createMIVarListChildren(commandControl.getContext(), varName);
		else
			commandVarListChild = comFac.createMIVarListChildren(commandControl.getContext(), varName, from, to);

		final Query<MIVarListChildrenInfo> listChildQuery = new Query<MIVarListChildrenInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarListChildrenInfo> rm)
			{
				commandControl.queueCommand(commandVarListChild, rm);
			}
		};

		try
		{
			executor.execute(listChildQuery);
			MIVarListChildrenInfo varInfo;
			varInfo = listChildQuery.get();
			if (varInfo == null)
				return null;
			if (varInfo.isError())
				return null;

			return varInfo;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Deletes the named variable object in GDB and returns the delete reply, or null when the
	 * command failed or could not be sent.
	 */
	@Override
	public MIVarDeleteInfo deleteVar(String varName)
	{
		if (getSession() == null || commandControl == null || varName == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarDeleteInfo> commandDelete = comFac.createMIVarDelete(
			commandControl.getContext(),
			varName);

		final Query<MIVarDeleteInfo> varDelQuery = new Query<MIVarDeleteInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarDeleteInfo> rm)
			{
				commandControl.queueCommand(commandDelete, rm);
			}
		};

		try
		{
			executor.execute(varDelQuery);
			MIVarDeleteInfo varInfo;
			varInfo = varDelQuery.get();
			if (varInfo == null)
				return null;
			if (varInfo.isError())
				return null;

			return varInfo;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Assigns the expression's value to the named variable object through var-assign. Both
	 * arguments must be non-null, or nothing is sent.
	 */
	@Override
	public MIVarAssignInfo assignVar(String varName, String expression)
	{
		if (getSession() == null || commandControl == null || varName == null || expression == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarAssignInfo> command = comFac.createMIVarAssign(
			commandControl.getContext(),
			varName,
			expression);

		final Query<MIVarAssignInfo> query = new Query<MIVarAssignInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarAssignInfo> rm)
			{
				commandControl.queueCommand(command, rm);
			}
		};

		try
		{
			executor.execute(query);
			MIVarAssignInfo info;
			info = query.get();
			if (info == null)
				return null;
			if (info.isError())
				return null;

			return info;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Asks GDB which values changed for the named variable object since its last update, and
	 * returns the change-list reply or null on failure.
	 */
	@Override
	public MIVarUpdateInfo updateVar(String varName)
	{
		if (getSession() == null || commandControl == null || varName == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarUpdateInfo> commandVarUpdate = comFac.createMIVarUpdate(
			commandControl.getContext(),
			varName);

		final Query<MIVarUpdateInfo> varUpdateQuery = new Query<MIVarUpdateInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarUpdateInfo> rm)
			{
				commandControl.queueCommand(commandVarUpdate, rm);
			}
		};

		try
		{
			executor.execute(varUpdateQuery);
			MIVarUpdateInfo updateInfo;
			updateInfo = varUpdateQuery.get();
			if (updateInfo == null)
				return null;
			if (updateInfo.isError())
				return null;

			return updateInfo;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Sets the display format of the named variable object to fmt, which is passed to GDB as
	 * given. A format GDB rejects produces an error reply and so null.
	 */
	@Override
	public MIVarSetFormatInfo setFormatVar(String varName, String fmt)
	{
		if (getSession() == null || commandControl == null || varName == null || fmt == null)
			return null;

		final DsfExecutor executor = getSession().getExecutor();
		if (executor == null)
			return null;

		CommandFactory comFac = commandControl.getCommandFactory();
		final ICommand<MIVarSetFormatInfo> commandCreate = comFac.createMIVarSetFormat(
			commandControl.getContext(),
			varName,
			fmt);

		final Query<MIVarSetFormatInfo> setFormatQuery = new Query<MIVarSetFormatInfo>()
		{
			@Override
			protected void execute(DataRequestMonitor<MIVarSetFormatInfo> rm)
			{
				commandControl.queueCommand(commandCreate, rm);
			}
		};

		try
		{
			executor.execute(setFormatQuery);
			MIVarSetFormatInfo formatInfo;
			formatInfo = setFormatQuery.get();
			if (formatInfo == null)
				return null;
			if (formatInfo.isError())
				return null;

			return formatInfo;
		}
		catch (RejectedExecutionException | InterruptedException | ExecutionException e)
		{
			return null;
		}
	}

	/**
	 * Set in initialize from the service tracker and read by every query method and by the queries
	 * they queue. It stays null when the session has no second GDB command control.
	 */
	private ISecondGdbCommandControl commandControl;
}
