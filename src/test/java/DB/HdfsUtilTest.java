/*
 * Checks HdfsUtil's upload, download, delete, directory and size calls against the HDFS cluster
 * described by the stubs/hdfs configuration. connect runs once per class. It points HdfsUtil at
 * that folder and opens its client, then opens a separate FileSystem that the tests use to seed
 * and verify files. Paths given to uploadFile, uploadFiles and deleteFile are taken under /hs,
 * while makeDir, downloadFile and getFile take full paths. Every test works on its own name under
 * /hs/test, which connect clears first.
 */
package DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs against the stand-in HDFS from stubs/start; each test class has a JVM of its own. */
public class HdfsUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    static FileSystem fs;

    @BeforeClass
    public static void connect() throws Exception {
        // The instance is discarded, so the call matters only for the configuration folder it
        // hands to the static GetHdfsClient on the next line.
        new HdfsUtil("stubs/hdfs");
        HdfsUtil.GetHdfsClient();
        Configuration configuration = new Configuration();
        configuration.addResource(new Path("stubs/hdfs/hdfs-site.xml"));
        // An instance of its own, so that CloseHdfs in DB.Test does not close it.
        fs = FileSystem.newInstance(new URI("hdfs://nameservice1"), configuration);
        // Recursive delete, so files left by an earlier run cannot satisfy the assertions below.
        fs.delete(new Path("/hs/test"), true);
    }

    /**
     * Sizes the buffer from the file's reported length and reads exactly that many bytes, so the
     * whole file comes back as one string; TestTest reuses it.
     */
    static String read(String path) throws IOException {
        try (FSDataInputStream in = fs.open(new Path(path))) {
            byte[] bytes = new byte[(int) fs.getFileStatus(new Path(path)).getLen()];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    File write(File folder, String name, String text) throws IOException {
        File file = new File(folder, name);
        // Creates missing parents, so a name like sub/b.txt yields a nested folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** a.txt and sub/b.txt in a folder of their own. */
    File folder() throws IOException {
        File folder = tmp.newFolder("from");
        write(folder, "a.txt", "a");
        write(folder, "sub/b.txt", "b");
        return folder;
    }

    @Test
    public void uploadFileTakesAFileOrAFolderUnderHs() throws IOException {
        File file = write(tmp.getRoot(), "one.txt", "one");
        // A single file lands inside the target, used as a folder, and the return is fullHdfsPath
        // plus /hs plus the target: one.txt becomes /hs/test/file/one.txt.
        assertEquals(HdfsUtil.fullHdfsPath + "/hs/test/file", HdfsUtil.uploadFile(file.getPath(), "/test/file"));
        assertEquals("one", read("/hs/test/file/one.txt"));

        // A folder is copied with its tree intact, sub-folders included.
        HdfsUtil.uploadFile(folder().getPath(), "/test/folder");
        assertEquals("a", read("/hs/test/folder/a.txt"));
        assertEquals("b", read("/hs/test/folder/sub/b.txt"));

        // An absent local path gives null rather than an exception.
        assertNull(HdfsUtil.uploadFile(new File(tmp.getRoot(), "missing.txt").getPath(), "/test/missing"));
    }

    @Test
    public void uploadFilesTakesAFolderAndHandsAFileOn() throws IOException {
        // For a folder, uploadFiles returns a browser link to the uploaded directory.
        assertEquals("https://203.0.113.112:50070/explorer.html#/hs/test/files",
                HdfsUtil.uploadFiles(folder().getPath(), "/test/files"));
        assertEquals("a", read("/hs/test/files/a.txt"));
        assertEquals("b", read("/hs/test/files/sub/b.txt"));

        File file = write(tmp.getRoot(), "single.txt", "single");
        // For a single file it returns the same fullHdfsPath form as uploadFile.
        assertEquals(HdfsUtil.fullHdfsPath + "/hs/test/single", HdfsUtil.uploadFiles(file.getPath(), "/test/single"));
        assertEquals("single", read("/hs/test/single/single.txt"));
    }

    @Test
    public void downloadFileLandsInAStampedFolder() throws IOException {
        fs.copyFromLocalFile(new Path(write(tmp.getRoot(), "down.txt", "down").getPath()), new Path("/hs/test/down.txt"));
        File out = new File(tmp.getRoot(), "out");
        // The out folder is never created here, so downloadFile must make it; the return is the
        // path of a new folder inside it.
        File stamped = new File(HdfsUtil.downloadFile("/hs/test/down.txt", out.getPath()));
        assertEquals(out, stamped.getParentFile());
        // Requires four digits, five dash-led two-digit groups, then a dash and 32 lowercase hex
        // digits; the first argument shows the actual name on failure.
        assertTrue(stamped.getName(), stamped.getName().matches("\\d{4}(-\\d\\d){5}-[0-9a-f]{32}"));
        assertEquals("down", new String(Files.readAllBytes(new File(stamped, "down.txt").toPath()), StandardCharsets.UTF_8));

        // A missing source yields this literal string instead of an exception.
        assertEquals("download failure", HdfsUtil.downloadFile("/hs/test/missing.txt", out.getPath()));
    }

    @Test
    public void deleteFileRemovesAFolderUnderHs() throws IOException {
        fs.mkdirs(new Path("/hs/test/del/inner"));
        // The path is relative to /hs, and removal is recursive, taking the inner folder too.
        HdfsUtil.deleteFile("/test/del");
        assertFalse(fs.exists(new Path("/hs/test/del")));
    }

    @Test
    public void makeDirTakesThePathAsGiven() throws IOException {
        // No /hs prefix is added here, and missing parents are created.
        HdfsUtil.makeDir("/hs/test/made/inner");
        assertTrue(fs.isDirectory(new Path("/hs/test/made/inner")));
    }

    @Test
    public void getFileReportsTheSize() throws IOException {
        fs.copyFromLocalFile(new Path(write(tmp.getRoot(), "size.txt", "12345").getPath()), new Path("/hs/test/size.txt"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures stdout so the size line printed by getFile can be checked; the finally block
        // restores it even if getFile throws.
        System.setOut(new PrintStream(printed, true));
        try {
            HdfsUtil.getFile("/hs/test/size.txt");
        } finally {
            System.setOut(out);
        }
        // "12345" is five bytes, so the printed label must be followed by 5.
        assertTrue(printed.toString().contains("bytes.lentth5"));
    }
}
