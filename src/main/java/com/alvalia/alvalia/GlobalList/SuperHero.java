/*
 * Plain holder for one listing card's fields: every value is stored and returned exactly as given,
 * with no parsing or checks in the setters. Prices are kept as strings in three forms (Price,
 * PriceSAR, PriceUSD), and Featured, Random and Fav are strings rather than booleans. Tags keeps a
 * whole JSONObject, so whoever consumes the card reads the tag keys itself.
 */
package com.alvalia.alvalia.GlobalList;

import org.json.JSONObject;

// One listing card in the global list, as parsed from the server's JSON.
public class SuperHero {
    private String ID;
    private String ImageUrl;
    private String Price;
    private String PriceSAR;
    private String PriceUSD;
    private String Title;
    /**
     * The setter stores the reference it is given, so a caller that changes that JSONObject later
     * also changes what getTags returns.
     */
    private JSONObject Tags;
    private String Featured;
    private String Random;
    private String Fav;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.ImageUrl = imageUrl;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }

    public String getPriceSAR() {
        return PriceSAR;
    }

    public void setPriceSAR(String priceSAR) {
        this.PriceSAR = priceSAR;
    }

    public String getPriceUSD() {
        return PriceUSD;
    }

    public void setPriceUSD(String priceUSD) {
        this.PriceUSD = priceUSD;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public JSONObject getTags() {
        return Tags;
    }

    public void setTags(JSONObject tags) {
        this.Tags = tags;
    }

    public String getFeatured() {
        return Featured;
    }

    public void setFeatured(String featured) {
        this.Featured = featured;
    }

    public String getRandom() {
        return Random;
    }

    public void setRandom(String random) {
        this.Random = random;
    }

    public String getFav() {
        return Fav;
    }

    public void setFav(String fav) {
        this.Fav = fav;
    }
}
