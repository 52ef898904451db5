/*
 * Deletes each given class's definition through the object manager's extent manager, then logs the
 * deletion.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.pojo.ObjectManager;

public class DeleteClassTask extends ClassIterationTask {
    protected void perfromOneAction(ObjectManager om, Class clazz) throws Exception {
        om.extentManager().deleteClassDefinition(clazz);
        log("Class definition for "+clazz.getName()+" is deleted.");
    }
}
