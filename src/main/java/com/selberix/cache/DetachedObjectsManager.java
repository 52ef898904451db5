package com.selberix.cache;

import com.selberix.classes.CacheRootObject;
import com.selberix.classes.Persistent;
import com.selberix.objects.CacheException;
import com.selberix.objects.Oid;
import com.selberix.objects.SystemError;

import java.util.HashMap;
import java.util.Map;

/**  DetachedObjectsManager keeps track of already de-serialized objects and make sure that we never 
  * de-serialize same object twice
 * 
 */
public class DetachedObjectsManager {
  
  /** Map of Oids to POJOs */
  private Map mProxyToPojo;
  
  /** Map of POJOs to their proxies */
  private Map mPojoToProxy;
  
  /** Finds POJO corresponding to given Cach&eacute; proxy object
   * 
   * @param obj CacheRootObject for which we want to find POJO
   * @return POJO corresponding to given CacheRootObject or null if it isn't found */
  public synchronized Object findPOJO(CacheRootObject obj) throws CacheException {
    if (mProxyToPojo == null) return null;
    // Lookups are keyed by Oid, which only Persistent objects carry, so other proxies never match.
    if (!(obj instanceof Persistent)) return null;
    
    Oid oid = ((Persistent) obj).getOid();
    return mProxyToPojo.get(oid);
  }
  
  /** Finds Cach&eacute; proxy object corresponding to given POJO
   * 
   * @param pojo POJO for which we want to find Cach&eacute; proxy object
   * @return CacheRootObject corresponding to given POJO or null if it isn't found */
  public synchronized Persistent findProxy(Object pojo) {
    if (mPojoToProxy == null) return null;
    
    return (Persistent) mPojoToProxy.get(pojo);
  }
 
  /** Registers CacheRootObject and corresponding POJO pair in the internal maps
   * 
   * @param proxy CacheRootObject
   * @param pojo POJO corresponding to given CacheRootObject */ 
  public synchronized void register(Persistent proxy, Object pojo) throws CacheException {
    // Both maps are only ever created together here, so checking one tells whether the other
    // exists.
    if (mProxyToPojo == null) {
      mPojoToProxy = new HashMap();
      mProxyToPojo = new HashMap();
    }
    
    // We cannot register object in the map without an Oid, so we need to 
    // check that CacheRootObject has it and register pair in the internal map only if it has Oid
    Oid oid = proxy.getOid(); 
    // A proxy without an Oid is skipped silently, so findPOJO will return null for it.
    if (oid != null) {
      mPojoToProxy.put(pojo, proxy);
      mProxyToPojo.put(oid, pojo);
    }
  }
  
  /** Looks up the Oid registered for given POJO and checks that both internal maps agree
   * 
   * @param pojo POJO to look up
   * @return Oid associated with given POJO or null if it isn't found */
  public synchronized Object purge(Object pojo) throws SystemError, CacheException {
    if (mPojoToProxy == null) return null;
    
    Persistent proxy = (Persistent) mPojoToProxy.get(pojo);
    Object oid = proxy == null ? null : proxy.getOid();
    // The Oid found for the POJO must map back to an equal POJO, otherwise the two maps disagree
    // and SystemError is thrown. Both maps are left unchanged.
    if (oid != null && !pojo.equals(mProxyToPojo.get(oid))) {
      throw new SystemError("Inconsistency in Maps");
    }
    return oid;
  }
  
  public synchronized void clear() {
    // Map instances are kept, so a later register reuses them.
    if (mProxyToPojo != null) mProxyToPojo.clear();
    if (mPojoToProxy != null) mPojoToProxy.clear();
  }
}
