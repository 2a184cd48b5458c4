/*
 * Loads users, gazetteer places, regions and seeded defects from the /stubdata class-path
 * resources in the constructor, then answers each request through perform, which splits the path
 * on slashes and dispatches on the first segment: an empty path lists all defects, a single
 * numeric segment returns that defect, and "my/<id>/<method>" reaches my only after user() matches
 * the login and the SHA-1 hex of "login:password" against the passwordhash parameter. State
 * changes follow only the TRANSITIONS table, which also feeds updateMethods. Add and update pass
 * checkFiles against the upload limits before any field changes, and setFields takes city and
 * region from the nearest gazetteer place. Defects, pictures and startup records live in in-memory
 * maps shared by the synchronized methods, so tests can read back what the requests changed. Every
 * rejection is a StubError carrying a code and a message.
 */
package ru.velmevik.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The operations server's work for StubServer (test scope): users, defects with their photos and
 * states, regions with their traffic-police heads, geocoding over a small gazetteer, upload limits
 * and the PDF letters. It starts from the data files in stubs/data and keeps every change while it
 * runs.
 */
public class StubData {

    public static final int DEFAULT_PAGE_SIZE = 5;
    public static final int MAX_FILES_COUNT = 5;
    public static final int MAX_FILE_SIZE = 2 * 1024 * 1024;
    public static final int MAX_POST_SIZE = 10 * 1024 * 1024;

    private static final String[][] STATES = {
            {"fresh", "Новый"}, {"inprogress", "В работе"}, {"gibddre", "Получен ответ ГИБДД"},
            {"fixed", "Исправлен"}, {"achtung", "Срок ответа истёк"}, {"prosecutor", "Жалоба в прокуратуре"}};

    private static final String[][] TYPES = {
            {"badroad", "Разбитая дорога"}, {"holeonroad", "Яма на дороге"}, {"hatch", "Открытый люк"},
            {"rails", "Переезд"}, {"holeinyard", "Яма во дворе"}, {"crossing", "Пешеходный переход"},
            {"nomarking", "Нет разметки"}, {"policeman", "Лежачий полицейский"}, {"fence", "Ограждение"},
            {"light", "Светофор"}};

    /** method -> (state before -> state after), the transitions of DefectStateRequestFactory. */
    private static final Map<String, Map<String, String>> TRANSITIONS = new LinkedHashMap<String, Map<String, String>>();

    static {
        transition("setinprogress", "fresh", "inprogress", "gibddre", "inprogress", "fixed", "inprogress");
        transition("revoke", "inprogress", "fresh");
        transition("setfixed", "inprogress", "fixed", "gibddre", "fixed", "achtung", "fixed", "prosecutor", "fixed");
        transition("setreplied", "inprogress", "gibddre");
        transition("toprosecutor", "achtung", "prosecutor");
        transition("revokep", "prosecutor", "achtung");
    }

