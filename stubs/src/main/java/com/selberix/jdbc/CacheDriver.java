/*
 * Stand-in for the database client library's JDBC driver. The stand-in server is H2's TCP server:
 * jdbc:Cache://HOST:PORT/NAMESPACE[/logfile] connects to database NAMESPACE of the H2 server at
 * HOST:PORT, created on first use by a login with a password. SQL names keep their case, so a
 * class's property names are its columns' names as written. The driver registers itself when the
 * class loads.
 */
package com.selberix.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class CacheDriver implements Driver {

    private static final String PREFIX = "jdbc:Cache://";

    static {
        try {
            DriverManager.registerDriver(new CacheDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        // HOST:PORT/NAMESPACE, an optional /logfile after the namespace is not used here
        String[] parts = url.substring(PREFIX.length()).split("/", 3);
        if (parts.length < 2 || parts[1].length() == 0)
            throw new SQLException("No namespace in " + url);
        Properties props = new Properties();
        props.setProperty("user", info.getProperty("user", ""));
        props.setProperty("password", info.getProperty("password", ""));
        // a login without a password reaches a namespace that exists but makes none
        String ifExists = props.getProperty("password").length() == 0 ? ";IFEXISTS=TRUE" : "";
        final Connection h2 = DriverManager.getConnection("jdbc:h2:tcp://" + parts[0] + "/" + parts[1] + ifExists
            + ";DATABASE_TO_UPPER=FALSE", props);
        return (Connection) Proxy.newProxyInstance(CacheConnection.class.getClassLoader(),
            new Class[] { CacheConnection.class }, (proxy, method, args) -> {
                if (method.getName().equals("equals"))
                    return proxy == args[0];
                try {
                    return method.invoke(h2, args);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause();
                }
            });
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
