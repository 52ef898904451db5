/*
 * Stand-in for the client library's state dump (the library cannot be had): prints on standard
 * output each open Database of this JVM with the classes of its namespace's dictionary.
 */
package com.selberix.cache.util;

import java.util.Iterator;

import com.selberix.cache.SysDatabase;

public class StateDump {

    public static void dump() {
        for (Iterator<SysDatabase> it = SysDatabase.openDatabases().iterator(); it.hasNext();) {
            SysDatabase db = it.next();
            try {
                System.out.println("Database " + db.getConnection().getMetaData().getURL()
                    + ": classes " + db.getDictionary().classNames());
            } catch (Exception ex) {
                System.out.println("Database " + db + ": " + ex.getMessage());
            }
        }
    }
}
