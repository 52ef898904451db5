package com.privitec.tools.objects;

import com.privitec.ObjectManager;

/**
 * This task supports automated removal of all instances of Java classes via Ant
 * <br>
 * <br>
 * Usage:
 * within a task:
 * <pre>
 * &lt;taskdef name=&quot;killExtent&quot; classname=&quot;com.privitec.tools.objects.KillExtentTask&quot; /&gt;
 * &lt;killExtent configName=&quot;someconfig&quot; packageName=&quot;some.package.name.&quot; /&gt;
 * &lt;killExtent configName=&quot;someconfig&quot; packageName=&quot;some.package.name.&quot;
                   className=&quot;SomeClassName&quot; /&gt;
 * </pre>
 * 
 * <br>
 * 
 */
public class KillExtentTask extends ClassIterationTask {
                            
  /**
   * Removes all stored instances of cls; parameter is not used. The log line is written only if
   * killExtent returned without throwing.
   */
  protected void performOneAction(ObjectManager manager, Class cls, Object parameter) throws Exception {        
    manager.extentManager().killExtent(cls);
    log("All instances of " + cls.getName() + " are deleted.");
  }
}
