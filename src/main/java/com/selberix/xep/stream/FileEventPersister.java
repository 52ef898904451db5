package com.selberix.xep.stream;

import com.selberix.xep.XEPException;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 *
 * Generic FileEventPersister that processes file, one message per line.
 * Subclass in order to implement desired behavior.
 */
public class FileEventPersister extends StreamEventPersister
{
    BufferedReader fileReader;
    String fileName;

    /**
     * The database connection is opened before the file, so a missing or unreadable file fails
     * after connecting and is reported as XEPException.
     */
    public FileEventPersister(String fileName, String namespace, String user, String passwd)
        throws XEPException
    {
        super();
        connect(namespace, user, passwd);
        this.fileName=fileName;
        try {
            fileReader=new BufferedReader(new FileReader(this.fileName));
        } catch (Exception e) {
            throw new XEPException(e);
        }

    }

    /**
     * Returns the next line without its terminator, or null once the end of the file is reached.
     */
    public String getMessage()
        throws XEPException
    {
        try {
            return fileReader.readLine();
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }

    /**
     * Closes the reader and opens a new one, so reading restarts from the first line of the same
     * file.
     */
    public void reopen() throws XEPException
    {
        try {
            this.fileReader.close();
            this.fileReader=new BufferedReader(new FileReader(this.fileName));
        } catch (Exception e) {
            throw new XEPException(e);
        }
    }
}
