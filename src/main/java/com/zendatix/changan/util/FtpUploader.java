/*
 * Uploads a list of files over one FTP connection, using the host and credentials in AppConfig. It
 * connects, checks the reply, logs in, switches to passive binary mode, and changes into
 * remoteDir, creating it if needed. It then stores each file under its own name, reporting
 * progress for each chunk and success for each file. Any failure throws IOException and skips the
 * remaining files; the finally block always disconnects.
 */
package com.zendatix.changan.util;

import com.zendatix.changan.config.AppConfig;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FTP上传文件（阻塞，需在子线程调用）
 */
public class FtpUploader {

    public static final String FTP_UPLOADING = "ftp文件正在上传";
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";

    /**
     * The same 15 seconds applies to the connection and to data-socket reads.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * 上传状态回调，在上传线程中调用
     */
    public interface UploadListener {
        void onUploadStatus(String result, long uploadedSize, File file);
    }

    /**
     * 依次把文件上传到服务器的 remoteDir 目录，文件名不变
     */
    public void uploadFiles(CopyOnWriteArrayList<File> files, String remoteDir, final UploadListener listener) throws IOException {
        FTPClient ftpClient = new FTPClient();
        // The control encoding is set before connecting, so file and directory names with
        // non-ASCII characters are sent as UTF-8.
        ftpClient.setControlEncoding("UTF-8");
        ftpClient.setConnectTimeout(TIMEOUT);
        ftpClient.setDataTimeout(TIMEOUT);
        try {
            ftpClient.connect(AppConfig.FTP_HOST, AppConfig.FTP_PORT);
            // A successful socket connect does not mean the server accepted the session, so the
            // greeting reply code is checked.
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                throw new IOException("ftp服务器拒绝连接：" + ftpClient.getReplyString());
            }
            if (!ftpClient.login(AppConfig.FTP_USER, AppConfig.FTP_PASSWORD)) {
                throw new IOException("ftp登录失败：" + ftpClient.getReplyString());
            }
            // Passive mode has the client open the data connections. It is set after connect
            // because connecting resets it.
            ftpClient.enterLocalPassiveMode();
            // Binary type stops line-ending conversion from altering non-text files.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            if (!ftpClient.changeWorkingDirectory(remoteDir)) {
                // The result of makeDirectory is not checked; the second changeWorkingDirectory
                // decides whether the directory is usable.
                ftpClient.makeDirectory(remoteDir);
                if (!ftpClient.changeWorkingDirectory(remoteDir)) {
                    throw new IOException("ftp目录不可用：" + remoteDir);
                }
            }
            // Iterating a CopyOnWriteArrayList walks a snapshot, so files added to the list during
            // the upload are not sent in this call.
            for (final File file : files) {
                // A new adapter is set for each file, so every progress callback carries the file
                // currently being stored. totalBytesTransferred counts from the start of that
                // file.
                ftpClient.setCopyStreamListener(new CopyStreamAdapter() {
                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
                        if (listener != null) {
                            listener.onUploadStatus(FTP_UPLOADING, totalBytesTransferred, file);
                        }
                    }
                });
                InputStream in = new FileInputStream(file);
                try {
                    if (!ftpClient.storeFile(file.getName(), in)) {
                        throw new IOException("ftp文件上传失败：" + file.getName() + " " + ftpClient.getReplyString());
                    }
                } finally {
                    // The input stream is closed in finally, even when storeFile fails or throws.
                    in.close();
                }
                if (listener != null) {
                    // The success callback reports the file's length on disk as the uploaded size.
                    listener.onUploadStatus(FTP_UPLOAD_SUCCESS, file.length(), file);
                }
            }
            // Logout runs only on the success path; disconnecting in finally covers every path.
            ftpClient.logout();
        } finally {
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    // Disconnect errors are only printed, so they cannot replace an exception
                    // already thrown from the try block.
                    e.printStackTrace();
                }
            }
        }
    }
}
