/*
 * Manages a native session. Start or connect opens it and records the credentials, and connect
 * also records the namespace. End closes any JDBC connection before ending the native session.
 * Transaction, lock-release and procedure calls go straight to native methods. A JDBC connection
 * is created lazily from the stored credentials and namespace and cached until end, and node
 * references are created as MDSNodeReferenceJNI instances.
 */
package com.selberix.mds.jni;

import com.selberix.mds.MDSException;
import com.selberix.mds.MDSNodeReference;
import com.selberix.mds.MDSSession;
import com.selberix.mds.MDSSessionException;
import com.selberix.mds.internal.MDSNodeReferenceInternal;

import java.sql.Connection;
import java.sql.DriverManager;

public class MDSSessionJNI implements MDSSession {
  // Public Class methods

  public native static int getCurrentMs();

  public native static void callProcedure(String logicalName, String method, String[] args) throws MDSSessionException;

  public native static String callFunction(String logicalName, String method, String[] args) throws MDSSessionException;


  /**
   * Empty body, but calling it still forces class initialization, which runs the static block that
   * loads the native library; MDSUtilsJNI depends on this.
   */
  public static void loadLibrary() {

  }

//Private variables
  private boolean __started = false;
  private Connection __JDBCConnection = null;
  private String __user = null;
  private String __password = null;
  /**
   * Namespace placed in the JDBC URL; connect and setNamespace overwrite it.
   */
  private String __namespace = "User";

  //Initializer - loads the Jni library
  static {
    // Runs once at class initialization, so the library is loaded before any native method of this
    // class is called.
    System.loadLibrary("mdsjni");
  }

  // Methods from the MDSSession interface
  public void start(String username, String password, String namespace) throws MDSSessionException {
    // The native start runs first, so if it throws, the stored credentials and the started flag
    // stay unchanged.
    startImpl(username, password, namespace);
    __user = username;
    __password = password;
    __started = true;
  }

  public void start(String username, String password) throws MDSSessionException {
    startImpl(username, password);
    __user = username;
    __password = password;
    __started = true;
  }

  public void connect(String namespace, String username, String password) throws MDSSessionException {
    connectImpl(namespace, username, password);
    __namespace = namespace;
    __user = username;
    __password = password;
    __started = true;

  }

  public void end() throws MDSSessionException {
    // The JDBC connection is closed before the native session ends; if closing throws, the error
    // is wrapped and endImpl is not reached.
    if (__JDBCConnection != null) {
      try {
        __JDBCConnection.close();
        __JDBCConnection = null;
      }
      catch (Exception e) {
        throw new MDSSessionException("Error closing JDBC connection: " +
            e.getClass().getName() + ": " + e.getMessage());
      }
    }
    // Guarded and reset, so a second end, or end without start, skips the native call.
    if (__started) {
      endImpl();
      __started = false;
    }
  }

  public Connection getJDBCConnection() throws MDSSessionException {
    // Created once and cached, so later namespace changes don't rebuild it. The user and password
    // stored by start or connect are passed through, and they are null if neither ran.
    if (__JDBCConnection == null) {
      try {
        String strHost = "cachehost.example";
        String strPort = "1972";
        String strUrl = "jdbc:Cache://" + strHost + ":" + strPort + "/" + __namespace;
        //load driver (static factory)
        Class.forName("com.selberix.jdbc.CacheDriver");
        //create JDBC connection from DriverManager
        //this method throws checked exceptions
        __JDBCConnection = DriverManager.getConnection(strUrl, __user, __password);
      }
      catch (Exception e) {
        throw new MDSSessionException("Error creating JDBC connection: " +
            e.getClass().getName() + ": " + e.getMessage());
      }
    }
    return __JDBCConnection;
  }

  public void setNamespace(String namespace) throws MDSSessionException {
    setNamespaceImpl(namespace);
    __namespace = namespace;
  }

  public native void releaseAllLocks() throws MDSException;

  public native void startTransaction() throws MDSSessionException;

  public native void commit() throws MDSSessionException;

  public native void rollback() throws MDSSessionException;

  public native void rollback(int level) throws MDSSessionException;

  public native int transactionLevel() throws MDSSessionException;

  /**
   * The plain and internal factory methods build the same MDSNodeReferenceJNI class and differ
   * only in the declared return type.
   */
  public MDSNodeReference createNodeReference() {
    return new MDSNodeReferenceJNI();
  }

  public MDSNodeReference createNodeReference(String globalName) {
    return new MDSNodeReferenceJNI(globalName);
  }

  public MDSNodeReferenceInternal createNodeReferenceInternal() {
    return new MDSNodeReferenceJNI();
  }

  public MDSNodeReferenceInternal createNodeReferenceInternal(String globalName) {
    return new MDSNodeReferenceJNI(globalName);
  }


  // Private native methods
  private native void startImpl(String user, String password, String namespace);

  private native void startImpl(String user, String password);

  private native void connectImpl(String namespace, String user, String password);

  private native void endImpl();

  private native void setNamespaceImpl(String namespace);

}
