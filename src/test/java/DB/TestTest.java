package DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.fs.Path;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** DB.Test closes the shared connection, so it runs in a JVM of its own. */
public class TestTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @org.junit.Test
    public void mainUploadsTheFileAndCloses() throws Exception {
        File file = tmp.newFile("crawl.txt");
        Files.write(file.toPath(), "crawl".getBytes(StandardCharsets.UTF_8));
        DB.Test.main(new String[] {"stubs/hdfs", file.getPath()});
        // GetHdfsClient, called again here, keeps the instance that CloseHdfs closed.
        HdfsUtilTest.connect();
        assertEquals("crawl", HdfsUtilTest.read("/hs\\text_crawl/crawl.txt"));
        HdfsUtil.makeDir("/hs/test/closed");
        assertFalse(HdfsUtilTest.fs.exists(new Path("/hs/test/closed")));
    }
}
