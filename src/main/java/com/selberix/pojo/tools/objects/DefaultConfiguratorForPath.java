/*
 * Finds the classes to persist from a list of entries separated by the platform path separator,
 * where each entry is a jar, a zip, a .class file, a directory or a fully qualified class name,
 * and relative entries are resolved against the classpath directory. getJavaClassesToPersist must
 * run first, because it builds a fresh URLClassLoader over the classpath entries before
 * findAllClasses dispatches each entry to zip, file, directory or class-name handling. Every file
 * path ends in classForFile, which turns it into a dotted class name, loads it and drops classes
 * the mapping reports as transient. Directory scans share mPrefix, the package prefix that
 * constructPrefix sets.
 */
package com.selberix.pojo.tools.objects;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Basic Configurator implementation for classes which live in different
 * directories, Jars...
 */
public class DefaultConfiguratorForPath extends DefaultConfigurator {
    private String mPath;
    private String mClasspathDir;
    private String mPrefix = "";
    /**
     * Null until initClassLoader runs, so getLoader and classForFile depend on
     * getJavaClassesToPersist having been called first.
     */
    private ClassLoader mLoader;
    /**
     * Optional; when null, no class is filtered out as transient.
     */
    private Java2DBMapping mProvider;

    public DefaultConfiguratorForPath(String path) {
        this(path, path, null);
    }

    /**
     * Without a classpath directory, entries are used as given and the loader gets no URLs of its
     * own, relying on its parent.
     */
    public DefaultConfiguratorForPath(String path, Java2DBMapping mapping) {
        this(path, null, mapping);
    }

    public DefaultConfiguratorForPath(String path, String classpath) {
        this(path, classpath, null);
    }


    public DefaultConfiguratorForPath(String path, String classpath, Java2DBMapping mapping) {
        mPath = path;
        mClasspathDir = classpath;
        mProvider = mapping;
    }

    /**
     * An IOException from reading archives or paths is rethrown as IllegalArgumentException
     * carrying its message; ClassNotFoundException from loading passes through.
     */
    public Collection getJavaClassesToPersist() throws ClassNotFoundException {
        try {
            initClassLoader();
            return findAllClasses();
        }
        catch (IOException ioe) {
            throw new IllegalArgumentException("Problems reading " + mPath + ". Caused by: " + ioe.getMessage());
        }
    }


    private List findAllClasses() throws IOException, ClassNotFoundException {
          List ret = new ArrayList();
          String sep = File.pathSeparator;
          StringTokenizer tok = new StringTokenizer(mPath, sep);
          while (tok.hasMoreTokens()) {
              String name = tok.nextToken();
              String fullName = name;
              // Extension tests below use the entry as written and ignore case, while file access
              // uses the resolved fullName.
              if (mClasspathDir != null && !mClasspathDir.equals("") && !(new File(name).isAbsolute())) {
                  File full = new File(mClasspathDir, name);
                  fullName = full.toString();
              }
              if (name.toLowerCase().endsWith(".jar")) {
                  // try-with-resources closes the archive even when a class inside it fails to
                  // load.
                  try (JarFile jarFile = new JarFile(fullName)) {
                      ret.addAll(findAllClassesInZip(jarFile));
                  }
              }
              else
                  if (name.toLowerCase().endsWith(".zip")) {
                      try (ZipFile zipFile = new ZipFile(fullName)) {
                          ret.addAll(findAllClassesInZip(zipFile));
                      }
                  }
                  else {
                      if (name.toLowerCase().endsWith(".class")) {
                          String classFileName = name;
                          if (mClasspathDir != null) {
                              // Re-expresses the file relative to the classpath directory so its
                              // remaining path becomes the package, e.g.
                              // classes/com/acme/Foo.class under classes gives com/acme/Foo.class
                              // and then class com.acme.Foo.
                              classFileName = relativeFileName(name, mClasspathDir);
                          }
                          ret.add(classForFile(classFileName));
                      }
                      else {
                          File root = new File(fullName);
                          if (root.isDirectory()) {
                              ret.addAll(listAllClassesInDir(name));
                          }
                          else {
                              // Anything that is neither a known file type nor a directory is
                              // tried as a class name, first without initialising it, then loaded
                              // again with initialisation.
                              if (isValidClassName(name)) {
                                  ret.add(Class.forName(name, true, getLoader()));
                              } else {
                                  throw new IllegalArgumentException("Unrecognized element: " + name);
                              }

                          }
                      }
                  }

          }
          return ret;
    }

    /**
     * Walks up from the canonical file, prepending each directory name until the canonical root is
     * met; e.g. root /cp and path /cp/a/B.class give a/B.class. Reaching the top without meeting
     * the root throws IllegalArgumentException.
     */
    private String relativeFileName(String path, String root) throws IOException {
        String ret;
        File rootFile = new File(root).getCanonicalFile();
        File child = new File(path).getCanonicalFile();
        ret = child.getName();
        File parent = child.getParentFile();
        while (parent != null && !rootFile.equals(parent)) {
            ret = parent.getName() + File.separator + ret;
            parent = parent.getParentFile();
        }

        if (parent == null) {
            throw new IllegalArgumentException("Directory " + root + " is not parent directory for " +
                path);
        }
        return ret;
    }

