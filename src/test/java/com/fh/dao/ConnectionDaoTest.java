/*
 * Integration tests for ConnectionDao against a live MariaDB server. The class creates a fresh
 * database once, each test rebuilds the fruit table with rows 1 apple, 2 pear and 3 apple, and the
 * class drops the database afterwards. The DAO is an anonymous subclass that records every
 * connection it hands out, so failing calls can be checked for leaving that connection closed.
 */
package com.fh.dao;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

//对本机 MariaDB 测试每一项功能，服务器设置可由 -Ddb.host 等系统属性改写
public class ConnectionDaoTest {
	private static final String HOST = System.getProperty("db.host", "localhost");
	private static final String PORT = System.getProperty("db.port", "3306");
	private static final String USER = System.getProperty("db.user", "fh");
	private static final String PWD = System.getProperty("db.password", "fh&pw=1?");
	//每次运行使用自己的数据库，结束时删除
	private static final String DB = "fh_test_" + System.currentTimeMillis();
	//记下最近取得的连接，以便检查每次调用结束时都已关闭
	private Connection last;
	/**
	 * The closed-connection checks depend on the DAO methods obtaining their connections through
	 * this overridable method.
	 */
	private final ConnectionDao dao = new ConnectionDao() {
		@Override
		public Connection getConnection(String ip, String port, String database, String userName, String userPwd) {
			return last = super.getConnection(ip, port, database, userName, userPwd);
		}
	};

	@BeforeClass
	public static void createDatabase() throws Exception {
		// Static setup cannot use the instance dao, and it connects to information_schema because
		// DB does not exist yet.
		assertTrue(new ConnectionDao().CreateDatabase(HOST, PORT, "information_schema", USER, PWD, DB));
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		new ConnectionDao().CreateTable(HOST, PORT, "information_schema", USER, PWD, "drop database " + DB);
	}

	@Before
	public void fruit() throws Exception {
		// Dropping and recreating the table before every test means each test sees the same three
		// rows, whatever earlier tests changed.
		dao.CreateTable(HOST, PORT, DB, USER, PWD, "drop table if exists fruit");
		dao.CreateTable(HOST, PORT, DB, USER, PWD, "create table fruit (id int primary key, name varchar(20))");
		// The duplicate apple makes the grouped count in the query tests come out as 2.
		String[] names = {"apple", "pear", "apple"};
		for (int i = 0; i < names.length; i++) {
			dao.save(HOST, PORT, DB, USER, PWD, "insert into fruit (id, name) values (?, ?)", new Object[]{i + 1, names[i]});
		}
	}

	/**
	 * The ids form the parameter array, so passing two ids for the single placeholder makes the
	 * call fail, as queryObjsBindsParametersAndLabels uses.
	 */
	private List<Map<String, Object>> byId(Object... id) throws Exception {
		return dao.QueryObjs(HOST, PORT, DB, USER, PWD, "select * from fruit where id = ?", id);
	}

	//语句出错时调用抛出 SQLException，连接仍被关闭
	private void failsAndCloses(ThrowingRunnable call) throws SQLException {
		assertThrows(SQLException.class, call);
		assertTrue(last.isClosed());
	}

	@Test
	public void connectsClosesAndGivesNullOnFailure() throws Exception {
		Connection conn = dao.getConnection(HOST, PORT, DB, USER, PWD);
		assertFalse(conn.isClosed());
		dao.closeConnection();
		assertTrue(conn.isClosed());
		// A wrong password is expected to yield null, not an exception.
		assertNull(dao.getConnection(HOST, PORT, DB, USER, "wrong"));
	}

	@Test
	public void createDatabaseIsFalseWhenItExists() throws Exception {
		// DB was already created in createDatabase, so a second create reports false.
		assertFalse(dao.CreateDatabase(HOST, PORT, "information_schema", USER, PWD, DB));
		assertTrue(last.isClosed());
	}

	@Test
	public void createTableIsFalseForBadSql() throws Exception {
		assertTrue(dao.CreateTable(HOST, PORT, DB, USER, PWD, "create table veg (id int)"));
		// The misspelled keyword makes the statement fail, which is expected to come back as false
		// rather than as an exception.
		assertFalse(dao.CreateTable(HOST, PORT, DB, USER, PWD, "create tabel veg2 (id int)"));
	}

	@Test
	public void queryGivesRowsByLabelOrEmptyList() throws Exception {
		List<Map<String, Object>> rows = dao.Query(HOST, PORT, DB, USER, PWD, "select * from fruit order by id");
		assertEquals(3, rows.size());
		// The numeric id is expected back as the string "1".
		assertEquals("1", rows.get(0).get("id"));
		assertEquals("pear", rows.get(1).get("name"));
		rows = dao.Query(HOST, PORT, DB, USER, PWD, "select name as n, count(*) c from fruit group by name order by n");
		// Keys are the column labels n and c, not the underlying expressions.
		assertEquals("[{c=2, n=apple}, {c=1, n=pear}]", rows.toString());
		assertTrue(dao.Query(HOST, PORT, DB, USER, PWD, "select * from fruit where name is null").isEmpty());
		failsAndCloses(() -> dao.Query(HOST, PORT, DB, USER, PWD, "selec 1"));
		assertThrows(SQLException.class, () -> dao.Query(HOST, PORT, DB, USER, "wrong", "select 1"));
	}

	@Test
	public void queryObjsBindsParametersAndLabels() throws Exception {
		List<Map<String, Object>> rows = dao.QueryObjs(HOST, PORT, DB, USER, PWD,
				"select name as n, count(*) c from fruit where id > ? group by name order by n", new Object[]{1});
		assertEquals("[{c=1, n=apple}, {c=1, n=pear}]", rows.toString());
		failsAndCloses(() -> byId(1, 2));
	}

	@Test
	public void saveInsertsRow() throws Exception {
		dao.save(HOST, PORT, DB, USER, PWD, "insert into fruit (id, name) values (?, ?)", new Object[]{4, "plum"});
		assertEquals("plum", byId(4).get(0).get("name"));
		// Inserting id 4 again violates the primary key.
		failsAndCloses(() -> dao.save(HOST, PORT, DB, USER, PWD, "insert into fruit (id, name) values (?, ?)", new Object[]{4, "fig"}));
	}

	@Test
	public void updateChangesRow() throws Exception {
		dao.update(HOST, PORT, DB, USER, PWD, "update fruit set name = ? where id = ?", new Object[]{"kiwi", 2});
		assertEquals("kiwi", byId(2).get(0).get("name"));
		// Moving id 2 to 1 collides with the existing primary key 1.
		failsAndCloses(() -> dao.update(HOST, PORT, DB, USER, PWD, "update fruit set id = ? where id = ?", new Object[]{1, 2}));
	}

	@Test
	public void deleteRemovesRow() throws Exception {
		dao.delete(HOST, PORT, DB, USER, PWD, "delete from fruit where id = ?", new Object[]{1});
		assertTrue(byId(1).isEmpty());
		assertEquals(1, byId(3).size());
		// The column idx does not exist.
		failsAndCloses(() -> dao.delete(HOST, PORT, DB, USER, PWD, "delete from fruit where idx = ?", new Object[]{1}));
	}
}
