/*
 * Stand-in for the server's information of its own registered classes (the server cannot be had):
 * a class's name, primary super class and class parameters, its properties with the numbers
 * (ii, jj, kk) that proxies pass for them, its methods with their number of arguments, and the
 * stand-in class whose objects run its instance methods. It runs the class methods of every
 * class (%ClassName, %PackageName, %IsA, %Extends, %GetParameter). A class's Java proxy is
 * com.selberix.classes and its name without the % and without a package Library.
 */
package com.selberix.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.selberix.objects.CacheException;
import com.selberix.objects.CandidateKey;
import com.selberix.objects.Id;
import com.selberix.objects.reflect.CacheClassInfo;
import com.selberix.objects.reflect.CacheField;
import com.selberix.objects.reflect.CacheMethod;
import com.selberix.objects.reflect.CandidateKeyInfo;

public class ServerClass implements com.selberix.objects.reflect.CacheClass {

    private static final Map<String, ServerClass> sClasses = new HashMap<String, ServerClass>();

    static {
        define("%Library.SystemBase", null, null).classMethod("%ClassName", 1).classMethod("%PackageName", 0)
            .classMethod("%IsA", 1).classMethod("%Extends", 1).classMethod("%GetParameter", 1);
        define("%Library.RegisteredObject", "%Library.SystemBase", null);
        define("%Library.ListOfDataTypes", "%Library.RegisteredObject", ListOfDataTypesObject::new)
            .method("Count", 0).method("GetAt", 1);
        define("%Net.Java.JavaGateway", "%Library.RegisteredObject", JavaGatewayObject::new)
            .parameter("CONNECTTIMEOUT", "5000")
            .property("Closed", 1, 0, 1).property("ClosedProxies", 3, 0, 2).property("Device", 4, 0, 4)
            .property("Namespace", 5, 0, 5).property("Protocol", 6, 0, 6)
            .method("%OnNew", 0).method("%Connect", 5).method("%Disconnect", 0).method("%CallServer", 0)
            .method("%Import", 4).method("%GetAllClasses", 2).method("%ClassForName", 1).method("%RegUpdate", 0)
            .method("%GetTimestamp", 0).method("%JavaBindingAttach", 0).method("%JavaBindingDetach", 0)
            .method("%Shutdown", 0);
    }

    private String mName;
    private String mSuper;
    private BiFunction<SysDatabase, ServerClass, CacheObject> mImplementation;
    private Map<String, String> mParameters = new HashMap<String, String>();
    private Map<String, int[]> mProperties = new LinkedHashMap<String, int[]>();
    /** The number of arguments of each method, negative for a class method. */
    private Map<String, Integer> mMethods = new LinkedHashMap<String, Integer>();

    private ServerClass(String pName, String pSuper, BiFunction<SysDatabase, ServerClass, CacheObject> pImplementation) {
        mName = pName;
        mSuper = pSuper;
        mImplementation = pImplementation;
    }

    private static ServerClass define(String pName, String pSuper, BiFunction<SysDatabase, ServerClass, CacheObject> pImplementation) {
        ServerClass cls = new ServerClass(pName, pSuper, pImplementation);
        sClasses.put(pName, cls);
        return cls;
    }

    private ServerClass parameter(String pName, String pValue) {
        mParameters.put(pName, pValue);
        return this;
    }

    private ServerClass property(String pName, int pII, int pJJ, int pKK) {
        mProperties.put(pName, new int[] { pII, pJJ, pKK });
        return this;
    }

    private ServerClass method(String pName, int pArgs) {
        mMethods.put(pName, Integer.valueOf(pArgs));
        return this;
    }

    private ServerClass classMethod(String pName, int pArgs) {
        mMethods.put(pName, Integer.valueOf(-1 - pArgs));
        return this;
    }

    /**
     * The class pName; a name of package %Library may leave the package out.
     */
    public static ServerClass forName(String pName) throws CacheException {
        ServerClass cls = sClasses.get(normalize(pName));
        if (cls == null)
            throw new CacheException("Class '" + pName + "' does not exist");
        return cls;
    }

    private static String normalize(String pName) {
        return pName.startsWith("%") && pName.indexOf('.') < 0 ? "%Library." + pName.substring(1) : pName;
    }

    /**
     * The class and its super classes, the class first.
     */
    private List<ServerClass> lineage() throws CacheException {
        List<ServerClass> lineage = new ArrayList<ServerClass>();
        for (ServerClass cls = this; cls != null; cls = cls.mSuper == null ? null : forName(cls.mSuper))
            lineage.add(cls);
        return lineage;
    }

    public String getName() {
        return mName;
    }

    /**
     * The value of class parameter pName, "" when the class has none of that name.
     */
    public String parameter(String pName) throws CacheException {
        for (Iterator<ServerClass> it = lineage().iterator(); it.hasNext();) {
            String value = it.next().mParameters.get(pName);
            if (value != null)
                return value;
        }
        return "";
    }

    /**
     * The properties, each with its numbers ii, jj and kk.
     */
    public Map<String, int[]> properties() throws CacheException {
        Map<String, int[]> properties = new LinkedHashMap<String, int[]>();
        for (Iterator<ServerClass> it = lineage().iterator(); it.hasNext();)
            properties.putAll(it.next().mProperties);
        return properties;
    }

