package DB;

class Test {
    public static void main(String[] args) {
        String res_hdfs_path = "E:\\workspace\\TextProcessor\\Transwarp\\hdfs";
        // Sets the static resource path before connecting.
        HdfsUtil hdfs_client = new HdfsUtil(res_hdfs_path);
        hdfs_client.GetHdfsClient();
        // The target becomes "/hs\text_crawl".
        hdfs_client.uploadFile("E:\\workspace\\ConnectDB\\out\\artifacts\\InceptorUtil\\Util.jar","\\text_crawl");
        hdfs_client.CloseHdfs();
    }
}
