package com.zalsania.netx.cdt.debug.liveexpressions;

import com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbLiveDataService;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ArrayBlock;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ArrayExpression;
import com.zalsania.netx.cdt.debug.liveexpressions.models.Expression;
import com.zalsania.netx.cdt.debug.liveexpressions.models.ExpressionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.mi.service.command.output.MIVar;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarAssignInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarChange;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarCreateInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarInfoPathExpressionInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarListChildrenInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarSetFormatInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarShowAttributesInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIVarUpdateInfo;

/**
 * The LiveExpressions class is the central model core for the LiveExpression
 * plugin. Therefore it provides
 * <ul>
 * <li>Interfaces and backend implementation for use by the View</li>
 * <li>Data storage, including persisting to storage device</li>
 * <li>MI communication to the debug core
 * </ul>
 * <p>
 * For performance reasons the LiveExpressions does not maintain mirror
 * data model structures derived from mere MI responses. The core of the
 * Live Expressions model consists of <em>Expression</em> and derived
 * classes which are published to the Live Expressions View for display.
 * <p>
 * The LiveExpressions model implements a thread (PollThread) for MI-level
 * pull-update operations.
 * On reset the Expression objects (list) are preserved and only the
 * MI-level references (GDB variable names) are reset.
 */

public class LiveExpressions {
    private static final String EQUAL_SIGN = "=";
    private static final String EMPTY_STRING = "";

    public static final int FORMAT_DEFAULT = 0;
    public static final int FORMAT_HEX = 1;
    public static final int FORMAT_DEC = 2;
    public static final int FORMAT_OCTAL = 3;
    public static final int FORMAT_BINARY = 4;
    public static final int FORMAT_STRING = 5;

    public static final String PARAM_ID_NUMBER_FORMAT = "NUMBER_FORMAT";

    enum ModelState {
        RESET, READY
    }

    /**
     * The PollThread implements the pull-update functionality.
     */
    public class PollThread extends Thread {
        private static final int POLL_DELAY_MS = 20;
        public static final int POLLTHREAD_DISPOSED = 1;
        public static final int POLLTHREAD_DORMANT = 2;
        public static final int POLLTHREAD_AUTOUPDATE = 3;

        private final Semaphore dormantSem;
        private boolean traceOn = false;
        private int state;

        public PollThread() {
            super();
            this.dormantSem = new Semaphore(0); // counting, blocking
            this.state = POLLTHREAD_DORMANT;
        }

        /**
         * Returns the current state of the PollThread
         *
         * @return One of <em>POLLTHREAD_DISPOSED</em>,<br>
         *         <em>POLLTHREAD_DORMANT</em>,<br>
         *         <em>POLLTHREAD_AUTOUPDATE</em>
         */
        public synchronized int getPollThreadState() {
            return state;
        }

        /**
         * Only a DORMANT to AUTOUPDATE change releases the semaphore, so at most one permit is
         * added per wake-up. DISPOSED interrupts the thread so a blocked acquire or sleep ends at
         * once.
         */
        public synchronized void setPollThreadState(int newState) {
            if (newState == state) {
                return; // nothing happens
            }
            int oldState = state;
            state = newState;

            if (POLLTHREAD_DISPOSED == newState) {
                interrupt();
            } else if (POLLTHREAD_AUTOUPDATE == newState && POLLTHREAD_DORMANT == oldState) {
                dormantSem.release(); // must release the Semaphore
            }
        }

        @Override
        public void run() {
            TRACE_OUT("LiveExpressions:PollThread:run");
            try {
                // The state is re-read on every pass. After waking from the semaphore, the loop
                // therefore acts on whatever state was set meanwhile.
                while (true) {
                    int state = getPollThreadState();
                    if (POLLTHREAD_DISPOSED == state) {
                        // we're done here, terminating
                        TRACE_OUT("LiveExpressions:PollThread:run, DISPOSED");
                        break;
                    } else if (POLLTHREAD_AUTOUPDATE == state) {
                        TRACE_OUT("LiveExpressions:PollThread:run, AUTOUPDATE");
                        // Each pass runs a full non-halted update and then pauses 20 ms, which
                        // caps polling at about 50 updates per second.
                        while (POLLTHREAD_AUTOUPDATE == getPollThreadState()) {
                            LiveExpressions.this.update(false);
                            sleep(POLL_DELAY_MS);
                        }
                    } else if (POLLTHREAD_DORMANT == state) {
                        TRACE_OUT("LiveExpressions:PollThread:run, DORMANT");
                        // Blocks until setPollThreadState releases a permit. A permit left over
                        // from an earlier wake-up makes one extra pass that simply re-checks the
                        // state.
                        dormantSem.acquire(); // blocking
                    }
                }
            } catch (InterruptedException e) {
                TRACE_OUT("LiveExpressions:PollThread:run, interrupted.");
            }
        }

