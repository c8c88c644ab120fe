/*
 * Exercises DB.Test's entry point and the Kerberos failure path of HdfsUtil.GetHdfsClient. main
 * receives the config folder and a local file, uploads the file and closes its client.
 * HdfsUtilTest.connect then opens a separate FileSystem to read the upload back.
 */
package DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** The failed login needs a JVM in which HdfsUtil has not connected yet, so these run in one of their own. */
public class TestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @org.junit.Test
    public void mainUploadsTheFileAndCloses() throws Exception {
        File file = tmp.newFile("crawl.txt");
        Files.write(file.toPath(), "crawl".getBytes(StandardCharsets.UTF_8));
        DB.Test.main(new String[] {"stubs/hdfs", file.getPath()});
        // Reuses HdfsUtilTest's setup to get a FileSystem of its own; its clearing of /hs/test
        // does not touch the uploaded file.
        HdfsUtilTest.connect();
        assertEquals("crawl", HdfsUtilTest.read("/hs\\text_crawl/crawl.txt"));
    }

    @org.junit.Test
    public void getHdfsClientThrowsWhenTheKeytabLoginFails() throws Exception {
        // A config folder that asks for Kerberos but holds no keytab.
        File folder = tmp.newFolder("kerberos");
        // Setting authentication to kerberos makes the client attempt a keytab login.
        Files.write(new File(folder, "core-site.xml").toPath(), ("<configuration><property><name>hadoop.security.authentication</name>"
                + "<value>kerberos</value></property></configuration>").getBytes(StandardCharsets.UTF_8));
        // Supplies a realm so that the Kerberos setup loads and the login itself is what fails.
        Files.write(new File(folder, "krb5.conf").toPath(), "[libdefaults]\n default_realm = EXAMPLE.COM\n".getBytes(StandardCharsets.UTF_8));
        new HdfsUtil(folder.getPath());
        try {
            HdfsUtil.GetHdfsClient();
            // Reached only if GetHdfsClient returns normally; the failed login must surface as an
            // IllegalStateException.
            fail("the failed login was hidden");
        } catch (IllegalStateException expected) {
        }
    }
}
