/*
 * Stand-in for the client library's server information (the library cannot be had). A namespace
 * of the stand-in server is one database of the H2 TCP server, a file NAME.mv.db in the server's
 * base directory; the server runs on this machine, so the namespaces are listed from the folder
 * of a database that the given user reaches.
 */
package com.selberix.cache.util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CacheInfo {

    private static final String SUFFIX = ".mv.db";

    /**
     * The namespaces of the server at pHost:pPort, in name order. The user logs in to namespace
     * USER, which is made if it does not exist.
     */
    public static String[] getNamespacesSimple(String pHost, int pPort, String pUser, String pPassword) throws Exception {
        Class.forName("com.selberix.jdbc.CacheDriver");
        String path;
        Connection con = DriverManager.getConnection("jdbc:Cache://" + pHost + ":" + pPort + "/USER", pUser, pPassword);
        try {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT DATABASE_PATH()");
            rs.next();
            path = rs.getString(1);
            st.close();
        } finally {
            con.close();
        }
        List<String> names = new ArrayList<String>();
        String[] files = new File(path).getParentFile().list();
        for (int i = 0; files != null && i < files.length; i++)
            if (files[i].endsWith(SUFFIX))
                names.add(files[i].substring(0, files[i].length() - SUFFIX.length()));
        Collections.sort(names);
        return names.toArray(new String[names.size()]);
    }
}
