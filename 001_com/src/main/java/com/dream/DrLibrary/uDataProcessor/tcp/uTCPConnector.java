/*
 * Keeps one socket open for a query and tells the query's handler of each change through
 * uConnectThread.SendMessage. Connect opens a new socket on its own thread and swaps it in under
 * this object's lock, closing any earlier one. ListeningData then starts one receive thread that
 * parses, stores through the combine and reports 17, until a close or a failed read. SendData
 * writes on a short-lived thread. ListeningData does nothing while no socket is open, so call it
 * after 80 has been reported; SetQuery must come before any other call.
 */
package com.dream.DrLibrary.uDataProcessor.tcp;

import com.dream.DrLibrary.uDataProcessor.uCombine;
import com.dream.DrLibrary.uDataProcessor.uConnectThread;
import com.dream.DrLibrary.uDataProcessor.uParser.uParser;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParam;
import com.dream.DrLibrary.uDataSet.uRequestParamTCP;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * A long-lived socket. Connect opens it (80 when open; 0, 1, 2 or 81 on failure), ListeningData
 * reads packets with the query's parser (17 for each), SendData writes what the combine makes of
 * the request, CloseSocket ends it (96, 97 or 98). 99 means the other side closed it, 68 that a
 * read or write failed.
 */
public class uTCPConnector {
	public static final int SEND_RECEIVE_THREAD = 1;

	/**
	 * Codes 0, 1, 2 and 17 have the same values as in uConnectThread, so one handler reads both
	 * connectors alike.
	 */
	public static final int CONNECT_FAIL = 0;
	public static final int CONNECT_TIMEOUT = 1;
	public static final int CONNECT_HOST_ERROR = 2;
	public static final int PARSER_DOWNLOAD_END = 17;
	public static final int DATA_RECEIVE_FAIL = 68;
	public static final int SOCKET_OPEN_SUCCESS = 80;
	public static final int SOCKET_OPEN_FAIL = 81;
	public static final int SOCKET_CLOSE_SUCCESS = 96;
	public static final int SOCKET_CLOSE_FAIL = 97;
	public static final int SOCKET_ALREADY_CLOSED = 98;
	public static final int SOCKET_CLOSED = 99;

	/**
	 * Its handler gets every report, and its parser and combine read and write the packets.
	 */
	private uQuery mQuery;
	/**
	 * Volatile because SendData reads it without the lock; null means no socket is open.
	 */
	private volatile Socket mSocket;
	/**
	 * Non-null once listening has started on the current socket; it keeps a second reader from
	 * starting.
	 */
	private Thread mReceiveThread;
	/**
	 * Set by CloseSocket so that the receive thread's failure is not reported again; cleared when
	 * a new socket opens.
	 */
	private volatile boolean mClosing;

	public void SetQuery(uQuery query) {
		mQuery = query;
	}

	private void report(int code) {
		uConnectThread.SendMessage(mQuery, code);
	}

	public void Connect() {
		// The request is read from the query as it is now; reports still go to mQuery when they
		// are sent.
		final uQuery query = mQuery;
		new Thread("uTCPConnector-connect") {
			@Override
			public void run() {
				uRequestParam request = query.GetRequestParam();
				if (!(request instanceof uRequestParamTCP)) {
					report(SOCKET_OPEN_FAIL);
					return;
				}
				uRequestParamTCP param = (uRequestParamTCP) request;
				Socket socket = new Socket();
				try {
					// The connect timeout bounds the wait, 10,000 ms by default.
					socket.connect(new InetSocketAddress(param.GetIP(), param.GetPort()), param.GetConnectTimeout());
					// The swap is done under the lock that ListeningData, closed and CloseSocket
					// use. The old socket's reader then fails, but closed finds it is no longer
					// current and reports nothing.
					synchronized (uTCPConnector.this) {
						Socket old = mSocket;
						mClosing = false;
						mSocket = socket;
						mReceiveThread = null;
						if (old != null) {
							try {
								old.close();
							} catch (IOException ignored) {
								// already gone
							}
						}
					}
					report(SOCKET_OPEN_SUCCESS);
				} catch (SocketTimeoutException e) {
					report(CONNECT_TIMEOUT);
				} catch (UnknownHostException e) {
					report(CONNECT_HOST_ERROR);
				} catch (IOException e) {
					report(CONNECT_FAIL);
				}
			}
		}.start();
	}

	/** Starts reading packets; each one is parsed and reported with 17. */
	public synchronized void ListeningData() {
		final Socket socket = mSocket;
		// Returns when the connect has not finished, after a close, or when a reader is already
		// running.
		if (socket == null || mReceiveThread != null) return;
		mReceiveThread = new Thread("uTCPConnector-receive") {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					uParser parser = mQuery.GetParser();
					// A blocked Parse only returns by an exception once the socket is closed,
					// which ends the loop.
					while (!mClosing) {
						Object packet = parser.Parse(in);
						uCombine combine = mQuery.GetRequestParam().GetCombine();
						if (combine != null) combine.MakeUpResponseData(mQuery, packet);
						report(PARSER_DOWNLOAD_END);
					}
				} catch (EOFException e) {
					// End of stream means the other side closed it; this is skipped when
					// CloseSocket caused it, which has already reported.
					if (!mClosing) closed(socket, SOCKET_CLOSED);
				} catch (Exception e) {
					// A parse error on a socket that is still open reports 68, and closed then
					// shuts the socket as well.
					if (!mClosing) closed(socket, socket.isClosed() ? SOCKET_CLOSED : DATA_RECEIVE_FAIL);
				}
			}
		};
		mReceiveThread.start();
	}

	/**
	 * Reports only for the current socket, so a socket that has been replaced fails silently.
	 */
	private synchronized void closed(Socket socket, int code) {
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
		if (mSocket == socket) {
			mSocket = null;
			mReceiveThread = null;
			report(code);
		}
	}

	/** Writes the combine's bytes for the current request element. */
	public void SendData(int mode) {
		// Taken when the call is made; when it is null, the thread reports 98.
		final Socket socket = mSocket;
		final uRequestParam param = mQuery.GetRequestParam();
		new Thread("uTCPConnector-send") {
			@Override
			public void run() {
				if (socket == null) {
					report(SOCKET_ALREADY_CLOSED);
					return;
				}
				try {
					ByteBuffer data = param.GetCombine().MakeUpTcpRequestQuery(param);
					// When the combine has nothing to send, nothing is written and nothing is
					// reported.
					if (data == null) return;
					OutputStream out = socket.getOutputStream();
					// The lock on the socket keeps two SendData threads from mixing their bytes.
					synchronized (socket) {
						// Writes up to position when the buffer was not flipped, else up to limit.
						// For example, 12 bytes put into a 64-byte buffer write 12; after a flip,
						// position is 0 and limit is 12, so 12 again.
						out.write(data.array(), 0, data.position() > 0 ? data.position() : data.limit());
						out.flush();
					}
				} catch (IOException e) {
					// A failed write is reported like a failed read; the socket stays open.
					report(DATA_RECEIVE_FAIL);
				}
			}
		}.start();
	}

	public synchronized void CloseSocket(uRequestParam param) {
		Socket socket = mSocket;
		if (socket == null) {
			report(SOCKET_ALREADY_CLOSED);
			return;
		}
		// Set before the close so that the receive thread's exception stays unreported.
		mClosing = true;
		mSocket = null;
		mReceiveThread = null;
		try {
			socket.close();
			report(SOCKET_CLOSE_SUCCESS);
		} catch (IOException e) {
			report(SOCKET_CLOSE_FAIL);
		}
	}
}
