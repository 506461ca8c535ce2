/*
 * Runs every ConnectionDao operation once against a server given by four command-line arguments
 * (host, port, user, password): it creates a scratch database fh_example, fills and changes a
 * fruit table, prints the rows, then drops the table and the database.
 */
import com.fh.dao.ConnectionDao;

//示例：依次执行 ConnectionDao 的每一项功能。参数：主机 端口 用户名 密码
public class Example {
	public static void main(String[] args) throws Exception {
		String ip = args[0], port = args[1], user = args[2], pwd = args[3], db = "fh_example";
		ConnectionDao dao = new ConnectionDao();
		// The connection goes to information_schema because fh_example does not exist yet.
		System.out.println("连接：" + dao.getConnection(ip, port, "information_schema", user, pwd));
		dao.closeConnection();
		dao.CreateDatabase(ip, port, "information_schema", user, pwd, db);
		dao.CreateTable(ip, port, db, user, pwd, "create table fruit (id int primary key, name varchar(20))");
		String[] names = {"苹果", "梨", "桃"};
		for (int i = 0; i < names.length; i++) {
			dao.save(ip, port, db, user, pwd, "insert into fruit (id, name) values (?, ?)", new Object[]{i + 1, names[i]});
		}
		System.out.print("保存的行：");
		dao.Query(ip, port, db, user, pwd, "select * from fruit");
		System.out.println();
		// After renaming id 2 and deleting id 3, the final query shows rows 1 and 2.
		dao.update(ip, port, db, user, pwd, "update fruit set name = ? where id = ?", new Object[]{"李", 2});
		dao.delete(ip, port, db, user, pwd, "delete from fruit where id = ?", new Object[]{3});
		System.out.print("更改后 id > 0 的行：");
		dao.QueryObjs(ip, port, db, user, pwd, "select * from fruit where id > ?", new Object[]{0});
		System.out.println();
		dao.CreateTable(ip, port, db, user, pwd, "drop table fruit");
		// The database is dropped through a connection to information_schema, not to the database
		// being dropped.
		dao.CreateTable(ip, port, "information_schema", user, pwd, "drop database " + db);
	}
}
