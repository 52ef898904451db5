/*
 * Calls killExtent for the given class through the object manager's extent manager, then logs that
 * its instances are deleted.
 */
package com.selberix.pojo.tools.objects;

import com.selberix.pojo.ObjectManager;

public class KillExtentTask extends ClassIterationTask {
	@Override
	protected void perfromOneAction(ObjectManager om, Class clazz)
			throws Exception {
		om.extentManager().killExtent(clazz);
		log("All instances of "+clazz.getName()+ " are deleted.");
	}

}
