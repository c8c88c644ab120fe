/*
 * Wraps one shared Hadoop FileSystem for uploading, downloading, deleting and creating directories
 * in HDFS. The constructor sets the static config folder. GetHdfsClient must run after it and
 * before any transfer method, because those methods use fileSystem without a null check. CloseHdfs
 * releases the connection. The upload methods first flatten a local tree into a list of file paths
 * with filesDirs. They then place each file under the destination's matching subdirectory,
 * creating missing directories before copying. Most failures are printed and turned into a return
 * value such as null or a message string rather than thrown.
 */
package DB;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.UserGroupInformation;

public class HdfsUtil {
    /**
     * Static, so every constructor call replaces it for all users; the connection code appends
     * bare file names, so it must end with a separator.
     */
    public static String resource_path;
    /**
     * Null until GetHdfsClient succeeds and again after CloseHdfs.
     */
    private static FileSystem fileSystem = null;
    public static String activeNamenode = "hdfs://nameservice1";
    /**
     * Prefixed to destinations by uploadFile, uploadFiles and deleteFile, but not by downloadFile,
     * makeDir or getFile.
     */
    public static String defaultHdfsPath = "/hs";
    /**
     * Prefix of the browser URL that uploadFile returns.
     */
    public static String fullHdfsPath = "http://namenode.example:50070/explorer.html#";

    /**
     * Only sets the shared folder, for example "E:\conf" becomes "E:\conf/".
     */
    public HdfsUtil(String path) {
        resource_path = path + '/';
        System.out.println("配置文件路径为：" + resource_path);
    }

    /**
     * Connects only once. If connecting fails, this throws, fileSystem stays null and the next
     * call tries again.
     */
    public static void GetHdfsClient() {
        if (fileSystem == null) {
            try {
                String keyTabPath = resource_path+"demo_user.keytab";
                String krb5Path = resource_path+"krb5.conf";
                String jaasPath = resource_path+"jaas.conf";
                String coreSitePath = resource_path+"core-site.xml";
                String hdfsSitePath = resource_path+"hdfs-site.xml";
                // These checks only print; a missing file does not stop here and shows up later in
                // login or configuration.
                isFileExists(keyTabPath);
                isFileExists(krb5Path);
                isFileExists(jaasPath);
                isFileExists(coreSitePath);
                isFileExists(hdfsSitePath);
                Configuration configuration = new Configuration();
                configuration.addResource(new Path(coreSitePath));
                configuration.addResource(new Path(hdfsSitePath));
                configuration.set("fs.hdfs.impl", "org.apache.hadoop.hdfs.DistributedFileSystem");
                // The JAAS and Kerberos properties and setConfiguration must come before the
                // keytab login, which reads them.
                System.setProperty("java.security.auth.login.config", jaasPath);
                System.setProperty("java.security.krb5.conf", krb5Path);
                UserGroupInformation.setConfiguration(configuration);
                UserGroupInformation.loginUserFromKeytab("demo_user", keyTabPath);
                // FileSystem.get may hand back a cached instance shared per URI and user.
                fileSystem = FileSystem.get(new URI(activeNamenode), configuration);
                System.out.println("连接结果：" + fileSystem);
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("hdfs connect failure", e);
            }
        }
    }

    public static void isFileExists(String path) {
        File file = new File(path);
        String existsRes="文件不存在";
        if (file.exists()) {
            existsRes = "文件存在";
        }
        System.out.println(path + " " + existsRes);
    }

