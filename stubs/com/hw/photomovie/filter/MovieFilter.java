/*
 * Stand-in for the PhotoMovie library (com.hw.photomovie), a GL renderer no registry here serves.
 * Plain stand-in: it draws nothing; a filter is only its name, which reaches the renderer.
 */
package com.hw.photomovie.filter;

public class MovieFilter {
    private final String name;

    public MovieFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
