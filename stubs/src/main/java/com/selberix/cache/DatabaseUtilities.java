/*
 * Stand-in for the client library's class utilities of a Database (the library cannot be had):
 * compiles classes of the namespace's dictionary (ClassDictionary.compile: creates or alters the
 * class's table), builds their indices and writes Java projection sources of them.
 */
package com.selberix.cache;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.selberix.cache.ClassDictionary.ClassDef;
import com.selberix.cache.ClassDictionary.PropertyDef;
import com.selberix.classes.Compiler.LG.JavaBlock;
import com.selberix.objects.CacheException;
import com.selberix.objects.CacheServerException;

public class DatabaseUtilities {

    private SysDatabase mDatabase;

    DatabaseUtilities(SysDatabase pDatabase) {
        mDatabase = pDatabase;
    }

    /**
     * Compiles each class of the comma-separated list once, printing the compiler's output on the
     * database's console; with flag b (as in +db) its subclasses too, whose tables hold its
     * properties. The other flags (such as d, display) do not change what the stand-in does.
     */
    public void compileCacheClass(String pClasses, String pFlags) throws CacheException {
        mDatabase.forgetClasses();
        try {
            ClassDictionary dictionary = mDatabase.getDictionary();
            Set<String> names = new LinkedHashSet<String>();
            for (Iterator<String> it = ClassDictionary.split(pClasses).iterator(); it.hasNext();) {
                String name = it.next();
                names.add(name);
                if (pFlags.indexOf('b') >= 0)
                    names.addAll(dictionary.subclasses(name));
            }
            for (Iterator<String> it = names.iterator(); it.hasNext();)
                dictionary.compile(it.next(), mDatabase.getConsoleOutput());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    /**
     * Creates the SQL indices of each class of the comma-separated list.
     */
    public void rebuildIndices(String pClasses) throws CacheException {
        try {
            for (Iterator<String> it = ClassDictionary.split(pClasses).iterator(); it.hasNext();)
                mDatabase.getDictionary().buildIndices(it.next());
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        }
    }

    /**
     * Writes the Java projection source of each class of the comma-separated list into pDir,
     * under the projection's package and class name. The flags' /generationtype=N is noted in
     * each source.
     */
    public void generateClass(String pClasses, String pDir, String pFlags) throws CacheException {
        int at = pFlags.indexOf("/generationtype=");
        String generationType = at < 0 ? "0" : pFlags.substring(at + 16).split(",")[0];
        try {
            for (Iterator<String> it = ClassDictionary.split(pClasses).iterator(); it.hasNext();) {
                String name = it.next();
                ClassDef def = mDatabase.getDictionary().load(name);
                if (def == null)
                    throw new CacheException("Class '" + name + "' does not exist");
                File file = writeProjection(def, pDir, generationType);
                mDatabase.getConsoleOutput().println("Generated " + file);
            }
        } catch (SQLException ex) {
            throw new CacheServerException(ex, ex.getMessage());
        } catch (IOException ex) {
            throw new CacheException(ex, "Cannot write the projection: " + ex.getMessage());
        }
    }

    private File writeProjection(ClassDef pDef, String pDir, String pGenerationType) throws IOException, SQLException {
        JavaBlock jb = pDef.projection;
        String pkg = jb.getPackage().getImplementation();
        String name = jb.getJavaShortName().getImplementation();
        if (name == null)
            name = pDef.name.substring(pDef.name.lastIndexOf('.') + 1);
        File dir = new File(pDir);
        if (pkg != null && pkg.length() > 0)
            dir = new File(dir, pkg.replace('.', File.separatorChar));
        dir.mkdirs();
        File file = new File(dir, name + ".java");
        PrintWriter out = new PrintWriter(file, "UTF-8");
        try {
            out.println("/*");
            out.println(" * Java projection of class " + pDef.name + " (generation type " + pGenerationType + ").");
            out.println(" */");
            if (pkg != null && pkg.length() > 0)
                out.println("package " + pkg + ";");
            out.println();
            out.print("public class " + name);
            if (jb.getExtends() != null)
                out.print(" extends " + jb.getExtends());
            if (jb.getImplements() != null)
                out.print(" implements " + jb.getImplements());
            out.println(" {");
            out.println("    public static final String CACHE_CLASS_NAME = \"" + pDef.name + "\";");
            List<PropertyDef> props = mDatabase.getDictionary().allProperties(pDef);
            for (Iterator<PropertyDef> it = props.iterator(); it.hasNext();) {
                PropertyDef prop = it.next();
                String field = prop.clientName != null ? prop.clientName : prop.name.replace("%", "");
                String upper = Character.toUpperCase(field.charAt(0)) + field.substring(1);
                String type = javaType(prop);
                out.println();
                out.println("    private " + type + " " + field + ";");
                out.println("    public " + type + " get" + upper + "() { return " + field + "; }");
                out.println("    public void set" + upper + "(" + type + " value) { " + field + " = value; }");
            }
            out.println("}");
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * The Java type of a property in a projection: data types map to their Java classes,
     * collections to List or Map, references to the projection of the referenced class.
     */
    private String javaType(PropertyDef pProp) throws SQLException {
        if ("list".equals(pProp.collection) || "many".equals(pProp.cardinality) || "children".equals(pProp.cardinality))
            return "java.util.List";
        if ("array".equals(pProp.collection))
            return "java.util.Map";
        String type = pProp.type == null ? "" : pProp.type;
        if (type.equals("%Library.String") || type.equals("%Library.GlobalCharacterStream"))
            return "String";
        if (type.equals("%Library.Integer"))
            return "Long";
        if (type.equals("%Library.Float"))
            return "Double";
        if (type.equals("%Library.Boolean"))
            return "Boolean";
        if (type.equals("%Library.Date"))
            return "java.sql.Date";
        if (type.equals("%Library.Time"))
            return "java.sql.Time";
        if (type.equals("%Library.TimeStamp"))
            return "java.sql.Timestamp";
        if (type.equals("%Library.GlobalBinaryStream"))
            return "byte[]";
        ClassDef ref = type.startsWith("%") ? null : mDatabase.getDictionary().load(type);
        if (ref == null || ref.projection.getJavaShortName().getImplementation() == null)
            return "Object";
        String pkg = ref.projection.getPackage().getImplementation();
        String name = ref.projection.getJavaShortName().getImplementation();
        return pkg == null || pkg.length() == 0 ? name : pkg + "." + name;
    }
}
