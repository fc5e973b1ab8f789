// Stand-in for the FTP server that takes the SIM real-name photos: Apache FtpServer at the address stubs/hosts gives its host, one user, home under target/.
package stub.server;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

public final class FtpStub {

    private static File home;

    private FtpStub() {
    }

    /** Starts the server once per JVM with the app's host, port and account; its home is emptied each time. */
    public static synchronized File start(String host, int port, String user, String password) throws Exception {
        File dir = new File("target/ftp").getAbsoluteFile();
        if (home == null) {
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(InetAddress.getByName(host).getHostAddress());
            listener.setPort(port);
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser account = new BaseUser();
            account.setName(user);
            account.setPassword(password);
            account.setHomeDirectory(dir.getPath());
            account.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            users.save(account);
            FtpServerFactory factory = new FtpServerFactory();
            factory.addListener("default", listener.createListener());
            factory.setUserManager(users);
            factory.createServer().start();
            home = dir;
        }
        if (dir.exists()) {
            try (Stream<Path> files = Files.walk(dir.toPath())) {
                files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir.toPath())).forEach(p -> p.toFile().delete());
            }
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        return dir;
    }

    /** The server's home, or null when it was not started. */
    static synchronized File home() {
        return home;
    }
}
