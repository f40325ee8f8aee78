// Stand-in for the outside xUtils library, written from this project's callers only.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The text and file fields of a multipart body, in the order they were added. */
public class RequestParams {
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] {name, file});
    }

    /** Each entry is {name, value}, value a String or a File (HttpUtils skips null values). */
    public List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
