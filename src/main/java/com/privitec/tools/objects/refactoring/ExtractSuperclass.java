package com.privitec.tools.objects.refactoring;

import com.selberix.classes.Dictionary.ClassDefinition;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;

/**
 * Gives a class a new superclass, in two phases (see ExtractSuperclassTask). The new class takes
 * the class's place under its superclass and, when interfaces are pulled, the class's other super
 * classes (its interfaces) too; the class keeps its properties, so its objects keep their values.
 */
public class ExtractSuperclass {
    private Database mDatabase;
    private String mClassName;
    private String mSuperclass;
    private boolean mPullInterfaces;

    public ExtractSuperclass(Database db, String className, String superclass, boolean pullInterfaces) {
        mDatabase = db;
        mClassName = className;
        mSuperclass = superclass;
        mPullInterfaces = pullInterfaces;
    }

    /**
     * Defines the new class, of the class's type; a class of its name must not exist yet.
     */
    public void doPhase1() throws CacheException {
        ClassDefinition cls = ClassDefinition.open(mDatabase, new Id(mClassName));
        if (ClassDefinition.exists(mDatabase, new Id(mSuperclass))) {
            throw new CacheException("Class " + mSuperclass + " exists already");
        }
        ClassDefinition sup = new ClassDefinition(mDatabase);
        sup.NameSet(mSuperclass);
        sup.setClassType(cls.getClassType());
        sup.setSuper(mPullInterfaces ? cls.getSuper() : Property.primarySuper(cls));
        sup.save();
    }

    /**
     * Makes the new class the class's superclass. Returns the classes to compile.
     */
    public String doPhase2() throws CacheException {
        ClassDefinition cls = ClassDefinition.open(mDatabase, new Id(mClassName));
        String supers = cls.getSuper() == null ? "" : cls.getSuper();
        int comma = supers.indexOf(',');
        cls.setSuper(mSuperclass + (mPullInterfaces || comma < 0 ? "" : supers.substring(comma)));
        cls.save();
        return mSuperclass + "," + mClassName;
    }
}
