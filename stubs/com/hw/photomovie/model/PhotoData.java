/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; one picture of a movie, by its file path.
 */
package com.hw.photomovie.model;

import android.content.Context;

public abstract class PhotoData {
    private final String uri;

    protected PhotoData(Context context, String uri, int state) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
