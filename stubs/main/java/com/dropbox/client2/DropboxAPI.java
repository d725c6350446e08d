// Stand-in for Dropbox's Core API v1 SDK (not served; its server is gone): the account is the
// local folder named by the system property dropbox.root (default: Dropbox under user.home), and
// Dropbox paths such as "/folder/file.txt" are read below it.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<SESS_T extends Session> {
    private final SESS_T mSession;

    public DropboxAPI(SESS_T session) {
        mSession = session;
    }

    public SESS_T getSession() {
        return mSession;
    }

    /** A file or folder of the account. */
    public static class Entry {
        /**
         * Fewer fields than the SDK's Entry, which also carries rev, hash, mimeType, icon and
         * isDeleted, among others.
         */
        public long bytes;
        public String size;
        public String path;
        public boolean isDir;
        public String modified;
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    /**
     * The entry at path; with list, a folder's contents hold its children. The local folder keeps
     * no revisions or hashes, so fileLimit, hash and rev are not used.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = localFile(path);
        Entry entry = entry(file, path);
        if (list && entry.isDir) {
            entry.contents = new ArrayList<Entry>();
            String parent = path.endsWith("/") ? path : path + "/";
            for (File child : file.listFiles())
                entry.contents.add(entry(child, parent + child.getName()));
        }
        return entry;
    }

    /** Writes the file's bytes to out; progress is not reported, and there are no revisions. */
    public void getFile(String path, String rev, OutputStream out, Object listener) throws DropboxException {
        // Returns nothing, where the SDK's getFile returns a DropboxFileInfo, and the listener is
        // any Object and is ignored.
        File file = localFile(path);
        if (file.isDirectory())
            throw new DropboxException("404 Not Found: " + path + " is a folder");
        try {
            Files.copy(file.toPath(), out);
        } catch (IOException e) {
            throw new DropboxException("Download of " + path + " failed: " + e);
        }
    }

    private File localFile(String path) throws DropboxException {
        if (!mSession.isLinked())
            throw new DropboxException("401 Unauthorized: the session is not linked");
        String root = System.getProperty("dropbox.root", new File(System.getProperty("user.home"), "Dropbox").getPath());
        File file = new File(root, path);
        if (!file.exists())
            throw new DropboxException("404 Not Found: " + path);
        return file;
    }

    private static Entry entry(File file, String path) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.size = readableSize(entry.bytes);
        entry.modified = RESTUtility.dateFormat().format(new Date(file.lastModified()));
        return entry;
    }

    /** Such as "0 bytes", "2.3 KB", "1.0 MB". */
    private static String readableSize(long bytes) {
        if (bytes < 1024)
            return bytes + " bytes";
        String[] units = { "KB", "MB", "GB", "TB" };
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
