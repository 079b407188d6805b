/*
 * Supplies TLS sockets to the Apache HTTP client from one SSLContext, which is built lazily on
 * first use and shared by both creation paths: new unconnected sockets and sockets layered over an
 * existing connection. connectSocket binds to a local address only when one is given, connects
 * using the connection timeout from the HTTP params, then sets their read timeout. isSecure
 * reports every socket as secure.
 */
package com.renvenix.cms.server.network.internal;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https socket factory whose server certificates are checked by GCPX509TrustManager against the
 * default key store.
 */
@SuppressWarnings("deprecation")
public class GCPSSLSocketFactory implements LayeredSocketFactory {

    /**
     * Built by the first getSSLContext call and reused after that; it stays null if building
     * fails, so the next call tries again.
     */
    private SSLContext sslContext = null;

    private SSLContext getSSLContext() throws IOException {
        if (sslContext == null) {
            try {
                // The only trust manager is GCPX509TrustManager; the null key managers and null
                // random source leave those to the installed provider's defaults.
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new GCPX509TrustManager(null) }, null);
                sslContext = context;
            } catch (Exception e) {
                // Any setup failure is rethrown as an IOException carrying only the message,
                // because the socket factory methods may throw only that.
                throw new IOException(e.getMessage());
            }
        }
        return sslContext;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSSLContext().getSocketFactory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        // Reuses the socket the client made through createSocket when one is given; the cast
        // expects an SSLSocket.
        SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
        if (localAddress != null || localPort > 0) {
            // A negative local port becomes 0, so the system picks the port.
            sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
        }
        sslsock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        sslsock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return sslsock;
    }

    @Override
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, UnknownHostException {
        return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
