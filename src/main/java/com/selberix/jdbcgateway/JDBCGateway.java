/*
 * Exposes JDBC connections, statements and result sets to callers that hold only integer handles
 * and strings; each object sits in a list and its index is the handle. The usual path is connect,
 * prepareStatement or prepareCall, setValue or registerOutParameter, then execQuery with next,
 * getString and the column meta data calls, or execUpdate; DatabaseMetaData lookups return
 * result-set handles read with cnext and cgetString. Failures return -1, an empty string or false,
 * and most methods clear then record the last SQLException in sqlEx for wasError and getErrorText.
 */
package com.selberix.jdbcgateway;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class JDBCGateway {
    
	   /**
	    * A handle is an index into one of these lists; a freed handle leaves a null slot that the
	    * add methods refill, searching from index 1.
	    */
	   ArrayList connList= new ArrayList();
	   ArrayList stmtList= new ArrayList();
	   ArrayList rsList= new ArrayList();
	   
	   /**
	    * connToSt and connToRs map a Connection to the Integer handles made from it, so
	    * removeConnection can free them; stToRs and stToMd keep the result set and meta data of a
	    * statement's latest execQuery.
	    */
	   HashMap connToSt= new HashMap();
	   HashMap connToRs= new HashMap();
	   HashMap stToRs= new HashMap();
	   HashMap stToMd= new HashMap();
	   
	   /**
	    * Last SQLException; most methods catch only SQLException, so a bad or freed handle raises
	    * its runtime exception to the caller instead.
	    */
	   SQLException sqlEx=null;

    /** Creates a new instance of JDBCGateway */
    public JDBCGateway() {
        
    }
    
    
    public String getErrorText()
    {
    	if (sqlEx==null) return "";
    	else  	return sqlEx.getMessage();
    }
    
    /**
     * Reads the result set stored by execQuery for this statement; before execQuery the lookup is
     * null and the NullPointerException is not caught. An empty string marks an error, while SQL
     * NULL comes back as null.
     */
    public String getString(int stmtId,int column)
    {
        sqlEx=null;
        try {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSet rs=(ResultSet)stToRs.get(st);
            return rs.getString(column);
        }
        catch (SQLException ex)  
        {
        	sqlEx=ex;
            return "";
        }

    }
    
        
    public int setString(int stmtId,int column,String newString)
    {
        sqlEx=null;
        try {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            st.setString(column, newString);


            return 0;
        }
        catch (SQLException ex)  
        {
        	sqlEx=ex;
            return -1;
        }

    }
    /**
     * The driver's parameter type chooses the setter first; any Throwable there, including an
     * unparseable date or timestamp string, drops to the caller's type. The outer catch returns -1
     * without setting sqlEx, so wasError is false after such a failure.
     */
    public int setValue(int stmtId,int column,String newString,int type)
    {
        sqlEx=null;
        try {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            	try
            	{
            		ParameterMetaData pmd=st.getParameterMetaData();
            		int paramType=pmd.getParameterType(column);
                	if (newString==null)
                	{
                		st.setNull(column,paramType);

                	}
                  	else
                  	{
                  		switch (paramType)
                  		{
                        case Types.DATE:
                            st.setDate(column,Date.valueOf(newString));
                			break;
                		case Types.TIMESTAMP:
                			st.setTimestamp(column,Timestamp.valueOf(newString));
                			break;
                		default:
                			st.setString(column, newString);
                  		}
                  	}
		        }
            	catch (Throwable ex)
            	{
            		// parameter type unavailable: use the type given by the caller
                   	switch (type)
                    {
                    // Strings go through the Java number parsers, so 1.5 for an INTEGER parameter
                    // throws NumberFormatException and the call returns -1.
                    case java.sql.Types.INTEGER:
                        if (newString==null)
                        	st.setNull(column,java.sql.Types.INTEGER);
                        	else
                                        st.setInt(column,Integer.parseInt(newString));
                                break;
                    case java.sql.Types.SMALLINT:
                        if (newString==null)
                        	st.setNull(column,java.sql.Types.SMALLINT);
                        	else
                                        st.setShort(column,Short.parseShort(newString));
                                break;
                    case java.sql.Types.BIGINT:
                       if (newString==null)
                            st.setNull(column,java.sql.Types.BIGINT);
                            else
                                        st.setLong(column,Long.parseLong(newString));
                           break;
                    case java.sql.Types.FLOAT:
                            if (newString==null)
                            	st.setNull(column,java.sql.Types.FLOAT);
                            	else
                                    st.setFloat(column,Float.parseFloat(newString));
                    	    break;
                    case java.sql.Types.DOUBLE:
                    case java.sql.Types.NUMERIC:
                            // DOUBLE and NUMERIC both use setDouble, and both send nulls as
                            // NUMERIC.
                            if (newString==null)
                            	st.setNull(column,java.sql.Types.NUMERIC);
                            	else
                                    st.setDouble(column,Double.parseDouble(newString));
                                break;
                    case java.sql.Types.BIT:
                    case java.sql.Types.BOOLEAN:
                            boolean value=true;
                            if (newString==null)
                            	st.setNull(column,type);
                            	else
                            	{
                            		// Only the empty string and 0 mean false; any other text,
                            		// including false, sets true.
                            		if (newString.equals("")||
                            			newString.equals("0")) value=false;
                            		st.setBoolean(column, value);
                            	}
                            break;
                    // The literal code 9 is handled as DATE; only the first ten characters reach
                    // Date.valueOf, so a trailing time part is ignored, while a shorter string
                    // throws and the call returns -1.
                    case 9:
                    case java.sql.Types.DATE:
                    	
                            if (newString==null)
                            	st.setNull(column,java.sql.Types.DATE);
                            	else
                            		st.setDate(column,Date.valueOf(newString.substring(0, 10)));
                            break;
                    // The literal code 11 is handled as TIMESTAMP.
                    case 11:
                    case java.sql.Types.TIMESTAMP:
                            if (newString==null)
                            	st.setNull(column,java.sql.Types.TIMESTAMP);
                            	else
                            		st.setTimestamp(column,Timestamp.valueOf(newString));
                            break;
                    // VARCHAR falls through to the string setter; nulls there are sent as CHAR.
                    case java.sql.Types.VARCHAR:

                    default:

                            if (newString==null)
                            	st.setNull(column,java.sql.Types.CHAR);
                            	else
                                    st.setString(column, newString);
                    }
            		
            	}

            return 0;
        }
        catch (Throwable tw)
        {
            return -1;
      }

    }

    public int registerOutParameter(int stmtId,int column,int type)
    {
        sqlEx=null;
        try {
        	// type 0 falls back to VARCHAR
        	if (type==0)
        		type=Types.VARCHAR;
            // The handle must come from prepareCall; a PreparedStatement handle throws
            // ClassCastException, which is not caught.
            CallableStatement st=(CallableStatement)stmtList.get(stmtId);
            st.registerOutParameter(column,type);
            return 0;
        }
        catch (SQLException ex)  { sqlEx=ex; return -1; }
    }
    public boolean wasError()
    {
        return (sqlEx!=null);
    }
    /**
     * False means either no more rows or an error; wasError tells them apart.
     */
    public boolean next(int stmtId)
    {
        sqlEx=null;
        try {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSet rs=(ResultSet)stToRs.get(st);
            return rs.next();
        }
        catch (SQLException ex)  { sqlEx=ex; return false; }
    }
   
    /**
     * Takes handles returned by the DatabaseMetaData methods, which index rsList, not statement
     * handles.
     */
    public boolean cnext(int rsId)
    {
        sqlEx=null;
        try {
            ResultSet rs=(ResultSet)rsList.get(rsId);
            return rs.next();
        }
        catch (SQLException ex) { sqlEx=ex; return false; }

    }
   
    public String cgetString(int rsId,int column)
    {
        sqlEx=null;
        try {
            ResultSet rs=(ResultSet)rsList.get(rsId);
            return rs.getString(column);
        }
        catch (SQLException ex) { sqlEx=ex; return ""; }

    }
    /**
     * Returns the driver's update count, or -1 on failure.
     */
    public int execUpdate(int stmtId)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            return st.executeUpdate();

        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }
    public int connect (String url,String user,String password)
    {
        sqlEx=null;
        int id=-1;
        try
        {
            // The 30-second login timeout is a DriverManager-wide setting, so it stays in force
            // for later connectWithPropString calls too.
            DriverManager.setLoginTimeout(30);
        	Connection conn= DriverManager.getConnection(url, user, password);
            // A null connection returns -1 without recording an error.
            if (conn==null)
                return id;
            id=addConnection(conn);

        }
        catch (SQLException ex) { sqlEx=ex; }
        return id;
    }

    
    public int connectWithPropString (String url,String propString)
    {
        sqlEx=null;
        int id=-1;
        try
        {
        	Properties props=new Properties();
        	// Semicolon-separated pairs split at the first '=': user=a;pw=b=c;flag maps user to a
        	// and pw to b=c, and drops flag, which has no '='.
        	StringTokenizer stok=new StringTokenizer(propString,";");
        	while(stok.hasMoreTokens())
        	{
        		String keyValue = stok.nextToken();
        		if (keyValue.indexOf('=')!=-1)
        		{
        			props.put(keyValue.substring(0,keyValue.indexOf('=')),
        					keyValue.substring(keyValue.indexOf('=')+1));	
        		}
        	}
        	Connection conn= DriverManager.getConnection(url,props);
            if (conn==null)
                return id;
            id=addConnection(conn);

        }
        catch (SQLException ex) { sqlEx=ex; }
        return id;
    }


    public int execQuery(int stmtId)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            // run the query and keep its result set and meta data
            ResultSet rs=st.executeQuery();
            // Both arguments are objects, so this picks the statement-to-result-set overload,
            // replacing any result set from an earlier run.
            addRsToMap(st,rs);
            ResultSetMetaData md=rs.getMetaData();
            addMdToMap(st,md);
            return 0;

        }
        catch (SQLException ex) { sqlEx=ex; return -1; }

    }
    public int getTables(int connID,String catalog,String schemaPattern,String tableNamePattern,String[] types)
    {
        sqlEx=null;
        try
        {
        	Connection conn=(Connection)connList.get(connID);
            DatabaseMetaData dmd=conn.getMetaData();
        	ResultSet rs=dmd.getTables(catalog,schemaPattern,tableNamePattern,types);
            // The result set goes into rsList, not stToRs, and its handle is recorded under the
            // connection for removeConnection.
            return addResultSet(rs,conn);
        }
        catch (SQLException ex) { sqlEx=ex; return -1; }

    }
    public int getColumns(int connID,String catalog,String schemaPattern,String tableNamePattern,String columnNamePattern)
    {
        sqlEx=null;
        try
        {
            Connection conn=(Connection)connList.get(connID);
            DatabaseMetaData dmd=conn.getMetaData();
            ResultSet rs=dmd.getColumns(catalog,schemaPattern,tableNamePattern,columnNamePattern);
        	return addResultSet(rs,conn);
        }
        catch (SQLException ex) { sqlEx=ex; return -1; }

    }
    
    public int getPrimaryKeys(int connID,String catalog,String schema,String table)
    {
        sqlEx=null;
        try
        {
        	Connection conn=(Connection)connList.get(connID);
            DatabaseMetaData dmd=conn.getMetaData();
        	ResultSet rs=dmd.getPrimaryKeys(catalog,schema,table);
            return addResultSet(rs,conn);
        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }
    
    public int getProcedureColumns(int connID,String catalog,String schemaPattern,String procedureNamePattern,String columnNamePattern)
    {
        sqlEx=null;
        try
        {
        	Connection conn=(Connection)connList.get(connID);
            DatabaseMetaData dmd=conn.getMetaData();
        	ResultSet rs=dmd.getProcedureColumns(catalog,schemaPattern,procedureNamePattern,columnNamePattern);
            return addResultSet(rs,conn);
        }
        catch (SQLException ex) { sqlEx=ex; return -1; }

    }
    
    public int getProcedures(int connID,String catalog,String schemaPattern,String procedureNamePattern)
    {
        sqlEx=null;
        try
        {
        	Connection conn=(Connection)connList.get(connID);
            DatabaseMetaData dmd=conn.getMetaData();
        	ResultSet rs=dmd.getProcedures(catalog,schemaPattern,procedureNamePattern);
            return addResultSet(rs,conn);
        }
        catch (SQLException ex) { sqlEx=ex; return -1; }

    }

    /**
     * Reads meta data stored by execQuery; without one the lookup is null and the
     * NullPointerException is not caught.
     */
    public int columnCount(int stmtId)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getColumnCount();

        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }

    public int getColumnType(int stmtId,int column)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getColumnType(column);

        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }
    public int getPrecision(int stmtId,int column)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getPrecision(column);

        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }
    public int getScale(int stmtId,int column)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getScale(column);

        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }

    public String getColumnName(int stmtId,int column)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getColumnName(column);

        }
        catch (SQLException ex) { sqlEx=ex; return "";}
    }

    public String columnTypeName(int stmtId,int column)
    {
        sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getColumnTypeName(column);

        }
        catch (SQLException ex) { sqlEx=ex; return "";}


    }

    /**
     * Drops the statement's entries from both maps and its slot, then closes it; any failure
     * returns -1 with sqlEx cleared.
     */
    public int removeStatement(int id)
    {
        try
        {
            sqlEx=null;
            PreparedStatement st=(PreparedStatement)stmtList.get(id);
            stToRs.remove(st);
            stToMd.remove(st);
            stmtList.set(id,null);
            st.close();
        }
        catch (Exception ex) { sqlEx=null; return -1;}
        return 0;
    }
    /**
     * Only empties the slot; the ResultSet itself is not closed here.
     */
    public int removeResultSet(int id)
    {
        try
        {
            sqlEx=null;
            rsList.set(id,null);
        }
        catch (Exception ex) { sqlEx=null; return -1;}
        return 0;
    }
    
    /**
     * Close failures are ignored so every connection is still removed from the tables; always
     * returns 0.
     */
    public int closeAll()
    {
    	Connection conn;
    	for (int i=0;i<connList.size();i++)
    	{
    		if (connList.get(i)!=null)
    		{
    			conn=(Connection)connList.get(i);
    			try
    			{
    				conn.close();
    			}
    			catch (Exception ex){}
    			removeConnection(i);
    		}
    	}
    	return 0;
    }

    /**
     * Frees each statement and result-set handle recorded for the connection, then its own slot
     * and map entries, and closes the Connection. Errors return -1 and leave sqlEx unchanged.
     */
    public int removeConnection(int id)
    {
        try
        {
        	int i=0;
        	Integer idTmp;
        	Connection conn=(Connection)connList.get(id);
            ArrayList sts=(ArrayList)connToSt.get(conn);
            // a connection may have no statements or no result sets
            if (sts!=null)
            {
                for(i=0;i<sts.size();i++)
                {
                    if (sts.get(i)!=null)
                    {
                        idTmp=(Integer)sts.get(i);
                        removeStatement(idTmp.intValue());
                    }
                }
            }
            
            ArrayList rss=(ArrayList)connToRs.get(conn);
            if (rss!=null)
            {
                for(i=0;i<rss.size();i++)
                {
                    if (rss.get(i)!=null)
                    {
                        idTmp=(Integer)rss.get(i);
                        removeResultSet(idTmp.intValue());
                    }
                }
            }
            connList.set(id,null);
            connToSt.remove(conn);
            connToRs.remove(conn);
            conn.close();
            return 0;
        }
        catch (Exception ex)
        {
            return -1;
        }
    }

    /**
     * These transaction calls catch every Exception and return -1 without setting sqlEx, so
     * getErrorText may describe an earlier call.
     */
    public int setAutoCommit(int id,boolean mode){ 
        try
        {
            Connection conn=(Connection)connList.get(id);
            conn.setAutoCommit(mode);
            return 0;
        }
        catch (Exception ex) { return -1;}  
    }

    public int commit(int id)
    { 
        try
        {
            Connection conn=(Connection)connList.get(id);
            conn.commit();
            return 0;
        }
        catch (Exception ex) { return -1;}  
    }

    public int  rollback(int id)
    { 
        try
        {
            Connection conn=(Connection)connList.get(id);
            conn.rollback();
            return 0;
        }
        catch (Exception ex) { return -1;}  
    }

    /**
     * Same lookup as columnCount.
     */
    public int getColumnCount(int stmtId)
    {

    	sqlEx=null;
        try
        {
            PreparedStatement st=(PreparedStatement)stmtList.get(stmtId);
            ResultSetMetaData md=(ResultSetMetaData)stToMd.get(st);
            return md.getColumnCount();
        }
        catch (SQLException ex) { sqlEx=ex; return -1; }
    }

    public int prepareStatement(int id,String sql)
    {
        sqlEx=null;
        int sNum=-1;
        try
        {
            Connection conn=(Connection)connList.get(id);
            // Registers the statement under its connection so removeConnection can free it;
            // returns -1 if preparing fails.
            sNum=addStatement(conn.prepareStatement(sql),conn);
        }
        catch (SQLException ex) { sqlEx=ex; }
        return sNum;
    }
    
    public int prepareCall(int id,String sql)
    {
        sqlEx=null;
        int sNum=-1;
        try
        {
            Connection conn=(Connection)connList.get(id);
            sNum=addStatement(conn.prepareCall(sql),conn);
        }
        catch (SQLException ex) { sqlEx=ex; }
        return sNum;
    }

    /**
     * The free-slot search starts at 1, so slot 0 is filled only while the list is empty and never
     * refilled once freed: [c0, null, c2] puts a new connection at 1, while [null] appends it at
     * 1.
     */
    private int addConnection(Object conn)
    {
        // reuse a freed slot if there is one
        for (int i=1;i<connList.size();i++)
            if (connList.get(i)==null)
            {
                connList.set(i,conn);
                return i;
            }
        connList.add(conn);
        return(connList.size()-1);
                
    }
    private void addStToMap(Object conn,int st)
    {
        ArrayList arr;
        if (!connToSt.containsKey(conn))
        {
            arr=new ArrayList();
            connToSt.put(conn,arr);
        }
        else
        {
            arr=(ArrayList)connToSt.get(conn);
           
        }
        // A reused handle leaves the list of the connection that held it before.
        for (Object l : connToSt.values()) ((ArrayList)l).remove(Integer.valueOf(st));
        arr.add(new Integer(st));
    }
    /**
     * The int overload records a result-set handle under its connection; the Object overload below
     * maps a statement to its latest result set.
     */
    private void addRsToMap(Object conn,int rsId)
    {
        ArrayList arr;
        if (!connToRs.containsKey(conn))
        {
            arr=new ArrayList();
            connToRs.put(conn,arr);
        }
        else
            arr=(ArrayList)connToRs.get(conn);
        for (Object l : connToRs.values()) ((ArrayList)l).remove(Integer.valueOf(rsId));
        arr.add(new Integer(rsId));
    }
    private void addRsToMap(Object st,Object rs)
    {
        stToRs.put(st,rs);
    }
    private void addMdToMap(Object st,Object md)
    {
        stToMd.put(st,md);
    }
    /**
     * Same slot reuse as addConnection, also noting the handle under the connection.
     */
    private int addStatement(Object st,Object conn)
    {
        for (int i=1;i<stmtList.size();i++)
            if (stmtList.get(i)==null)
            {
                stmtList.set(i,st);
                addStToMap(conn,i);
                return i;
            }
        stmtList.add(st);
        addStToMap(conn,stmtList.size()-1);
        return(stmtList.size()-1);
    }

    /**
     * The first argument is the ResultSet; its handle is noted under the connection.
     */
    private int addResultSet(Object rs,Object conn)
    {
        for (int i=1;i<rsList.size();i++)
            if (rsList.get(i)==null)
            {
                rsList.set(i,rs);
                addRsToMap(conn,i);
                return i;
            }
        rsList.add(rs);
        addRsToMap(conn,rsList.size()-1);
        return(rsList.size()-1);
    }
}
