package com.caltadex.web.core.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * SFTP 上传下载工具类 <br>
 *
 */
public class SFTPUtil {

    static Logger logger = Logger.getLogger(SFTPUtil.class);
    // sftp channel
    private ChannelSftp sftp;
    // SSH 会话
    private Session session;
    // 用户名
    private String username;
    // 密码
    private String password;
    /**
     * Passed to JSch.addIdentity, which reads it as the path of a private key file.
     */
    private String privateKey;
    // 主机地址
    private String host;
    // 端口号
    private int port;

    // 自动登出标记，上传或下载后自动退出
    private boolean autoLogout = false;

    /**
     * 获取一个SFTP连接
     *
     * @param sftpUrl 格式为 sftp://用户名:密码@主机:端口
     * @return
     */
    public static SFTPUtil newClient(String sftpUrl) throws Exception {
        // A null or empty URL is rejected before any parsing.
        if (sftpUrl == null || sftpUrl.isEmpty()) {
            throw new NullPointerException("sftpUrl");
        }
        if (!sftpUrl.startsWith("sftp://")) {
            throw new Exception("sftpUrl must start with sftp://");
        }
        sftpUrl = sftpUrl.substring("sftp://".length());

        // Splitting at the last "@" lets the password contain "@": "u:p@ss@h:22" gives "u:p@ss"
        // and "h:22".
        String userPassword = sftpUrl.substring(0, sftpUrl.lastIndexOf("@"));
        String hostPort = sftpUrl.substring(sftpUrl.lastIndexOf("@") + 1);
        String username = userPassword.split(":")[0];
        // The password is the text between the first and second colon of the user part.
        String password = userPassword.split(":")[1];
        String host = hostPort.split(":")[0];
        // A port is required: without ":port" this index throws ArrayIndexOutOfBoundsException,
        // and a non-numeric port makes Integer.valueOf throw NumberFormatException.
        String port = hostPort.split(":")[1];
        return new SFTPUtil(username, password, host, Integer.valueOf(port));
    }

    public static SFTPUtil newClient(String username, String password, String host) {
        // Uses the standard SSH port 22.
        return new SFTPUtil(username, password, host, 22);
    }

    public SFTPUtil(String username, String password, String host, int port) {
        this.username = username;
        this.password = password;
        this.host = host;
        this.port = port;
        this.autoLogout = false;
    }

    /**
     * The password stays null here, so login() sets no password and relies on the key.
     */
    public SFTPUtil(String username, String host, int port, String privateKey) {
        this.username = username;
        this.host = host;
        this.port = port;
        this.privateKey = privateKey;
    }

    public SFTPUtil autoLogOut() {
        autoLogout = true;
        return this;
    }

    /**
     * Leaves every setting null or 0, so login() needs the settings to be set some other way
     * first.
     */
    public SFTPUtil() {
    }

    public String getSftpLocation() {
        // Rebuilds the same URL format that newClient(String) parses.
        return String.format("sftp://%s:%s@%s:%d", username, password, host, port);
    }

    /**
     * @description 获取sftp链接对象
     */
    public ChannelSftp getSftp() {
        return sftp;
    }

    public SFTPUtil login() throws Exception {
        try {
            JSch jsch = new JSch();
            File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
            // The known_hosts file under the user's home folder is loaded only when it exists.
            if (knownHosts.isFile()) {
                jsch.setKnownHosts(knownHosts.getAbsolutePath());// 加载已知主机公钥
            }
            if (privateKey != null) {
                jsch.addIdentity(privateKey);// 设置私钥
            }
            session = jsch.getSession(username, host, port);

            if (password != null) {
                session.setPassword(password);
            }
            Properties config = new Properties();
            // With a key, public-key authentication is tried before the password; without one,
            // only password authentication is offered.
            config.put("PreferredAuthentications", privateKey != null ? "publickey,password" : "password");// 有私钥时优先私钥登录，否则使用密码登录
            session.setConfig(config);
            session.connect(); // 创建sshSession
            Channel channel = session.openChannel("sftp");// 建立sftp通道
            channel.connect();
            // Every later transfer goes through this channel, so none of them works before login()
            // succeeds.
            this.sftp = (ChannelSftp) channel;
            // 连接成功后打印服务器版本号
            logger.debug("当前SFTP Server Version 为:" + sftp.getServerVersion());

            return this;
        } catch (Exception e) {
            logger.warn(e);
            // Any failure is rethrown as a plain Exception that names host, port and user, hides
            // the password and keeps the cause's message.
            throw new Exception(String.format("打开SFTP:%s:%d,user:%s,password:%s,err:%s", host, port, username, "******", e.getMessage()));
        }

    }

    /**
     * 设置SFTP Client Encoding
     *
     * @param encoding
     */
    public SFTPUtil setEncoding(String encoding) throws Exception {
        // Needs a prior login(); otherwise the method throws NullPointerException.
        if (sftp != null) {
            try {
                sftp.setFilenameEncoding(encoding);
            } catch (SftpException e) {
                // fall back to forcing server_version via reflection, then retry
                try {
                    // On SftpException, sets ChannelSftp's private server_version field to 2 by
                    // reflection and then tries again; if the retry fails, it is logged.
                    Class<?> sftpClass = ChannelSftp.class;
                    Field serverVersionField = sftpClass.getDeclaredField("server_version");
                    serverVersionField.setAccessible(true);
                    serverVersionField.set(sftp, 2);
                    sftp.setFilenameEncoding(encoding);
                } catch (Exception e1) {
                    logger.warn(e1);
                    new Exception("设置SFTP Encoding 为" + encoding + " 时失败:" + e1.getMessage());
                }
            }

            logger.info("SFTP 设置 Server 编码为:" + encoding + " OK");
            return this;
        } else
            throw new NullPointerException("sftp channel is null");
    }

