package com.selberix.xep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Before;
import org.junit.Test;

import com.selberix.StandInServer;
import com.selberix.cache.ClassDictionary;
import com.selberix.mds.MDSSession;
import com.selberix.mds.MDSSessionFactory;
import com.selberix.mds.internal.MDSNodeReferenceInternal;
import com.selberix.xep.annotations.Event;
import com.selberix.xep.annotations.Events;
import com.selberix.xep.annotations.Field;
import com.selberix.xep.stream.StreamEvent;
import com.selberix.xep.stream.StreamEventPersister;

/**
 * The event API: a persister validates event classes and stores delimited messages.
 */
public class StreamEventPersisterTest {

    @Event(name = "T.Leg", fields = @Field(name = "venue", position = 1))
    static class Leg {
        String venue;
    }

    @Event(name = "T.Fee", fields = @Field(name = "amount", position = 1))
    static class Fee {
        double amount;
    }

    /**
     * Trade declares two events, each reading one embedded class field from a different position.
     */
    @Events({ @Event(name = "T.Fill", fields = @Field(name = "leg", position = 1)),
        @Event(name = "T.Charge", fields = @Field(name = "fee", position = 2)) })
    static class Trade {
        Leg leg;
        Fee fee;
    }

    @Event(name = "T.Dup", fields = { @Field(name = "a", position = 1), @Field(name = "b", position = 1) })
    static class Duplicate {
        String a;
        String b;
    }

    @Event(name = "T.Zero", fields = @Field(name = "a", position = 0))
    static class Zero {
        String a;
    }

    /**
     * The first event has no fields; the test checks that the event after it is still generated.
     */
    @Events({ @Event(name = "T.Blank"), @Event(name = "T.Stop", fields = @Field(name = "leg", position = 1)) })
    static class Stop {
        Leg leg;
    }

    @Event(name = "T.Basket", fields = { @Field(name = "id", position = 1), @Field(name = "items", position = 2) })
    static class Basket {
        String id;
        String[] items;
    }

    private StreamEventPersister mPersister;

    @Before
    public void connect() throws Exception {
        System.setProperty("com.selberix.nativelib.server", "127.0.0.1:" + StandInServer.port());
        mPersister = new StreamEventPersister();
        mPersister.connect("EVENTS", "_SYSTEM", "SYS");
    }

    @Test
    public void storesMessagesAndFiles() throws Exception {
        // Records end at a newline and fields split at commas; per the Basket test, the semicolon
        // separates the items of an array field.
        mPersister.setDelimiters("\n", ",", ";");
        mPersister.setOption(0, 2);
        mPersister.validateSchema("test.lava.TradeUpdate");
        StreamEvent event = mPersister.getEvent("test.lava.TradeUpdate", "Lava.TradeUpdate");
        // Per the check below, the list stored for a record holds the fields after its first two,
        // so this line stores A1,10,9.5.
        event.store("1,0018,A1,10,9.5");
        File file = File.createTempFile("trades", ".txt");
        Files.writeString(file.toPath(), "2,0018,A2,20,9.25\n3,0018,A3,30,9\n");
        // storeFile returns the count of records stored from the file, which is 2 here; with the
        // single store above, the total node count reaches 3.
        assertEquals(2, event.storeFile(file.getPath()));
        // Closed before the separate MDS session reads the same namespace.
        mPersister.close();

        MDSSession session = MDSSessionFactory.createJNISession();
        session.start("_SYSTEM", "SYS", "EVENTS");
        MDSNodeReferenceInternal trades = session.createNodeReferenceInternal("^Lava.TradeUpdateD");
        assertEquals(3, trades.getInt());
        trades.addSubscript(3);
        assertArrayEquals(new String[] { "A3", "30", "9" }, trades.getArrayFromList());
        session.end();
    }

    @Test
    public void arrayFieldsAreStoredAsLists() throws Exception {
        mPersister.setDelimiters("\n", ",", ";");
        mPersister.validateSchema(Basket.class.getName());
        // B1 fills id, and pear;fig splits on the semicolon into the items array.
        mPersister.getEvent(Basket.class.getName(), "T.Basket").store("B1,pear;fig");
        mPersister.close();

        MDSSession session = MDSSessionFactory.createJNISession();
        session.start("_SYSTEM", "SYS", "EVENTS");
        MDSNodeReferenceInternal baskets = session.createNodeReferenceInternal("^T.BasketD");
        baskets.addSubscript(1);
        // The second list element is itself an encoded list; setting it on a scratch node lets
        // getArrayFromList decode it.
        MDSNodeReferenceInternal items = session.createNodeReferenceInternal("^Items");
        items.set(baskets.getArrayFromList()[1]);
        assertArrayEquals(new String[] { "pear", "fig" }, items.getArrayFromList());
        session.end();
    }

    @Test
    public void everyEventsEmbeddedClassesAreGenerated() throws Exception {
        mPersister.validateSchema(Trade.class.getName());
        mPersister.validateSchema(Stop.class.getName());
        mPersister.close();
        Connection con = DriverManager.getConnection(StandInServer.url("EVENTS"), "_SYSTEM", "SYS");
        ClassDictionary dictionary = new ClassDictionary(con);
        // Each embedded class gets its own generated class, named with a Serial suffix.
        assertNotNull(dictionary.compiledAt("T.LegSerial"));
        assertNotNull(dictionary.compiledAt("T.FeeSerial"));
        assertNotNull(dictionary.compiledAt("T.Charge"));
        assertNotNull("an event after one without fields", dictionary.compiledAt("T.Stop"));
        con.close();
    }

    @Test
    public void invalidEventClassesAreRefused() throws Exception {
        try {
            mPersister.validateSchema(Duplicate.class.getName());
            fail();
        } catch (XEPException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Duplicate position for: b"));
        }
        try {
            mPersister.validateSchema(Zero.class.getName());
            fail("positions count from 1");
        } catch (XEPException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid position specified for: a"));
        }
        try {
            // Option number 1 is refused with an XEPException.
            mPersister.setOption(1, 0);
            fail();
        } catch (XEPException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Unknown option"));
        }
        mPersister.close();
    }
}
