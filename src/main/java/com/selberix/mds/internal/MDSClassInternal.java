package com.selberix.mds.internal;

import com.selberix.mds.MDSSession;

/**
 * A server class whose objects are stored in a global. Hands out node references to that global.
 */
public class MDSClassInternal {
    private MDSSession __session;
    private String __globalName;

    public MDSClassInternal(MDSSession session, String globalName) {
        __session = session;
        __globalName = globalName;
    }

    public MDSNodeReferenceInternal createNodeReferenceInternal() {
        return __session.createNodeReferenceInternal(__globalName);
    }
}
