package com.privitec.tools.objects;

import com.privitec.ObjectManager;

/**
 * 
 * This task supports automated Java Class Definition removal via Ant
 * <br>
 * <br>
 * Usage:
 * within a task:
 * <pre>
 * &lt;taskdef name=&quot;deleteClass&quot; classname=&quot;com.privitec.tools.objects.DeleteClassTask&quot; /&gt;
 * &lt;deleteClass configName=&quot;someconfig&quot; packageName=&quot;some.package.name&quot; /&gt;
 * &lt;deleteClass configName=&quot;someconfig&quot; packageName=&quot;some.package.name.&quot;
                   className=&quot;SomeClassName&quot; /&gt;
 * </pre>
 * 
 * <br>
 * 
 */
public class DeleteClassTask extends ClassIterationTask {
                               
  /**
   * Deletes the stored class definition for cls; parameter is not used. The log line is written
   * only if deleteClassDefinition returned without throwing.
   */
  protected void performOneAction(ObjectManager manager, Class cls, Object parameter) throws Exception {
    manager.extentManager().deleteClassDefinition(cls);
    log("Class definition for " + cls.getName() + " is deleted.");
  }
}
