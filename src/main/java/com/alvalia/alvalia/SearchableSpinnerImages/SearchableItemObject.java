package com.alvalia.alvalia.SearchableSpinnerImages;

// One row of an image spinner: a drawable resource and its text.
public class SearchableItemObject {
    private int image;
    private String text;

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
