/*
 * Plain holder for one shop's fields, all kept as strings, including Count, so callers parse any
 * number themselves. The setters store values as given with no checks, and each getter returns
 * null until its setter has run.
 */
package com.alvalia.alvalia.ShopsPage;

// One shop in the shops list, as parsed from the server's JSON.
public class ShopsItem {
    private String ID;
    private String Name;
    private String Photo;
    private String Count;
    private String ShopUrl;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        this.Photo = photo;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        this.Count = count;
    }

    public String getShopUrl() {
        return ShopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.ShopUrl = shopUrl;
    }
}
