/*
 * Runs an Ant build step that extracts a new superclass from an existing class in two phases.
 * Phase 1 runs before any transaction exists. Phase 2, and the compile of its result, run inside a
 * transaction that is committed only if both return normally. On any failure the transaction is
 * rolled back and the class definition named by the superclass attribute is deleted before the
 * error is rethrown. The inherited execute(Database) is replaced by execute() and always throws.
 */
package com.privitec.tools.objects;

import com.selberix.classes.Dictionary.ClassDefinition;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;
import com.selberix.objects.Id;
import com.privitec.tools.objects.refactoring.ExtractSuperclass;

import org.apache.tools.ant.BuildException;

public class ExtractSuperclassTask extends RefactoringTask {
  private String mSuperclass;

  /**
   * Defaults to true and is passed unchanged as the last argument to ExtractSuperclass, so the
   * build must set it to false to turn it off.
   */
  private boolean mPullinterfaces = true;       

  
  public String getSuperclass() {
    return mSuperclass;
  }

  public void setSuperclass(String superclass) {
    mSuperclass = superclass;
  }
  
  public boolean isPullinterfaces() {
    return mPullinterfaces;
  }

  public void setPullinterfaces(boolean pullinterfaces) {
    mPullinterfaces = pullinterfaces;
  }

  
  /**
   * Runs the inherited checks first, then also requires superclass, because execute passes it to
   * ExtractSuperclass and to the cleanup delete.
   */
  protected void checkAttributes() throws BuildException {
    super.checkAttributes();

    if (mSuperclass == null) {
      throw new BuildException("Missing required attribute: superclass");
    }
  }
  
  public void execute() throws BuildException {
    checkAttributes();
    Database db = getDatabase();
    ExtractSuperclass extractor;
    
    try {

      // Phase 1 runs outside any transaction, so a later rollback cannot undo it. A failure here
      // is wrapped in a BuildException before the transaction is ever started.
      extractor = new ExtractSuperclass(db, mClassName, mSuperclass, mPullinterfaces);

      extractor.doPhase1();
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new BuildException("Failed to extract superclass " + getSuperclass() + " from class " + mClassName,  ex);
    }

    
    try {
      db.transactionStart();
    } catch (CacheException e) {
      e.printFullTrace(System.err);
      throw new BuildException("Error starting transaction: " + e.getMessage(), e);
    }

    try {

      // Do our refactoring:
      String result = extractor.doPhase2();
      // The string returned by phase 2 is compiled inside the open transaction, so a compile
      // failure is handled by the same rollback and cleanup path as a phase 2 failure.
      db.utilities().compileCacheClass(result, "+db");

    } catch (Throwable e) {
      // The rollback comes first, as it would undo the removal of the new superclass, which phase 1
      // defined outside the transaction. Removing it is best effort and runs in finally whether or
      // not the rollback throws.
      try {
        db.transactionRollback();
      } catch (CacheException ce) {
        ce.printFullTrace(System.err);
        throw new BuildException("Error rolling back transaction: " + ce.getMessage(), ce);
      } finally {
        try {
          ClassDefinition.delete(db, new Id(mSuperclass));
        } catch (Throwable ce) {
          e.printStackTrace();
        }


      }

      // Errors and RuntimeExceptions are rethrown as they are. Only checked exceptions are wrapped
      // in BuildException, and a CacheException also gets its full trace printed first.
      if (e instanceof Error) {
        throw (Error) e;
      } else if (e instanceof RuntimeException) {
        throw (RuntimeException) e;
      } else if (e instanceof CacheException) {
        CacheException cacheEx = (CacheException) e;
        cacheEx.printFullTrace(System.err);
        throw new BuildException("Failed to extract superclass " + getSuperclass() + " from class " + mClassName,
                                 cacheEx);
      } else {
        throw new BuildException(e);
      }
    }

    // No exception was thrown:
    try {
      // Reached only when phase 2 and the compile both returned normally.
      db.transactionCommit();
    } catch (CacheException e) {
      e.printFullTrace(System.err);
      throw new BuildException("Error committing transaction: " + e.getMessage(), e);
    }

  }                                                                                                      
                                                                       
  /**
   * Always throws, because execute() above manages the database and transaction itself.
   */
  protected String execute(Database db) {
    throw new UnsupportedOperationException("Method execute() is not implemented in class com.privitec.tools.objects.ExtractSuperclassTask");
  }
}
