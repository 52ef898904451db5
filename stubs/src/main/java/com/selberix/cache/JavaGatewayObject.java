/*
 * Stand-in for the server's side of class %Net.Java.JavaGateway (the server cannot be had): an
 * object that connects the server to a Java gateway process over TCP and imports the classes of
 * jars and folders. The properties Closed, ClosedProxies, Device, Namespace and Protocol are kept
 * on the object; ClosedProxies stays empty, as the stand-in makes no proxies of imported classes.
 * %OnNew: the session's namespace and, when not connected, Closed and no Device. %Connect(host,
 * port, user, timeout in ms, init arguments) opens the connection (within the timeout, by default
 * the class parameter CONNECTTIMEOUT) and sets Device to host:port and Closed to false; user and
 * init arguments are not used. %Disconnect closes it. %CallServer returns the next line that the
 * gateway process sends. %Import(file, list) puts the names of the classes of the jar or folder
 * file into list (the list given, else a new one) and adds them to the imported classes (a key
 * list and a change of location are not used); %GetAllClasses(search, list) those of the imported
 * classes whose names hold search; %ClassForName(name) succeeds when class name loads from the
 * imported jars and folders or the JDK; %RegUpdate reads the imported jars and folders again; %GetTimestamp returns the server's date and time. %JavaBindingAttach and
 * %JavaBindingDetach attach the session's binding to the gateway and detach it; %Shutdown
 * disconnects, detaches and forgets the imported classes. A call that needs the connection fails
 * on a closed gateway.
 */
package com.selberix.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;

public class JavaGatewayObject extends CacheObject {

    private Socket mSocket;
    private BufferedReader mIn;
    private boolean mAttached;
    /** The jars and folders imported. */
    private Set<String> mFiles = new LinkedHashSet<String>();
    /** The names of the classes imported. */
    private Set<String> mClasses = new TreeSet<String>();

    public JavaGatewayObject(SysDatabase pDatabase, ServerClass pClass) {
        super(pDatabase, pClass);
    }

    protected Object invoke(String pName, Object[] pArgs) throws CacheException {
        if (pName.equals("%OnNew")) {
            if (mSocket == null) {
                set("Closed", Boolean.TRUE);
                set("Device", "");
            }
            try {
                set("Namespace", mDatabase.getConnection().getCatalog());
            } catch (SQLException ex) {
                return error(ex.getMessage());
            }
            return OK;
        }
        if (pName.equals("%GetTimestamp"))
            return new Timestamp(System.currentTimeMillis()).toString();
        if (pName.equals("%Connect"))
            return mSocket != null ? error("The gateway is connected to " + get("Device")) : connect(pArgs);
        if (mSocket == null) {
            if (pName.equals("%CallServer"))
                throw new CacheServerException("The gateway is not connected");
            return error("The gateway is not connected");
        }
        if (pName.equals("%CallServer")) {
            try {
                String line = mIn.readLine();
                return line == null ? "" : line;
            } catch (IOException ex) {
                throw new CacheServerException("The gateway did not answer: " + ex.getMessage());
            }
        }
        if (pName.equals("%Import")) {
            File file = new File((String) pArgs[0]);
            List<String> names;
            try {
                names = classNames(file);
            } catch (IOException ex) {
                return error("Cannot import " + file + ": " + ex);
            }
            mFiles.add(file.getPath());
            mClasses.addAll(names);
            pArgs[1] = list(pArgs[1], names);
            return OK;
        }
        if (pName.equals("%GetAllClasses")) {
            List<String> names = new ArrayList<String>();
            for (Iterator<String> it = mClasses.iterator(); it.hasNext();) {
                String name = it.next();
                if (pArgs[0] == null || name.contains((String) pArgs[0]))
                    names.add(name);
            }
            pArgs[1] = list(pArgs[1], names);
            return OK;
        }
        if (pName.equals("%ClassForName"))
            return classForName((String) pArgs[0]);
        if (pName.equals("%RegUpdate")) {
            mClasses.clear();
            for (Iterator<String> it = mFiles.iterator(); it.hasNext();) {
                File file = new File(it.next());
                try {
                    mClasses.addAll(classNames(file));
                } catch (IOException ex) {
                    return error("Cannot read " + file + ": " + ex);
                }
            }
            return OK;
        }
        if (pName.equals("%JavaBindingAttach")) {
            mAttached = true;
            return OK;
        }
        if (pName.equals("%JavaBindingDetach")) {
            if (!mAttached)
                return error("No binding is attached to the gateway");
            mAttached = false;
            return OK;
        }
        if (pName.equals("%Shutdown")) {
            mAttached = false;
            mFiles.clear();
            mClasses.clear();
            return disconnect();
        }
        if (pName.equals("%Disconnect"))
            return disconnect();
        return super.invoke(pName, pArgs);
    }

    private String connect(Object[] pArgs) throws CacheException {
        String host = (String) pArgs[0];
        int port = ((Number) pArgs[1]).intValue();
        int timeout = pArgs.length > 3 && pArgs[3] != null ? ((Number) pArgs[3]).intValue()
            : Integer.parseInt(mClass.parameter("CONNECTTIMEOUT"));
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            mIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException ex) {
            return error("Cannot connect to " + host + ":" + port + ": " + ex.getMessage());
        }
        mSocket = socket;
        set("Device", host + ":" + port);
        set("Closed", Boolean.FALSE);
        return OK;
    }

    private String disconnect() {
        try {
            mSocket.close();
        } catch (IOException ex) {
            return error(ex.getMessage());
        } finally {
            mSocket = null;
            set("Closed", Boolean.TRUE);
            set("Device", "");
        }
        return OK;
    }

    /**
     * The names of the classes of the jar or folder pFile, in name order.
     */
    private static List<String> classNames(File pFile) throws IOException {
        List<String> names = new ArrayList<String>();
        if (pFile.isDirectory()) {
            Path root = pFile.toPath();
            try (Stream<Path> paths = Files.walk(root)) {
                for (Iterator<Path> it = paths.iterator(); it.hasNext();)
                    names.add(root.relativize(it.next()).toString().replace(File.separatorChar, '/'));
            }
        } else {
            try (JarFile jar = new JarFile(pFile)) {
                for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements();)
                    names.add(it.nextElement().getName());
            }
        }
        List<String> classes = new ArrayList<String>();
        for (Iterator<String> it = names.iterator(); it.hasNext();) {
            String name = it.next();
            if (name.endsWith(".class"))
                classes.add(name.substring(0, name.length() - 6).replace('/', '.'));
        }
        Collections.sort(classes);
        return classes;
    }

    /**
     * The list pList, else a new one, holding pNames.
     */
    private ListOfDataTypesObject list(Object pList, List<String> pNames) throws CacheException {
        ListOfDataTypesObject list = pList instanceof ListOfDataTypesObject ? (ListOfDataTypesObject) pList
            : (ListOfDataTypesObject) mDatabase.newCacheObject("%Library.ListOfDataTypes");
        list.elements().clear();
        list.elements().addAll(pNames);
        return list;
    }

    private String classForName(String pName) {
        try {
            URL[] urls = new URL[mFiles.size()];
            int i = 0;
            for (Iterator<String> it = mFiles.iterator(); it.hasNext();)
                urls[i++] = new File(it.next()).toURI().toURL();
            try (URLClassLoader loader = new URLClassLoader(urls, null)) {
                Class.forName(pName, false, loader);
            }
            return OK;
        } catch (Exception | LinkageError ex) {
            return error("Class " + pName + " does not load: " + ex);
        }
    }
}
