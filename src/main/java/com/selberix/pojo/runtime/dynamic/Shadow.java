package com.selberix.pojo.runtime.dynamic;

/**
 * This interface is implemented by dynamic proxy POJOs. The methods
 * of the interface can be used to hook into the lifecycle of dynamic
 * proxy POJOs.
 * 
 */
public interface Shadow {
    
    
    /**
     * Swizzle the object pointed by the dynamic proxy POJO's static proxy.
     */
    public void swizzle();
    
    
    /**
     * Fetch the data of the dynamic proxy POJO from its static proxy, if not loaded yet.
     */
    public void shadowObject_fetchData();
}
