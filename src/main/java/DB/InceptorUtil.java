/*
 * Runs SQL through the Hive JDBC driver over one static connection. Connect must run first to load
 * the driver and open the connection. ExecuteSql reuses that connection for queries, and
 * CloseConnect ends it. main shows this sequence for one query.
 */
package DB;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class InceptorUtil {
    private static String driverName = "org.apache.hive.jdbc.HiveDriver";
    /**
     * Shared by every call; stays non-null after CloseConnect.
     */
    private static Connection connection = null;

    @org.junit.Test
    public static void Connect() throws Exception {
        Class.forName(driverName);
        // The system property inceptor.url overrides the default address.
        String jdbcURL = System.getProperty("inceptor.url", "jdbc:hive2://203.0.113.126:10000");
        String user = "admin";
        String password = "YOUR_PASSWORD";

        connection = DriverManager.getConnection(jdbcURL, user, password);
        System.out.println("inceptor connected");
    }

    // select
    public static List<String> ExecuteSql(String sql,String[] params){
        // Stays null on an SQL failure or when there are no columns; a query with no rows gives an
        // empty list.
        List<String> returnValue = null;
        Statement stmt = null;
        try {
            int paramLength = params.length;
            ResultSet rs = null;
            if (paramLength > 0) {
                PreparedStatement pStatement = connection.prepareStatement(sql);
                stmt = pStatement;
                for (int i = 0; i < paramLength; i++) {
                    pStatement.setString(i+1,params[i]);
                }
                rs = pStatement.executeQuery();
            } else {
                stmt = connection.createStatement();
                rs = stmt.executeQuery(sql);
            }
            ResultSetMetaData rsmd = rs.getMetaData();
            int size = rsmd.getColumnCount();
            if (size > 0) {
                returnValue = new ArrayList<>();
                while (rs.next()) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < size; i++) {
                        // Null columns become "null" and every value gets a trailing tab, so
                        // columns "1" and null give "1\tnull\t".
                        sb.append(rs.getString(i + 1)).append("\t");
                    }
                    returnValue.add(sb.toString());
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        } finally {
            // Closing the statement closes its result set too.
            try {
                if (stmt != null)
                    stmt.close();
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
        }
        return returnValue;
    }

    public static void CloseConnect(){
        try {
            // Fails with a NullPointerException if Connect never succeeded.
            connection.close();
            System.out.println("inceptor connect closed!");
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    public static void main(String[] args) {
        try {
            // A failed connect is only printed, so the query below then runs with no connection.
            Connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String sql_ = "select * from hsold.show_text_keyword where id=\"1\"";
        String[] params = new String[0];
        List<String> re = ExecuteSql(sql_, params);
        System.out.println(re);
    }
}
