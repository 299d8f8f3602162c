package com.melsato.assembly.service.status;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One connection shared under this object's lock. run() sleeps without holding the monitor, so
 * getStatus, submitCommand and readResponse can be called while it waits.
 */
public class StatusSocket {

  private final Log log = LogFactory.getLog(getClass());
  // constants
  private static final String BEGIN = "<<<<";
  private static final String END = ">>>>";
  private static final String START_STATUS_REPORTING = "<Request command=\"ReportJobStatus\"/>";
  private static final String STOP_STATUS_REPORTING = "<Request command=\"StopReportingJobStatus\"/>";

  // member variables
  private Socket mStatusSocket = null;
  private DataOutputStream mStatusStream = null;
  private DataInputStream mResponseStream = null;
  
  private String mHost;
  private int    mPort;
  
  public StatusSocket(String host, int port) throws IOException {
    this.mHost = host;
    this.mPort = port;
    
    log.info("StatusSocket: Opening status socket on host " + host + " port " + port);
    mStatusSocket = null;
    try {
      // Both a failed host lookup and a failed connect surface as ConnectException naming host and
      // port.
      mStatusSocket = new Socket(host, port);
      log.info("StatusSocket: The socket has been created for " + host + " port " + port);
    } catch (UnknownHostException unknownHost) {
      log.error("StatusSocket: UnkownHostException:" + unknownHost);
      throw new ConnectException("Could not open Socket at host " + host + ", port " + port);
    }
    catch (IOException ioe) {
      log.error("StatusSocket: IOException :" + ioe);
      throw new ConnectException("Could not open Socket at host " + host + ", port " + port);
    }

    // send small messages without delay
    mStatusSocket.setTcpNoDelay(true);
      
    mStatusStream = new DataOutputStream(mStatusSocket.getOutputStream());
    mResponseStream = new DataInputStream(mStatusSocket.getInputStream());

    // The reply to the start request is read and discarded. A timeout here returns null and does
    // not fail construction.
    submitCommand(START_STATUS_REPORTING, 5000);
  }
  
  public void run() {
    // wait for close or breakdown
    try {
      while (true) {
        Thread.sleep(500);
      }
    } catch (InterruptedException e) {
      log.error(e.getMessage(), e);
    }
  }

  public Socket getSocket() {
    return mStatusSocket;
  }
  
  public String getHost() {
    return mHost;
  }
  
  public int getPort() {
    return mPort;
  }
  
  /** Gives the latest received status reply if available.
   */
  public synchronized String getStatus(int timeout) {
    
    String response = readResponse(timeout);
    // A null reply drops and reopens the connection. If reopening fails it is ignored and null is
    // still returned.
    if (response == null) {
      log.error("\n\n\ntimeout on StatusSocket, attempting to close and reopen socket");
      try {
        mStatusSocket.close();
        mStatusSocket = new Socket(mHost, mPort);
        mStatusSocket.setTcpNoDelay(true);
        mStatusStream = new DataOutputStream(mStatusSocket.getOutputStream());
        mResponseStream = new DataInputStream(mStatusSocket.getInputStream());
        submitCommand(START_STATUS_REPORTING, timeout);
      } catch (IOException ioe) {
      }
    }
    return response;
  }

  
  /**
   * Frame layout is four '<' bytes, a big-endian int giving the command length in bytes, each char
   * as two big-endian bytes, then four '>' bytes. For "ab" the length field is 4 and the frame is
   * 16 bytes.
   */
  public synchronized String submitCommand(String command, int timeout) {

    // compute the length of the command we are putting on the output stream
    int byteCount = command.length() * 2;
    
    // assemble the message in memory before writing it to the socket
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    
    // write the beginning characters
    for (int i=0; i< BEGIN.length(); i++) {
      try {
        dataStream.writeByte(BEGIN.charAt(i));
      } catch (IOException ioe) {
        // NOP
      }
    }
    
    // write the length of the command
    try {
      dataStream.writeInt(byteCount);
    } catch (IOException ioe) {
      // NOP
    }
    
    // write the command
    for (int i=0; i<command.length(); i++) {
      try {
        dataStream.writeChar(command.charAt(i));
      } catch (IOException ioe) {
        log.error(ioe);
      }
    }

    // write the end characters
    for (int i=0; i< END.length(); i++) {
      try {
        dataStream.writeByte(END.charAt(i));
      } catch (IOException ioe) {
        log.error(ioe);
      }
    }
    
    // Building the frame in memory lets it go out in one write and flush.
    byte[] bytes = byteStream.toByteArray();
    try {
      mStatusStream.write(bytes);
      mStatusStream.flush();
    } catch (IOException ioe) {
      log.error(ioe);
    }
    
    return readResponse(timeout);
  }
  
  
  protected synchronized String readResponse(int timeout) {
    try {
      // The timeout applies to each blocking read, and zero means no limit.
      mStatusSocket.setSoTimeout(timeout);
    }
    catch (IOException ioe) {
      log.error(ioe);
    }
    
    // The four leading bytes are skipped without checking that they are '<'.
    try {
      // get rid of the begin sentinel
      mResponseStream.skipBytes(BEGIN.length());
      // get the number of (useful) bytes in the input stream
      int numBytes = mResponseStream.readInt();
      // Any IOException, including a read timeout or a negative length, makes this method return
      // null.
      if (numBytes < 0) {
        throw new IOException("Invalid response length " + numBytes);
      }
      // the buffer grows as the characters actually arrive
      int strlen = numBytes/2; // recall that one char contains 16 bits
      // With an odd byte count the last byte is not read here. The drain below removes it only if
      // it is already buffered.
      StringBuilder responseBuffer = new StringBuilder();
      
      // read out from the input stream and put in the buffer as chars
      for (int i=0; i<strlen; i++) 
        responseBuffer.append(mResponseStream.readChar());
  
      // clear any remaining stuff
      int leftover = mResponseStream.available();
      // This discards only bytes already buffered, such as the four end bytes if they have
      // arrived.
      for (int i=0; i<leftover; i++)
        mResponseStream.read();
      
      String response = responseBuffer.toString();
      return response;
    } catch (IOException ioe) {
      return null;
    }
  }
  
  /**
   * Releases the socket at collection if close was not called.
   */
  public void finalize() {
    try {
      super.finalize();
    } catch (Throwable throwable) {
      log.error(throwable.getMessage(), throwable);
    }
    close();
  }

  public void close() {
    try {
      if (mStatusSocket != null)
        mStatusSocket.close();
    } catch (IOException ioe) {
      log.error(ioe.getMessage(), ioe);
    }
    // Cleared so that a second close does nothing.
    mStatusSocket = null;
  }
}
