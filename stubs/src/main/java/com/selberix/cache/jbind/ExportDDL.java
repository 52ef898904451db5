/*
 * Stand-in for the client library's DDL exporter (the library cannot be had): the CREATE TABLE
 * statements of tables of the namespace, read from the stand-in server's database, in the server's
 * SQL types (a character stream column is LONGVARCHAR, a binary one LONGVARBINARY). A table is
 * named schema.table, unquoted; its columns are quoted, as their names keep their case. The DDL
 * of every export is kept, in order, for printing and executing.
 */
package com.selberix.cache.jbind;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import com.selberix.cache.ClassDictionary;

public class ExportDDL {

    private Connection mConnection;
    private List<String> mDDL = new ArrayList<String>();

    public ExportDDL(Connection pConnection) {
        mConnection = pConnection;
    }

    /**
     * The connection that the exporter reads, for a ReadOnlyDatabase over it.
     */
    public Connection getAdapter() {
        return mConnection;
    }

    /**
     * Exports the DDL of the tables pSchemas[i].pTables[i]: each statement goes to a file
     * SCHEMA.TABLE.sql in folder pFolder (made when missing) and, when pJarName is given, all of
     * them to the jar of that name in pFolder. The stand-in knows no export options; pOptions is
     * not read.
     */
    public void exportDDL(String[] pSchemas, String[] pTables, String pFolder, String pJarName, String pOptions) throws SQLException {
        File folder = new File(pFolder);
        folder.mkdirs();
        List<File> files = new ArrayList<File>();
        try {
            for (int i = 0; i < pTables.length; i++) {
                String ddl = ddl(pSchemas[i], pTables[i]);
                mDDL.add(ddl);
                File file = new File(folder, pSchemas[i] + "." + pTables[i] + ".sql");
                Files.write(file.toPath(), (ddl + ";\n").getBytes(StandardCharsets.UTF_8));
                files.add(file);
            }
            if (pJarName == null)
                return;
            JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, pJarName)));
            try {
                for (int i = 0; i < files.size(); i++) {
                    jar.putNextEntry(new ZipEntry(files.get(i).getName()));
                    jar.write(Files.readAllBytes(files.get(i).toPath()));
                    jar.closeEntry();
                }
            } finally {
                jar.close();
            }
        } catch (IOException ex) {
            throw new SQLException("Cannot write the DDL to " + folder + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * The CREATE TABLE statement of pSchema.pTable: its columns, in order, and its primary key.
     */
    private String ddl(String pSchema, String pTable) throws SQLException {
        DatabaseMetaData md = mConnection.getMetaData();
        StringBuffer sql = new StringBuffer();
        ResultSet rs = md.getColumns(null, pSchema, pTable, null);
        while (rs.next()) {
            // the names are patterns: only the table itself counts
            if (!pSchema.equals(rs.getString("TABLE_SCHEM")) || !pTable.equals(rs.getString("TABLE_NAME")))
                continue;
            sql.append(sql.length() == 0 ? "" : ", ").append(ClassDictionary.quote(rs.getString("COLUMN_NAME"))).append(' ')
                .append(type(rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE")))
                .append("NO".equals(rs.getString("IS_NULLABLE")) ? " NOT NULL" : "");
        }
        rs.close();
        if (sql.length() == 0)
            throw new SQLException("Table " + pSchema + "." + pTable + " does not exist");
        StringBuffer key = new StringBuffer();
        rs = md.getPrimaryKeys(null, pSchema, pTable);
        while (rs.next())
            key.append(key.length() == 0 ? "" : ", ").append(ClassDictionary.quote(rs.getString("COLUMN_NAME")));
        rs.close();
        if (key.length() > 0)
            sql.append(", PRIMARY KEY (").append(key).append(')');
        return "CREATE TABLE " + pSchema + "." + pTable + " (" + sql + ")";
    }

    private static String type(int pType, int pSize) {
        if (pType == Types.CLOB)
            return "LONGVARCHAR";
        if (pType == Types.BLOB)
            return "LONGVARBINARY";
        String name = JDBCType.valueOf(pType).getName();
        return pType == Types.VARCHAR ? name + "(" + pSize + ")" : name;
    }

    /**
     * The statements exported so far, each ended by a semicolon.
     */
    public String[] getDDLForPrint() {
        String[] result = new String[mDDL.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = mDDL.get(i) + ";";
        return result;
    }

    /**
     * The statements exported so far, as they are executed.
     */
    public String[] getDDLForExecute() {
        return mDDL.toArray(new String[mDDL.size()]);
    }
}
