/*
 * Checks InceptorUtil's JDBC query helper against the HiveServer2 named by the inceptor.url
 * property. writeRows puts three CSV rows into the table's warehouse folder once per class. Before
 * each test, connect sets the URL and opens InceptorUtil's static connection. ExecuteSql returns
 * one string per row, with each column followed by a tab, or null when the query fails.
 */
package DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against the HiveServer2 from stubs/start, which creates hsold.show_text_keyword. */
public class InceptorUtilTest {
    static final String SELECT = "select * from hsold.show_text_keyword";

    @BeforeClass
    public static void writeRows() throws Exception {
        // Files placed in the table's warehouse folder are read as its rows, so no INSERT is
        // needed.
        File table = new File("stubs/target/warehouse/hsold.db/show_text_keyword");
        table.mkdirs();
        // Two rows share id 1 so the tests can check filtering and multi-row results.
        Files.write(new File(table, "rows.csv").toPath(), "1,spring\n2,autumn\n1,winter\n".getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void connect() throws Exception {
        // Set before Connect, which takes the URL from this property.
        System.setProperty("inceptor.url", "jdbc:hive2://localhost:10000");
        InceptorUtil.Connect();
    }

    @Test
    public void executeSqlWithoutParametersJoinsColumnsWithTabs() {
        // Even the last column is followed by a tab, giving "2\tautumn\t".
        assertEquals(Arrays.asList("2\tautumn\t"), InceptorUtil.ExecuteSql(SELECT + " where keyword='autumn'", new String[0]));
    }

    @Test
    public void executeSqlBindsParametersAsStrings() {
        // The id is bound as the string "1" and still matches, and rows come back in file order.
        assertEquals(Arrays.asList("1\tspring\t", "1\twinter\t"),
                InceptorUtil.ExecuteSql(SELECT + " where id=? and keyword<>?", new String[] {"1", "autumn"}));
    }

    @Test
    public void executeSqlClosesItsStatements() throws Exception {
        // Hands ExecuteSql a connection that keeps each statement it makes.
        Field field = InceptorUtil.class.getDeclaredField("connection");
        // The connection field is private and static, hence setAccessible and get(null).
        field.setAccessible(true);
        Connection connection = (Connection) field.get(null);
        List<Statement> statements = new ArrayList<>();
        // The proxy forwards every call to the real connection and records each Statement it
        // returns, prepared ones included; the next test's connect replaces it.
        field.set(null, Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            Object made = method.invoke(connection, args);
            if (made instanceof Statement)
                statements.add((Statement) made);
            return made;
        }));
        InceptorUtil.ExecuteSql(SELECT, new String[0]);
        InceptorUtil.ExecuteSql(SELECT + " where id=?", new String[] {"1"});
        // One statement per call, for both the plain and the parameterised form, and each must be
        // closed by the time ExecuteSql returns.
        assertEquals(2, statements.size());
        for (Statement statement : statements)
            assertTrue(statement.isClosed());
    }

    @Test
    public void executeSqlReturnsNullWhenTheSqlFails() {
        // The SQL error is absorbed and reported only as null.
        assertNull(InceptorUtil.ExecuteSql("select * from hsold.no_such_table", new String[0]));
    }

    @Test
    public void mainPrintsTheRowsWhoseIdIsOne() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // main queries the rows with id 1 and prints the list, which is checked through its
            // toString form.
            InceptorUtil.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("[1\tspring\t, 1\twinter\t]"));
    }

    @Test
    public void closeConnectEndsTheConnection() {
        // After closing, a query returns null instead of throwing.
        InceptorUtil.CloseConnect();
        assertNull(InceptorUtil.ExecuteSql(SELECT, new String[0]));
    }
}
