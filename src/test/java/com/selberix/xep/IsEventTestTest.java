/*
 * Tests run IsEventTest.main on one class name at a time. A valid event class must print nothing
 * to standard output, and each of three nested annotated classes must make main throw an exception
 * whose message contains a given fault text: Missing names a field the class lacks, Unsupported
 * has a Map field, and Loop embeds its own type.
 */
package com.selberix.xep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.selberix.xep.annotations.Event;
import com.selberix.xep.annotations.Field;
import com.selberix.xep.test.IsEventTest;

/**
 * IsEventTest: silent for a valid event class, an exception naming the fault otherwise.
 */
public class IsEventTestTest {

    @Event(name = "T.Missing", fields = @Field(name = "nothing", position = 1))
    static class Missing {
        String something;
    }

    @Event(name = "T.Unsupported", fields = @Field(name = "map", position = 1))
    static class Unsupported {
        java.util.Map map;
    }

    @Event(name = "T.Loop", fields = @Field(name = "next", position = 1))
    static class Loop {
        Loop next;
    }

    @Test
    public void validClassPassesSilently() throws Exception {
        // Standard output is swapped for a buffer and restored in finally, so the check below sees
        // only what main printed, even if main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            IsEventTest.main(new String[] { "test.lava.AddOrder" });
        } finally {
            System.setOut(stdout);
        }
        assertEquals("", out.toString());
    }

    @Test
    public void faultsAreNamed() throws Exception {
        assertFault(Missing.class, "names no field of the class: nothing");
        assertFault(Unsupported.class, "Field map of " + Unsupported.class.getName() + ": Unsupported type java.util.Map");
        assertFault(Loop.class, "Circular embedding");
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so a main that does not throw
     * still fails the test instead of being caught here.
     */
    private static void assertFault(Class<?> c, String fault) throws Exception {
        try {
            IsEventTest.main(new String[] { c.getName() });
            fail(c.getName());
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(fault));
        }
    }
}
