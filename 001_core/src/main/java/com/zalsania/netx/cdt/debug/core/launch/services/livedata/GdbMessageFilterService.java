package com.zalsania.netx.cdt.debug.core.launch.services.livedata;

import com.zalsania.netx.cdt.debug.core.NetXDebugCore;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.gdbfilter.GdbPacket;
import com.zalsania.netx.cdt.debug.core.launch.services.livedata.gdbfilter.GdbPacketParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.cdt.dsf.concurrent.ImmediateRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * GdbMessageFilterService is a DSF service and works as a proxy for a GDBserver. It opens a ServerSocket on a free
 * local port, connects to the GDBserver and forwards the packets between GDB client and GDBserver in both
 * directions. Sub-classes may intercept the packets; by default the answer to the first register read request
 * is cached and replayed for later register read requests.
 */
public class GdbMessageFilterService extends AbstractDsfService implements IGdbMessageFilterService {

  /**
   * Tracks the first "g" register read so its reply is cached once, then replayed for every later
   * "g" request.
   */
  private enum ReadCommonRegState {
    WAIT_FIRST_REQUEST, FIRST_REQUEST_RECIVED, FIRST_REQUEST_CACHED
  }


  /**
   * Once the client sends this packet, the proxy stops writing and expecting '+' acks around
   * injected packets.
   */
  private final static String NO_ACK_MODE_PCK = "QStartNoAckMode"; //$NON-NLS-1$

  private final static String READ_REGS_PCK = "g"; //$NON-NLS-1$

  private ReadCommonRegState fReadRegState;
  private GdbPacket fReadRegPacketCache;

  private String gdbServerAddress;

  private int gdbServerPort;

  private int gdbClientPort;

  private boolean gdbPacketAckEnabled = true;

  private final static ILog logger = NetXDebugCore.getDefault().getLog();

  /**
   *  Enable DEBUG_TRACE.
   */
  private final static boolean DEBUG_TRACE_ENABLE = false;

  private final static int THREAD_JOIN_TIMEOUT = 5000; // 5 Seconds.

  private Thread backgroundWorker;

  private MessageFilterRunnable backgroundRunnable;



  /**
   * MessageFilterRunnable is a forwarder between GDBclient and GDBserver. It also "listens" for special commands to 
   * handle them in the right way.
   */
  private final class MessageFilterRunnable implements Runnable {

    private final static int FREE_PORT_NUMBER = 0; // 0 Means: let the
    // kernel choose the
    // port number.
    private final static String ID = "GDB_MESSAGE_FILTER_THREAD"; //$NON-NLS-1$
    private ServerSocket listenSocket;
    
    private Socket gdbInSocket;
    private Socket gdbOutSocket;
    private PrintWriter outputToGdbIn;
    private BufferedReader inputFromGdbIn;
    private PrintWriter outputToGdbOut;
    private BufferedReader inputFromGdbOut;
    /**
     * Raw characters read in one pass from one side, forwarded verbatim when no filter response
     * replaces them; cleared before each side is read.
     */
    final List<Character> buffer = new ArrayList<>();
    final GdbPacketParser gdbInParser = new GdbPacketParser();
    final GdbPacketParser gdbOutParser = new GdbPacketParser();

    /**
     * For now, the ProxyService will operate as long as the DSF session is
     * active.
     */
    public MessageFilterRunnable() {
      // isWorking is cleared by shutdown() to end the loop; isRdyForConnection is polled by
      // connect() from another thread, hence both are volatile.
      this.isWorking = true;
      this.isRdyForConnection = false;
    }

    /**
     * Indicate that the thread is working.
     */
    protected volatile boolean isWorking;

    protected volatile boolean isRdyForConnection;


    /**
     * cleanupConnections() cleanups the Socket connections.
     * 
     * @throws IOException
     */
    private void cleanupConnections() throws IOException {
      if (this.gdbInSocket != null) {
        if (!this.gdbInSocket.isClosed()) {
          this.gdbInSocket.close();
        }
      }
      if (this.gdbOutSocket != null) {
        if (!this.gdbOutSocket.isClosed()) {
          this.gdbOutSocket.close();
        }
      }
      if (this.listenSocket != null) {
        this.listenSocket.close();
      }
    }

    /**
     * setupConnections setup the Socket connections to the GDB-Client and also setup the internal buffers.
     * 
     * @throws IOException
     */
    private void setupConnections() throws IOException {
      // Port 0 makes the kernel pick a free port, which getGdbFrontendPort() then reports to the
      // client.
      this.listenSocket = new ServerSocket(FREE_PORT_NUMBER);
      Assert.isNotNull(this.listenSocket);

      gdbClientPort = this.listenSocket.getLocalPort();
      Assert.isTrue(gdbClientPort != FREE_PORT_NUMBER);

      // The server connection is opened before the client may connect, so the client always finds
      // a live backend.
      this.gdbOutSocket = new Socket(InetAddress.getByName(gdbServerAddress),
          gdbServerPort);
      this.outputToGdbOut = new PrintWriter(this.gdbOutSocket.getOutputStream(), false);
      this.inputFromGdbOut = new BufferedReader(new InputStreamReader(this.gdbOutSocket.getInputStream()));
      // accept() below throws SocketTimeoutException after 5000 ms without a client, which ends
      // the thread through the IOException handler.
      this.listenSocket.setSoTimeout(5000);
      
      // Set before accept() so connect() can return and let the client connect to the already
      // listening port.
      isRdyForConnection = true;
      this.gdbInSocket = this.listenSocket.accept();
      this.outputToGdbIn = new PrintWriter(this.gdbInSocket.getOutputStream(), false);
      this.inputFromGdbIn = new BufferedReader(new InputStreamReader(this.gdbInSocket.getInputStream()));
    }


