/*
 * Exercises globals through MDSSessionJNI sessions made by MDSSessionFactory: setting and reading
 * nodes, walking subscripts, locks, lists, file import, queries, transactions and the session's
 * JDBC connection. Each test shares one session that start() opens on namespace GLOBALS and
 * empties of node Test, and that end() closes. Node references are moved by adding, replacing and
 * trimming subscripts, so each call reads or writes the node that the preceding subscript calls
 * point at. The lock test makes a second session on its own thread to see what another process
 * could lock.
 */
package com.selberix.mds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.mds.internal.MDSQuery;
import com.selberix.mds.jni.MDSNodeReferenceJNI;
import com.selberix.mds.jni.MDSSessionJNI;

/**
 * Globals through MDSSessionFactory, over the stand-in of mdsjni.
 */
public class GlobalsTest {

    private MDSSessionJNI mSession;

    @Before
    public void start() throws Exception {
        mSession = MDSSessionFactory.createJNISession();
        mSession.start("_SYSTEM", "SYS", "GLOBALS");
        // Removes whatever an earlier run left under Test, so data() and iteration see only what
        // the test writes.
        mSession.createNodeReference("Test").kill();
    }

    @After
    public void end() throws Exception {
        mSession.end();
    }

    @Test
    public void setTraverseAndRead() throws Exception {
        // Traced: ^Test="root", ^Test("b")=2.5, ^Test("a")=7, which increment() raises to 8, and
        // ^Test("a",1)="deep". Trimming back to one subscript leaves the reference at ^Test("a"),
        // which has a value and a sub-node, so data() gives 11.
        MDSNodeReference node = mSession.createNodeReference("^Test");
        node.set("root");
        node.addSubscript("b");
        node.set(2.5);
        node.setSubscript(1, "a");
        node.set(7);
        assertEquals(8, node.increment());
        node.addSubscript(1);
        node.set("deep");
        node.setSubscriptCount(1);
        assertEquals(11, node.data());

        // An empty subscript places the reference before the first subscript. Each next() moves it
        // onto the subscript it returns, so getString() reads that sub-node's value. The walk
        // stays on the first level, so ^Test("a",1) is not visited.
        node.setSubscript(1, "");
        MDSIterator it = node.iterator();
        StringBuilder walk = new StringBuilder();
        while (it.hasNext())
            walk.append(it.next()).append('=').append(node.getString()).append(' ');
        assertEquals("a=8 b=2.5 ", walk.toString());
        // Going backwards from the empty subscript gives the last one, "b".
        node.setSubscript(1, "");
        assertEquals("b", node.previousSubscript());

        node.setSubscript(1, "a");
        // kill() removes ^Test("a") together with ^Test("a",1), so data() is 0. killNode() on the
        // root then removes only its value and keeps ^Test("b"), which is why data() goes from a
        // node with a value to 10.
        node.kill();
        assertEquals(0, node.data());
        node.setSubscriptCount(0);
        assertEquals("root", node.getString());
        node.killNode();
        assertEquals(10, node.data());
    }

    @Test
    public void undefinedNodesThrowUnlessADefaultIsGiven() throws Exception {
        MDSNodeReference node = mSession.createNodeReference("Test");
        node.addSubscript("none");
        try {
            node.getString();
            fail();
        } catch (MDSUndefinedException expected) {
        }
        // The default overloads return the given value in place of throwing when the node is
        // undefined.
        assertEquals(5, node.getInt(5));
        assertEquals("d", node.getString("d"));
        assertEquals(false, node.get().defined());
        node.set(2.5);
        assertEquals(3, node.get().type());
    }

    @Test
    public void locksConflictAcrossSessions() throws Exception {
        MDSNodeReference node = mSession.createNodeReference("Test");
        node.addSubscript(1);
        // The first lock is shared, so another session's shared lock succeeds and its exclusive
        // one fails. The incremental exclusive lock with timeout 0 is then added on top, and now
        // even a shared lock elsewhere fails.
        node.acquireLock(MDSNodeReference.SHARED_LOCK, MDSNodeReference.LOCK_INCREMENTALLY);
        assertEquals(true, lockElsewhere(true));
        assertEquals(false, lockElsewhere(false));
        node.acquireLock(MDSNodeReference.EXCLUSIVE_LOCK, MDSNodeReference.LOCK_INCREMENTALLY, 0);
        assertEquals(false, lockElsewhere(true));

        mSession.startTransaction();
        // A release deferred to transaction end keeps the exclusive lock held until commit(), as
        // the next two asserts show.
        node.releaseLock(MDSNodeReference.EXCLUSIVE_LOCK, MDSNodeReference.RELEASE_AT_TRANSACTION_END);
        assertEquals(false, lockElsewhere(true));
        mSession.commit();
        assertEquals(true, lockElsewhere(true));

        node.setSubscript(1, 2);
        // After this non-incremental lock on ^Test(2), another session gets an exclusive lock on
        // ^Test(1), so the shared lock still held there has been let go.
        node.acquireLock(MDSNodeReference.EXCLUSIVE_LOCK, MDSNodeReference.LOCK_NON_INCREMENTALLY);
        assertEquals(true, lockElsewhere(false));
    }

