package com.alvalia.alvalia.ShopsPage;

// Data of the shops list's header row (position 0 of ShopsCardAdapter).
public class ShopsHeader {
    private String header;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
