/*
 * Java-side proxy for the server class named by CACHE_CLASS_NAME, reached through the inherited
 * mInternal object. Property getters and setters call getProperty and setProperty with a fixed
 * index triple and the property name. Instance methods pack their arguments into Dataholder arrays
 * and run the server method by name. Static methods do the same as class methods through the
 * Database they are given. Most calls that return a status pass it to getDatabase().parseStatus.
 * The Import and GetAllClasses methods also send the caller's handle by reference and update the
 * holder from the reply.
 */
package com.selberix.classes.Net.Java;

import com.selberix.cache.CacheObject;
import com.selberix.cache.Dataholder;
import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.reflect.CacheClass;

public class JavaGateway extends com.selberix.classes.RegisteredObject
  implements java.io.Serializable
{
  /**
   * Server class name shared by the creating constructors, the static validity checks and every
   * class-method call below.
   */
  private static String CACHE_CLASS_NAME = "%Net.Java.JavaGateway";
  /**
   * Wraps an already obtained internal object directly; this constructor does no class check of
   * its own.
   */
  public JavaGateway (CacheObject pInternal) throws CacheException {
    super(pInternal);
  }
  /**
   * Binds to an existing server object identified by pExistingOref. The cast means any Database
   * that is not a SysDatabase fails here with a ClassCastException.
   */
  public JavaGateway (Database pDatabase, String pExistingOref)
    throws CacheException {
    super (((SysDatabase) pDatabase).newCacheObject(CACHE_CLASS_NAME, pExistingOref));
  }
  /**
   * Asks the SysDatabase to create a new server object of CACHE_CLASS_NAME; the same cast
   * requirement applies.
   */
  public JavaGateway (Database pDatabase)
    throws CacheException {
    super (((SysDatabase) pDatabase).newCacheObject(CACHE_CLASS_NAME));
  }
  public static String getCacheClassName() {
    return (CACHE_CLASS_NAME);
  }
  /**
   * Reads the class metadata from the wrapped object rather than looking it up by
   * CACHE_CLASS_NAME.
   */
  public CacheClass getCacheClass() throws CacheException {
    CacheClass cls=mInternal.getCacheClass();
    return(cls);
  }
  /**
   * Delegates to the inherited static check, passing this class literal so the server class can be
   * compared against this proxy.
   */
  public static void checkAllFieldsValid (Database pDatabase) throws CacheException {
    checkAllFieldsValid(pDatabase, CACHE_CLASS_NAME, JavaGateway.class);
  }
  /**
   * Same delegation as above, for methods instead of fields.
   */
  public static void checkAllMethods (Database pDatabase) throws CacheException {
    checkAllMethods(pDatabase, CACHE_CLASS_NAME, JavaGateway.class);
  }
  /**
   * Index triple for Closed: all three go to checkZobjValid, the first two to getProperty and all
   * three to setProperty. For example, getClosed reads with (1, 0).
   */
  private static int ii_Closed = 1;
  private static int jj_Closed = 0;
  private static int kk_Closed = 1;
  public static void checkClosedValid (Database pDatabase) throws CacheException {
    checkZobjValid (pDatabase, CACHE_CLASS_NAME, "Closed", ii_Closed,jj_Closed,kk_Closed);
  }
  /**
   * The stored value is returned through Dataholder.getBoolean.
   */
  public Boolean getClosed() throws CacheException {
    Dataholder result = mInternal.getProperty(ii_Closed,jj_Closed,0,"Closed");
    return result.getBoolean();
  }
  public void setClosed(Boolean val) throws CacheException {
    Dataholder pval;
    pval = new Dataholder(val);
    mInternal.setProperty (ii_Closed,jj_Closed,kk_Closed,0,"Closed",pval);
  }
  /**
   * ClosedProxies has only a getter in this class. Its getProperty call passes 1 in the third
   * argument, where the scalar getters pass 0.
   */
  private static int ii_ClosedProxies = 3;
  private static int jj_ClosedProxies = 0;
  private static int kk_ClosedProxies = 2;
  public static void checkClosedProxiesValid (Database pDatabase) throws CacheException {
    checkZobjValid (pDatabase, CACHE_CLASS_NAME, "ClosedProxies", ii_ClosedProxies,jj_ClosedProxies,kk_ClosedProxies);
  }
  public java.util.List getClosedProxies() throws CacheException {
    Dataholder result = mInternal.getProperty(ii_ClosedProxies,jj_ClosedProxies,1,"ClosedProxies");
    CacheObject cobj = result.getCacheObject();
    java.util.List correctObj;
    // A missing server object maps to a null list rather than an error. Otherwise newJavaInstance
    // builds the Java wrapper, and the cast fails with ClassCastException if that wrapper is not a
    // List.
    if (cobj == null) {
      correctObj = null;
    } else {
      Object obj = cobj.newJavaInstance();
      correctObj = (java.util.List) obj;
    }
    return correctObj;
  }
  /**
   * Device uses the triple (4, 0, 4); getDevice reads with (4, 0) and setDevice writes with all
   * three.
   */
  private static int ii_Device = 4;
  private static int jj_Device = 0;
  private static int kk_Device = 4;
  public static void checkDeviceValid (Database pDatabase) throws CacheException {
    checkZobjValid (pDatabase, CACHE_CLASS_NAME, "Device", ii_Device,jj_Device,kk_Device);
  }
  public String getDevice() throws CacheException {
    Dataholder result = mInternal.getProperty(ii_Device,jj_Device,0,"Device");
    return result.getString();
  }
  public void setDevice(String val) throws CacheException {
    Dataholder pval;
    pval = new Dataholder(val);
    mInternal.setProperty (ii_Device,jj_Device,kk_Device,0,"Device",pval);
  }
  /**
   * Namespace follows the same string get/set pattern as Device, with the triple (5, 0, 5).
   */
  private static int ii_Namespace = 5;
  private static int jj_Namespace = 0;
  private static int kk_Namespace = 5;
  public static void checkNamespaceValid (Database pDatabase) throws CacheException {
    checkZobjValid (pDatabase, CACHE_CLASS_NAME, "Namespace", ii_Namespace,jj_Namespace,kk_Namespace);
  }
  public String getNamespace() throws CacheException {
    Dataholder result = mInternal.getProperty(ii_Namespace,jj_Namespace,0,"Namespace");
    return result.getString();
  }
  public void setNamespace(String val) throws CacheException {
    Dataholder pval;
    pval = new Dataholder(val);
    mInternal.setProperty (ii_Namespace,jj_Namespace,kk_Namespace,0,"Namespace",pval);
  }
  /**
   * Protocol is the only integer property; its values go through getInteger and an
   * Integer-wrapping Dataholder.
   */
  private static int ii_Protocol = 6;
  private static int jj_Protocol = 0;
  private static int kk_Protocol = 6;
  public static void checkProtocolValid (Database pDatabase) throws CacheException {
    checkZobjValid (pDatabase, CACHE_CLASS_NAME, "Protocol", ii_Protocol,jj_Protocol,kk_Protocol);
  }
  public Integer getProtocol() throws CacheException {
    Dataholder result = mInternal.getProperty(ii_Protocol,jj_Protocol,0,"Protocol");
    return result.getInteger();
  }
  public void setProtocol(Integer val) throws CacheException {
    Dataholder pval;
    pval = new Dataholder(val);
    mInternal.setProperty (ii_Protocol,jj_Protocol,kk_Protocol,0,"Protocol",pval);
  }
  /**
   * The result is returned as a plain string; unlike most methods here, it is not passed to
   * parseStatus.
   */
  public String sys_CallServer(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = mInternal.runInstanceMethod("%CallServer",args,0);
    return resultHolder.getString();
  }
  /**
   * The server's result is used only as a status for parseStatus; nothing is returned to the
   * caller.
   */
  public void sys_ClassForName(
    String pClassName
  ) throws CacheException {
    Dataholder[] args = new Dataholder[1];
    args[0] = new Dataholder(pClassName);
    Dataholder resultHolder = mInternal.runInstanceMethod("%ClassForName",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  /**
   * Runs as a class method on pDatabase, so no instance or open object is needed.
   */
  public static String sys_ClassName (Database pDatabase,
    Boolean pClassnameExact
  ) throws CacheException {
    Dataholder[] args = new Dataholder[1];
    args[0] = new Dataholder(pClassnameExact);
    Dataholder resultHolder = pDatabase.runClassMethod(CACHE_CLASS_NAME,"%ClassName",args,0);
    return resultHolder.getString();
  }
  /**
   * The three Connect overloads differ only in how many trailing arguments they send, so the
   * server receives 3, 4 or 5 arguments in this fixed order.
   */
  public void sys_Connect(
    String pHost,
    Integer pPort,
    String pUserName
  ) throws CacheException {
    Dataholder[] args = new Dataholder[3];
    args[0] = new Dataholder(pHost);
    args[1] = new Dataholder(pPort);
    args[2] = new Dataholder(pUserName);
    Dataholder resultHolder = mInternal.runInstanceMethod("%Connect",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  /**
   * timeoutMS is sent as a BigDecimal, so fractional values reach the server unchanged by this
   * method.
   */
  public void sys_Connect(
    String pHost,
    Integer pPort,
    String pUserName,
    java.math.BigDecimal timeoutMS
  ) throws CacheException {
    Dataholder[] args = new Dataholder[4];
    args[0] = new Dataholder(pHost);
    args[1] = new Dataholder(pPort);
    args[2] = new Dataholder(pUserName);
    args[3] = new Dataholder(timeoutMS);
    Dataholder resultHolder = mInternal.runInstanceMethod("%Connect",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  /**
   * pInitArgs is wrapped whole in one Dataholder as the fifth argument.
   */
  public void sys_Connect(
    String pHost,
    Integer pPort,
    String pUserName,
    java.math.BigDecimal timeoutMS,
    com.selberix.classes.ListOfDataTypes pInitArgs
  ) throws CacheException {
    Dataholder[] args = new Dataholder[5];
    args[0] = new Dataholder(pHost);
    args[1] = new Dataholder(pPort);
    args[2] = new Dataholder(pUserName);
    args[3] = new Dataholder(timeoutMS);
    args[4] = new Dataholder(pInitArgs);
    Dataholder resultHolder = mInternal.runInstanceMethod("%Connect",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  public void sys_Disconnect(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = mInternal.runInstanceMethod("%Disconnect",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  public static Integer sys_Extends (Database pDatabase,
    String pClassName
  ) throws CacheException {
    Dataholder[] args = new Dataholder[1];
    args[0] = new Dataholder(pClassName);
    Dataholder resultHolder = pDatabase.runClassMethod(CACHE_CLASS_NAME,"%Extends",args,0);
    return resultHolder.getInteger();
  }
  /**
   * Sends pSearchstr plus the holder's current object by reference, then mirrors the server's
   * object back into pRS.
   */
  public void sys_GetAllClasses(
    String pSearchstr,
    com.selberix.objects.ObjectHandleHolder pRS
  ) throws CacheException {
    // The one-element argtypes array selects the runInstanceMethod overload that returns an array
    // of Dataholders: index 0 holds the status and index 1 the by-reference argument.
    int argtypes[] = new int[1];
    Dataholder[] args = new Dataholder[2];
    args[0] = new Dataholder(pSearchstr);
    // An empty holder gives oref 0, which is later used only for comparison with the returned
    // reference.
    com.selberix.classes.ObjectHandle objhand=pRS.value;
    int oref;
    if (objhand==null) {
      oref = 0;
    } else {
      oref = objhand.getOref();
    }
    // second argument is passed by reference; the holder is updated only when the server returns another object
    if (objhand!=null) {
      args[1] = new Dataholder(512,oref);
    } else {
      args[1] = new Dataholder(512,null);
    }
    argtypes[0] = 2;
    Dataholder[] resultArray=mInternal.runInstanceMethod("%GetAllClasses",argtypes,args,0);
    // Element 1 carries the by-reference argument as the server left it.
    Dataholder resultHolder = resultArray[1];
    CacheObject cobj = resultHolder.getCacheObject();
    if (cobj!=null) {
      int newref = cobj.getOref();
      // If the caller passed a handle with oref 7 and the server returns oref 7, pRS keeps the
      // caller's Java object. If the server returns 9, a new ListOfDataTypes wrapper is built and
      // stored. With an empty holder, any returned object whose oref is not 0 is stored.
      if (newref!=oref) {
        com.selberix.classes.ListOfDataTypes newobj=(com.selberix.classes.ListOfDataTypes) cobj.newJavaInstance();
        pRS.set(newobj);
      }
    } else {
      // A null reference from the server clears the holder, even if the caller had supplied an
      // object.
      pRS.set((com.selberix.classes.ObjectHandle) null);
    }
    // The status is examined only after pRS is updated, so if parseStatus raises, the holder
    // already reflects the server's value.
    getDatabase().parseStatus(resultArray[0]);
  }
  public static String sys_GetParameter(Database pDatabase
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = pDatabase.runClassMethod(CACHE_CLASS_NAME,"%GetParameter",args,0);
    return resultHolder.getString();
  }
  public static String sys_GetParameter(Database pDatabase,
    String tParam
  ) throws CacheException {
    Dataholder[] args = new Dataholder[1];
    args[0] = new Dataholder(tParam);
    Dataholder resultHolder = pDatabase.runClassMethod(CACHE_CLASS_NAME,"%GetParameter",args,0);
    return resultHolder.getString();
  }
  /**
   * The return value of runInstanceMethod is discarded and no status is parsed; the call is made
   * only for its server-side effect.
   */
  public void sys_GetTimestamp(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    mInternal.runInstanceMethod("%GetTimestamp",args,3);
  }
  /**
   * Same by-reference handling as sys_GetAllClasses, with pFilename as the first argument.
   */
  public void sys_Import(
    String pFilename,
    com.selberix.objects.ObjectHandleHolder pRS
  ) throws CacheException {
    int argtypes[] = new int[1];
    Dataholder[] args = new Dataholder[2];
    args[0] = new Dataholder(pFilename);
    com.selberix.classes.ObjectHandle objhand=pRS.value;
    int oref;
    if (objhand==null) {
      oref = 0;
    } else {
      oref = objhand.getOref();
    }
    // second argument is passed by reference; the holder is updated only when the server returns another object
    if (objhand!=null) {
      args[1] = new Dataholder(512,oref);
    } else {
      args[1] = new Dataholder(512,null);
    }
    argtypes[0] = 2;
    Dataholder[] resultArray=mInternal.runInstanceMethod("%Import",argtypes,args,0);
    Dataholder resultHolder = resultArray[1];
    CacheObject cobj = resultHolder.getCacheObject();
    if (cobj!=null) {
      int newref = cobj.getOref();
      if (newref!=oref) {
        com.selberix.classes.ListOfDataTypes newobj=(com.selberix.classes.ListOfDataTypes) cobj.newJavaInstance();
        pRS.set(newobj);
      }
    } else {
      pRS.set((com.selberix.classes.ObjectHandle) null);
    }
    getDatabase().parseStatus(resultArray[0]);
  }
  /**
   * pKeyList goes in the third slot, after the by-reference argument; argtypes still has one entry
   * because only slot 1 is by reference.
   */
  public void sys_Import(
    String pFilename,
    com.selberix.objects.ObjectHandleHolder pRS,
    com.selberix.classes.ListOfDataTypes pKeyList
  ) throws CacheException {
    int argtypes[] = new int[1];
    Dataholder[] args = new Dataholder[3];
    args[0] = new Dataholder(pFilename);
    com.selberix.classes.ObjectHandle objhand=pRS.value;
    int oref;
    if (objhand==null) {
      oref = 0;
    } else {
      oref = objhand.getOref();
    }
    // second argument is passed by reference; the holder is updated only when the server returns another object
    if (objhand!=null) {
      args[1] = new Dataholder(512,oref);
    } else {
      args[1] = new Dataholder(512,null);
    }
    argtypes[0] = 2;
    // Filled after the by-reference slot is set up; the fixed index keeps the server's argument
    // order intact.
    args[2] = new Dataholder(pKeyList);
    Dataholder[] resultArray=mInternal.runInstanceMethod("%Import",argtypes,args,0);
    Dataholder resultHolder = resultArray[1];
    CacheObject cobj = resultHolder.getCacheObject();
    if (cobj!=null) {
      int newref = cobj.getOref();
      if (newref!=oref) {
        com.selberix.classes.ListOfDataTypes newobj=(com.selberix.classes.ListOfDataTypes) cobj.newJavaInstance();
        pRS.set(newobj);
      }
    } else {
      pRS.set((com.selberix.classes.ObjectHandle) null);
    }
    getDatabase().parseStatus(resultArray[0]);
  }
  /**
   * Adds pChangeLocation as the fourth argument; the reply handling is identical to the shorter
   * overloads.
   */
  public void sys_Import(
    String pFilename,
    com.selberix.objects.ObjectHandleHolder pRS,
    com.selberix.classes.ListOfDataTypes pKeyList,
    com.selberix.classes.ListOfDataTypes pChangeLocation
  ) throws CacheException {
    int argtypes[] = new int[1];
    Dataholder[] args = new Dataholder[4];
    args[0] = new Dataholder(pFilename);
    com.selberix.classes.ObjectHandle objhand=pRS.value;
    int oref;
    if (objhand==null) {
      oref = 0;
    } else {
      oref = objhand.getOref();
    }
    // second argument is passed by reference; the holder is updated only when the server returns another object
    if (objhand!=null) {
      args[1] = new Dataholder(512,oref);
    } else {
      args[1] = new Dataholder(512,null);
    }
    argtypes[0] = 2;
    args[2] = new Dataholder(pKeyList);
    args[3] = new Dataholder(pChangeLocation);
    Dataholder[] resultArray=mInternal.runInstanceMethod("%Import",argtypes,args,0);
    Dataholder resultHolder = resultArray[1];
    CacheObject cobj = resultHolder.getCacheObject();
    if (cobj!=null) {
      int newref = cobj.getOref();
      if (newref!=oref) {
        com.selberix.classes.ListOfDataTypes newobj=(com.selberix.classes.ListOfDataTypes) cobj.newJavaInstance();
        pRS.set(newobj);
      }
    } else {
      pRS.set((com.selberix.classes.ObjectHandle) null);
    }
    getDatabase().parseStatus(resultArray[0]);
  }
  /**
   * Class-method check like sys_Extends; the server's answer comes back as an Integer rather than
   * a Boolean.
   */
  public static Integer sys_IsA (Database pDatabase,
    String pClassName
  ) throws CacheException {
    Dataholder[] args = new Dataholder[1];
    args[0] = new Dataholder(pClassName);
    Dataholder resultHolder = pDatabase.runClassMethod(CACHE_CLASS_NAME,"%IsA",args,0);
    return resultHolder.getInteger();
  }
  /**
   * Attach and detach each run with no arguments, and their result is used only as a status.
   */
  public void sys_JavaBindingAttach(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = mInternal.runInstanceMethod("%JavaBindingAttach",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  public void sys_JavaBindingDetach(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = mInternal.runInstanceMethod("%JavaBindingDetach",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  /**
   * Runs the server's %OnNew on the already constructed object and checks the returned status.
   */
  public void sys_OnNew(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = mInternal.runInstanceMethod("%OnNew",args,0);
    getDatabase().parseStatus(resultHolder);
  }
  public static String sys_PackageName(Database pDatabase
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = pDatabase.runClassMethod(CACHE_CLASS_NAME,"%PackageName",args,0);
    return resultHolder.getString();
  }
  /**
   * As with sys_GetTimestamp, the result is ignored and no status is checked.
   */
  public void sys_RegUpdate(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    mInternal.runInstanceMethod("%RegUpdate",args,3);
  }
  /**
   * Shutdown reports failure only through the parsed status; this proxy's properties are not
   * changed here.
   */
  public void sys_Shutdown(
  ) throws CacheException {
    Dataholder[] args = new Dataholder[0];
    Dataholder resultHolder = mInternal.runInstanceMethod("%Shutdown",args,0);
    getDatabase().parseStatus(resultHolder);
  }
}