    private static void transition(String method, String... fromTo) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < fromTo.length; i += 2) {
            map.put(fromTo[i], fromTo[i + 1]);
        }
        TRANSITIONS.put(method, map);
    }

    /** An error answered as the server's error element. */
    public static class StubError extends Exception {
        final String code;

        StubError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An uploaded file: its form part, its file name and its bytes. */
    public static class Upload {
        final String part;
        final String fileName;
        final byte[] data;

        public Upload(String part, String fileName, byte[] data) {
            this.part = part;
            this.fileName = fileName;
            this.data = data;
        }
    }

    static class User {
        String id, login, password, name, secondName, lastName;
    }

    static class Place {
        double lat, lon;
        String house, street, locality, country, region;
    }

    static class Region {
        String id, name, post, head, postDative, headDative, office;
    }

    /** A defect as the server holds it. */
    public static class Defect {
        public String id, login, latitude, longitude, address, city, region, state, type;
        public String commentFresh = "", commentFixed = "", commentGibddRe = "";
        public long created, sent, stateChanged;
        public final List<String> pictures = new ArrayList<String>();
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<Place> places = new ArrayList<Place>();
    private final Map<String, Region> regions = new LinkedHashMap<String, Region>();
    private final Map<String, Defect> defects = new LinkedHashMap<String, Defect>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final List<Map<String, String>> startups = new ArrayList<Map<String, String>>();
    private int nextDefectId = 1;

    public StubData() throws IOException {
        int userId = 1;
        for (String[] f : read("users.txt")) {
            User user = new User();
            user.id = String.valueOf(userId++);
            user.login = f[0];
            user.password = f[1];
            user.name = f[2];
            user.secondName = f[3];
            user.lastName = f[4];
            users.put(user.login, user);
        }
        for (String[] f : read("places.txt")) {
            Place place = new Place();
            place.lat = Double.parseDouble(f[0]);
            place.lon = Double.parseDouble(f[1]);
            place.house = f[2];
            place.street = f[3];
            place.locality = f[4];
            place.country = f[5];
            place.region = f[6];
            places.add(place);
        }
        for (String[] f : read("regions.txt")) {
            Region region = new Region();
            region.id = f[0];
            region.name = f[1];
            region.post = f[2];
            region.head = f[3];
            region.postDative = f[4];
            region.headDative = f[5];
            region.office = f[6];
            regions.put(region.id, region);
        }
        byte[] seedPhoto = jpeg(new Color(120, 110, 100));
        for (String[] f : read("defects.txt")) {
            Defect defect = new Defect();
            defect.id = f[0];
            defect.login = f[1];
            defect.latitude = f[2];
            defect.longitude = f[3];
            Place place = nearest(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
            defect.address = place.street + ", " + place.house;
            defect.city = place.locality;
            defect.region = place.region;
            defect.state = f[4];
            defect.type = f[5];
            defect.created = Long.parseLong(f[6]);
            defect.sent = defect.created;
            defect.stateChanged = defect.created;
            defect.commentFresh = f.length > 7 ? f[7] : "";
            String picture = defect.id + "_1.jpg";
            pictures.put(picture, seedPhoto);
            defect.pictures.add(picture);
            defects.put(defect.id, defect);
            nextDefectId = Math.max(nextDefectId, Integer.parseInt(defect.id) + 1);
        }
    }

    private static List<String[]> read(String name) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                StubData.class.getResourceAsStream("/stubdata/" + name), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } finally {
            reader.close();
        }
        return rows;
    }

    /** A small JPEG of one colour, the photo of a seeded defect. */
    public static byte[] jpeg(Color color) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    public static String hash(String login, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((login + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    // ---- what tests read back

    public synchronized Defect getDefect(String id) {
        return defects.get(id);
    }

    public synchronized List<Map<String, String>> getStartups() {
        return new ArrayList<Map<String, String>>(startups);
    }

    public synchronized byte[] picture(String name) {
        return pictures.get(name);
    }

    // ---- requests

    synchronized String startup(Map<String, String> params) {
        startups.add(new LinkedHashMap<String, String>(params));
        String uuid = params.get("uuid");
        return uuid == null || uuid.isEmpty() ? "<uuid>" + UUID.randomUUID() + "</uuid>" : "";
    }

    /** Answers one operation: the XML inside the reply envelope, or a PDF's bytes. */
    synchronized Object perform(String path, StubServer.Request request) throws StubError {
        String[] parts = path.isEmpty() ? new String[0] : path.split("/");
        if (parts.length == 0) {
            return defectList(null, request);
        }
        switch (parts[0]) {
            case "authorize":
                return authorize(request);
            case "checkauth":
                User checked = users.get(request.get("login"));
                boolean ok = checked != null && hash(checked.login, checked.password).equals(request.get("passwordhash"));
                return "<checkauthresult result=\"" + (ok ? 1 : 0) + "\">" + (ok ? "OK" : "FAIL") + "</checkauthresult>";
            case "exit":
                return "<callresult result=\"1\">ok</callresult>";
            case "add":
                return add(user(request), request);
            case "my":
                return my(parts, request);
            case "getupdatemethods":
                return updateMethods(null);
            case "getfileuploadlimits":
                return "<maxpostsize>" + MAX_POST_SIZE + "</maxpostsize><maxfilesize>" + MAX_FILE_SIZE
                        + "</maxfilesize><maxfilescount>" + MAX_FILES_COUNT + "</maxfilescount>";
            case "getregions":
                StringBuilder out = new StringBuilder("<regions>");
                for (Region region : regions.values()) {
                    out.append("<region id=\"").append(region.id).append("\">").append(escape(region.name)).append("</region>");
                }
                return out.append("</regions>").toString();
            case "geocode":
                return geocode(request.get("geocode"));
            default:
                if (parts.length == 1 && parts[0].matches("\\d+")) {
                    return hole(find(parts[0], null));
                }
                throw new StubError("NOT_IMPLEMENTED", "Неизвестный метод " + path);
        }
    }

    private String authorize(StubServer.Request request) throws StubError {
        User user = users.get(request.get("login"));
        if (user == null || !user.password.equals(request.get("password"))) {
            throw new StubError("WRONG_CREDENTIALS", "Неверный логин или пароль");
        }
        return "<user id=\"" + user.id + "\"><passwordhash>" + hash(user.login, user.password)
                + "</passwordhash>" + userName(user) + "</user>";
    }

    private User user(StubServer.Request request) throws StubError {
        User user = users.get(request.get("login"));
        if (user == null || !hash(user.login, user.password).equals(request.get("passwordhash"))) {
            throw new StubError("AUTHORIZATION_REQUIRED", "Требуется авторизация");
        }
        return user;
    }

    private Defect find(String id, User owner) throws StubError {
        Defect defect = defects.get(id);
        if (defect == null || (owner != null && !defect.login.equals(owner.login))) {
            throw new StubError("NOT_FOUND", "Дефект " + id + " не найден");
        }
        return defect;
    }

    private Object my(String[] parts, StubServer.Request request) throws StubError {
        User user = user(request);
        if (parts.length == 1) {
            return defectList(user, request);
        }
        Defect defect = find(parts[1], user);
        String method = parts.length > 2 ? parts[2] : "";
        if (method.isEmpty()) {
            return hole(defect);
        }
        switch (method) {
            case "update":
                return update(defect, request);
            case "delete":
                if (!"fresh".equals(defect.state)) {
                    throw new StubError("CANNOT_DELETE_DEFECT", "Удалить можно только новый дефект");
                }
                defects.remove(defect.id);
                return "<callresult result=\"1\">ok</callresult>";
            case "getupdatemethods":
                return updateMethods(defect.state);
            case "getgibddhead":
                Region region = regions.get(defect.region);
                if (region == null) {
                    throw new StubError("NO_SUBJECTRF_ID", "Регион дефекта неизвестен");
                }
                return "<gibddhead subjectid=\"" + region.id + "\"><nominative post=\"" + escape(region.post)
                        + "\" gibdd=\"" + escape(region.office) + "\">" + escape(region.head) + "</nominative>"
                        + "<dative post=\"" + escape(region.postDative) + "\" gibdd=\"" + escape(region.office)
                        + "\">" + escape(region.headDative) + "</dative></gibddhead>";
            case "pdf_gibdd":
                return StubPdf.letter(defect, typeCaption(defect.type), Arrays.asList(
                        "Кому: " + request.get("to"), "От: " + request.get("from"),
                        "Адрес отправителя: " + request.get("postaddress"),
                        "Адрес дефекта: " + request.get("holeaddress"),
                        "Подпись: " + request.get("signature")));
            case "pdf_prosecutor":
                return StubPdf.letter(defect, typeCaption(defect.type), Arrays.asList(
                        "В прокуратуру", "От: " + request.get("from"),
                        "Адрес отправителя: " + request.get("postaddress"),
                        "Адрес дефекта: " + request.get("holeaddress"),
                        "Заявление в ГИБДД: " + request.get("gibdd"),
                        "Ответ ГИБДД: " + request.get("gibddre"),
                        "Подпись: " + request.get("signature")));
            default:
                Map<String, String> transitions = TRANSITIONS.get(method);
                if (transitions == null) {
                    throw new StubError("NOT_IMPLEMENTED", "Неизвестный метод " + method);
                }
                String next = transitions.get(defect.state);
                if (next == null) {
                    throw new StubError("UNAPPROPRIATE_METHOD", "Из состояния «" + stateCaption(defect.state)
                            + "» этот переход невозможен");
                }
                defect.state = next;
                defect.stateChanged = System.currentTimeMillis() / 1000;
                if ("fixed".equals(next) && !request.get("comment").isEmpty()) {
                    defect.commentFixed = request.get("comment");
                } else if ("gibddre".equals(next) && !request.get("comment").isEmpty()) {
                    defect.commentGibddRe = request.get("comment");
                }
                addPictures(defect, request.files);
                return "<callresult result=\"1\">ok</callresult>";
        }
    }

    private String add(User user, StubServer.Request request) throws StubError {
        if (request.get("latitude").isEmpty()) {
            throw new StubError("LATITUDE_NOT_SET", "Не указана широта");
        }
        if (request.get("longitude").isEmpty()) {
            throw new StubError("LONGITUDE_NOT_SET", "Не указана долгота");
        }
        if (request.get("address").isEmpty()) {
            throw new StubError("NO_ADDRESS", "Не указан адрес");
        }
        if (request.files.isEmpty()) {
            throw new StubError("NO_FILES", "Нет фотографий");
        }
        checkFiles(request.files, 0);
        Defect defect = new Defect();
        defect.id = String.valueOf(nextDefectId++);
        defect.login = user.login;
        defect.state = "fresh";
        defect.created = System.currentTimeMillis() / 1000;
        defect.sent = defect.created;
        defect.stateChanged = defect.created;
        setFields(defect, request);
        addPictures(defect, request.files);
        defects.put(defect.id, defect);
        return "<callresult result=\"1\" inserteddefectid=\"" + defect.id + "\">ok</callresult>";
    }

    private String update(Defect defect, StubServer.Request request) throws StubError {
        if (!"fresh".equals(defect.state)) {
            throw new StubError("CANNOT_UPDATE_DEFECT", "Изменить можно только новый дефект");
        }
        List<String> delete = new ArrayList<String>();
        for (String name : request.get("deletefiles").split(",")) {
            if (!name.trim().isEmpty()) {
                delete.add(name.trim());
            }
        }
        checkFiles(request.files, defect.pictures.size() - delete.size());
        setFields(defect, request);
        defect.pictures.removeAll(delete);
        addPictures(defect, request.files);
        return "<callresult result=\"1\">ok</callresult>";
    }

    private void setFields(Defect defect, StubServer.Request request) throws StubError {
        String type = request.params.containsKey("type") ? request.get("type") : defect.type == null ? "badroad" : defect.type;
        if (typeCaption(type) == null) {
            throw new StubError("INCORRECT_TYPE", "Неизвестный тип дефекта " + type);
        }
        defect.type = type;
        if (request.params.containsKey("address")) {
            defect.address = request.get("address");
        }
        if (request.params.containsKey("latitude")) {
            defect.latitude = request.get("latitude");
        }
        if (request.params.containsKey("longitude")) {
            defect.longitude = request.get("longitude");
        }
        if (request.params.containsKey("comment")) {
            defect.commentFresh = request.get("comment");
        }
        Place place = nearest(Double.parseDouble(defect.latitude), Double.parseDouble(defect.longitude));
        defect.city = place.locality;
        defect.region = place.region;
    }

    private static void checkFiles(List<Upload> files, int kept) throws StubError {
        if (files.size() + Math.max(0, kept) > MAX_FILES_COUNT) {
            throw new StubError("TOO_MANY_FILES", "Не больше " + MAX_FILES_COUNT + " фотографий");
        }
        for (Upload file : files) {
            if (file.data.length > MAX_FILE_SIZE) {
                throw new StubError("TOO_BIG_FILE", "Файл " + file.fileName + " слишком велик");
            }
        }
    }

    private void addPictures(Defect defect, List<Upload> files) {
        for (Upload file : files) {
            String name = defect.id + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
            pictures.put(name, file.data);
            defect.pictures.add(name);
        }
    }

    private String defectList(User user, StubServer.Request request) {
        List<Defect> selected = new ArrayList<Defect>();
        for (Defect defect : defects.values()) {
            if ((user == null || defect.login.equals(user.login))
                    && matches(defect.state, request.params.get("filter_status"))
                    && matches(defect.type, request.params.get("filter_type"))
                    && matches(defect.city, request.params.get("filter_city"))
                    && matches(defect.region, request.params.get("filter_rf_subject_id"))) {
                selected.add(defect);
            }
        }
        Collections.sort(selected, (a, b) -> Long.compare(b.created, a.created));
        int limit = number(request.params.get("limit"), DEFAULT_PAGE_SIZE);
        int from = Math.min(selected.size(), number(request.params.get("offset"), 0)
                + number(request.params.get("page"), 0) * limit);
        StringBuilder out = new StringBuilder("<defectslist>");
        for (Defect defect : selected.subList(from, Math.min(selected.size(), from + limit))) {
            out.append(hole(defect));
        }
        return out.append("</defectslist>").toString();
    }

    private static boolean matches(String value, String filter) {
        return filter == null || filter.isEmpty() || filter.equals(value);
    }

    private static int number(String text, int otherwise) {
        return text == null || text.isEmpty() ? otherwise : Math.max(0, Integer.parseInt(text));
    }

    private String updateMethods(String onlyState) {
        StringBuilder out = new StringBuilder();
        for (String[] state : STATES) {
            if (onlyState != null && !onlyState.equals(state[0])) {
                continue;
            }
            out.append("<state id=\"").append(state[0]).append("\">");
            for (Map.Entry<String, Map<String, String>> method : TRANSITIONS.entrySet()) {
                String next = method.getValue().get(state[0]);
                if (next != null) {
                    out.append("<method code=\"").append(method.getKey()).append("\">")
                            .append(escape(stateCaption(next))).append("</method>");
                }
            }
            out.append("</state>");
        }
        return out.toString();
    }

    private String hole(Defect defect) {
        User user = users.get(defect.login);
        StringBuilder out = new StringBuilder("<hole>");
        out.append("<id>").append(defect.id).append("</id>").append(userName(user));
        out.append("<latitude>").append(defect.latitude).append("</latitude>");
        out.append("<longitude>").append(defect.longitude).append("</longitude>");
        out.append("<address city=\"").append(escape(defect.city)).append("\" subjectrf=\"").append(defect.region)
                .append("\">").append(escape(defect.address)).append("</address>");
        out.append("<state code=\"").append(defect.state).append("\">").append(escape(stateCaption(defect.state))).append("</state>");
        out.append("<type code=\"").append(defect.type).append("\">").append(escape(typeCaption(defect.type))).append("</type>");
        out.append("<datecreated>").append(defect.created).append("</datecreated>");
        out.append("<datesent>").append(defect.sent).append("</datesent>");
        out.append("<datestatus>").append(defect.stateChanged).append("</datestatus>");
        out.append("<commentfresh>").append(escape(defect.commentFresh)).append("</commentfresh>");
        out.append("<commentfixed>").append(escape(defect.commentFixed)).append("</commentfixed>");
        out.append("<commentgibddre>").append(escape(defect.commentGibddRe)).append("</commentgibddre>");
        out.append("<pictures>");
        for (String size : new String[] {"original", "medium", "small"}) {
            out.append('<').append(size).append("><fresh>");
            for (String picture : defect.pictures) {
                out.append("<src>/pictures/").append(size).append('/').append(picture).append("</src>");
            }
            out.append("</fresh></").append(size).append('>');
        }
        return out.append("</pictures></hole>").toString();
    }

    private static String userName(User user) {
        return "<username full=\"" + escape(user.lastName + " " + user.name + " " + user.secondName) + "\"><name>"
                + escape(user.name) + "</name><secondname>" + escape(user.secondName) + "</secondname><lastname>"
                + escape(user.lastName) + "</lastname></username>";
    }

    private static String stateCaption(String code) {
        return caption(STATES, code);
    }

    private static String typeCaption(String code) {
        return caption(TYPES, code);
    }

    private static String caption(String[][] table, String code) {
        for (String[] row : table) {
            if (row[0].equals(code)) {
                return row[1];
            }
        }
        return null;
    }

    private Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double distance = Math.pow(place.lat - lat, 2) + Math.pow((place.lon - lon) * Math.cos(Math.toRadians(lat)), 2);
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** "lon,lat" gives the nearest place as house, street, locality, country; text gives the places matching it. */
    private String geocode(String query) throws StubError {
        if (query.trim().isEmpty()) {
            throw new StubError("GEOCODE_EMPTY_REQUEST", "Пустой запрос");
        }
        List<String[]> found = new ArrayList<String[]>();
        if (query.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
            String[] lonLat = query.split(",");
            double lat = Double.parseDouble(lonLat[1].trim());
            double lon = Double.parseDouble(lonLat[0].trim());
            Place place = nearest(lat, lon);
            // nothing is found over a degree away from every address of the gazetteer
            boolean near = Math.abs(place.lat - lat) <= 1 && Math.abs(place.lon - lon) <= 1;
            for (String[] object : near ? new String[][] {{"house", place.house}, {"street", place.street},
                    {"locality", place.locality}, {"country", place.country}} : new String[0][]) {
                found.add(geoObject(place, object[0], object[1]));
            }
        } else {
            String[] words = query.toLowerCase(Locale.ROOT).split("[\\s,.]+");
            for (Place place : places) {
                String text = (place.country + " " + place.locality + " " + place.street + " " + place.house)
                        .toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : words) {
                    all &= word.isEmpty() || text.contains(word);
                }
                if (all) {
                    found.add(geoObject(place, "house", place.street + ", " + place.house));
                }
            }
        }
        StringBuilder out = new StringBuilder("<GeoObjectCollection><metaDataProperty><GeocoderResponseMetaData><request>")
                .append(escape(query)).append("</request><found>").append(found.size())
                .append("</found><results>10</results></GeocoderResponseMetaData></metaDataProperty>");
        for (String[] object : found) {
            out.append("<featureMember><GeoObject><metaDataProperty><GeocoderMetaData><kind>").append(object[0])
                    .append("</kind><text>").append(escape(object[1])).append("</text><precision>exact</precision>")
                    .append("</GeocoderMetaData></metaDataProperty><name>").append(escape(object[2]))
                    .append("</name><boundedBy><Envelope><lowerCorner>").append(object[3])
                    .append("</lowerCorner><upperCorner>").append(object[3]).append("</upperCorner></Envelope>")
                    .append("</boundedBy><Point><pos>").append(object[3]).append("</pos></Point></GeoObject></featureMember>");
        }
        return out.append("</GeoObjectCollection>").toString();
    }

    private static String[] geoObject(Place place, String kind, String name) {
        String text = place.country + ", " + place.locality + ", " + place.street + ", " + place.house;
        return new String[] {kind, text, name, place.lon + " " + place.lat};
    }
}