    public int[] property(String pName) throws CacheException {
        int[] numbers = properties().get(pName);
        if (numbers == null)
            throw new CacheException("Class " + mName + " has no property " + pName);
        return numbers;
    }

    /**
     * The methods, each with its number of arguments, negative (-1 less the number) for a class
     * method.
     */
    public Map<String, Integer> methods() throws CacheException {
        Map<String, Integer> methods = new LinkedHashMap<String, Integer>();
        for (Iterator<ServerClass> it = lineage().iterator(); it.hasNext();)
            methods.putAll(it.next().mMethods);
        return methods;
    }

    /**
     * Fails unless the class has the method pName, a class method when pClassMethod is set, that
     * takes pArgs arguments or more.
     */
    void checkMethod(String pName, int pArgs, boolean pClassMethod) throws CacheException {
        Integer args = methods().get(pName);
        int count = args == null ? -1 : args.intValue() < 0 ? -1 - args.intValue() : args.intValue();
        if (args == null || args.intValue() < 0 != pClassMethod || count < pArgs)
            throw new CacheException("Class " + mName + " has no " + (pClassMethod ? "class" : "instance") + " method "
                + pName + " of " + pArgs + " arguments");
    }

    /**
     * A new object of the class in session pDatabase, after its %OnNew.
     */
    public CacheObject newObject(SysDatabase pDatabase) throws CacheException {
        if (mImplementation == null)
            throw new CacheException("Class " + mName + " has no objects of its own");
        CacheObject object = mImplementation.apply(pDatabase, this);
        if (methods().containsKey("%OnNew"))
            pDatabase.parseStatus(object.runInstanceMethod("%OnNew", new Dataholder[0], 0));
        return object;
    }

    /**
     * A new Java proxy of pObject.
     */
    Object newJavaInstance(CacheObject pObject) throws CacheException {
        String name = "com.selberix.classes." + mName.substring(1).replaceFirst("^Library\\.", "");
        try {
            return Class.forName(name).getConstructor(CacheObject.class).newInstance(pObject);
        } catch (ReflectiveOperationException ex) {
            throw new CacheException(ex, "No Java proxy " + name + " of class " + mName);
        }
    }

    /**
     * Runs class method pMethod: %ClassName(full) the name, with its package when full is set;
     * %PackageName(); %IsA(name) and %Extends(name) 1 when the class is class name or inherits from
     * it, else 0; %GetParameter(name) the parameter's value.
     */
    public Dataholder runClassMethod(String pMethod, Dataholder[] pArgs) throws CacheException {
        checkMethod(pMethod, pArgs.length, true);
        Object arg = pArgs.length == 0 ? null : pArgs[0].getValue();
        int dot = mName.lastIndexOf('.');
        Object result;
        if (pMethod.equals("%ClassName"))
            result = Boolean.TRUE.equals(arg) ? mName : mName.substring(dot + 1);
        else if (pMethod.equals("%PackageName"))
            result = mName.substring(0, dot);
        else if (pMethod.equals("%GetParameter"))
            result = parameter(arg == null ? "" : arg.toString());
        else {
            int found = 0;
            for (Iterator<ServerClass> it = lineage().iterator(); it.hasNext();)
                if (it.next().mName.equals(normalize(String.valueOf(arg))))
                    found = 1;
            result = Integer.valueOf(found);
        }
        return new Dataholder(0, result);
    }

    // ---- CacheClass: a registered class has no stored objects and no keys

    public String getIdPlaceholder() {
        return null;
    }

    public boolean eagerFetchRequiredForPOJO() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isAbstract() {
        return false;
    }

    /**
     * A registered class's properties are not stored, so it has no fields.
     */
    public CacheField[] getFields() {
        return new CacheField[0];
    }

    /**
     * Whether pClass is this class or a subclass of it.
     */
    public boolean isAssignableFrom(CacheClassInfo pClass) throws CacheException {
        return pClass instanceof ServerClass && ((ServerClass) pClass).lineage().contains(this);
    }

    /**
     * The class method pName, run with its arguments as data values; pArgTypes is not used.
     */
    public CacheMethod getMethod(String pName, CacheClassInfo[] pArgTypes) throws CacheException {
        checkMethod(pName, 0, true);
        return (pObject, pArgs) -> {
            Dataholder[] args = new Dataholder[pArgs == null ? 0 : pArgs.length];
            for (int i = 0; i < args.length; i++)
                args[i] = new Dataholder(0, pArgs[i]);
            return runClassMethod(pName, args).getValue();
        };
    }

    private CacheException notStored() {
        return new CacheException("Class " + mName + " is a registered class: its objects are not stored"
            + " (SysDatabase.newCacheObject makes them)");
    }

    public Object newInstance(String pId) throws CacheException {
        throw notStored();
    }

    public Object openObject(Id pId) throws CacheException {
        throw notStored();
    }

    public void deleteObject(Id pId) throws CacheException {
        throw notStored();
    }

    public CandidateKeyInfo getBestCandidateKey() {
        return null;
    }

    public CandidateKey createBestCandidateKey() {
        return null;
    }

    public CandidateKey createKey(String pName, String pValue) throws CacheException {
        throw notStored();
    }

    public Object openByKey(CandidateKey pKey) throws CacheException {
        throw notStored();
    }

    public boolean deleteObjectByKey(CandidateKey pKey) throws CacheException {
        throw notStored();
    }
}