    /** Whether another session can lock ^Test(1) at once. */
    private boolean lockElsewhere(boolean shared) throws Exception {
        // One-element array so the lambda can report its result. join() lets the caller read it
        // only after the thread has finished. An MDSException kills the thread and leaves the
        // value false.
        boolean[] locked = new boolean[1];
        Thread t = new Thread(() -> {
            try {
                MDSSession other = MDSSessionFactory.createJNISession();
                other.start("_SYSTEM", "SYS", "GLOBALS");
                MDSNodeReference node = other.createNodeReference("Test");
                node.addSubscript(1);
                try {
                    // The flag is passed where the tests elsewhere pass SHARED_LOCK or
                    // EXCLUSIVE_LOCK. Timeout 0 makes this a single try, and a refusal shows up as
                    // MDSLockException. other.end() runs in both cases, so no lock from this
                    // session outlives the check.
                    node.acquireLock(shared, MDSNodeReference.LOCK_INCREMENTALLY, 0);
                    locked[0] = true;
                } catch (MDSLockException e) {
                }
                other.end();
            } catch (MDSException e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        t.join();
        return locked[0];
    }

    @Test
    public void subscriptAndValueReadTheirOwnHandles() throws Exception {
        MDSNodeReference node = mSession.createNodeReference("Test");
        node.addSubscript("k");
        node.set("v");
        node.setSubscript(1, "");
        // Starting from "", the next pair is the only sub-node, "k", with value "v". Going back
        // from "k" finds no earlier subscript and returns "".
        MDSSubscriptAndValue next = node.nextSubscriptAndValue();
        assertEquals("k", next.getSubscript().getString());
        assertEquals("v", next.getValue().getString());
        node.setSubscript(1, "k");
        assertEquals("", node.previousSubscriptAndValue().getSubscript().getString());
    }

    @Test
    public void listsImportAndProjection() throws Exception {
        MDSNodeReferenceInternal node = mSession.createNodeReferenceInternal("Test");
        node.setFieldDelimiter(',');
        // Test is empty, so the next free sub-node is 1, and x,y,z is stored there as a
        // three-field list.
        assertEquals(1, node.setNextSubNodeAsList("x,y,z"));
        File file = File.createTempFile("tuples", ".txt");
        Files.writeString(file.toPath(), "1,one,I\n2,two,II\n");
        // The tuple delimiter is set on the class, not on this node, and splits the file into
        // lines. The projection keeps fields 2 and 0 in that order: "1,one,I" gives [I,1] and
        // "2,two,II" gives [II,2]. They are stored in sub-nodes 2 and 3 after the list at 1, so
        // importFile returns 2 and Test(3) reads back [II,2].
        MDSNodeReferenceJNI.setDefaultTupleDelimiter("\n");
        node.setProjection(new int[] { 2, 0 });
        assertEquals(2, node.importFile(file.getPath()));
        node.addSubscript(3);
        assertArrayEquals(new String[] { "II", "2" }, node.getArrayFromList());
        node.setSubscript(1, 1);
        // The list at Test(1) reads back with all three fields, joined by the given delimiter.
        assertEquals("x;y;z", node.getDelimitedStringFromList(';'));
        node.setAsList("p,q,r");
        // With the projection still {2,0}, p,q,r written here reads back as r,p joined by the
        // comma field delimiter.
        assertEquals("r,p", node.getDelimitedStringFromList());
    }

    @Test
    public void queryFindsTheSubNodesWhoseValueMatches() throws Exception {
        MDSNodeReferenceInternal node = mSession.createNodeReferenceInternal("Test");
        // Sub-nodes 1 to 4 hold odd1, even2, odd3 and even4, and each round trims back to the root
        // before adding the next subscript.
        for (int i = 1; i <= 4; i++) {
            node.addSubscript(i);
            node.set(i % 2 == 0 ? "even" + i : "odd" + i);
            node.setSubscriptCount(0);
        }
        MDSQuery query = node.createQuery();
        query.prepare("even.*");
        // next() takes the last subscript found, null to start, and returns the next one whose
        // value matches the pattern, or null after the last: 2, then 4, then null.
        assertEquals("2", query.next(null));
        assertEquals("4", query.next("2"));
        assertEquals(null, query.next("4"));
        query.cleanup();
    }

    @Test
    public void transactionsUndoTheirChanges() throws Exception {
        MDSNodeReference node = mSession.createNodeReference("Test");
        node.set(1);
        mSession.startTransaction();
        node.set(2);
        mSession.startTransaction();
        node.kill();
        assertEquals(2, mSession.transactionLevel());
        // The first rollback() undoes only the kill from the inner level, leaving 2; rollback(1)
        // then undoes set(2), leaving 1.
        mSession.rollback();
        assertEquals(2, node.getInt());
        mSession.rollback(1);
        assertEquals(1, node.getInt());
        mSession.startTransaction();
        node.set(3);
        mSession.commit();
        assertEquals(0, mSession.transactionLevel());
        assertEquals(3, node.getInt());
    }

    @Test
    public void jdbcConnectionReachesTheServerByItsHostName() throws Exception {
        Server server = null;
        try {
            // An H2 TCP server on port 1972 is started for the session's JDBC connection if the
            // port is free. The finally block stops only a server this test started.
            server = Server.createTcpServer("-tcpPort", "1972", "-ifNotExists", "-baseDir",
                Files.createTempDirectory("standin").toString()).start();
        } catch (Exception busy) {
            // port 1972 is taken: the README's stand-in server is running there
        }
        try {
            mSession.connect("GLOBALS", "_SYSTEM", "SYS");
            // SELECT 6*7 returning 42 proves the connection reaches a live server.
            ResultSet rs = mSession.getJDBCConnection().createStatement().executeQuery("SELECT 6*7");
            rs.next();
            assertEquals(42, rs.getInt(1));
            mSession.end();
            // started again, the session opens a new connection in place of the closed one
            mSession.connect("GLOBALS", "_SYSTEM", "SYS");
            rs = mSession.getJDBCConnection().createStatement().executeQuery("SELECT 6*7");
            rs.next();
            assertEquals(42, rs.getInt(1));
            mSession.end();
        } finally {
            if (server != null)
                server.stop();
        }
    }
}
