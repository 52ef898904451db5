package com.selberix.mds;

import com.selberix.mds.internal.MDSNodeReferenceInternal;

import java.sql.Connection;

/** This interface represents a session with the Caché database over the multidimensional storage mechanism.
 *  Do not confuse MDSSession with java.sql.Connection. After the creation of an MDSSession object
 *  one of its start() methods is used to establish the connection with the Caché database.
 */
public interface MDSSession {
    /** Starts the session and connects it with the specified Caché database
     *
     * @param user The user name for this session
     * @param password The password for this session
     * @param namespace The namespace to start in
     */
    public void start(String user, String password, String namespace)
            throws MDSSessionException;

    /** Starts the session in the default namespace
     *
     * @param user The user name for this session
     * @param password The password for this session
     */
    public void start(String user, String password) throws MDSSessionException;

    /** Connects the session with the specified Caché database
     *
     * @param namespace The namespace to connect to
     * @param user The user name with which to connect
     * @param password The password to use when connecting.
     * @throws MDSSessionException
     */
    public void connect(String namespace, String user, String password)
            throws MDSSessionException;

    /** Ends the session, disconnecting it from its database. */
    public void end() throws MDSSessionException;

    /** Returns a JDBC Connection object for this session */
    public Connection getJDBCConnection() throws MDSSessionException;

    /** Sets the default namespace for this session.
     *
     * @param namespace Namespace to use as the default.
     */
    public void setNamespace(String namespace) throws MDSSessionException;

    /** Releases all locks owned by this session. */
    public void releaseAllLocks() throws MDSException;

    /** Starts a transaction on this session.
     */
    public void startTransaction() throws MDSSessionException;

    /** Commits the current transaction. */
    public void commit() throws MDSSessionException;

    /** Rolls back the transaction at the current level. */
    public void rollback() throws MDSSessionException;

    /** Rolls back the transaction at the specified level. */
    public void rollback(int level) throws MDSSessionException;

    /** Returns the current transaction level. */
    public int transactionLevel() throws MDSSessionException;

    /** Creates and returns a new MDSNodeReference object linked to this session.
     */
    public MDSNodeReference createNodeReference();

    /** Creates and returns a new MDSNodeReference object named after the specified string linked to this session.
     *
     * @param globalName The name of the global the node reference refers to.
     */
    public MDSNodeReference createNodeReference(String globalName);

    /** Creates and returns a new MDSNodeReferenceInternal object linked to this session.
     */
    public MDSNodeReferenceInternal createNodeReferenceInternal();

    /** Creates and returns a new MDSNodeReferenceInternal object named after the specified string, linked to this session.
     *
     * @param globalName The name of the global the node reference refers to.
     */
    public MDSNodeReferenceInternal createNodeReferenceInternal(
            String globalName);

}
