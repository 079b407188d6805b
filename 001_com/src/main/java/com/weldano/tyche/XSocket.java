/*
 * Wraps a blocking TCP socket with an integer state and integer return codes: 0 for success and -1
 * for failure. XSock_Connect must succeed before writes or reads do anything. Each write and read
 * checks for CONNECTED and otherwise returns -1 or null without touching the streams.
 */
package com.weldano.tyche;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class XSocket {
	private Socket m_Socket = null;
	
	private InputStream m_iSockStream = null;
	private OutputStream m_oSockStream = null;
	
	final public int NOT_CONNECTED = 1;
	final public int CONNECTING = 2;
	final public int CONNECTED = 4;
	final public int CLOSING = 8;
	
	private int m_State = 0;
	
	public XSocket(){ m_State = NOT_CONNECTED;}
	
	/**
	 * Returns true for CONNECTING and CLOSING as well as CONNECTED; only NOT_CONNECTED gives
	 * false.
	 */
	public Boolean XSock_isConnect(){
		return (m_State == NOT_CONNECTED) ? false:true;
	}
	
	/**
	 * Does nothing and returns 0 unless the state is NOT_CONNECTED.
	 */
	public int XSock_Connect(String ip, String port, int contimeout, int readtimeout) throws IOException {		
		int rtn = 0;
		if(m_State == NOT_CONNECTED){
			try{
				m_State = CONNECTING;
				InetSocketAddress socketAddress = new InetSocketAddress(ip, Integer.parseInt(port));
				m_Socket = new Socket();
				// Timeouts are in seconds: contimeout 5 waits up to 5000 ms for the connection,
				// and readtimeout 10 makes each blocking read fail after 10000 ms.
				m_Socket.connect(socketAddress, contimeout * 1000);
				m_Socket.setSoTimeout(readtimeout * 1000);
				// Turns off Nagle's algorithm so that small writes are sent at once.
				m_Socket.setTcpNoDelay(true);
				m_iSockStream = m_Socket.getInputStream();
				m_oSockStream = m_Socket.getOutputStream();
				m_State = CONNECTED;
			}
			catch(IOException e){
				rtn = -1;
				m_Socket = null;
				m_iSockStream = null;
				m_oSockStream = null;
				m_State = NOT_CONNECTED;
			}
		}
		return rtn;
	}
	
	public int XSock_Close() throws IOException{
		int rtn = 0;
		if(m_State == CONNECTED){
			try{
				m_State = CLOSING;
				if(m_oSockStream != null) m_oSockStream.close();
				if(m_iSockStream != null) m_iSockStream.close();
				if(m_Socket != null) m_Socket.close();
				m_State = NOT_CONNECTED;
			}
			catch(IOException e){
				rtn = -1;
			}
		}
		return rtn;
	}
	
	public int XSock_Write(byte[] buf) throws IOException{
		int rtn = -1;
		if(m_State == CONNECTED){
			try{
				m_oSockStream.write(buf);
				rtn = 0;
			}
			catch(IOException e){}
		}
		return rtn;
	}
	
	public int XSock_Write(String data) throws IOException{
		int rtn = -1;
		if(m_State == CONNECTED){
			try{
				// Encoded as UTF-8, matching the decoding in XSock_Read.
				m_oSockStream.write(data.getBytes("UTF-8"));
				rtn = 0;
			}
			catch(IOException e){}
		}
		return rtn;
	}
	
	public String XSock_Read(int length) throws IOException{
		String rtn = null;
		byte[] buf = new byte[length];
		int read_pos =0;
		int pos =0;
		if(m_State == CONNECTED){
			// Loops until exactly length bytes have arrived, because one read may return fewer.
			while(length > 0){
				try{
					read_pos = 0;
					read_pos =m_iSockStream.read(buf, pos, length);
					// End of stream, a read timeout or any other IOException returns null, and the
					// bytes read so far are dropped.
					if(read_pos != -1){
						length-=read_pos;
						pos+=read_pos;
					}
					else 
						return rtn;
				}
				catch(IOException e){
					return rtn;
				}
			}
			rtn = new String(buf,"UTF-8");
		}
		return rtn;
	}		
}
