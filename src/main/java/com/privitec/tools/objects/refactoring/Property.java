package com.privitec.tools.objects.refactoring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.selberix.classes.Dictionary.ClassDefinition;
import com.selberix.classes.Dictionary.IndexDefinition;
import com.selberix.classes.Dictionary.PropertyDefinition;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;

/**
 * Refactorings of the properties of a class, made on the class definitions of the database. Each
 * returns the classes to compile, comma separated; the caller compiles them with their subclasses,
 * whose tables hold the objects' values (see RefactoringTask).
 */
public class Property {

    /**
     * Moves properties from a class to its superclass, with the class's indices over those
     * properties only when pullIndices is set. A property the class lacks is refused.
     */
    public static String pullUp(Database db, String className, String superclass, String[] properties,
                                boolean pullIndices) throws CacheException {
        ClassDefinition cls = ClassDefinition.open(db, new Id(className));
        ClassDefinition sup = ClassDefinition.open(db, new Id(superclass));
        if (!superclass.equals(primarySuper(cls))) {
            throw new CacheException(superclass + " is not the superclass of " + className);
        }
        for (int i = 0; i < properties.length; i++) {
            find(cls, properties[i]).setparent(sup);
        }
        if (pullIndices) {
            for (Iterator it = indicesOver(cls, properties).iterator(); it.hasNext();) {
                ((IndexDefinition)it.next()).setparent(sup);
            }
        }
        cls.save();
        sup.save();
        return superclass + "," + className;
    }

    /**
     * Moves properties, and the indices over them only, from a class to each of the named direct
     * subclasses. A property the class lacks is refused.
     */
    public static String pushDown(Database db, String className, String[] subclasses, String[] properties)
            throws CacheException {
        ClassDefinition cls = ClassDefinition.open(db, new Id(className));
        String result = className;
        for (int i = 0; i < subclasses.length; i++) {
            ClassDefinition sub = ClassDefinition.open(db, new Id(subclasses[i]));
            if (!className.equals(primarySuper(sub))) {
                throw new CacheException(subclasses[i] + " is not a subclass of " + className);
            }
            // each subclass takes its own copy, from the class's definition opened again
            ClassDefinition copy = ClassDefinition.open(db, new Id(className));
            for (int j = 0; j < properties.length; j++) {
                find(copy, properties[j]).setparent(sub);
            }
            for (Iterator it = indicesOver(copy, properties).iterator(); it.hasNext();) {
                ((IndexDefinition)it.next()).setparent(sub);
            }
            sub.save();
            result += "," + subclasses[i];
        }
        for (int j = 0; j < properties.length; j++) {
            cls.getProperties().remove(find(cls, properties[j]));
        }
        cls.getIndices().removeAll(indicesOver(cls, properties));
        cls.save();
        return result;
    }

    /**
     * Renames a property of a class, in the class's indices too; the objects keep their values.
     */
    public static String rename(Database db, String className, String oldName, String newName)
            throws CacheException {
        ClassDefinition cls = ClassDefinition.open(db, new Id(className));
        PropertyDefinition property = find(cls, oldName);
        if (lookup(cls, newName) != null) {
            throw new CacheException("Class " + className + " has a property " + newName + " already");
        }
        property.setName(newName);
        for (Iterator it = cls.getIndices().iterator(); it.hasNext();) {
            IndexDefinition index = (IndexDefinition)it.next();
            List names = new ArrayList(Arrays.asList(index.getProperties().split("\\s*,\\s*")));
            Collections.replaceAll(names, oldName, newName);
            index.setProperties(String.join(",", names));
        }
        cls.save();
        return className;
    }

    static String primarySuper(ClassDefinition cls) {
        return cls.getSuper() == null ? null : cls.getSuper().split(",")[0].trim();
    }

    private static PropertyDefinition lookup(ClassDefinition cls, String name) {
        for (Iterator it = cls.getProperties().iterator(); it.hasNext();) {
            PropertyDefinition property = (PropertyDefinition)it.next();
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    private static PropertyDefinition find(ClassDefinition cls, String name) throws CacheException {
        PropertyDefinition property = lookup(cls, name);
        if (property == null) {
            throw new CacheException("Class " + cls.getName() + " has no property " + name);
        }
        return property;
    }

    /**
     * The indices of the class whose properties are all among the names.
     */
    private static List indicesOver(ClassDefinition cls, String[] names) {
        List result = new ArrayList();
        for (Iterator it = cls.getIndices().iterator(); it.hasNext();) {
            IndexDefinition index = (IndexDefinition)it.next();
            if (Arrays.asList(names).containsAll(Arrays.asList(index.getProperties().split("\\s*,\\s*")))) {
                result.add(index);
            }
        }
        return result;
    }
}