    /**
     * isConnectionAlive checks if the Socket connections are still alive.
     * 
     * @return boolean
     */
    private boolean isConnectionAlive() {
      // Writing zero characters lets checkError() report a broken stream without sending any data.
      this.outputToGdbIn.write(new char[0]);
      this.outputToGdbOut.write(new char[0]);

      if(this.outputToGdbIn.checkError() || this.outputToGdbOut.checkError())
        return false;
      else 
        return true;
    }
    
    /**
     * Client input is read and handled before server input on each pass; both reads return at once
     * when nothing is pending, so the loop busy-polls.
     */
    private void handleConnections() throws IOException {
      this.buffer.clear();
      readFromSocket(this.inputFromGdbIn, this.gdbInParser);
      if(!this.buffer.isEmpty())
      {
        handleClientConnectionInput();
      }
      
      this.buffer.clear();
      readFromSocket(this.inputFromGdbOut, this.gdbOutParser);
      if(!this.buffer.isEmpty())
      {
        handleServerConnectionInput();
      }
    }
  
    /**
     * With no ready packet, or no replacement, the raw characters go on to the server; otherwise
     * the replacement goes back to the client and nothing reaches the server.
     */
    private void handleClientConnectionInput() throws IOException {
      GdbPacket filterResponse = null;
      if (this.gdbInParser.hasPacketRdy()) {
        GdbPacket packet = this.gdbInParser.getTopPacket();
        filterResponse = onGdbClientPacket(packet);
      }
      
      if (filterResponse == null)
      {
        sendPacketToStream(this.outputToGdbOut);
      } else {
        sendPacketToStream(filterResponse, this.outputToGdbIn, this.inputFromGdbIn);
      }
    }
    
    private void handleServerConnectionInput() throws IOException {
      GdbPacket filterResponse = null;
      if (this.gdbOutParser.hasPacketRdy()) {
        GdbPacket packet = this.gdbOutParser.getTopPacket();
        filterResponse = onGdbServerPacket(packet);
      }
      
      if (filterResponse == null)
      {
        sendPacketToStream(this.outputToGdbIn);
      } else {
        sendPacketToStream(filterResponse, this.outputToGdbOut, this.inputFromGdbOut);
      }
    }
    
    
    /**
     * Reads only while characters are already available, so a call never blocks; every character
     * goes to both the buffer and the parser.
     */
    private void readFromSocket(BufferedReader input, GdbPacketParser parser) throws IOException {
      while (input.ready()) {
        char c = (char) input.read();
        this.buffer.add(Character.valueOf(c));
        parser.feed(c);
      }
    }
    
    private void sendPacketToStream(PrintWriter output) {
      for (Character c : this.buffer) {
        output.print(c);
      }
      output.flush();
    }

    private final static char ACK_SYMBOL = '+';

    /**
     * In ack mode the injected reply is preceded by '+' to acknowledge the original request, then
     * one character is read and must be '+' from the receiver.
     */
    private void sendPacketToStream(GdbPacket packet, PrintWriter output, BufferedReader inputFromAckPacket) throws IOException {
      if (gdbPacketAckEnabled) {
        output.print(ACK_SYMBOL); 
        output.flush();
      }
      output.print(packet.getPacket());
      output.flush();
      if (gdbPacketAckEnabled) {
        // wait for ack
        final char responseAck = (char) inputFromAckPacket.read();
        Assert.isTrue(responseAck == ACK_SYMBOL);
      }
    }


