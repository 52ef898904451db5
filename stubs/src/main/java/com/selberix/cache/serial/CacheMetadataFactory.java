/*
 * Stand-in for the client library's serialized metadata read from a database (the library cannot
 * be had). The server's own metadata classes, %Compiler.LG. followed by a name of
 * ConnectionAnalyzer.SYS_MD_CLASSES, are in the stand-in the tables of the namespace's class
 * dictionary (schema DICTIONARY): the metadata of one is its table's columns, a line "NAME TYPE"
 * each, in UTF-8.
 */
package com.selberix.cache.serial;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.selberix.cache.SysDatabase;
import com.selberix.objects.CacheException;
import com.selberix.objects.Database;

public class CacheMetadataFactory implements SerialMetadataFactory {

    private SysDatabase mDatabase;

    /**
     * The metadata of pDatabase's namespace; the stand-in does not read pCache.
     */
    public CacheMetadataFactory(Object pCache, Database pDatabase) {
        mDatabase = (SysDatabase) pDatabase;
    }

    /**
     * The metadata of the metadata class whose name ends in the dictionary table's name.
     */
    public byte[] getSerialInfo(String pClassName) throws CacheException, SQLException {
        StringBuffer text = new StringBuffer();
        PreparedStatement ps = mDatabase.getConnection().prepareStatement("SELECT COLUMN_NAME, DATA_TYPE"
            + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION");
        try {
            ps.setString(1, "DICTIONARY");
            ps.setString(2, pClassName.substring(pClassName.lastIndexOf('.') + 1));
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                text.append(rs.getString(1)).append(' ').append(rs.getString(2)).append('\n');
        } finally {
            ps.close();
        }
        if (text.length() == 0)
            throw new CacheException("Class '" + pClassName + "' does not exist");
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }
}