    /**
     * 断开sftp通道及会话
     */
    public void logout() {
        // Each part is closed only if it exists and is connected, so calling logout twice, or
        // before login, does nothing.
        if (sftp != null) {
            if (sftp.isConnected()) {
                sftp.disconnect();
            }
        }
        if (session != null) {
            if (session.isConnected()) {
                session.disconnect();
            }
        }
    }

    /**
     * 逐级创建，逐级进入文件夹
     *
     * @param fullPath
     */
    public SFTPUtil mkdir(String fullPath) throws Exception {
        fullPath = fullPath.replace("\\", "/");
        String[] dirs = fullPath.split("/");
        // A relative path is built from the remote home folder. Example: "a/b" with home "/home/u"
        // probes "/home/u/a" and then "/home/u/a/b".
        String tempPath = fullPath.startsWith("/") ? "" : sftp.getHome();
        for (String dir : dirs) {
            // Empty segments from doubled or leading slashes are skipped, so "//x" becomes "/x".
            if (null != dir && !"".equals(dir)) {
                tempPath += "/" + dir;
                try {
                    logger.info("检测目录[" + tempPath + "]");
                    // cd works as the existence test; when it fails, the folder is created and
                    // then entered.
                    sftp.cd(tempPath);
                } catch (SftpException ex) {
                    try {
                        logger.info("创建目录[" + tempPath + "]");
                        sftp.mkdir(tempPath);
                        sftp.cd(tempPath);
                        logger.info("进入目录[" + tempPath + "]");
                    } catch (SftpException e) {
                        logger.error("创建目录[" + tempPath + "]失败1,异常信息[" + e.getMessage() + "]");
                        throw e;
                    } catch (Exception e) {
                        logger.error("创建目录[" + tempPath + "]失败2,异常信息[" + e.getMessage() + "]");
                        throw e;
                    }
                } catch (Exception e) {
                    logger.error("创建目录[" + tempPath + "]失败3,异常信息[" + e.getMessage() + "]");
                    throw e;
                }
            }
        }
        // The channel's working folder is now the deepest folder in the path.
        return this;
    }

    /**
     * @param destDir     不存在时拟动态创建
     * @param sftpFileName
     * @param input
     * @return
     */
    public boolean upload(String destDir, String sftpFileName, InputStream input) throws Exception {
        // Relative paths are resolved against the remote home folder, so mkdir and cd see the same
        // absolute path.
        if (!destDir.replace("\\", "/").startsWith("/"))
            destDir = sftp.getHome() + "/" + destDir;
        mkdir(destDir);
        try {
            // If the folder cannot be entered, the method returns false instead of throwing.
            sftp.cd(destDir);
        } catch (SftpException e) {
            logger.warn(destDir + " 打开失败", e);
            return false;
        }
        // Writes into the current remote folder under sftpFileName; exceptions from put reach the
        // caller.
        sftp.put(input, sftpFileName);

        // Logging out happens before the stream is closed; afterwards the client must log in
        // again.
        if (autoLogout)
            logout();

        try {
            // Closes the caller's stream after a successful transfer; a failure to close only
            // logs.
            input.close();
        } catch (Exception e) {
            logger.info("关闭上传文件流时异常", e);
        }

        return true;
    }

    /**
     * @param destDir 目录不存在时会动态创建
     * @param localFileName
     * @return
     * @throws Exception
     */
    public boolean upload(String destDir, String localFileName) throws Exception {
        File localFile = new File(localFileName);
        return this.upload(destDir, localFile);
    }

    /**
     * @param destDir 目录不存在时会动态创建
     * @param localFile
     * @return
     * @throws Exception
     */
    public boolean upload(String destDir, File localFile) throws Exception {
        // A missing local file returns false without touching the connection.
        if (!localFile.exists()) {
            logger.info("local file is not exsit");
            return false;
        }
        String fileName = localFile.getName();
        // The remote file takes the base name of the local file.
        return this.upload(destDir, fileName, new FileInputStream(localFile));
    }

    /**
     * 从远程服务器获取文件到本地
     *
     * @param remotePathFile
     * @param localPathFile
     */
    public boolean downloadFile(String remotePathFile, String localPathFile) {
        // 下载文件
        FileOutputStream os = null;
        // Logs the address without the password.
        logger.debug("SFTP 地址:" + String.format("sftp://%s@%s:%d", username, host, port));
        try {
            File destFile = new File(localPathFile);
            // 如果文件存在，清理
            if (destFile.exists() && destFile.delete()) {
                logger.debug("文件: " + localPathFile + " 已存在," + (destFile.exists() ? " 删除失败!" : " 已清理!"));
            }
            // The local file is opened before the channel check, so a false return for a null
            // channel still leaves an empty file at localPathFile.
            os = new FileOutputStream(destFile);

            if (sftp == null) {
                logger.debug("SFTP 链接对象为空");
                os.close();
                return false;
            }

            // Streams the remote file straight into the local file.
            sftp.get(remotePathFile, os);
            if (autoLogout)
                logout();
            os.close();
            logger.debug("获取文件 " + remotePathFile + ",至 " + localPathFile + " 成功");
            return true;
        } catch (Exception e) {
            // Any failure returns false after closing the stream and, if enabled, logging out; a
            // partly written local file is not removed.
            logger.warn("获取文件:" + remotePathFile + " " + localPathFile + " 异常", e);
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    logger.info(String.format("关闭文件流:%s 异常", localPathFile));
                }
            }
            if (autoLogout)
                logout();
            return false;
        }
    }

}
