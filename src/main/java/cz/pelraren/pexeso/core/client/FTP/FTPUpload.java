package cz.pelraren.pexeso.core.client.FTP;

import android.content.Context;

import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.net.MalformedURLException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPCmd;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FTPUpload {

    private FTPSClient mFTPSClient = null;
    private FTPClient mFTPClient = null;


    public void uloadFile(String EndPointWithPort, String uzivatelske_jmeno, String heslo, String docasnyFileNazev, File sND) throws MalformedURLException, Exception {
        try {
            ftpSConnect(EndPointWithPort, uzivatelske_jmeno, heslo);
            ftpSUpload(sND.getPath(), docasnyFileNazev, "/", PexesoActivity.getRunningInstance());
        } finally {
            ftpSDisconnect();
        }
    }

    private void ftpSConnect(String EndPointWithPort, String uzivatelske_jmeno, String heslo)
            throws MalformedURLException, Exception {

        String[] vysledek = EndPointWithPort.split(":");

        String mFTPurl = vysledek[0];
        int port = 21;
        try {
            port = Integer.parseInt(vysledek[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            this.mFTPSClient = new FTPSClient();
            this.mFTPSClient.connect(mFTPurl, port);

            boolean valid = FTPReply.isPositiveCompletion(this.mFTPSClient.getReplyCode());
            if (valid && this.mFTPSClient.login(uzivatelske_jmeno, heslo)) {
                this.mFTPSClient.execPBSZ(0);
                this.mFTPSClient.execPROT("P");
                this.mFTPSClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
                this.mFTPSClient.enterLocalPassiveMode();

            } else {
                throw new Exception("FTPS connect/login failed: " + this.mFTPSClient.getReplyString());
            }


        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    private void ftpSUpload(String srcFilePath, String desFileName, String desDirectory, Context context)
            throws MalformedURLException, Exception {

        try {
            FileInputStream in = new FileInputStream(srcFilePath);
            try {
                if (!this.mFTPSClient.storeFile(desFileName, in)) {
                    throw new Exception("FTPS store failed: " + this.mFTPSClient.getReplyString());
                }
            } finally {
                in.close();
            }

        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    private void ftpSDisconnect() throws MalformedURLException, Exception {

        try {
            try {
                this.mFTPSClient.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mFTPSClient.disconnect();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }


    public boolean upload(final String EndPointWithPort, final String username, final String password, final String remoteFileName, final File localFileName, final String workingDirectory) throws MalformedURLException, Exception {
        try {
            ftpConnect(EndPointWithPort, username, password);
            return ftpUpload(localFileName.getPath(), remoteFileName, workingDirectory);
        } finally {
            ftpDisconnect();
        }
    }

    private void ftpConnect(String EndPointWithPort, String username, String password)
            throws MalformedURLException, Exception {

        String[] vysledek = EndPointWithPort.split(":");

        String mFTPurl = vysledek[0];
        int port = 21;
        try {
            port = Integer.parseInt(vysledek[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            this.mFTPClient = new FTPClient();
            String[] version = {"TLSv1", "SSLv3"};
            this.mFTPClient.connect(mFTPurl, port);

            boolean valid = FTPReply.isPositiveCompletion(this.mFTPClient.getReplyCode());
            if (valid) {
                this.mFTPClient.login(username, password);
                this.mFTPClient.enterLocalPassiveMode();
                this.mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);

            }


        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    private boolean ftpUpload(final String localFileName, final String remoteFileName, final String workingDirectory)
            throws MalformedURLException, Exception {

        try {
            boolean jeUploaded;
            FileInputStream inputStream = new FileInputStream(localFileName);
            try {

                this.mFTPClient.enterLocalPassiveMode();
                if (!FTPReply.isPositiveCompletion(this.mFTPClient.sendCommand(FTPCmd.CHANGE_WORKING_DIRECTORY, workingDirectory))) {
                    App.log("FTPS: false");
                    return false;
                }
                jeUploaded = this.mFTPClient.storeFile(remoteFileName, inputStream);
                App.log("FTPS: " + jeUploaded);
            } finally {
                inputStream.close();
            }
            return jeUploaded;
        } catch (Exception e) {

            throw new Exception(e);
        }
    }

    private void ftpDisconnect() throws MalformedURLException, Exception {

        try {
            try {
                this.mFTPClient.logout();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.mFTPClient.disconnect();
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

}
