// Stand-in for the AI cloud card server (the card socket): a small TCP server on 127.0.0.1; it trusts
// the tokens of the voice auth server stand-in (AuthServer) it is given.
package com.skt.prod.voice.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Speaks the card socket: a client packet is a 20-byte header, a type (10 connect, 80 health
 * check), a length and the access token; a server packet is a command, a length and the content.
 * A token the auth server issued and has not removed is answered with command 10 "0000" (80 for a
 * health check), any other with "9999". push sends an understood command (command 21) to the client
 * that connected last, if its token was accepted. Start it with the auth server and set
 * aicloud.card.host/port to host() and port().
 */
public class CardServer {
	private final ServerSocket server;
	private final AuthServer auth;
	private volatile Socket client;
	private volatile String lastToken;

	public CardServer(AuthServer auth) throws IOException {
		this.auth = auth;
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("CardServer") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						new Thread("CardServer-client") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] header = new byte[20];
				in.readFully(header);
				int type = in.readInt();
				byte[] token = new byte[in.readInt()];
				in.readFully(token);
				lastToken = new String(token, "UTF-8");
				boolean known = auth.issued(lastToken);
				if (type == 10) client = known ? socket : null;
				send(socket, type == 80 ? 80 : 10, known ? "0000" : "9999");
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	private static void send(Socket socket, int command, String content) throws IOException {
		byte[] bytes = content.getBytes("UTF-8");
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		synchronized (socket) {
			out.writeInt(command);
			out.writeInt(bytes.length);
			out.write(bytes);
			out.flush();
		}
	}

	/** Sends an understood command (the NLU content JSON) to the connected client. */
	public void push(String contentJson) throws IOException {
		Socket socket = client;
		if (socket == null) throw new IOException("no client");
		send(socket, 21, contentJson);
	}

	public String lastToken() {
		return lastToken;
	}

	public String host() {
		return "127.0.0.1";
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
		Socket socket = client;
		if (socket != null) socket.close();
	}
}
