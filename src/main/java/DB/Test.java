package DB;

class Test {
    public static void main(String[] args) {
        String res_hdfs_path = "E:\\workspace\\TextProcessor\\Transwarp\\hdfs";
        String upload_path = "E:\\workspace\\ConnectDB\\out\\artifacts\\InceptorUtil\\Util.jar";
        // A first argument replaces the config folder, a second the file to upload.
        if (args.length > 0)
            res_hdfs_path = args[0];
        if (args.length > 1)
            upload_path = args[1];
        // Sets the static resource path before connecting.
        HdfsUtil hdfs_client = new HdfsUtil(res_hdfs_path);
        hdfs_client.GetHdfsClient();
        // The target becomes "/hs\text_crawl".
        hdfs_client.uploadFile(upload_path,"\\text_crawl");
        hdfs_client.CloseHdfs();
    }
}
