/*
 * Exercises JDBCGateway's handle API over a StandInServer database. Connections, statements and
 * result sets are int handles, failures return -1 and record error text, and freed handles are
 * reused. The tests cover parameters, transactions, metadata, error reporting, and what removing a
 * connection does to handles now owned by another.
 */
package com.selberix.jdbcgateway;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Types;

import org.junit.Test;

import com.selberix.StandInServer;

public class JDBCGatewayTest {

    @Test
    public void runsStatementsAndMetaDataByHandle() throws Exception {
        JDBCGateway gw = new JDBCGateway();
        int c = gw.connect(StandInServer.url("GATEWAY"), "_SYSTEM", "SYS");
        assertTrue(gw.getErrorText(), c >= 0);
        assertEquals(0, gw.execUpdate(gw.prepareStatement(c, "CREATE TABLE Person(Id INT, Name VARCHAR(40), Born DATE)")));

        // With auto-commit off, the first row is committed and the second, with null name and
        // date, is rolled back, so the query below finds only Ann.
        assertEquals(0, gw.setAutoCommit(c, false));
        int ins = gw.prepareStatement(c, "INSERT INTO Person VALUES (?, ?, ?)");
        gw.setValue(ins, 1, "1", Types.INTEGER);
        gw.setString(ins, 2, "Ann");
        // Values go in as strings with a java.sql.Types code; the date text comes back unchanged
        // through getString below.
        assertEquals(0, gw.setValue(ins, 3, "1970-01-02", Types.DATE));
        assertEquals(1, gw.execUpdate(ins));
        assertEquals(0, gw.commit(c));
        gw.setValue(ins, 1, "2", Types.INTEGER);
        gw.setValue(ins, 2, null, Types.VARCHAR);
        gw.setValue(ins, 3, null, Types.DATE);
        gw.execUpdate(ins);
        assertEquals(0, gw.rollback(c));

        int q = gw.prepareStatement(c, "SELECT Id, Name, Born FROM Person WHERE Id > ?");
        gw.setValue(q, 1, "0", Types.INTEGER);
        assertEquals(0, gw.execQuery(q));
        assertEquals(3, gw.columnCount(q));
        assertEquals("Name", gw.getColumnName(q, 2));
        assertEquals(Types.DATE, gw.getColumnType(q, 3));
        assertTrue(gw.next(q));
        assertEquals("Ann", gw.getString(q, 2));
        assertEquals("1970-01-02", gw.getString(q, 3));
        assertFalse(gw.next(q));
        assertFalse(gw.wasError());

        // Metadata calls return result-set handles read with cnext and cgetString; in the JDBC
        // DatabaseMetaData layout, columns 3 and 4 are TABLE_NAME and COLUMN_NAME.
        int t = gw.getTables(c, null, null, "Person", null);
        assertTrue(gw.cnext(t));
        assertEquals("Person", gw.cgetString(t, 3));
        int col = gw.getColumns(c, null, null, "Person", "Born");
        assertTrue(gw.cnext(col));
        assertEquals("Born", gw.cgetString(col, 4));
        assertEquals(0, gw.closeAll());
    }

    @Test
    public void badStatementRecordsTheError() throws Exception {
        JDBCGateway gw = new JDBCGateway();
        int c = gw.connectWithPropString(StandInServer.url("GATEWAY"), "user=_SYSTEM;password=SYS");
        // A syntax error yields -1 instead of an exception; a URL with an empty namespace makes
        // connect fail the same way.
        assertEquals(-1, gw.prepareStatement(c, "SELEC nonsense"));
        assertTrue(gw.wasError());
        assertTrue(gw.getErrorText().length() > 0);
        assertEquals(-1, gw.connect("jdbc:Cache://127.0.0.1:" + StandInServer.port() + "/", "_SYSTEM", "SYS"));
        assertTrue(gw.wasError());
    }

    @Test
    public void removingAConnectionKeepsAReusedHandleOfAnother() throws Exception {
        JDBCGateway gw = new JDBCGateway();
        int a = gw.connect(StandInServer.url("GATEWAY"), "_SYSTEM", "SYS");
        int b = gw.connect(StandInServer.url("GATEWAY"), "_SYSTEM", "SYS");
        gw.prepareStatement(a, "SELECT 1");
        // Removing the second statement of connection a frees its handle, and the next prepare on
        // b takes that same number; result-set handles behave the same way.
        int freed = gw.prepareStatement(a, "SELECT 2");
        gw.removeStatement(freed);
        int reused = gw.prepareStatement(b, "SELECT 3");
        assertEquals(freed, reused);
        gw.getTables(a, null, null, null, null);
        int freedRs = gw.getTables(a, null, null, null, null);
        gw.removeResultSet(freedRs);
        int reusedRs = gw.getTables(b, null, null, null, null);
        assertEquals(freedRs, reusedRs);

        // Removing a must leave the reused handles working, since they now belong to b.
        gw.removeConnection(a);
        assertEquals(0, gw.execQuery(reused));
        assertTrue(gw.next(reused));
        assertEquals("3", gw.getString(reused, 1));
        assertTrue(gw.cnext(reusedRs));
        gw.closeAll();
    }

    @Test
    public void removingAConnectionClosesIt() throws Exception {
        JDBCGateway gw = new JDBCGateway();
        int c = gw.connect(StandInServer.url("GATEWAY"), "_SYSTEM", "SYS");
        gw.prepareStatement(c, "SELECT 1");
        // connList and connToSt are package fields, read directly to see that the Connection is
        // closed and its statement map entry is gone.
        Connection conn = (Connection) gw.connList.get(c);
        assertEquals(0, gw.removeConnection(c));
        assertTrue(conn.isClosed());
        assertFalse(gw.connToSt.containsKey(conn));
    }
}
