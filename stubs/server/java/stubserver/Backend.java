// Stand-in for the app's backend (its PHP addresses under androidappv2-3/ and its database) and for
// Facebook's Graph "me" request. State lives in memory, seeded from stubs/server/seed.json; labels for
// the positions the app sends come from the app's own src/main/res/values string-arrays. Uploaded
// photos go to target/stub-server/photos/, the password mails to target/stub-server/outbox/, feedback
// to target/stub-server/feedback.txt. Run from the repository root.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Backend {

    static final int PAGE = 6;            // listing cards, shops and conversations per page
    static final int MESSAGES_PAGE = 20;
    static final String APP_VERSION = "2.3";
    static final String PHOTOS_URL = "https://listings.example/photos/";
    static final String[] CURRENCIES = {"yer", "sar", "dollar"};   // currency_types positions
    static final long[] RATES = {1, 141, 530};                       // YER for one unit
    // SearchByStyleFragment's keys, in the order of body_types[1..10]
    static final List<String> BODY_KEYS = Arrays.asList("body_styles_family", "body_styles_pickup", "body_styles_sedan",
            "body_styles_van", "body_styles_suv", "body_styles_luxury", "body_styles_green_car_hybrid", "body_styles_truck",
            "body_styles_roadster", "body_styles_body_styles_farming");
    static final String WRONG_LOGIN = "اسم المستخدم او كلمة المرور غير صحيحة";
    static final long DAY = 24L * 60 * 60 * 1000;

    static class Account {
        String id, kind, username, password, name, email, phone, city, photo, socialId;
        boolean multiPhone;
        long created;
        Set<String> favs = new LinkedHashSet<>();
    }

    static class Listing {
        String id, owner, extraPhone;
        long date, price;
        int currency;
        boolean featured;
        Map<String, String> f = new HashMap<>();   // text fields, labels for sent positions; absent = not given
        List<String> photos = new ArrayList<>();
    }

    static class Message {
        String sender, text;
        long date;
    }

    static class Conversation {
        String id, itemId, a, b;
        List<Message> messages = new ArrayList<>();
        Map<String, Integer> read = new HashMap<>();   // user -> messages read
    }

    final Map<String, List<String>> arrays = new HashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final List<Listing> listings = new ArrayList<>();
    final List<Conversation> conversations = new ArrayList<>();
    final List<JSONObject> fbUsers = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Path out = Paths.get("target/stub-server");
    final Random random = new Random();
    final String uploadPrefix = "u" + System.currentTimeMillis() + "_";
    int uploads, nextAccount = 100, nextListing = 1000, nextConversation = 1;

    Backend() throws Exception {
        readArrays();
        Files.createDirectories(out.resolve("photos"));
        Files.createDirectories(out.resolve("outbox"));
        seed(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8)));
    }

    // ---------------------------------------------------------------- the app's string-arrays

    private void readArrays() throws Exception {
        File[] files = new File("src/main/res/values").listFiles();
        for (File file : files) {
            if (!file.getName().endsWith(".xml")) {
                continue;
            }
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("string-array");
            for (int i = 0; i < list.getLength(); i++) {
                Element array = (Element) list.item(i);
                NodeList items = array.getElementsByTagName("item");
                List<String> values = new ArrayList<>();
                for (int j = 0; j < items.getLength(); j++) {
                    values.add(items.item(j).getTextContent().trim().replace("\\'", "'").replace("\\\"", "\""));
                }
                arrays.put(array.getAttribute("name"), values);
            }
        }
    }

    /** The label at a position the app sent; null when not given ("null", empty) or out of range. */
    String label(String array, String position) {
        if (position == null || position.isEmpty() || position.equals("null")) {
            return null;
        }
        List<String> values = arrays.get(array);
        int i = Integer.parseInt(position.trim());
        return values != null && i >= 0 && i < values.size() ? values.get(i) : null;
    }

    /** "Land-rover|لاند روفر" -> "Land_rover": the key whose <key>_list array names the brand's models. */
    String brandKey(String brand) {
        String best = "";
        for (String name : arrays.keySet()) {
            if (name.endsWith("_list")) {
                String key = name.substring(0, name.length() - 5);
                if (brand != null && brand.toLowerCase().contains(key.toLowerCase().replace("_", "-")) && key.length() > best.length()) {
                    best = key;
                }
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- seed

    private void seed(JSONObject seed) throws JSONException {
        long now = System.currentTimeMillis();
        JSONArray a = seed.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            Account acc = new Account();
            acc.id = s.getString("id");
            acc.kind = s.getString("kind");
            acc.username = s.getString("username");
            acc.password = s.getString("password");
            acc.name = s.getString("name");
            acc.email = s.getString("email");
            acc.phone = s.getString("phone");
            acc.city = arrays.get("add_cities").get(s.getInt("city"));
            acc.photo = s.getString("photo");
            acc.multiPhone = acc.kind.equals("shop");
            acc.created = now - s.getInt("daysAgo") * DAY;
            accounts.add(acc);
            nextAccount = Math.max(nextAccount, Integer.parseInt(acc.id));
        }
        JSONArray fb = seed.getJSONArray("facebookUsers");
        for (int i = 0; i < fb.length(); i++) {
            fbUsers.add(fb.getJSONObject(i));
        }
        JSONArray l = seed.getJSONArray("listings");
        for (int i = 0; i < l.length(); i++) {
            JSONObject s = l.getJSONObject(i);
            // the 19 values as AddCarActivity would send them for these spinner positions
            String brand = arrays.get("add_car_models").get(s.getInt("brand"));
            String model = arrays.get(brandKey(brand) + "_list").get(s.getInt("model"));
            String title = brand.split("\\|")[1] + " " + model.split("\\|")[1] + " " + s.getString("built") + " للبيع";
            List<String> data = Arrays.asList(brand, model, s.getString("built"), s.getString("condition"),
                    arrays.get("ad_type").get(s.getInt("adType")), title, s.getString("price"),
                    arrays.get("body_types").get(s.getInt("bodyType")), s.optString("transmission", "null"),
                    s.optString("drive", "null"), item("car_cell", s.optInt("cylinders")), s.optString("fuel", "null"),
                    item("car_doors", s.optInt("doors")), s.optString("mileage", "null"), s.optString("exteriorColor", "null"),
                    s.optString("interiorColor", "null"), s.optString("extraInfo", "null"),
                    arrays.get("add_cities").get(s.getInt("city")), s.getString("currency"));
            Listing listing = fromData(data);
            listing.id = s.getString("id");
            listing.owner = s.getString("owner");
            listing.date = now - s.getInt("daysAgo") * DAY - i * 60000L;
            JSONArray photos = s.getJSONArray("photos");
            for (int j = 0; j < photos.length(); j++) {
                listing.photos.add(photos.getString(j));
            }
            listings.add(listing);
            nextListing = Math.max(nextListing, Integer.parseInt(listing.id));
        }
        JSONArray c = seed.getJSONArray("conversations");
        for (int i = 0; i < c.length(); i++) {
            JSONObject s = c.getJSONObject(i);
            Conversation conv = conversation(s.getString("itemId"), s.getString("from"), s.getString("to"));
            JSONArray m = s.getJSONArray("messages");
            for (int j = 0; j < m.length(); j++) {
                JSONObject sm = m.getJSONObject(j);
                addMessage(conv, sm.getString("sender"), sm.getString("text"), now - (m.length() - j) * 3600000L);
            }
        }
    }

    private String item(String array, int position) {
        return position > 0 ? arrays.get(array).get(position) : "null";
    }

    // ---------------------------------------------------------------- listings

    /** A listing from addcar.php's 19 values (AddCarActivity's order), "null" meaning not given. */
    Listing fromData(List<String> d) {
        Listing l = new Listing();
        put(l, "brand", d.get(0));
        put(l, "model", d.get(1));
        put(l, "built", d.get(2));
        put(l, "condition", label("car_condation", d.get(3)));
        put(l, "adType", d.get(4));
        put(l, "title", d.get(5));
        l.price = number(d.get(6));
        put(l, "bodyStyle", d.get(7));
        put(l, "transmission", label("car_transmation", d.get(8)));
        put(l, "driveTrain", label("car_drive", d.get(9)));
        put(l, "engineCylinders", d.get(10));
        put(l, "fuel", label("car_fule", d.get(11)));
        put(l, "doors", d.get(12));
        put(l, "mileage", d.get(13));
        put(l, "exteriorColor", label("colors_ex", d.get(14)));
        put(l, "interiorColor", label("colors_in", d.get(15)));
        put(l, "additionalInfo", d.get(16));
        put(l, "city", d.get(17));
        l.currency = Integer.parseInt(d.get(18));
        l.featured = !"عادي".equals(d.get(4));
        return l;
    }

    private static void put(Listing l, String key, String value) {
        if (value == null || value.isEmpty() || value.equals("null")) {
            l.f.remove(key);
        } else {
            l.f.put(key, value);
        }
    }

    private static long number(String s) {
        String digits = s == null ? "" : s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** The price in currency position target (0 yer, 1 sar, 2 dollar), a plain integer. */
    static String amount(Listing l, int target) {
        if (l.currency == target) {
            return String.valueOf(l.price);
        }
        return String.valueOf(Math.round(l.price * (double) RATES[l.currency] / RATES[target]));
    }

    static String photoUrl(String file) {
        return PHOTOS_URL + file;
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    Listing listing(String id) {
        for (Listing l : listings) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        return null;
    }

    JSONObject card(Listing l, boolean home) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("id", l.id);
        o.put("image", photoUrl(l.photos.isEmpty() ? "profile.jpg" : l.photos.get(0)));
        o.put("price", amount(l, 0));
        o.put("title", text(l, "title"));
        JSONObject tags = new JSONObject();
        tags.put("time", date(l.date));
        tags.put("city", text(l, "city"));
        if (l.f.containsKey("mileage")) {
            tags.put("millage", l.f.get("mileage"));
        }
        if (l.f.containsKey("transmission")) {
            tags.put("transmission", l.f.get("transmission"));
        }
        tags.put("built", text(l, "built"));
        o.put("tags", tags);
        o.put("featured", l.featured ? "true" : "false");
        o.put("priceUSD", amount(l, 2));
        o.put("priceSAR", amount(l, 1));
        if (home) {
            o.put("appVersion", APP_VERSION);
            o.put("random", "false");
        }
        return o;
    }

    /** Newest first, only the city of `order` unless it is "null", empty or the all-cities entry. */
    List<Listing> sorted(List<Listing> in, String order) {
        List<Listing> res = new ArrayList<>();
        for (Listing l : in) {
            if (allCities(order) || order.equals(l.f.get("city"))) {
                res.add(l);
            }
        }
        Collections.sort(res, new Comparator<Listing>() {
            public int compare(Listing x, Listing y) {
                return Long.compare(y.date, x.date);
            }
        });
        return res;
    }

    boolean allCities(String city) {
        return city == null || city.isEmpty() || city.equals("null") || city.equals(arrays.get("sort_city").get(0));
    }

    /** Pages of the listing lists start at 1 (GlobalListActivity's first request is page=1). */
    JSONArray cards(List<Listing> ls, StubServer.Request r, boolean home) throws JSONException {
        JSONArray res = new JSONArray();
        int from = (Math.max(parse(r.get("page"), 1), 1) - 1) * PAGE;
        for (int i = from; i < ls.size() && i < from + PAGE; i++) {
            res.put(card(ls.get(i), home));
        }
        if (home && res.length() > 0) {
            // one suggested listing a page, picked at random
            res.getJSONObject(random.nextInt(res.length())).put("random", "true");
        }
        return res;
    }

    static int parse(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    boolean search(Listing l, StubServer.Request r) {
        String model = r.get("model"), modelInside = r.get("modelInside"), city = r.get("city"), body = r.get("bodyStyle");
        String priceFrom = r.get("priceFrom"), priceTo = r.get("priceTo"), builtFrom = r.get("builtFrom"), builtTo = r.get("builtTo");
        long yer = Long.parseLong(amount(l, 0));
        int built = parse(l.f.get("built"), 0);
        return (empty(model) || model.equals(l.f.get("brand")))
                && (empty(modelInside) || modelInside.equals(l.f.get("model")))
                && (empty(city) || city.equals(l.f.get("city")))
                && (empty(body) || BODY_KEYS.contains(body)
                        && label("body_types", String.valueOf(BODY_KEYS.indexOf(body) + 1)).equals(l.f.get("bodyStyle")))
                && (empty(priceFrom) || yer >= number(priceFrom))
                && (empty(priceTo) || yer <= number(priceTo))
                && (empty(builtFrom) || built >= parse(builtFrom, 0))
                && (empty(builtTo) || built <= parse(builtTo, 9999));
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    // ---------------------------------------------------------------- accounts

    Account account(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    Account byUsername(String username) {
        for (Account a : accounts) {
            if (a.username.equalsIgnoreCase(username == null ? "" : username.trim())) {
                return a;
            }
        }
        return null;
    }

    Account bySocialId(String socialId) {
        for (Account a : accounts) {
            if (a.socialId != null && a.socialId.equals(socialId)) {
                return a;
            }
        }
        return null;
    }

    /** The account of userId when password is its password, else null. */
    Account auth(StubServer.Request r) {
        Account a = account(r.get("userId"));
        return a != null && a.password.equals(r.get("password")) ? a : null;
    }

    Account newAccount(String username, String password, String name, String email, String phone, String city) {
        Account a = new Account();
        a.id = String.valueOf(++nextAccount);
        a.kind = "user";
        a.username = username.trim();
        a.password = password;
        a.name = name;
        a.email = email;
        a.phone = phone;
        a.city = city;
        a.created = System.currentTimeMillis();
        accounts.add(a);
        return a;
    }

    String accountPhoto(Account a) {
        return photoUrl(a.photo != null ? a.photo : "profile.jpg");
    }

    String newPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static JSONObject response(String value) throws JSONException {
        return new JSONObject().put("response", value);
    }

    // ---------------------------------------------------------------- photos

    /** Decodes a Base64 JPEG (Android's Base64.DEFAULT wraps lines) into the upload folder; returns the file name. */
    String savePhoto(String base64) throws Exception {
        String name = uploadPrefix + (++uploads) + ".jpg";
        Files.write(out.resolve("photos").resolve(name), Base64.getMimeDecoder().decode(base64));
        return name;
    }

    List<String> savePhotos(String json) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray images = new JSONArray(json == null ? "[]" : json);
        for (int i = 0; i < images.length(); i++) {
            names.add(savePhoto(images.getString(i)));
        }
        return names;
    }

    StubServer.Response photo(String name) throws Exception {
        for (Path dir : new Path[]{out.resolve("photos"), Paths.get("stubs/server/photos")}) {
            Path p = dir.resolve(name);
            if (!name.contains("..") && !name.contains("/") && Files.isRegularFile(p)) {
                return new StubServer.Response(200, "image/jpeg", Files.readAllBytes(p));
            }
        }
        return new StubServer.Response(404, "text/plain", new byte[0]);
    }

    // ---------------------------------------------------------------- conversations

    Conversation conversation(String itemId, String a, String b) {
        for (Conversation c : conversations) {
            if (c.itemId.equals(itemId) && (c.a.equals(a) && c.b.equals(b) || c.a.equals(b) && c.b.equals(a))) {
                return c;
            }
        }
        Conversation c = new Conversation();
        c.id = String.valueOf(nextConversation++);
        c.itemId = itemId;
        c.a = a;
        c.b = b;
        conversations.add(c);
        return c;
    }

    /** The conversation convId names for user: an id, or "item|<ownerId>" with the listing itemId (null if none yet). */
    Conversation find(String convId, String user, String itemId) {
        for (Conversation c : conversations) {
            if (convId.startsWith("item|")) {
                String owner = convId.substring(5);
                if (c.itemId.equals(itemId) && (c.a.equals(user) && c.b.equals(owner) || c.a.equals(owner) && c.b.equals(user))) {
                    return c;
                }
            } else if (c.id.equals(convId)) {
                return c;
            }
        }
        return null;
    }

    void addMessage(Conversation c, String sender, String text, long date) {
        Message m = new Message();
        m.sender = sender;
        m.text = text;
        m.date = date;
        c.messages.add(m);
        c.read.put(sender, c.messages.size());
    }

    // ---------------------------------------------------------------- the addresses

    synchronized StubServer.Response handle(StubServer.Request r) throws Exception {
        if (r.host.equals("graph.facebook.com")) {
            return StubServer.Response.json(graph(r));
        }
        if (r.path.startsWith("/photos/")) {
            return photo(r.path.substring("/photos/".length()));
        }
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        switch (name) {
            // ---- accounts (carmarket.example)
            case "login.php": {
                Account a = byUsername(r.get("username"));
                boolean ok = a != null && a.password.equals(r.get("password"));
                return StubServer.Response.json(new JSONObject().put("success", ok).put("multi_phone", ok && a.multiPhone)
                        .put("id", ok ? a.id : ""));
            }
            case "register.php": {
                if (byUsername(r.get("username")) != null) {
                    return StubServer.Response.json(new JSONObject().put("success", false).put("message", "اسم المستخدم مستخدم من قبل، الرجاء اختيار اسم آخر"));
                }
                newAccount(r.get("username"), r.get("password"), r.get("name"), r.get("email"), r.get("phone"), r.get("city"));
                return StubServer.Response.json(new JSONObject().put("success", true).put("message", "تم انشاء الحساب"));
            }
            case "facebookLoginCheck.php":
            case "googleLoginCheck.php": {
                Account a = bySocialId(name.startsWith("facebook") ? r.get("fUsername") : r.get("gUsername"));
                if (a == null) {
                    return StubServer.Response.json(new JSONObject().put("result", "new"));
                }
                return StubServer.Response.json(new JSONObject().put("result", "old").put("username", a.username)
                        .put("password", a.password).put("userId", a.id).put("multi_phone", a.multiPhone));
            }
            case "fbRegister.php": {
                if (byUsername(r.get("username")) != null) {
                    return StubServer.Response.json(new JSONObject().put("success", false).put("message", "اسم المستخدم مستخدم من قبل، الرجاء اختيار اسم آخر"));
                }
                Account a = newAccount(r.get("username"), newPassword(), r.get("name"), r.get("email"), r.get("phone"), r.get("city"));
                a.socialId = r.get("fbId");
                return StubServer.Response.json(new JSONObject().put("success", true).put("message", "تم انشاء الحساب")
                        .put("id", a.id).put("password", a.password).put("multi_phone", a.multiPhone));
            }
            case "forgetPassword.php": {
                String email = r.get("email") == null ? "" : r.get("email").trim();
                Account found = null;
                for (Account a : accounts) {
                    if (a.email != null && a.email.equalsIgnoreCase(email)) {
                        found = a;
                    }
                }
                if (email.isEmpty() || found == null) {
                    return StubServer.Response.json(new JSONObject().put("success", false).put("message", "البريد الالكتروني غير مسجل"));
                }
                found.password = newPassword();
                String mail = "To: " + found.email + "\nSubject: كلمة المرور الجديدة\n\n"
                        + "مرحبا " + found.name + "،\nاسم المستخدم: " + found.username + "\nكلمة المرور الجديدة: " + found.password + "\n";
                Files.write(out.resolve("outbox").resolve(email + ".txt"), mail.getBytes(StandardCharsets.UTF_8));
                return StubServer.Response.json(new JSONObject().put("success", true)
                        .put("message", "تم ارسال كلمة المرور الجديدة الى بريدك الالكتروني"));
            }

            // ---- listing lists (listings.example)
            case "home.php":
                return StubServer.Response.json(cards(sorted(listings, r.get("order")), r, true));
            case "mylistings.php":
            case "favorite.php": {
                Account a = auth(r);
                List<Listing> mine = new ArrayList<>();
                if (a != null) {
                    for (Listing l : listings) {
                        if (name.equals("mylistings.php") ? l.owner.equals(a.id) : a.favs.contains(l.id)) {
                            mine.add(l);
                        }
                    }
                }
                return StubServer.Response.json(cards(sorted(mine, r.get("order")), r, false));
            }
            case "shopsInnerPage.php": {
                List<Listing> shop = new ArrayList<>();
                for (Listing l : listings) {
                    if (l.owner.equals(r.get("userId"))) {
                        shop.add(l);
                    }
                }
                return StubServer.Response.json(cards(sorted(shop, r.get("order")), r, false));
            }
            case "search.php": {
                List<Listing> found = new ArrayList<>();
                for (Listing l : listings) {
                    if (search(l, r)) {
                        found.add(l);
                    }
                }
                return StubServer.Response.json(cards(sorted(found, r.get("order")), r, false));
            }

            // ---- one listing
            case "innerpage.php": {
                Listing l = listing(r.get("id"));
                JSONArray res = new JSONArray();
                if (l == null) {
                    return StubServer.Response.json(res);
                }
                Account owner = account(l.owner);
                Account viewer = account(r.get("userId"));
                JSONArray photos = new JSONArray();
                for (String p : l.photos) {
                    photos.put(photoUrl(p));
                }
                JSONObject o = new JSONObject();
                o.put("photos", photos);
                o.put("title", text(l, "title"));
                o.put("name", owner.name);
                o.put("url", "https://carmarket.example/car/" + l.id);
                o.put("currency", CURRENCIES[l.currency]);
                o.put("price", amount(l, 0));
                o.put("priceSAR", amount(l, 1));
                o.put("priceUSD", amount(l, 2));
                o.put("additionalInfo", text(l, "additionalInfo"));
                o.put("phone", l.extraPhone != null ? l.extraPhone : owner.phone);
                o.put("userId", l.owner);
                o.put("fav", viewer != null && viewer.favs.contains(l.id) ? "on" : "off");
                o.put("date", date(l.date));
                o.put("built", text(l, "built"));
                o.put("condition", text(l, "condition"));
                o.put("bodyStyle", text(l, "bodyStyle"));
                o.put("transmission", text(l, "transmission"));
                o.put("driveTrain", text(l, "driveTrain"));
                o.put("engineCylinders", text(l, "engineCylinders"));
                o.put("fuel", text(l, "fuel"));
                o.put("doors", text(l, "doors"));
                o.put("mileage", text(l, "mileage"));
                o.put("exteriorColor", text(l, "exteriorColor"));
                o.put("interiorColor", text(l, "interiorColor"));
                o.put("city", text(l, "city"));
                o.put("adNumber", l.id);
                return StubServer.Response.json(res.put(o));
            }
            case "addfavorite.php":
            case "removefavorite.php": {
                Account a = auth(r);
                Listing l = listing(r.get("itemId"));
                if (a == null || l == null) {
                    return StubServer.Response.json(response(a == null ? WRONG_LOGIN : "الاعلان غير موجود"));
                }
                if (name.equals("addfavorite.php")) {
                    a.favs.add(l.id);
                } else {
                    a.favs.remove(l.id);
                }
                return StubServer.Response.json(response("true"));
            }
            case "removeListing.php": {
                Account a = auth(r);
                Listing l = listing(r.get("itemId"));
                if (a == null || l == null || !l.owner.equals(a.id)) {
                    return StubServer.Response.json(response("لا يمكنك حذف هذا الاعلان"));
                }
                listings.remove(l);
                for (Account other : accounts) {
                    other.favs.remove(l.id);
                }
                return StubServer.Response.json(response("true"));
            }
            case "report.php": {
                Account a = auth(r);
                Listing l = listing(r.get("itemId"));
                if (a == null || l == null) {
                    return StubServer.Response.json(response(a == null ? WRONG_LOGIN : "الاعلان غير موجود"));
                }
                reports.add(new JSONObject().put("userId", a.id).put("itemId", l.id).put("reportKey", r.get("reportKey"))
                        .put("reason", label("report_types", r.get("reportKey"))).put("date", date(System.currentTimeMillis())));
                return StubServer.Response.json(response("true"));
            }
            case "addcar.php": {
                Account a = byUsername(r.get("username"));
                if (a == null || !a.password.equals(r.get("password"))) {
                    return StubServer.Response.json(response(WRONG_LOGIN));
                }
                JSONArray data = new JSONArray(r.get("data") == null ? "[]" : r.get("data"));
                if (data.length() != 19) {
                    return StubServer.Response.json(response("بيانات الاعلان غير مكتملة"));
                }
                List<String> d = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    d.add(data.getString(i));
                }
                Listing l = fromData(d);
                l.id = String.valueOf(++nextListing);
                l.owner = a.id;
                l.date = System.currentTimeMillis();
                if (a.multiPhone && !empty(r.get("extraPhone"))) {
                    l.extraPhone = r.get("extraPhone").trim();
                }
                l.photos.addAll(savePhotos(r.get("images")));
                listings.add(l);
                return StubServer.Response.json(response("true").put("id", l.id));
            }
            case "editListing.php": {
                Listing l = listing(r.get("id"));
                JSONArray res = new JSONArray();
                if (l == null) {
                    return StubServer.Response.json(res);
                }
                // EditListingActivity finds each value by `contains` in its string-arrays, in this key order
                // (model_parent before model_child); keys not given are left out.
                JSONObject o = new JSONObject();
                o.put("model_parent", brandKey(l.f.get("brand")));
                o.put("model_child", text(l, "model"));
                o.put("built", text(l, "built"));
                o.put("condition", text(l, "condition"));
                o.put("title", text(l, "title"));
                o.put("price", String.valueOf(l.price));
                o.put("currency", String.valueOf(l.currency + 1));
                o.put("bodyStyle", text(l, "bodyStyle"));
                for (String key : new String[]{"transmission", "driveTrain", "engineCylinders", "fuel", "doors", "mileage",
                        "exteriorColor", "interiorColor", "additionalInfo"}) {
                    if (l.f.containsKey(key)) {
                        o.put(key, l.f.get(key));
                    }
                }
                o.put("city", text(l, "city"));
                return StubServer.Response.json(res.put(o));
            }
            case "editListingSend.php": {
                Account a = auth(r);
                Listing l = listing(r.get("listingId"));
                if (a == null || l == null || !l.owner.equals(a.id)) {
                    return StubServer.Response.json(response("لا يمكنك تعديل هذا الاعلان"));
                }
                put(l, "brand", r.get("model_parent"));
                put(l, "model", r.get("model_child"));
                put(l, "built", r.get("built"));
                put(l, "condition", label("car_condation", r.get("condition")));
                put(l, "title", r.get("title"));
                l.price = number(r.get("price"));
                l.currency = parse(r.get("currency"), l.currency);
                put(l, "bodyStyle", r.get("bodyStyle"));
                put(l, "transmission", label("car_transmation", r.get("transmission")));
                put(l, "driveTrain", label("car_drive", r.get("driveTrain")));
                put(l, "engineCylinders", r.get("engineCylinders"));
                put(l, "fuel", label("car_fule", r.get("fuel")));
                put(l, "doors", r.get("doors"));
                put(l, "mileage", r.get("mileage"));
                put(l, "exteriorColor", r.get("exteriorColor"));
                put(l, "interiorColor", r.get("interiorColor"));
                put(l, "additionalInfo", r.get("additionalInfo"));
                put(l, "city", r.get("city"));
                return StubServer.Response.json(response("true"));
            }
            case "editListingPhotos.php": {
                Listing l = listing(r.get("id"));
                JSONArray res = new JSONArray();
                if (l != null) {
                    for (String p : l.photos) {
                        res.put(new JSONObject().put("thumbnail", "/photos/" + p).put("photo", "/photos/" + p));
                    }
                }
                return StubServer.Response.json(res);
            }
            case "editListingPhotosSend.php": {
                Account a = auth(r);
                Listing l = listing(r.get("itemId"));
                if (a == null || l == null || !l.owner.equals(a.id)) {
                    return StubServer.Response.json(response("لا يمكنك تعديل هذا الاعلان"));
                }
                List<String> photos = savePhotos(r.get("images"));
                l.photos.clear();
                l.photos.addAll(photos);
                return StubServer.Response.json(response("true").put("id", l.id));
            }

            // ---- shops (api.example)
            case "shopsPage.php": {
                final Map<String, Integer> count = new HashMap<>();
                final Map<String, Long> latest = new HashMap<>();
                List<Account> shops = new ArrayList<>();
                String city = r.get("city");
                for (Account a : accounts) {
                    if (a.kind.equals("shop") && (allCities(city) || city.equals(a.city))) {
                        shops.add(a);
                        count.put(a.id, 0);
                        latest.put(a.id, a.created);
                    }
                }
                for (Listing l : listings) {
                    if (count.containsKey(l.owner)) {
                        count.put(l.owner, count.get(l.owner) + 1);
                        latest.put(l.owner, Math.max(latest.get(l.owner), l.date));
                    }
                }
                final boolean byCount = "count".equals(r.get("order"));
                Collections.sort(shops, new Comparator<Account>() {
                    public int compare(Account x, Account y) {
                        int c = byCount ? Integer.compare(count.get(y.id), count.get(x.id)) : 0;
                        return c != 0 ? c : Long.compare(latest.get(y.id), latest.get(x.id));
                    }
                });
                JSONArray res = new JSONArray();
                int from = Math.max(parse(r.get("page"), 0), 0) * PAGE;   // pages start at 0 here
                for (int i = from; i < shops.size() && i < from + PAGE; i++) {
                    Account a = shops.get(i);
                    res.put(new JSONObject().put("id", a.id).put("name", a.name).put("photo", accountPhoto(a))
                            .put("count", String.valueOf(count.get(a.id))).put("url", "https://carmarket.example/shop/" + a.id));
                }
                return StubServer.Response.json(res);
            }

            // ---- messages (app-server.example)
            case "conversations.php": {
                final String user = r.get("id");
                List<Conversation> mine = new ArrayList<>();
                for (Conversation c : conversations) {
                    if ((c.a.equals(user) || c.b.equals(user)) && !c.messages.isEmpty()) {
                        mine.add(c);
                    }
                }
                Collections.sort(mine, new Comparator<Conversation>() {
                    public int compare(Conversation x, Conversation y) {
                        return Long.compare(last(y).date, last(x).date);
                    }
                });
                JSONArray res = new JSONArray();
                int from = (Math.max(parse(r.get("page"), 1), 1) - 1) * PAGE;   // ConversationsActivity starts at 1
                for (int i = from; i < mine.size() && i < from + PAGE; i++) {
                    Conversation c = mine.get(i);
                    Account other = account(c.a.equals(user) ? c.b : c.a);
                    Listing l = listing(c.itemId);
                    String image = other != null && other.photo != null ? accountPhoto(other)
                            : photoUrl(l != null && !l.photos.isEmpty() ? l.photos.get(0) : "profile.jpg");
                    Integer read = c.read.get(user);
                    res.put(new JSONObject().put("username", other != null ? other.name : "")
                            .put("lastMessage", last(c).text).put("date", time(last(c).date)).put("convId", c.id)
                            .put("image", image).put("seen", read != null && read == c.messages.size() ? "1" : "0")
                            .put("itemId", c.itemId));
                }
                return StubServer.Response.json(res);
            }
            case "messages.php": {
                String user = r.get("id");
                Conversation c = find(r.get("convId") == null ? "" : r.get("convId"), user, r.get("itemId"));
                JSONArray res = new JSONArray();
                if (c == null || !(c.a.equals(user) || c.b.equals(user))) {
                    return StubServer.Response.json(res);
                }
                int from = Math.max(parse(r.get("page"), 0), 0) * MESSAGES_PAGE;
                for (int i = from; i < c.messages.size() && i < from + MESSAGES_PAGE; i++) {
                    Message m = c.messages.get(i);
                    res.put(new JSONObject().put("message", m.text).put("senderId", m.sender).put("date", time(m.date)));
                }
                c.read.put(user, c.messages.size());
                return StubServer.Response.json(res);
            }
            case "sendMessage.php": {
                Account a = auth(r);
                if (a == null) {
                    return StubServer.Response.json(response(WRONG_LOGIN));
                }
                String convId = r.get("convId") == null ? "" : r.get("convId");
                Conversation c = find(convId, a.id, r.get("itemId"));
                if (c == null && convId.startsWith("item|") && account(convId.substring(5)) != null) {
                    c = conversation(r.get("itemId"), a.id, convId.substring(5));
                }
                if (c == null || !(c.a.equals(a.id) || c.b.equals(a.id))) {
                    return StubServer.Response.json(response("المحادثة غير موجودة"));
                }
                addMessage(c, a.id, r.get("message") == null ? "" : r.get("message"), System.currentTimeMillis());
                return StubServer.Response.json(response("true").put("convId", c.id));
            }

            // ---- feedback (cars.example)
            case "feedback.php": {
                JSONObject f = new JSONObject().put("id", r.get("id")).put("email", r.get("email"))
                        .put("messageType", r.get("messageType")).put("message", r.get("message")).put("date", time(System.currentTimeMillis()));
                feedback.add(f);
                Files.write(out.resolve("feedback.txt"), (f + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return StubServer.Response.json(response("true"));
            }

            // ---- profile (carsite.example)
            case "profile.php": {
                if (r.query.containsKey("profileId")) {
                    Account a = account(r.get("profileId"));
                    if (a == null) {
                        return StubServer.Response.json(response("الحساب غير موجود"));
                    }
                    savePhoto(r.get("profileImg"));
                    a.photo = savePhoto(r.get("profileOrignalImg"));
                    return StubServer.Response.json(response("true"));
                }
                Account a = account(r.get("id"));
                if (a == null) {
                    return StubServer.Response.json(response("الحساب غير موجود"));
                }
                int active = 0, featured = 0;
                for (Listing l : listings) {
                    if (l.owner.equals(a.id)) {
                        active++;
                        featured += l.featured ? 1 : 0;
                    }
                }
                boolean shop = a.kind.equals("shop");
                return StubServer.Response.json(response("true").put("name", a.name).put("photo", accountPhoto(a))
                        .put("stander", String.valueOf(active - featured)).put("featured", String.valueOf(featured))
                        .put("active", String.valueOf(active)).put("notActive", "0").put("expired", "0")
                        .put("plan", shop ? "معرض" : "مجاني").put("color", shop ? "#ff9800" : "#4caf50"));
            }
            case "editProfile.php": {
                Account a = auth(r);
                if (a == null) {
                    return StubServer.Response.json(response(WRONG_LOGIN));
                }
                return StubServer.Response.json(response("true").put("name", a.name).put("email", a.email)
                        .put("phone", a.phone).put("city", a.city));
            }
            case "editProfileSend.php": {
                Account a = auth(r);
                if (a == null) {
                    return StubServer.Response.json(response(WRONG_LOGIN));
                }
                a.name = r.get("name") != null ? r.get("name") : a.name;
                a.email = r.get("email") != null ? r.get("email") : a.email;
                a.phone = r.get("phone") != null ? r.get("phone") : a.phone;
                a.city = r.get("city") != null ? r.get("city") : a.city;
                return StubServer.Response.json(response("true"));
            }
        }
        return new StubServer.Response(404, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    static String text(Listing l, String key) {
        String v = l.f.get(key);
        return v == null ? "" : v;
    }

    static Message last(Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    /** Graph API "me": the seeded Facebook user whose token is access_token; anything else {}. */
    JSONObject graph(StubServer.Request r) throws JSONException {
        if (r.path.endsWith("/me")) {
            for (JSONObject u : fbUsers) {
                if (u.getString("token").equals(r.get("access_token"))) {
                    return new JSONObject().put("id", u.getString("id")).put("first_name", u.getString("first_name"))
                            .put("last_name", u.getString("last_name")).put("email", u.getString("email"));
                }
            }
        }
        return new JSONObject();
    }
}
