/*
 * Sends object-level operations to a Cache server through a QuickStatement opened on the
 * connection: loading, creating, storing and removing rows, reading child tables for list and
 * array properties, and wrapping streams. Every timed public call follows one pattern: read the
 * clock, delegate to the QuickStatement, and turn any SQLException into a CacheServerException or
 * CacheException that names the table or property. It then adds one call and the elapsed
 * milliseconds to the running totals and to every profile slot whose flag is set. A failing call
 * throws before the totals are touched, so statistics count only calls that returned. Depending on
 * the server version, stream wrapping may use a second QuickStatement per owning object, which
 * clearStreamHandler must later release.
 */
package com.selberix.cache.quick;

import com.selberix.cache.jdbcutil.JDBCAdapter;
import com.selberix.jdbc.CacheConnection;
import com.selberix.jdbc.CacheInputStream;
import com.selberix.jdbc.CacheReader;
import com.selberix.jdbc.QuickStatement;
import com.selberix.jdbc.SysListProxy;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.ObjectServerInfo;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The profiling fields mNumCalls, mElapsedTime, mProfileFlag, mNumCallsArray and mElapsedTimeArray
 * are not declared here; they come from JDBCAdapter, and every timed method below updates them in
 * the same way.
 */
class QuickDBAdapter extends JDBCAdapter
  implements DBAdapter
{

  /**
   * Opens the main QuickStatement once, so every later operation reuses it; if it cannot be
   * opened, construction fails with a CacheServerException.
   */
  public QuickDBAdapter(CacheConnection connection, ObjectServerInfo serverInfo) throws CacheException
  {
    super(connection);
    mServerInfo = serverInfo;
   try
    {
      mQS = connection.createQuickStatement();
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to initialize QuickStatement");
    }
    // Starts empty; entries are added only when getStreamHandler finds that per-owner statements
    // are in use.
    mStreamHandlers = new HashMap();
  }

  public Object load(String packageName, String className, Object oid, int lockType, TableBasedClass checkpoint)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    // A null mProfileFlag means no profiles are active, which leaves the profile loop below with
    // zero iterations.
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      result = mQS.load(packageName, className, oid, lockType);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to fetch row in table " + packageName + "." + className + " with id " + oid);
    }
    // Reached only when the load succeeded, so a failed load adds nothing to the statistics.
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    // Every profile whose flag is set gets the same call and time: with flags {true,false,true}
    // and a 40 ms load, slots 0 and 2 each gain one call and 40 ms, and slot 1 is unchanged.
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public Object loadByKey(String packageName, String className, CandidateKey key, int lockType, TableBasedClass checkpoint)
    throws CacheException
  {
    // An ID key already holds the row id, so it goes straight to load, which does its own timing;
    // returning here keeps the call from being counted twice.
    if(key.isIdKey())
      return load(packageName, className, key.toIdValue(), lockType, checkpoint);
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      // A primary key is resolved and loaded on the server in one request; any other candidate key
      // first needs its row id looked up, then a second request to load that row.
      if(key.isPrimaryKey())
      {
        result = mQS.loadByPk(packageName, className, key.toSysList(), lockType);
      } else
      {
        Object oid = mQS.findRowIdByConstraint(packageName, className, key.getSQLName(), key.toSysList(), 12);
        // When no row matches, null is returned early, before the timing below, so a miss is
        // neither timed nor counted.
        if(oid == null) 		return null;
        result = mQS.load(packageName, className, oid, lockType);
        // Counts the extra round trip of the two-step path; the timing block below adds another
        // call, so this path records two calls against one elapsed span.
        mNumCalls++;
        for(int index = 0; index < numOfProfiles; index++)
          if(mProfileFlag[index])
            mNumCallsArray[index]++;

      }
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to fetch row in table " + packageName + "." + className + " with primary key " + key.toString());
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public boolean deleteByKey(String packageName, String className, CandidateKey key, int lockType, TableBasedClass checkpoint)
    throws CacheException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    try
    {
      // Follows loadByKey: a primary key is removed in one request, while any other constraint is
      // first mapped to a row id and then removed, which counts as two calls.
      if(key.isPrimaryKey())
      {
        mQS.removeByPk(packageName, className, key.toSysList(), lockType);
      } else
      {
        Object oid = mQS.findRowIdByConstraint(packageName, className, key.getSQLName(), key.toSysList(), 12);
        mQS.remove(packageName, className, oid, lockType);
        mNumCalls++;
        for(int index = 0; index < numOfProfiles; index++)
          if(mProfileFlag[index])
            mNumCallsArray[index]++;

      }
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to delete row in table " + packageName + "." + className + " with primary key " + key.toString());
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    // Success is always reported as true; failures show up only as exceptions.
    return true;
  }

  public Object existsForKey(String packageName, String className, CandidateKey key)
    throws CacheException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object id = null;
    try
    {
      // Returns the row id found for the key rather than a boolean; loadByKey treats a null id
      // from the constraint lookup as no matching row.
      if(key.isPrimaryKey())
      {
        id = mQS.findRowIdByPrimaryKey(packageName, className, key.toSysList(), 12);
      } else
      {
        id = mQS.findRowIdByConstraint(packageName, className, key.getSQLName(), key.toSysList(), 12);
      }
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to find row in table " + packageName + "." + className + " with primary key " + key.toString());
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return id;
  }

  public Object bulkLoad(String packageName, String className, Object oidList, int lockType)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      // The oid list goes to the server as given and the result comes back unchanged, so its shape
      // is set by QuickStatement.bulkLoad.
      result = mQS.bulkLoad(packageName, className, oidList, lockType);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to fetch rows in table " + packageName + "." + className);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public ArrayList getListAsChildTable(String parentClassName, String childPropName, Object oid, int lockType, int startPos, int listSize, int type)
    throws CacheException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    ArrayList array;
    try
    {
      // The type code picks which QuickStatement reader builds the list; the serial variant is
      // given no start position, so startPos has no effect for that code.
      switch(type)
      {
      case 4608: 
        array = mQS.getListOfReferencesAsChildTable(parentClassName, childPropName, oid, lockType, startPos, listSize);
        break;

      case 8704: 
        array = mQS.getListOfSerialsAsChildTable(parentClassName, childPropName, oid, lockType, listSize);
        break;

      case 256: 
        array = mQS.getListOfDatatypesAsChildTable(parentClassName, childPropName, oid, lockType, startPos, listSize);
        break;

      default:
        // Throwing CacheException here is not an SQLException, so it passes the catch below
        // untouched and the call is not counted.
        throw new CacheException("Type not supported: " + type);
      }
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to load child table " + childPropName);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return array;
  }

  public HashMap getArrayAsChildTable(String parentClassName, String childPropName, Object oid, int lockType, int startPos, int arraySize, int type)
    throws CacheException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    HashMap map;
    try
    {
      // Dispatches on the same three codes as getListAsChildTable, but each reader returns a
      // HashMap and also receives the constant 12; again the serial variant is not given startPos.
      switch(type)
      {
      case 4608: 
        map = mQS.getArrayOfReferencesAsChildTable(parentClassName, childPropName, oid, lockType, 12, startPos, arraySize);
        break;

      case 8704: 
        map = mQS.getArrayOfSerialsAsChildTable(parentClassName, childPropName, oid, lockType, 12, arraySize);
        break;

      case 256: 
        map = mQS.getArrayOfDatatypesAsChildTable(parentClassName, childPropName, oid, lockType, 12, startPos, arraySize);
        break;

      default:
        throw new CacheException("Type not supported: " + type);
      }
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to load child table " + childPropName);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return map;
  }

  public Object bulkCreate(String packageName, String className, int lockType, Object descriptor, int mode)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result = null;
    try
    {
      result = mQS.bulkCreate(packageName, className, lockType, descriptor, mode);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Creating of objects failed.");
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public void bulkStore(String packageName, String className, Object descriptor, int lockType)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object response;
    try
    {
      response = mQS.bulkStore(packageName, className, descriptor, lockType);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Creating of objects failed");
    }
    // Statistics are recorded before the per-object statuses are examined, so a store that fails
    // on one object still counts as a completed call.
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    // The server answers with one status per stored object; a negative one marks a failure
    int index = 1;
    // The loop depends on each getInteger call consuming one element of the response, since
    // nothing else moves it toward atEnd; index numbers the objects from 1, in the order of the
    // store list.
    while(!SysListProxy.atEnd(response)) 	{
    	int id = 0;
    	try {
    		id = SysListProxy.getInteger(response);
    	} catch(SQLException ex)
    	{
    		throw new CacheServerException(ex, "Invalid response from BULK STORE request." );
    	} 
      // The first negative status stops the scan: with statuses 7, 9, -1 the exception names
      // object # 3, and any statuses after it are not read.
      if(id < 0) 			throw new CacheServerException("Unidentified error occured storing object # " + index + " in store list");
      index++;
    } 
  }

  public Object create(String packageName, String className, int lockType, Object descriptor, int mode, TableBasedClass checkpoint)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      // Descriptor and mode are passed through unchanged, and whatever the server returns for the
      // new object is handed back to the caller.
      result = mQS.create(packageName, className, lockType, descriptor, mode);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to create an object in table " + packageName + "." + className);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public void childTableRowRemove(String setOwner, String setPropertyName, Object parentOid, int type)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    try
    {
      // As the error message shows, rows are selected by parentOid; the type code goes to the
      // server unchanged.
      mQS.removeChildTable(setOwner, setPropertyName, parentOid, type);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to remove objects from table " + setOwner + "." + setPropertyName + " where parent id = " + parentOid);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

  }

  public Object childTableRowInsert(String packageName, String className, int lockType, Object parentId, Object descriptor, int mode)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      // parentId ties the new child-table row to its owning object; the server's result is
      // returned as is.
      result = mQS.childTableRowInsert(packageName, className, lockType, parentId, descriptor, mode);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to create an object in table " + packageName + "." + className);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public void store(String packageName, String className, Object oid, Object descriptor, int lockType, TableBasedClass checkpoint)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    try
    {
      // Updates the existing row identified by oid; nothing is returned, so failure is reported
      // only through the exception.
      mQS.store(packageName, className, oid, descriptor, lockType);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to update an object in table " + packageName + "." + className);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

  }

  public Object wrapBinaryStream(InputStream inputStream, QuickCacheObject streamHandlerOwner)
    throws CacheException
  {
    // A null stream returns before any handler is chosen, so no statement is created and nothing
    // is counted.
    if(inputStream == null)
      return null;
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      // The same handler both wraps the stream and registers it through setStream, so the returned
      // value belongs to that handler; with per-owner handlers it stays bound to the owner's
      // statement until clearStreamHandler closes it.
      QuickStatement streamHandler = getStreamHandler(streamHandlerOwner);
      result = streamHandler.setStream(streamHandler.wrapBinaryStream(inputStream));
    } catch(SQLException ex)
    {
      throw new CacheException(ex, "Failed to wrap binary stream");
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  public Object wrapCharacterStream(Reader reader, QuickCacheObject streamHandlerOwner)
    throws CacheException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    Object result;
    try
    {
      QuickStatement streamHandler = getStreamHandler(streamHandlerOwner);
      // Character streams go through the same wrap-then-register sequence on the owner's handler
      // as binary streams, using wrapReader and setReader.
      result = streamHandler.setReader(streamHandler.wrapReader(reader));
    } catch(SQLException ex)
    {
      throw new CacheException(ex, "Failed to wrap reader");
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return result;
  }

  private QuickStatement getStreamHandler(QuickCacheObject streamHandlerOwner)
    throws SQLException
  {
    // On servers that don't qualify, every owner shares mQS and the map is never filled.
    if(!useSeparateStreamQS())
      return mQS;
    // Handlers are looked up by owner object, so this relies on QuickCacheObject's equals and
    // hashCode; a handler is created on first use and reused by later wraps for the same owner.
    QuickStatement qs = (QuickStatement)mStreamHandlers.get(streamHandlerOwner);
    if(qs == null)
    {
      // The cast relies on mConnection being a CacheConnection; the constructor accepts only that
      // type.
      qs = ((CacheConnection)mConnection).createQuickStatement();
      mStreamHandlers.put(streamHandlerOwner, qs);
    }
    return qs;
  }

  public void clearStreamHandler(QuickCacheObject streamHandlerOwner)
    throws CacheException
  {
    QuickStatement streamHandler = (QuickStatement)mStreamHandlers.get(streamHandlerOwner);
    // Owners that never got a handler return here, and that includes every owner when mQS is
    // shared, so this method never closes mQS.
    if(streamHandler == null)
      return;
    try
    {
      // Closing comes before removal, so if close throws, the entry stays in the map and a later
      // call can try again.
      streamHandler.close();
    }
    catch (SQLException e) {
      throw new CacheException(e);
    }
    mStreamHandlers.remove(streamHandlerOwner);
  }

  public InputStream getBinaryStream(Object stream)
    throws SQLException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    // Reading always goes through mQS whatever the owner, unlike wrapping; an SQLException reaches
    // the caller unwrapped, and then nothing is counted.
    CacheInputStream inputStream = mQS.getBinaryStream(stream);
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return inputStream;
  }

  public Reader getReader(Object stream)
    throws SQLException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    // Same as getBinaryStream but yields a CacheReader: uses mQS, is timed and counted only on
    // success, and does not wrap SQLException.
    CacheReader reader = mQS.getReader(stream);
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

    return reader;
  }

  public void remove(String packageName, String className, Object oid, int lockType)
    throws CacheServerException
  {
    int numOfProfiles = 0;
    if(mProfileFlag != null)
      numOfProfiles = mProfileFlag.length;
    long start = System.currentTimeMillis();
    try
    {
      // Removes by row id in a single request; deleteByKey reaches this same server call after
      // resolving a non-primary key.
      mQS.remove(packageName, className, oid, lockType);
    } catch(SQLException ex)
    {
      throw new CacheServerException(ex, "Failed to delete object from table " + packageName + '.' + className + " with id: " + oid);
    }
    long stop = System.currentTimeMillis();
    mNumCalls++;
    mElapsedTime += stop - start;
    for(int index = 0; index < numOfProfiles; index++)
      if(mProfileFlag[index])
      {
        mNumCallsArray[index]++;
        mElapsedTimeArray[index] += stop - start;
      }

  }

  public Connection getConnection()
  {
    // Returns the connection kept by JDBCAdapter, typed as a plain JDBC Connection.
    return mConnection;
  }

  @Override
  public boolean equals(Object obj)
  {
    if(obj == null)   return false;
    if(!(obj instanceof QuickDBAdapter))
      return false;
    QuickDBAdapter other = (QuickDBAdapter)obj;
    // Two adapters are equal exactly when their main QuickStatements are; stream handlers and
    // server info play no part.
    return mQS.equals(other.mQS);
  }

   // Servers newer than 2007.1 build 306 get a separate QuickStatement per stream owner
   private boolean useSeparateStreamQS()
   {
     // The answer is worked out once and cached in a Boolean, with null meaning not yet decided,
     // so the version checks run only on the first call.
     if( mUseSeparateStreamQS == null )
     {
    	 	// Major 2006 gives false and 2008 gives true; within 2007, minor 2 gives true, while
    	 	// any minor of 1 or below falls to the build test, where build 307 gives true and 306
    	 	// gives false.
    	 	if( mServerInfo.getMajorObjectVersion() < 2007 )
    	 		mUseSeparateStreamQS = new Boolean(false); 
    	 	else if( mServerInfo.getMajorObjectVersion() > 2007 )
    	 		mUseSeparateStreamQS = new Boolean(true); 
    	 	else if( mServerInfo.getMinorObjectVersion() > 1 )
    	 		mUseSeparateStreamQS = new Boolean(true); 
    	 	else if( mServerInfo.getMinorObjectBuildNumber() > 306 )    		
    	 		mUseSeparateStreamQS = new Boolean(true); 
    	 	else
    	 		mUseSeparateStreamQS = new Boolean(false); 
     }
     return mUseSeparateStreamQS.booleanValue();
   }
   /**
    * Read only to decide whether stream owners get their own statements.
    */
   private ObjectServerInfo mServerInfo=null;
   /**
    * Lazily filled cache for useSeparateStreamQS; null until the first stream handler is
    * requested.
    */
   private Boolean mUseSeparateStreamQS = null;
   /**
    * Main statement for all row, child-table and stream-read operations; also the handler every
    * owner shares on servers that don't qualify.
    */
   private QuickStatement mQS;
   /**
    * Maps each stream owner to the QuickStatement opened for it; entries stay until
    * clearStreamHandler closes and removes them.
    */
   private Map mStreamHandlers;
}
