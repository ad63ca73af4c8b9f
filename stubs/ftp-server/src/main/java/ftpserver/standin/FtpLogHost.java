package ftpserver.standin;

import java.io.File;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * Stand-in for the remote server's FTP service that the portlet log viewer reads logs from: starts
 * Apache FtpServer on 127.0.0.1 with one user whose home folder holds the logs.
 * Usage: FtpLogHost PORT FOLDER USER PASSWORD
 */
public class FtpLogHost {

	public static void main(String[] args) throws Exception {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(args[0]));
		BaseUser user = new BaseUser();
		user.setName(args[2]);
		user.setPassword(args[3]);
		user.setHomeDirectory(new File(args[1]).getAbsolutePath());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		System.out.println("FTP server on 127.0.0.1:" + args[0] + ", folder " + user.getHomeDirectory());
	}
}
