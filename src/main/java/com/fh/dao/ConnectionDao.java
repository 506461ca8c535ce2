/*
 * A MySQL access helper that opens a fresh JDBC connection for each call from host, port, database
 * name and credentials, runs one SQL operation on it, and closes it before returning. Each public
 * operation goes through openConnection, which stores the connection in the shared conn field, and
 * ends with closeConnection on that same field. Query results come back as a list of maps, one per
 * row, from column label to string value; parameterized calls bind an Object array to the
 * statement's placeholders in order.
 */
package com.fh.dao;

import com.mysql.jdbc.Statement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionDao {
	/**
	 * Holds the connection of the call in progress; every operation overwrites it when opening and
	 * closes it when done, so on one instance opening and closing must pair within a single call.
	 */
	private Connection conn = null; 
	static{//装载驱动代码 
        try { 
             // Runs once, when the class is initialized; a load failure is only printed, so later
             // connection attempts fail instead.
             Class.forName("org.gjt.mm.mysql.Driver").newInstance();// 注册驱动 
            
            } catch (ClassNotFoundException e) { 
                 System.out.println("MYSQL驱动装载失败"); 
                 e.printStackTrace(); 
            } catch (InstantiationException e) { 
                 e.printStackTrace(); 
                 System.out.println("MYSQL驱动装载失败"); 
            } catch (IllegalAccessException e) { 
                 e.printStackTrace(); 
                 System.out.println("MYSQL驱动装载失败");        
            } 
        } 
	
	//获取数据库连接
	public Connection getConnection(String ip,String port,String database,String userName,String userPwd){        
        try { 
             String url = "jdbc:mysql://" + ip + ":" + port+ "/" + database + "?" + "useUnicode=true&characterEncoding=utf8";
             conn = DriverManager.getConnection(url, userName, userPwd);// 获得连接 
         }catch (SQLException e){ 
             // Null is the failure signal that openConnection and CreateDatabase test for.
             conn = null;
             System.out.println("无法取得数据库连接"); 
             e.printStackTrace(); 
         } 
         return conn;
	}
	
	//取得数据库连接，取不到时抛出 SQLException
	private Connection openConnection(String ip,String port,String database,String userName,String userPwd) throws SQLException{
		// Turns the null return into an SQLException, so callers never call createStatement or
		// prepareStatement on a null connection.
		if (getConnection(ip,port,database,userName,userPwd) == null) {
			throw new SQLException("无法取得数据库连接");
		}
		return conn;
	}
	
	//关闭数据库连接
	public void closeConnection(){        
        try { 
             // Needs conn to be non-null, which holds after a successful openConnection or a
             // successful reconnect in CreateDatabase.
             conn.close();
         }catch (SQLException e){ 
             System.out.println("无法关闭数据库联接"); 
             e.printStackTrace(); 
         }  
	}
	
	
	//创建新数据库
    public Boolean CreateDatabase(String ip,String port,String database,String userName, String userPwd,String newdatabase) throws SQLException{  
        Boolean successed = false;
        Statement stmt = (Statement) openConnection(ip,port,database,userName,userPwd).createStatement();  
        // The name is quoted with backticks because an identifier cannot be bound as a statement
        // parameter.
        String databaseSql="create database "+quoteIdentifier(newdatabase);
        try{
            stmt.executeUpdate(databaseSql);
            stmt.close();  
            closeConnection(); 
            // Reconnecting to the new database checks that it exists; success is reported only if
            // this connection opens.
            getConnection(ip,port,newdatabase,userName,userPwd);
        	if (conn != null) {
        		System.out.println("已经成功创建数据库："+newdatabase);
        		closeConnection(); 
        		successed = true;
        	} else {
        		System.out.println("数据库创建失败："+newdatabase);
        	}
        } catch (Exception e) {
        	 System.out.println("数据库创建失败："+newdatabase+"。可能已存在该数据库，请核对");
        	 // If the exception was thrown after the earlier closeConnection, this closes the same
        	 // connection a second time.
        	 stmt.close();
        	 closeConnection();
        }
        return successed;  
    }
    
    private static String quoteIdentifier(String name) {
        // Doubles any embedded backtick and wraps the result, e.g. my`db becomes `my``db`.
        return "`" + name.replace("`", "``") + "`";
    }
    
	//执行表更改语句    
    public Boolean CreateTable(String ip,String port,String database,String userName,String userPwd,String tableSql) throws SQLException{  
        Boolean successed = false;
        Statement stmt = (Statement) openConnection(ip,port,database,userName,userPwd).createStatement();  
        try{
        	int i = stmt.executeUpdate(tableSql);
        	// A DDL statement such as CREATE TABLE reports a count of 0, so 0 is taken as success;
        	// a positive count means the SQL changed rows and is reported as a failure.
        	if(i==0){
        		System.out.println(tableSql+"表已经创建成功！");
        		successed = true;
        	}else{
        		System.out.println(tableSql+"表创建失败！");
        	}
        } catch (Exception e) {
       	 System.out.println(tableSql+"表创建失败！");
        }
        // Runs after both the success and the caught-exception paths.
        stmt.close();  
        closeConnection(); 
        return successed;  
    }
    
    //执行sql查询语句    
    public List<Map<String, Object>> Query(String ip,String port,String database,String userName,String userPwd,String sql) throws SQLException{  
        Statement stmt = (Statement) openConnection(ip,port,database,userName,userPwd).createStatement();  
        try {
        ResultSet rs = stmt.executeQuery(sql);  
        List<Map<String,Object>>  list = new ArrayList<Map<String,Object>>(); 
        while (rs.next()) {
        	ResultSetMetaData data = rs.getMetaData();
        	Map<String,Object>  map=new HashMap<String, Object>();
        	// JDBC columns are 1-based, hence label index i + 1.
        	for (int i = 0; i < data.getColumnCount(); i++) {
        		String ColumnName = data.getColumnLabel(i + 1);
        		// Every value is read as a string, whatever its SQL type; if two columns share a
        		// label, the map keeps a single entry for it.
        		map.put(ColumnName, rs.getString(ColumnName));
			}
        	list.add(map);
        }
        System.out.print(list);
        return list;  
        } finally {
        stmt.close();  
        closeConnection(); 
        }
    }
    
    //执行sql查询语句    
    public List<Map<String, Object>> QueryObjs(String ip, String port, String database, String userName, String userPwd,String sql, Object[] objs) throws SQLException{  
        PreparedStatement ps = openConnection(ip,port,database,userName,userPwd).prepareStatement(sql);  
        try {
        // Parameter i+1 gets objs[i]; a null array binds nothing, which suits SQL without
        // placeholders.
        if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				ps.setObject(i+1, objs[i]);
			}
		}
        ResultSet rs = ps.executeQuery();  
        List<Map<String,Object>>  list = new ArrayList<Map<String,Object>>(); 
        while (rs.next()) {
        	// The same metadata serves every row.
        	ResultSetMetaData data = rs.getMetaData();
        	Map<String,Object>  map=new HashMap<String, Object>();
        	for (int i = 0; i < data.getColumnCount(); i++) {
        		String ColumnName = data.getColumnLabel(i + 1);
        		map.put(ColumnName, rs.getString(ColumnName));
			}
        	list.add(map);
        }
        System.out.print(list);
        return list;  
        } finally {
        ps.close();  
        closeConnection(); 
        }
    }
    
    //执行sql更新语句    
    public void update(String ip, String port, String database, String userName, String userPwd,String sql, Object[] objs) throws SQLException{  
        PreparedStatement ps = openConnection(ip,port,database,userName,userPwd).prepareStatement(sql);  
        try {
        if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				ps.setObject(i+1, objs[i]);
			}
		}
        // Returns the number of affected rows, which is only printed; callers receive nothing
        // back.
        int rows = ps.executeUpdate();  
        System.out.println("影响"+rows+"行。");
        } finally {
        ps.close();  
        closeConnection(); 
        }
    }
    
    
    //执行sql插入语句    
    public void save(String ip, String port, String database, String userName, String userPwd,String sql, Object[] objs) throws SQLException{  
        PreparedStatement ps = openConnection(ip,port,database,userName,userPwd).prepareStatement(sql);  
        try {
        if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				ps.setObject(i+1, objs[i]);
			}
		}
        int rows = ps.executeUpdate();  
        System.out.println("影响"+rows+"行。");
        } finally {
        // Closing in finally releases the statement and connection even if binding or execution
        // throws.
        ps.close();  
        closeConnection(); 
        }
    }
    
    //执行sql删除语句    
    public void delete(String ip, String port, String database, String userName, String userPwd,String sql, Object[] objs) throws SQLException{  
        PreparedStatement ps = openConnection(ip,port,database,userName,userPwd).prepareStatement(sql);  
        try {
        if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				ps.setObject(i+1, objs[i]);
			}
		}
        int rows = ps.executeUpdate();  
        System.out.println("影响"+rows+"行。");
        } finally {
        // Same flow as update and save; only the caller's SQL makes it a delete.
        ps.close();  
        closeConnection(); 
        }
    }
}