    /**
     * For a single file the list holds only pathFrom, so the file lands directly in the prefixed
     * pathTo directory.
     */
    public static String uploadFile(String pathFrom,String pathTo) {//可以上传文件和文件夹
        pathTo = defaultHdfsPath + pathTo;
        ArrayList<String> pathList = new ArrayList<>();
        File fileFrom= new File(pathFrom);
        filesDirs(fileFrom, pathList);
        try {
            for (String s:pathList){
                String pathToFinal = pathTo;
                if(!s.equals(pathFrom))
                    pathToFinal = pathTo + s.substring(pathFrom.length(), s.lastIndexOf(File.separator));
                System.out.println("上传 " + s + " -> " + pathToFinal);
                // Creating the directory first makes copyFromLocalFile put the file inside it
                // under its own name, overwriting any existing copy.
                if (!fileSystem.exists(new Path(pathToFinal)))
                    makeDir(pathToFinal);
                fileSystem.copyFromLocalFile(false, true, new Path(s), new Path(pathToFinal));
            }
            System.out.println("hdfs上传完毕 " + pathTo);
            return fullHdfsPath + pathTo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Files copied before a failure stay in HDFS.
        return null;
    }
    /**
     * pathFrom is used as given, without the default prefix.
     */
    public static String downloadFile(String pathFrom,String pathTo) {
        try {
            System.out.println("hdfs download file");
            File file=new File (pathTo);
            if (!file.exists()) {
                file.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String dateForName = sdf.format(new Date());
            // A timestamp plus 32 hex characters from a UUID gives each download its own folder.
            String pathToFinal = pathTo + File.separator + dateForName + "-" + UUID.randomUUID().toString().replace("-", "");
            new File(pathToFinal).mkdirs();
            // With the last argument true, the raw local filesystem is used, so no checksum side
            // files are written.
            fileSystem.copyToLocalFile(false, new Path(pathFrom), new Path(pathToFinal), true);
            System.out.println("hdfs download finish!" + pathToFinal);
            return pathToFinal;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "download failure";
    }

    public static void deleteFile(String path){
        try {
            System.out.println("hdfs delete file");
            // Recursive, so a directory goes with all its contents.
            fileSystem.delete(new Path(defaultHdfsPath + path), true);
            System.out.println("hdfs delete finish");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void makeDir(String path){
        try {
            System.out.println("hdfs makeDir");
            // Creates missing parents; callers pass already-prefixed paths.
            fileSystem.mkdirs(new Path(path));
            System.out.println("hdfs makeDir finish");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void getFile(String path) throws IOException {
        System.out.println("hdfs getFile");
        InputStream in = fileSystem.open(new Path(path));
        // available() is only an estimate of bytes readable without blocking, not the file size.
        byte[] bytes = new byte[in.available()];
        System.out.println("bytes.lentth" + bytes.length);
        in.close();

        System.out.println("hdfs getFile finish");
    }

    /**
     * A plain file is handed to uploadFile, which returns null on failure instead of "upload
     * failure".
     */
    public static String uploadFiles(String pathFrom,String pathTo) {//上传文件夹
        File file = new File(pathFrom);
        if (!file.isDirectory()){
            System.out.println("pathFrom is file");
            return uploadFile(pathFrom, pathTo);
        }

        ArrayList<String> pathFroms = new ArrayList<>();
        filesDirs(file,pathFroms);
        System.out.println(pathFroms);

        try {
            System.out.println("hdfs uploadFiles");
            for(int i=0;i<pathFroms.size();i++){
                // The part between pathFrom and the file's last separator: "E:\a\b\c.txt" under
                // "E:\a" gives "\b", and a top-level file gives "".
                String shortPath= pathFroms.get(i).substring(pathFrom.length()).substring(0,pathFroms.get(i).substring(pathFrom.length()).lastIndexOf(File.separator));
                // Converts separators to '/' and collapses doubles: pathTo "/x" with "\b" gives
                // "/x/b/", and with "" gives "/x/".
                String pathtofinal=(pathTo+shortPath.replace(File.separatorChar,'/')+'/').replace("//","/");
                System.out.println(pathFroms.get(i));
                System.out.println(pathtofinal);
                if(!fileSystem.exists(new Path(defaultHdfsPath+pathtofinal)))
                    makeDir(defaultHdfsPath+pathtofinal);
                fileSystem.copyFromLocalFile(false, true, new Path(pathFroms.get(i)), new Path(defaultHdfsPath+pathtofinal));
            }
            // Built from its own host prefix rather than fullHdfsPath.
            String pathToFinal2="https://203.0.113.112:50070/explorer.html#" +defaultHdfsPath+pathTo;
            System.out.println("hdfs uploadFiles finish, url: " + pathToFinal2);
            return pathToFinal2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "upload failure";
    }

    /**
     * Depth-first walk that adds only non-directory paths, so empty directories contribute
     * nothing.
     */
    public static void filesDirs(File file, ArrayList<String> pathlist){
        if (file != null){
            if (file.isDirectory()){
                File files [] = file.listFiles();
                for(File s : files)
                    filesDirs(s,pathlist);
            }else{
                pathlist.add(file.getPath());
                System.out.println("fileDirs:"+file.getPath());
            }
        }else {
            System.out.println("file is not exist");
        }
    }

    /**
     * Needs a prior successful GetHdfsClient.
     */
    public static void CloseHdfs() {
        try {
            // Dropping the closed instance lets a later GetHdfsClient connect again.
            fileSystem.close();
            fileSystem = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("hdfs connect closed");
    }
}
