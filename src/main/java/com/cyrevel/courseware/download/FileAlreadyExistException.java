/*
 * Checked exception that only passes its detail message to Exception.
 */
package com.cyrevel.courseware.download;

public class FileAlreadyExistException extends Exception {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String detailMessage) {
        super(detailMessage);
    }

}
