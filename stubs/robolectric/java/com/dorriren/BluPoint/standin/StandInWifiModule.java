/*
 * STAND-IN for the FTP server on a gateway's Wi-Fi module (WT32), which can't be had here: a real
 * FTP server (Apache FtpServer) on this machine's loopback address and the standard FTP port, with
 * the one account FTPActivity logs in with and a folder of the test's as the module's storage.
 * StandInGateway reports its address (wifiIp) to the app.
 */
package com.dorriren.BluPoint.standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.Collections;

public final class StandInWifiModule {
    /** The account FTPActivity logs in with. */
    public static final String USER = "<FTP_USERNAME>";
    public static final String PASSWORD = "<FTP_PASSWORD>";

    private StandInWifiModule() {
    }

    /** Starts the module's FTP server on 127.0.0.1:21, storing what it receives in root. */
    public static FtpServer start(File root) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