    private boolean isValidClassName(String name) {
        try {
            return Class.forName(name, false, getLoader()) != null;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
    }


    private List findAllClassesInZip(ZipFile zipFile) throws ClassNotFoundException {
        Enumeration en = zipFile.entries();
        List ret = new ArrayList();
        while(en.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)en.nextElement();
            String name = entry.getName();
            // Zip entry names use '/', and File.getPath turns them into platform separators so
            // classForFile can convert them to dots; directory and non-class entries give null and
            // are skipped.
            Class cl = classForFile(new File(name).getPath());
            if(cl != null) ret.add(cl);
        }
        return ret;
    }

    private List listAllClassesInDir(String name) throws ClassNotFoundException {
        File dir = new File(name);
        if (mClasspathDir != null && !mClasspathDir.equals("") && !dir.isAbsolute()) {
            dir = new File(mClasspathDir, name);
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("Path " + dir + " is neither a valid jar file," +
                " nor zip file, nor a directory");
        }
        constructPrefix(dir);
        ArrayList classes = new ArrayList();
        listAllClassesInDir(dir, classes, mPrefix);
        return classes;
    }

    /**
     * Builds the package prefix from the directories between the classpath root and the scanned
     * directory, e.g. root /cp and directory /cp/com/acme give "com.acme.". File.equals compares
     * path names, not canonical files, so an absolute directory under a relative root, or paths
     * spelled differently, end in the exception. With no classpath directory the prefix stays
     * empty.
     */
    private void constructPrefix(File root) {
        File rootDir;
        mPrefix = "";
        if (mClasspathDir == null || mClasspathDir.equals("")) return;
        rootDir = new File(mClasspathDir);
        File file = root;
        while (!rootDir.equals(file)) {
            File parent = file.getParentFile();
            if (parent == null) {
                throw new IllegalArgumentException("Root " + mClasspathDir + " is not a root directory for path " + root);
            }
            mPrefix = file.getName() + "." + mPrefix;
            file = parent;
        }
    }

    /**
     * Recurses depth first, adding a dot after each directory name so files arrive as names like
     * com.acme.Foo.class; directories are also passed to classForFile, which returns null unless
     * the name ends in .class.
     */
    private void listAllClassesInDir(File dir, List classes, String prefix) throws ClassNotFoundException {
        File[] ents = dir.listFiles();
        for(int i = 0; i < ents.length; ++i) {
            File file = ents[i];
            String fname = prefix + file.getName();
            if (file.isDirectory()) {
                listAllClassesInDir(file, classes, fname + ".");
            }
            Class cls = classForFile(fname);
            if (cls != null) {
                classes.add(cls);
            }
        }
        
    }

    /**
     * Example: com/acme/Foo.class on Unix becomes com.acme.Foo; the separator is escaped with a
     * backslash because replaceAll takes a regular expression. The class is loaded and initialised
     * through mLoader.
     */
    private Class classForFile(String name) throws ClassNotFoundException {
        if ( !name.toLowerCase().endsWith(".class")) {
            return null;
        }
        String className = name.substring(0, name.lastIndexOf(".class"));
        className = className.replaceAll("\\" + File.separator, ".");
        Class cls = Class.forName(className, true, mLoader);
        if(mProvider != null && mProvider.isClassTransient(cls)) {
            return null;
        }
        return cls;
    }

    /**
     * Each classpath entry becomes one URL, and this class's own loader is the parent, so classes
     * it can already see are found there first. Every call replaces the previous loader with a new
     * one.
     */
    private void initClassLoader() throws MalformedURLException {
        List urls = new ArrayList();
        if (mClasspathDir != null && !mClasspathDir.equals("")) {
            StringTokenizer tok = new StringTokenizer(mClasspathDir, File.pathSeparator);
            while (tok.hasMoreTokens()) {
                String name = tok.nextToken();
                File file = new File(name);
                urls.add(file.toURL());
            }
        }
        URL[] urlArray = (URL[]) urls.toArray(new URL[urls.size()]);
        mLoader = new URLClassLoader(urlArray, getClass().getClassLoader());
    }

    /**
     * Prints the classes found for args[0], using args[1] as the classpath directory when it is
     * given.
     */
    public static void main(String[] args) throws Exception {
        DefaultConfiguratorForPath conf = (args.length > 1) ? new DefaultConfiguratorForPath(args[0], args[1])
                                      : new DefaultConfiguratorForPath(args[0]);
        Collection cls = conf.getJavaClassesToPersist();
        Iterator iter = cls.iterator();
        while(iter.hasNext()) {
            Class cl = (Class)iter.next();
            System.out.println(cl);
        }
    }



    /**
     * Returns the URLClassLoader instead of the thread context loader, or null before
     * getJavaClassesToPersist has run.
     */
    public ClassLoader getLoader() {
        return mLoader;
    }
}