    @Override
    public void run() {
      try {
        setupConnections();
        // Stops when shutdown clears isWorking or when either stream reports an error.
        while (this.isWorking && isConnectionAlive()) {
          handleConnections();
        }
      }
      catch (IOException e) {
        logger.log(new Status(Status.ERROR, "com.zalsania.netx.cdt.debug.core", "GDB message filter error.", e)); //$NON-NLS-1$ //$NON-NLS-2$
      }
      finally {
        try {
          // Closes sockets whether setup, forwarding or a timeout ended the loop; close errors are
          // only traced.
          cleanupConnections();
        }
        catch (IOException e) {
          if (DEBUG_TRACE_ENABLE) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * GdbMessageFilterService() is constructor for GdbMessageFilterService
   * 
   * @param session
   */
  public GdbMessageFilterService(final DsfSession session) {
    super(session);
  }

  /* (non-Javadoc)
   * @see com.zalsania.netx.cdt.debug.core.launch.services.livedata.IGdbMessageFilterService#connect(java.util.function.Consumer)
   */
  @Override
  public void connect(final Consumer<Boolean> callback) {

    // Resets the register cache so each connect starts by capturing a fresh first "g" reply.
    this.fReadRegState = ReadCommonRegState.WAIT_FIRST_REQUEST;
    
    this.backgroundRunnable = new MessageFilterRunnable();
    this.backgroundWorker = new Thread(this.backgroundRunnable,
        MessageFilterRunnable.ID);
    this.backgroundWorker.start();

    boolean timeout = false;
    final long startTime = System.currentTimeMillis();
    // Busy-waits up to THREAD_JOIN_TIMEOUT (5000 ms) for the worker to reach accept(); the
    // callback gets false on timeout.
    while (!this.backgroundRunnable.isRdyForConnection) {
      if (System.currentTimeMillis() > startTime + THREAD_JOIN_TIMEOUT) {
        timeout = true;
        break;
      }
    }
    callback.accept(!timeout);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.cdt.dsf.service.AbstractDsfService#initialize(org.eclipse.
   * cdt.dsf.concurrent.RequestMonitor)
   */
  @Override
  public void initialize(final RequestMonitor rm) {
    super.initialize(new RequestMonitor(this.getExecutor(), rm) {
      @Override
      public void handleSuccess() {
        // Registered only under the interface name, with no properties.
        register(new String[] { IGdbMessageFilterService.class.getName() }, new Hashtable<String, String>());
       
        rm.done();
      }
    });
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.cdt.dsf.service.AbstractDsfService#shutdown(org.eclipse.
   * cdt.dsf.concurrent.RequestMonitor)
   */
  @Override
  public void shutdown(final RequestMonitor rm) {
    super.shutdown(new ImmediateRequestMonitor(rm) {
      @Override
      protected void handleSuccess() {
        if (GdbMessageFilterService.this.backgroundRunnable != null) {
          // The worker sees this flag only between polling passes, so join waits at most 5000 ms
          // for it to finish.
          GdbMessageFilterService.this.backgroundRunnable.isWorking = false;
        }
        try {
          if (GdbMessageFilterService.this.backgroundWorker != null
              && GdbMessageFilterService.this.backgroundWorker.isAlive()) {
            GdbMessageFilterService.this.backgroundWorker.join(THREAD_JOIN_TIMEOUT);
          }
        }
        catch (final InterruptedException e) {
          if (DEBUG_TRACE_ENABLE) {
            e.printStackTrace();
          }
        }
        GdbMessageFilterService.this.backgroundWorker = null;
        GdbMessageFilterService.this.backgroundRunnable = null;

        unregister();
        rm.done();
      }
    });
  }

  @Override
  public void setGdbBackendAddr(String address, int port) {
    this.gdbServerAddress = address;
    this.gdbServerPort = port;
  }

  @Override
  public int getGdbFrontendPort() {
    return this.gdbClientPort;
  }

  /**
   * getBundleContext() returns the BundleContext for the current Plug-in.
   * 
   * @return
   * 
   *         protected best practice to separate API methods from the one
   *         intended to be used by sub-classes or this package
   */
  protected BundleContext getBundleContext() {
    return NetXDebugCore.getDefault().getBundle().getBundleContext();
  }

  /**
   * Allow sub-classes to intercept these packets. 
   * 
   * @param packet 
   * 
   * @return GdbPacket returns the returning GdbPacket (if any)
   */
  protected GdbPacket onGdbClientPacket(final GdbPacket packet) {
    // Checked against packet data only, so any framing in the packet does not affect the match.
    if (NO_ACK_MODE_PCK.equals(packet.getData())) {
      this.gdbPacketAckEnabled = false;
    }
    if (READ_REGS_PCK.equals(packet.getData())) {
      // The first "g" only arms capture; the following server packet is taken as its reply. After
      // caching, later "g" requests get the cached reply and are not forwarded.
      if (this.fReadRegState == ReadCommonRegState.WAIT_FIRST_REQUEST) {
        this.fReadRegState = ReadCommonRegState.FIRST_REQUEST_RECIVED;
      }
      else if (this.fReadRegState == ReadCommonRegState.FIRST_REQUEST_CACHED) {
        final GdbPacket packet2Send = this.fReadRegPacketCache;
        return packet2Send;
      }
    }
    
    return null;
  }

  /**
   * Allow sub-classes to intercept these packets. 
   * 
   * @param packet 
   * 
   * @return GdbPacket returns the returning GdbPacket (if any)
   */
  protected GdbPacket onGdbServerPacket(final GdbPacket packet) {
    // Whatever server packet arrives next after the first "g" is cached, whether or not it is the
    // register reply.
    if ((this.fReadRegState == ReadCommonRegState.FIRST_REQUEST_RECIVED)) {
      this.fReadRegPacketCache = packet;
      this.fReadRegState = ReadCommonRegState.FIRST_REQUEST_CACHED;
    }
    
    return null;
  }
}
