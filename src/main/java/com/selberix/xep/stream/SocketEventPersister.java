/*
 * Connects to the namespace first, then opens a TCP socket to the given host and port and wraps
 * its input stream in a buffered line reader; a failure opening the socket or its stream surfaces
 * as XEPException.
 */
package com.selberix.xep.stream;

import com.selberix.xep.EventPersister;
import com.selberix.xep.XEPException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

public abstract class SocketEventPersister extends EventPersister
{
    private Socket socket;
    private BufferedReader in;

    public SocketEventPersister(String host, int port, String namespace, String user, String passwd) throws XEPException
    {
        connect(namespace, user, passwd);
        try {
            socket=new Socket(host, port);
            in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }


}
