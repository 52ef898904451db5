package com.privitec.tools.objects;

import com.selberix.pojo.ObjectManager;
import com.selberix.pojo.tools.objects.ClassIterationTask;
import com.selberix.pojo.tools.objects.ant.NamedEntity;
import com.privitec.tools.objects.ant.PopulateEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This is an ant task to populate several classes in the repository
 * of persistent objects.
 * <p>
 * Each nested class entry gives the number of instances to populate.
 * Classes with a negative number are populated together after all
 * other classes, using the number of root instances and the
 * correlation factor of this task.
 *
 * @see NamedEntity
 * @see ClassIterationTask
 */
public class PopulateClassTask extends ClassIterationTask {
    /**
     * Classes whose entity number is negative, in call order; they are populated together in
     * postAction.
     */
    private ArrayList mPostProcessList = new ArrayList();
    /**
     * Root count and correlation factor apply only to the joint population in postAction.
     */
    private int mNumRootInstances = 10;
    private int mCorrelationFactor = 5;

    /**
     * Populate a class with the requested number of instances. Classes with
     * a negative number are only recorded for {@link #postAction}.
     * 
     * @param om object manager used to populate the class.
     * @param targetClass Java class corresponding to the persistent class which
     *        is to be populated.
     * @param entity the {@link NamedEntity} describing the class.
     * @throws Exception
     */
    protected void performOneAction(ObjectManager om, Class targetClass, Object entity) throws Exception {
        int numberOfInstances = ((PopulateEntity)entity).getNumber();
        // Only negative numbers defer a class; zero is passed to populate as is.
        if (numberOfInstances < 0) {
            mPostProcessList.add(targetClass);
        }
        else {
            int numPopulated = om.extentManager().populate(targetClass, numberOfInstances);
            log("Class " + targetClass.getName() + " populated with " + numPopulated + " instances.");
        }
    }

    /**
     * Populate all recorded classes together and log the number of
     * instances created for each of them.
     *
     * @param om object manager used to populate the classes.
     */
    protected void postAction(ObjectManager om) throws Exception {
        if (mPostProcessList.isEmpty()) {
            return;
        }

        // Besides one entry per class, the result holds an entry keyed "TOTAL", logged as the
        // overall count.
        Set stats = om.extentManager().populate(mPostProcessList, mNumRootInstances, mCorrelationFactor).entrySet();
        Iterator iterator = stats.iterator();
        Map.Entry entry;
        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            if ("TOTAL".equals(entry.getKey())) {
                log("Total populated instances: " + entry.getValue());
            }
            else {
                log("Class " + entry.getKey() + " populated with " + entry.getValue() + " instances.");
            }
        }

    }


    /**
     * Creates a nested class entry and adds it to the classes to populate.
     */
     public NamedEntity createClass() {
        // The entity is added before Ant sets its attributes; the list holds the same object, so
        // those settings are seen later.
        NamedEntity result = new PopulateEntity();
        mClasses.add(result);

        return result;
     }

    public int getCorrelationFactor() {
        return mCorrelationFactor;
    }

    public void setCorrelationFactor(int correlationFactor) {
        this.mCorrelationFactor = correlationFactor;
    }

    public int getNumRootInstances() {
        return mNumRootInstances;
    }

    public void setNumRootInstances(int numRootInstances) {
        this.mNumRootInstances = numRootInstances;
    }
}
