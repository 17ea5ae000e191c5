package com.alvalia.alvalia.GlobalList;

// Data of the list's header row (position 0 of GlobalCardAdapter).
public class Header {
    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