        private void TRACE_OUT(String msg) {
            if (traceOn) {
                System.out.println(msg);
            }
        }
    }

    private List<Expression> expressions;
    private int numberFormat = FORMAT_DEFAULT;
    private boolean clearRuntimeState = true;
    private IGdbLiveDataService liveService;
    private final List<ILiveExpressionsListener> listeners;

    private final LiveExpressions.PollThread pollThread;
    LiveExpressions.ModelState modelState = LiveExpressions.ModelState.RESET;

    public LiveExpressions() {
        // The list is synchronized because the poll thread and UI callers both iterate it. Loading
        // here also appends the trailing placeholder that addExpression relies on.
        this.expressions = Collections.synchronizedList(new ArrayList<>());
        ExpressionStore.loadExpressions(expressions);
        List<String> params = ExpressionStore.loadParams();
        for (String param : params) {
            // treat parameters
            if (!param.startsWith(PARAM_ID_NUMBER_FORMAT))
                continue;

            // Parameters have the form "NUMBER_FORMAT=<int>", for example "NUMBER_FORMAT=1"
            // selects FORMAT_HEX. Malformed entries leave the default unchanged.
            String[] seg = param.split(EQUAL_SIGN);
            if (seg.length == 2) {
                try {
                    this.numberFormat = Integer.parseInt(seg[1]);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        this.listeners = new CopyOnWriteArrayList<>();
        this.pollThread = new PollThread();
        // The thread starts DORMANT and does nothing until setAutoUpdate(true) is called.
        this.pollThread.start();
    }

    /**
     * Switch background auto-update operation on or off.
     *
     * @param autoUpdate If <em>true</em>, then auto-update, else
     *                   enter dormant state.
     */
    public void setAutoUpdate(boolean autoUpdate) {
        if (autoUpdate) {
            pollThread.setPollThreadState(PollThread.POLLTHREAD_AUTOUPDATE);
        } else {
            pollThread.setPollThreadState(PollThread.POLLTHREAD_DORMANT);
        }
    }

    /**
     * Add the listener <em>listener</em>
     *
     * @param listener The listener to add.
     */
    public void addExpressionListener(ILiveExpressionsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener
     *
     * @param listener The listener to remove.
     */
    public void removeExpressionListener(ILiveExpressionsListener listener) {
        listeners.remove(listener);
    }

    public List<Expression> getExpressions() {
        return expressions;
    }

    public int getSize() {
        return expressions.size();
    }

    public void dispose() {
        // first of all tear down our polling thread
        pollThread.setPollThreadState(PollThread.POLLTHREAD_DISPOSED);
        ExpressionStore.saveExpressions(expressions);
        ArrayList<String> params = new ArrayList<>();
        params.add(PARAM_ID_NUMBER_FORMAT + EQUAL_SIGN + numberFormat);
        ExpressionStore.saveParams(params);
    }

    /**
     * Gets the current display number format
     * 
     * @return The number format
     */
    public synchronized int getNumberFormat() {
        return numberFormat;
    }

    /**
     * Sets the number format to be used when showing numerical expression values.
     *
     * @param numberFormat The numerical format to apply
     */
    public synchronized void setNumberFormat(int numberFormat) {
        this.numberFormat = numberFormat;
        for (Expression expr : expressions) {
            changeNumberFormat(expr);
        }
    }

    public synchronized void setLiveService(IGdbLiveDataService liveService) {
        this.liveService = liveService;
    }

    /**
     * Applies the current format to the given list, not only the top-level list this model owns.
     */
    public synchronized void changeNumberFormat(List<Expression> expressions) {
        for (Expression expr : expressions) {
            changeNumberFormat(expr);
        }
    }

    /**
     * Creates a live supervision expression using the provided expression string.
     * <p>
     * The creating consists of sending a GDB var/create command and processing the response.
     * Other properties of an expression are queried by sending GDB var/expression commands.
     *
     * @param exprStr
     *            The expression to be created
     */
    public synchronized void createExpression(String exprStr) {
        if (exprStr == null || exprStr.isEmpty()) {
            return;
        }

        Expression expr = evaluate(exprStr);
        if (expr != null) {
            addExpression(expr);
        } else {
            addExpression(new Expression(exprStr, null));
        }
    }

    /**
     * Assign a new value to an expression.
     *
     * A GDB var/assign command is issued, response is processed and a notifyExpressionUpdate() is sent.
     *
     * @param expr
     *            The expression to be assigned
     * @param gdbExpression
     *            The new variable value as a GDB expression string.
     * @return On success <em>true</em>, else <em>false</em>.
     */
    public synchronized boolean assignExpression(Expression expr, String gdbExpression) {
        if (!expr.isEditable()) {
            return false;
        }

        IGdbLiveDataService tmpService = getLiveService();
        if (tmpService == null) {
            return false;
        }

        MIVarAssignInfo info = tmpService.assignVar(expr.getGdbVarName(), gdbExpression);

        if (info != null && !info.isError()) {
            expr.setValue(info.getValue());
            notifyExpressionUpdate(expr);
            return true;
        }
        return false;
    }

    /**
     * Removes an expression from the Live Expressions model.
     * If the expression is within the current debug session, a GDB var/var delete command is issued.
     *
     * @param expr
     *            The expression to remove from the list
     */
    public synchronized void removeExpression(Expression expr) {
        if (expr == null || expr.getExpression() == null) {
            return;
        }

        IGdbLiveDataService tmpService = getLiveService();
        expressions.remove(expr);

        if (expr.inContext() && tmpService != null) {
            tmpService.deleteVar(expr.getGdbVarName());
        }
        notifyExpressionUpdate(null);
    }

    /**
     * Removes all expressions from the Live Expressions model.
     * If the expressions are within the current debug session, GDB var/var delete comands are issued.
     */
    public synchronized void removeAllExpressions() {
        // The placeholder has a null string and is skipped, so after this call the list still ends
        // with it.
        for (Iterator<Expression> it = expressions.iterator(); it.hasNext();) {
            IGdbLiveDataService tmpService = getLiveService();
            Expression expr = it.next();
            if (expr.getExpression() == null) {
                continue;
            }
            if (expr.inContext() && tmpService != null) {
                tmpService.deleteVar(expr.getGdbVarName());
            }
            it.remove();

        }
        notifyExpressionUpdate(null);
    }

    /**
     * Reset state of all expressions. The PollThread should have been stopped prior to this call.
     */
    public synchronized void reset() {
        modelState = LiveExpressions.ModelState.RESET;
        for (Expression expr : expressions) {
            expr.reset();
        }
    }

    /**
     * Sync Update of expressions values. Called from pollthread.
     *
     * @param halted
     *            <em>true</em> indicates that the debugged program has
     *            stopped at a break-point
     */
    public synchronized void update(boolean halted) {
        // The first update after a reset rebuilds every expression in GDB. Only later updates poll
        // values.
        if (modelState == LiveExpressions.ModelState.RESET) {
            reevaluate();
            modelState = LiveExpressions.ModelState.READY;

        } else if (modelState == LiveExpressions.ModelState.READY) {
            List<Expression> inContextList = getInContext();
            // Values are marked pristine once per halt, so change highlighting shows only what
            // changed since the last stop.
            if (clearRuntimeState) {
                doClearRuntimeState(inContextList);
                clearRuntimeState = false;
            }
            IGdbLiveDataService tmpService = getLiveService();
            for (Expression expr : inContextList) {
                if (tmpService != null) {
                    MIVarUpdateInfo updateInfo = tmpService.updateVar(expr.getGdbVarName());
                    updateExpression(expr, updateInfo, halted);
                }
            }

            if (halted) {
                // we come here only once, actually just after each halt
                clearRuntimeState = true;
            }
        }
    }

    /**
     * Reevaluate the specified expression if it is buried in the model data.
     * This is required to update type information when the symbol is evaluated again
     * from the GDB.
     *
     * @param expr
     *            The Expression to be updated
     * @param newExprStr
     *            The expression string presented by the user
     */
    public synchronized void reevaluate(Expression expr, String newExprStr) {
        // The new expression goes back into the same position. This assumes expr is in the list;
        // otherwise index is -1 and add throws.
        int index = expressions.indexOf(expr);
        expressions.remove(expr);
        if (expr.inContext()) {
            IGdbLiveDataService tmpService = getLiveService();
            if (tmpService != null) {
                tmpService.deleteVar(expr.getGdbVarName());
            }
        }
        Expression newExpr = evaluate(newExprStr);
        if (newExpr == null) {
            newExpr = new Expression(newExprStr, null);
        }
        expressions.add(index, newExpr);

        notifyExpressionUpdate(null);
    }

    /**
     * Fetch children of a complex or aggregate expression (i.e. Array).
     * If decided so synchronous MI-level calls are issued local to the requesting thread
     * and the results are added synchronously
     *
     * @param parent
     *            The parent expression to fetch children from.
     */
    public synchronized void fetchChildren(Expression parent) {
        // Arrays with more than 100 elements get range nodes of 100 each. For example, 250
        // elements give [0..99], [100..199] and a remainder block [200..249].
        if (parent instanceof ArrayExpression && parent.getNumChildren() > 100) {
            int nrChildren = parent.getNumChildren();
            int nrBlocks = nrChildren / 100;

            int blockCtr;
            for (blockCtr = 0; blockCtr < nrBlocks; blockCtr++) {
                int from = blockCtr * 100;
                int to = from + 100 - 1;
                ArrayBlock arrBlock = createArrayBlock(parent, from, to);
                parent.addChildExpression(arrBlock);
            }

            int rest = nrChildren % 100;
            if (rest > 0) {
                int from = blockCtr * 100;
                int to = from + rest - 1;
                ArrayBlock arrBlock = createArrayBlock(parent, from, to);
                parent.addChildExpression(arrBlock);
            }
        } else {
            // we are either not querying an array or it's small enough for doing a single request
            MIVarListChildrenInfo childInfo = createChildInfo(parent);
            if (childInfo == null) {
                return;
            }

            for (MIVar miVar : childInfo.getMIVars()) {
                Expression childExpression = createChildExpression(parent, miVar);
                parent.addChildExpression(childExpression);
            }
        }
    }

    /**
     * Get the type of the expression.
     *
     * @param type
     *            The name of the type as presented by the GDB.
     * @return An enumeration type indicating one of the available types at the moment.
     */
    public static ExpressionType getExpressionType(String type) {
        // The array test runs before the pointer test. A type such as "int *[4]" therefore counts
        // as ARRAY.
        if (null == type) {
            return ExpressionType.OTHER;
        }

        // first simple case
        Pattern arrayPattern = Pattern.compile(".+\\[\\d+\\]");
        if (arrayPattern.matcher(type).find()) {
            return ExpressionType.ARRAY;
        }

        Pattern ptrPattern = Pattern.compile(".+\\*+");
        if (ptrPattern.matcher(type).find()) {
            return ExpressionType.POINTER;
        }
        return ExpressionType.OTHER;
    }

    /**
     * Reevaluate all expressions presented by the LiveExpressions model.
     * The GDB session should be assumed to be in init state at this point.
     * (Same sequence start as when user adds expression manually during supervision at halt).
     */
    private synchronized void reevaluate() {
        // A copy is taken because removeAllExpressions empties the live list. createExpression
        // then re-adds each expression before the placeholder, in the original order.
        ArrayList<Expression> tmpList = new ArrayList<>(expressions);
        removeAllExpressions();

        for (Expression expr : tmpList) {
            String s = expr.getExpression();
            if (s != null) {
                createExpression(s);
            }
        }
    }

    private synchronized ArrayBlock createArrayBlock(Expression parent, int from, int to) {
        String blockName = "[" + from + ".." + to + "]";
        ArrayBlock arrBlock = new ArrayBlock(blockName, parent, from, to);

        arrBlock.setGdbVarName(parent.getGdbVarName());
        arrBlock.setNumChildren(to - from + 1);
        return arrBlock;
    }

    private synchronized void addExpression(Expression expr) {
        // keep the drop-default at the end
        expressions.add(expressions.size() - 1, expr);
        notifyExpressionUpdate(null);
    }

    private synchronized Expression evaluate(String expr) {
        if (expr == null || expr.isEmpty()) {
            return null;
        }

        MIVarCreateInfo varInfo = null;
        IGdbLiveDataService tmpService = getLiveService();
        if (tmpService == null) {
            return null;
        }

        varInfo = tmpService.createVar(expr);
        if (varInfo == null) {
            return null;
        }

        String typeStr = varInfo.getType();
        Expression expression;
        if (getExpressionType(typeStr) == ExpressionType.ARRAY) {
            expression = new ArrayExpression(expr, null);
        } else {
            expression = new Expression(expr, null);
        }

        // need to be sure we fill the required Expression properties
        // from one single source
        expression.setValue(varInfo.getValue());
        expression.setType(varInfo.getType());
        expression.setGdbVarName(varInfo.getName());
        expression.setNumChildren(varInfo.getNumChildren());
        expression.setGdbPathExpression(expr);

        MIVarShowAttributesInfo varAttributes = tmpService.showVarAttributes(varInfo.getName());
        boolean editable = (varAttributes != null) ? varAttributes.isEditable() : false;
        expression.setEditable(editable);

        // we change the number format here because we may find the MI/GDB
        // variable already present - i.e. if it was formatted previously
        // we must reset the number format explicitly and cannot take the
        // default.
        if (numberFormat != FORMAT_DEFAULT) {
            changeNumberFormat(expression);
        }

        resolveAddress(expression);
        return expression;
    }

    private synchronized void changeNumberFormat(Expression expr) {
        String gdbFormat = getGdbFormat(numberFormat);
        IGdbLiveDataService tmpService = getLiveService();
        if (tmpService == null) {
            return;
        }

        MIVarSetFormatInfo formatInfo = tmpService.setFormatVar(expr.getGdbVarName(), gdbFormat);
        if (formatInfo == null) {
            return;
        }

        expr.setValue(formatInfo.getValue());
        notifyExpressionUpdate(expr);
        // The format is applied recursively to already-fetched children so the whole subtree shows
        // one format.
        for (Expression child : expr.getExpressions()) {
            changeNumberFormat(child);
        }
    }

    private String getGdbFormat(int fmtId) {
        switch (fmtId) {
        case FORMAT_DEFAULT:
            return "NATURAL.Format";
        case FORMAT_BINARY:
            return "BINARY.Format";
        case FORMAT_DEC:
            return "DECIMAL.Format";
        case FORMAT_HEX:
            return "HEX.Format";
        case FORMAT_OCTAL:
            return "OCTAL.Format";
        case FORMAT_STRING:
            return "STRING.Format";
        default:
            break;
        }
        return "natural";
    }

    private MIVarListChildrenInfo createChildInfo(Expression parent) {
        MIVarListChildrenInfo childInfo = null;
        IGdbLiveDataService tmpService = getLiveService();
        if (tmpService == null) {
            return null;
        }

        if (parent instanceof ArrayBlock) {
            ArrayBlock arrBlockParent = (ArrayBlock)parent;
            // An end index one past getToIndex is passed; block [100..199] requests 100 to 200.
            childInfo = tmpService.listVarChildren(parent.getGdbVarName(), arrBlockParent.getFromIndex(),
                arrBlockParent.getToIndex() + 1);
        } else {
            // The range 0, 0 is used for the parent's full child list, not a slice.
            childInfo = tmpService.listVarChildren(parent.getGdbVarName(), 0, 0);
        }
        return childInfo;
    }

    private Expression createChildExpression(Expression parent, MIVar miVar) {
        String name;
        if (parent instanceof ArrayExpression) {
            // Array children are named with the parent's expression and index, for example
            // "buf[3]". Block children use the array's name, not the block label.
            name = parent.getExpression() + "[" + miVar.getExp() + "]";
        } else if (parent instanceof ArrayBlock) {
            name = parent.getParent().getExpression() + "[" + miVar.getExp() + "]";
        } else {
            name = miVar.getExp();
        }

        String typeStr = miVar.getType();
        Expression childExpression;
        if (getExpressionType(typeStr) == ExpressionType.ARRAY) {
            childExpression = new ArrayExpression(name, parent);
        } else {
            childExpression = new Expression(name, parent);
        }

        String val = null;
        IGdbLiveDataService tmpService = getLiveService();
        if (tmpService != null) {
            val = tmpService.evaluateVarExpression(miVar.getVarName());
            if (val != null) {
                childExpression.setValue(val);
                MIVarShowAttributesInfo varAttributes = tmpService.showVarAttributes(miVar.getVarName());
                boolean editable = false;
                if (varAttributes != null) {
                    editable = varAttributes.isEditable();
                }
                childExpression.setEditable(editable);
            } else {
                childExpression.setValue(EMPTY_STRING);
            }

            MIVarInfoPathExpressionInfo pathInfo = tmpService.infoVarPathExpression(miVar.getVarName());
            if (pathInfo != null) {
                childExpression.setGdbPathExpression(pathInfo.getFullExpression());
                resolveAddress(childExpression);
            } else {
                childExpression.setAddress(EMPTY_STRING);
            }
        }
        childExpression.setType(miVar.getType());
        childExpression.setGdbVarName(miVar.getVarName());
        childExpression.setNumChildren(miVar.getNumChild());

        if (numberFormat != FORMAT_DEFAULT) {
            changeNumberFormat(childExpression);
        }
        return childExpression;
    }

    private void resolveAddress(Expression expr) {
        Long address = addressLookup(expr.getGdbPathExpression());
        if (address != null) {
            expr.setAddress("0x" + Long.toHexString(address));
            notifyExpressionUpdate(expr);
            for (Expression e : expr.getExpressions()) {
                resolveAddress(e);
            }
        } else {
            expr.setAddress(EMPTY_STRING);
        }
    }

    private Long addressLookup(String expression) {
        IGdbLiveDataService tmpService = getLiveService();
        if (tmpService == null) {
            return null;
        }

        // The address comes from GDB evaluating a cast of &expr. Long.decode accepts the returned
        // hex or decimal text; a value above Long.MAX_VALUE fails and is treated as no address.
        String address = tmpService.evaluateExpression("(unsigned long)&" + expression);
        if (address == null || address.isEmpty()) {
            return null;
        }

        try {
            long expVal = Long.decode(address);
            return expVal;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void doClearRuntimeState(List<Expression> expressions) {
        for (Expression expr : expressions) {
            expr.setPristine(true);
            notifyExpressionUpdate(expr);
            doClearRuntimeState(expr.getExpressions());
        }
    }

    /**
     * Evaluate the result of an update request.
     *
     * @param expr
     *            The expression to be updated.
     * @param updateInfo
     *            The MIVarUpdateInfo as received by the MI/GDB.
     * @param resolveAddress
     *            If true, then try to find the current hardware address
     *            of the expression in the MI/GDB.
     */
    private void updateExpression(Expression expr, MIVarUpdateInfo updateInfo, boolean resolveAddress) {
        if (updateInfo == null) { // an error occurred
            return;
        }
        MIVarChange[] changes = updateInfo.getMIVarChanges();
        for (MIVarChange change : changes) {
            // Changes are matched by GDB variable name anywhere in the subtree. Names not found,
            // such as unfetched children, are ignored.
            Expression changedExpr = expr.findExpression(change.getVarName());
            if (changedExpr != null) {
                changedExpr.setValue(change.getValue());
                changedExpr.setPristine(false);
                notifyExpressionUpdate(changedExpr);
            }
        }
        if (resolveAddress) {
            resolveAddress(expr);
        }
    }

    private void notifyExpressionUpdate(Expression expr) {
        for (ILiveExpressionsListener listener : listeners) {
            listener.expressionUpdate(expr);
        }
    }

    private List<Expression> getInContext() {
        List<Expression> inContextList = new ArrayList<>();
        for (Expression expr : expressions) {
            if (expr.inContext()) {
                inContextList.add(expr);
            }
        }
        return inContextList;
    }

    private synchronized IGdbLiveDataService getLiveService() {
        // An unregistered service is treated as absent, so every MI call path degrades to a no-op
        // or null.
        return (liveService != null && liveService.isRegistered()) ? liveService : null;
    }
}
