/*
 * Holds shared constants for the listing screens: server endpoint base URLs and the JSON key names
 * used to read each listing.
 */
package com.alvalia.alvalia;

public class Config {
    //URL to our JSON data
    public static final String DATA_URL = "https://listings.example/androidappv2-3/home.php?page=";
    public static final String DATA_URL_MY_LISTINGS = "https://listings.example/androidappv2-3/mylistings.php?page=";
    public static final String DATA_URL_FAVORITE = "https://listings.example/androidappv2-3/favorite.php?page=";
    public static final String DATA_URL_SEARCH = "https://listings.example/androidappv2-3/search.php?page=";
    public static final String DATA_URL_SHOPS_INNER = "https://listings.example/androidappv2-3/shopsInnerPage.php?page=";

    //Tags used in the JSON String
    public static final String TAG_TITLE = "title";
    /**
     * Each listing carries three price keys, so a parser needs all three constants to read every
     * currency field.
     */
    public static final String TAG_PRICE = "price";
    public static final String TAG_PRICE_USD = "priceUSD";
    public static final String TAG_PRICE_SAR = "priceSAR";
    public static final String TAG_IMAGE_URL = "image";
    public static final String TAG_ID = "id";
    public static final String TAG_TAGS = "tags";
}
