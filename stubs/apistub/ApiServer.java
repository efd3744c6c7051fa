// Stands in for the app's REST backend (the API behind BaseClient.BASE_URL) and for the server of
// the images and PDFs its data points at. State is loaded from a JSON seed file and kept in memory.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Serves every endpoint the app calls under "http://127.0.0.1:PORT/api/v1/", and the media files
 * under "http://127.0.0.1:PORT/media/". Answers are the app's envelope {Status, Message, Data}:
 * Status 0 on success; a refusal that the app reads from the envelope is Status -1 with HTTP 200,
 * a refusal on a call whose answer the app does not check is an HTTP error (401, 403, 409).
 */
public class ApiServer {
	static final String API_PATH = "/api/v1/";
	static final String TOKEN_HEADER = "X-StaplesAppAccessToken";
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final long SESSION_MS = 30L * 24 * 3600 * 1000;
	static final long BARCODE_MS = 30L * 60 * 1000;
	static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	static final Pattern PHONE = Pattern.compile("^[0-9]{9}$");
	static final Pattern CP3 = Pattern.compile("^[0-9]{3}$");
	static final Pattern CP4 = Pattern.compile("^[0-9]{4}$");
	static final Pattern DAY_PREFIX = Pattern.compile("^\\d{2}/\\d{2}/\\d{4}.*");

	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private final HttpServer server;
	private final File dataDir;
	/** The seed's tables; customers, offers and vouchers in it are changed in place. */
	private JsonObject data;
	private final Map<String, JsonObject> customers = new LinkedHashMap<>();
	private final Map<String, String> passwordHashes = new HashMap<>();
	private final Map<String, Long> barcodeValidatedAt = new HashMap<>();
	private final Map<String, String[]> sessions = new HashMap<>(); // token -> {IdCEC, expiry ms}
	private final List<JsonObject> claims = new ArrayList<>();
	private final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();
	private final List<JsonObject> outbox = new ArrayList<>();
	private int voucherCount;

	/** A refusal answered with an HTTP error code and Status -1. */
	static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** An answer: HTTP code, envelope, and a session token to hand back in the header (or null). */
	static class Reply {
		final int code;
		final JsonObject body;
		String token;

		Reply(int code, JsonObject body) {
			this.code = code;
			this.body = body;
		}
	}

	private ApiServer(int port, File dataFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		dataDir = dataFile.getAbsoluteFile().getParentFile();
		load(dataFile);
		server.createContext("/", this::handle);
	}

	public static ApiServer start(int port, File dataFile) throws IOException {
		ApiServer api = new ApiServer(port, dataFile);
		api.server.start();
		return api;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + API_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	public static File seedFile() {
		return new File(System.getProperty("api.data", "stubs/apistub/seed.json"));
	}

	public static void main(String[] args) throws Exception {
		ApiServer api = start(Integer.getInteger("api.port", 8080), seedFile());
		System.out.println("API stand-in at " + api.getBaseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------------------------- loading

	private void load(File dataFile) throws IOException {
		try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = (JsonObject) absoluteMedia(JsonParser.parseReader(in), "http://127.0.0.1:" + getPort() + "/");
		}
		for (JsonElement e : data.getAsJsonArray("Customers")) {
			JsonObject c = e.getAsJsonObject();
			String password = str(c, "Password");
			c.remove("Password");
			customers.put(str(c, "IdCEC"), c);
			if (!password.isEmpty())
				passwordHashes.put(str(c, "IdCEC"), hash(str(c, "IdCEC"), password));
		}
	}

	/** Turns every "media/..." string of the seed into an absolute URL on this server. */
	private static JsonElement absoluteMedia(JsonElement e, String base) {
		if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				f.setValue(absoluteMedia(f.getValue(), base));
		else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++)
				a.set(i, absoluteMedia(a.get(i), base));
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media/"))
			return new JsonPrimitive(base + e.getAsString());
		return e;
	}

	// ---------------------------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/media/") && "GET".equals(ex.getRequestMethod())) {
				serveFile(ex, path.substring(1));
				return;
			}
			String endpoint = path.startsWith(API_PATH) ? path.substring(API_PATH.length()) : path;
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			String token = ex.getRequestHeaders().getFirst(TOKEN_HEADER);
			JsonObject body = null;
			if ("POST".equals(ex.getRequestMethod())) {
				JsonElement b = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (!b.isJsonObject())
					throw new Refusal(400, "O pedido não é um objeto JSON");
				body = b.getAsJsonObject();
			}
			reply = route(ex.getRequestMethod() + " " + endpoint, query, body, token == null ? "" : token);
		} catch (Refusal r) {
			reply = new Reply(r.code, envelope(-1, r.getMessage(), null));
		} catch (RuntimeException e) {
			reply = new Reply(e instanceof com.google.gson.JsonParseException ? 400 : 500, envelope(-1, String.valueOf(e), null));
		}
		byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		if (reply.token != null)
			ex.getResponseHeaders().set(TOKEN_HEADER, reply.token);
		ex.sendResponseHeaders(reply.code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply route(String call, Map<String, String> q, JsonObject b, String token) {
		String idCec = q.containsKey("IdCEC") ? q.get("IdCEC") : "";
		switch (call) {
			case "POST Customer/ValidateCard": return validateCard(b);
			case "POST Customer/ValidatePassword": return validatePassword(b);
			case "POST Customer/RecoverPass": return recoverPassword(b);
			case "POST Customer/ValidateBarcode": return validateBarcode(b);
			case "POST Customer/SetPassword": return setPassword(b);
			case "POST Customer/UpdateCustomer": return updateCustomer(b, token);
			case "POST Customer/CustomerData": return ok(authorised(token, str(b, "IdCEC")));
			case "POST Customer/GetCardStatus": return ok(cardStatus(authorised(token, str(b, "IdCEC"))));
			case "GET Customer/GetMultivantagensList": return ok(data.get("Prizes"));
			case "POST Customer/TradeMultivantagensPoints": return trade(b, token);
			case "POST Customer/GetAllMyVouchers": return ok(myVouchers(authorised(token, str(b, "IdCEC"))));
			case "GET VoucherOffers/GetOffers": return ok(offers(idCec));
			case "POST VoucherOffers/ClaimOffer": return claimOffer(b);
			case "GET News": return ok(listing("News", idCec));
			case "GET Promotions": return ok(listing("Promotions", idCec));
			case "GET highlights": return ok(listing("Highlights", idCec));
			case "GET Booklets": return ok(listing("Booklets", idCec));
			case "GET PromotionalCodes": return ok(promoCodes(idCec));
			case "GET RecommendedApps": return ok(recommendedApps(idCec, q.get("OSType")));
			case "GET Stores": return ok(data.get("Stores"));
			case "GET Services": return ok(services());
			case "GET Professions": return ok(professions());
			case "GET Info": return ok(data.get("Info"));
			case "GET StaticTexts": return ok(staticTexts(q));
			case "GET Products": return product(q.get("ean13"));
			case "POST PushNotifications/Register/": return register(b, token);
			default: throw new Refusal(404, "Endereço desconhecido: " + call);
		}
	}

	private void serveFile(HttpExchange ex, String relative) throws IOException {
		File f = new File(dataDir, relative);
		boolean inside = f.getCanonicalPath().startsWith(new File(dataDir, "media").getCanonicalPath() + File.separator);
		if (!inside || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		ex.getResponseHeaders().set("Content-Type", relative.endsWith(".pdf") ? "application/pdf" : "image/png");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	// ---------------------------------------------------------------------------------- login

	private Reply validateCard(JsonObject b) {
		JsonObject c = card(b);
		if (c == null)
			return reply(-1, "CARD_DOES_NOT_EXIST", null);
		boolean registered = passwordHashes.containsKey(str(c, "IdCEC"));
		return reply(0, registered ? "PROCEED_TO_PASSWORD" : "PROCEED_TO_BARCODE", null);
	}

	private Reply validatePassword(JsonObject b) {
		JsonObject c = card(b);
		String id = c == null ? "" : str(c, "IdCEC");
		if (c == null || !hash(id, str(b, "Password")).equals(passwordHashes.get(id)))
			return reply(-1, "WRONG_PASSWORD", null);
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new String[] {id, String.valueOf(System.currentTimeMillis() + SESSION_MS)});
		JsonObject d = new JsonObject();
		d.addProperty("SToken", token);
		d.add("CustomerData", c);
		Reply r = reply(0, "", d);
		r.token = token;
		return r;
	}

	private Reply recoverPassword(JsonObject b) {
		JsonObject c = card(b);
		if (c == null || str(b, "Email").isEmpty() || !str(b, "Email").equalsIgnoreCase(str(c, "Email")))
			return reply(-1, "EMAIL_DOES_NOT_MATCH", null);
		JsonObject mail = new JsonObject();
		mail.addProperty("To", str(c, "Email"));
		mail.addProperty("IdCEC", str(c, "IdCEC"));
		mail.addProperty("ResetToken", UUID.randomUUID().toString());
		mail.addProperty("SentAt", LocalDateTime.now().format(DATE));
		outbox.add(mail);
		return reply(0, "EMAIL_SENT", null);
	}

	private Reply validateBarcode(JsonObject b) {
		JsonObject c = card(b);
		if (c == null || passwordHashes.containsKey(str(c, "IdCEC")) || !str(c, "CardBarcode").equals(str(b, "Barcode")))
			return reply(-1, "BARCODE_DOES_NOT_EXIST", null);
		barcodeValidatedAt.put(str(c, "IdCEC"), System.currentTimeMillis());
		return reply(0, "BARCODE_ACCEPTED", new JsonPrimitive(str(c, "IdCEC")));
	}

	private Reply setPassword(JsonObject b) {
		String id = str(b, "IdCEC");
		String password = str(b, "NewPassword");
		Long validatedAt = barcodeValidatedAt.get(id);
		if (validatedAt == null || System.currentTimeMillis() - validatedAt > BARCODE_MS || passwordHashes.containsKey(id))
			return reply(-1, "BARCODE_NOT_VALIDATED", null);
		if (password.length() < 6 || password.length() > 15)
			return reply(-1, "PASSWORD_SIZE", null);
		passwordHashes.put(id, hash(id, password));
		barcodeValidatedAt.remove(id);
		return reply(0, "PASSWORD_SET", null);
	}

	/** The customer of the card in the body, the numbers left-padded as the app pads them. */
	private JsonObject card(JsonObject b) {
		String store = pad(str(b, "CardStore"), 2);
		String number = pad(str(b, "CardCust"), 6);
		for (JsonObject c : customers.values())
			if (str(c, "StoreNumber").equals(store) && str(c, "CardNumber").equals(number))
				return c;
		return null;
	}

	/** The customer of a valid session token, which must be the customer the body names. */
	private JsonObject authorised(String token, String idCec) {
		String[] session = sessions.get(token);
		if (session == null || Long.parseLong(session[1]) < System.currentTimeMillis())
			throw new Refusal(401, "Sessão inválida");
		if (!session[0].equals(idCec))
			throw new Refusal(403, "Sessão de outro cliente");
		return customers.get(idCec);
	}

	// ---------------------------------------------------------------------------------- account

	private Reply updateCustomer(JsonObject b, String token) {
		JsonObject c = authorised(token, str(b, "IdCEC"));
		String[] checks = {"Email", "Phone", "PhoneMobile", "CP3", "CP4"};
		Pattern[] patterns = {EMAIL, PHONE, PHONE, CP3, CP4};
		for (int i = 0; i < checks.length; i++)
			if (!str(b, checks[i]).isEmpty() && !patterns[i].matcher(str(b, checks[i])).matches())
				return reply(-1, "Campo inválido: " + checks[i], null);
		String birth = str(b, "DateOfBirth");
		if (!birth.isEmpty() && !DAY_PREFIX.matcher(birth).matches())
			return reply(-1, "Campo inválido: DateOfBirth", null);
		JsonObject profession = null;
		int professionId = b.has("ProfessionId") ? b.get("ProfessionId").getAsInt() : c.get("ProfessionId").getAsInt();
		for (JsonElement p : data.getAsJsonArray("Professions"))
			if (p.getAsJsonObject().get("Id").getAsInt() == professionId)
				profession = p.getAsJsonObject();
		if (profession == null && professionId != 0)
			return reply(-1, "Campo inválido: ProfessionId", null);

		for (String f : new String[] {"Email", "Phone", "PhoneMobile", "Address", "City", "CP3", "CP4", "CPLocation", "Gender",
				"SendEmail", "SendPhone", "SendPostal", "SendSMS"})
			if (b.has(f) && !b.get(f).isJsonNull())
				c.add(f, b.get(f));
		if (b.has("DateOfBirth"))
			c.addProperty("DateOfBirth", birth.isEmpty() ? "" : birth.substring(0, 10) + " 00:00:00");
		c.addProperty("ProfessionId", professionId);
		c.addProperty("Profession", profession == null ? "" : str(profession, "Name"));
		return reply(0, "", c);
	}

	/** Amounts of the current period against the rule's threshold, per category OS and CC. */
	private JsonObject cardStatus(JsonObject c) {
		JsonObject ledger = new JsonObject();
		for (JsonElement l : data.getAsJsonArray("CardStatus"))
			if (str(l.getAsJsonObject(), "IdCEC").equals(str(c, "IdCEC")))
				ledger = l.getAsJsonObject();
		JsonObject s = new JsonObject();
		s.addProperty("EmmittedOn", str(ledger, "EmmittedOn"));
		s.addProperty("UpdatedOn", ledger.has("UpdatedOn") ? str(ledger, "UpdatedOn") : LocalDateTime.now().format(DAY));
		s.addProperty("AccumulateUntil", str(ledger, "AccumulateUntil"));
		for (String cat : new String[] {"OS", "CC"}) {
			JsonObject l = ledger.has(cat) ? ledger.getAsJsonObject(cat) : new JsonObject();
			double accumulated = l.has("Accumulated") ? l.get("Accumulated").getAsDouble() : 0;
			double missing = Math.max(0, data.getAsJsonObject("CardStatusRules").get(cat).getAsDouble() - accumulated);
			String message = str(l, "Message");
			s.addProperty("Accumulated" + cat, money(accumulated));
			s.addProperty("Reimburse" + cat, money(l.has("Reimburse") ? l.get("Reimburse").getAsDouble() : 0));
			s.addProperty("Missing" + cat, money(missing));
			s.addProperty("ShowSpecialMsg" + cat, !message.isEmpty() || missing == 0);
			s.addProperty("Message" + cat, message.isEmpty() && missing == 0 ? "Atingiu o valor do próximo reembolso." : message);
		}
		return s;
	}

	private Reply trade(JsonObject b, String token) {
		JsonObject c = authorised(token, str(b, "IdCEC"));
		JsonObject prize = find("Prizes", "PrizeId", b.has("PrizeId") ? b.get("PrizeId").getAsInt() : -1);
		if (prize == null)
			throw new Refusal(409, "Prémio inexistente");
		int points = Integer.parseInt(str(c, "AvailablePoints"));
		int needed = prize.get("PointsNeeded").getAsInt();
		if (points < needed)
			throw new Refusal(409, "Pontos insuficientes");
		c.addProperty("AvailablePoints", String.valueOf(points - needed));
		LocalDateTime end = LocalDateTime.now().plusDays(90).withHour(23).withMinute(59).withSecond(59);
		JsonObject v = newVoucher(str(c, "IdCEC"), "MV", str(prize, "Value"), str(prize, "ValueUnit"), str(prize, "Description"),
				"Vale obtido com pontos Multivantagens.", end.format(DATE), "Válido até " + end.format(DAY), "GREEN_VOUCHER");
		return reply(0, "", new JsonPrimitive(str(v, "Code")));
	}

	private JsonArray myVouchers(JsonObject c) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("Vouchers")) {
			JsonObject v = e.getAsJsonObject();
			if (str(v, "IdCEC").equals(str(c, "IdCEC")) && !(v.has("Redeemed") && v.get("Redeemed").getAsBoolean()) && inWindow(v))
				out.add(without(v, "IdCEC", "Redeemed"));
		}
		return out;
	}

	private JsonObject newVoucher(String idCec, String prefix, String value, String unit, String description, String message,
			String endDate, String validDate, String theme) {
		JsonObject v = new JsonObject();
		v.addProperty("IdCEC", idCec);
		v.addProperty("Code", String.format("%s-%s-%04d", prefix, idCec, ++voucherCount));
		v.addProperty("Value", value);
		v.addProperty("ValueUnit", unit);
		v.addProperty("Description", description);
		v.addProperty("Message", message);
		v.addProperty("StartDate", LocalDateTime.now().format(DATE));
		v.addProperty("EndDate", endDate);
		v.addProperty("ValidDate", validDate);
		v.addProperty("VoucherColorTheme", theme);
		v.addProperty("Redeemed", false);
		data.getAsJsonArray("Vouchers").add(v);
		return v;
	}

	// ---------------------------------------------------------------------------------- offers

	private JsonArray offers(String idCec) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("Offers")) {
			JsonObject o = e.getAsJsonObject();
			if (inWindow(o) && o.get("Available").getAsInt() > 0 && !claimed(o.get("OfferId").getAsInt(), idCec))
				out.add(o);
		}
		return out;
	}

	private boolean claimed(int offerId, String idCec) {
		for (JsonObject claim : claims)
			if (!idCec.isEmpty() && claim.get("OfferId").getAsInt() == offerId && str(claim, "IdCEC").equals(idCec))
				return true;
		return false;
	}

	/** A guest (IdCEC "") only takes one from the count; a customer also gets the voucher. */
	private Reply claimOffer(JsonObject b) {
		String idCec = str(b, "IdCEC");
		JsonObject o = find("Offers", "OfferId", b.has("OfferId") ? b.get("OfferId").getAsInt() : -1);
		if (o == null || !inWindow(o))
			throw new Refusal(409, "Oferta inexistente ou fora de prazo");
		if (o.get("Available").getAsInt() <= 0)
			throw new Refusal(409, "Oferta esgotada");
		if (!idCec.isEmpty() && !customers.containsKey(idCec))
			throw new Refusal(409, "Cliente desconhecido");
		if (claimed(o.get("OfferId").getAsInt(), idCec))
			throw new Refusal(409, "Oferta já reclamada");
		o.addProperty("Available", o.get("Available").getAsInt() - 1);
		JsonObject claim = new JsonObject();
		claim.add("OfferId", o.get("OfferId"));
		claim.addProperty("IdCEC", idCec);
		claim.addProperty("At", LocalDateTime.now().format(DATE));
		claims.add(claim);
		String code = "";
		if (!idCec.isEmpty()) {
			code = str(o, "Code");
			newVoucher(idCec, "FL", str(o, "Value"), str(o, "ValueUnit"), str(o, "Description"), str(o, "Message"),
					str(o, "EndDate"), str(o, "ValidDate"), str(o, "VoucherColorTheme")).addProperty("Code", code);
		}
		return reply(0, "", new JsonPrimitive(code));
	}

	// ---------------------------------------------------------------------------------- content

	/** Items inside their date window, for everyone or for the customer type they name in Audience. */
	private JsonArray listing(String table, String idCec) {
		JsonObject c = customers.get(idCec);
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(table)) {
			JsonObject o = e.getAsJsonObject();
			String audience = str(o, "Audience");
			if (inWindow(o) && (audience.isEmpty() || c != null && audience.equals(str(c, "CustomerType"))))
				out.add(without(o, "Audience"));
		}
		return out;
	}

	private JsonArray promoCodes(String idCec) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("PromoCodes")) {
			JsonObject p = e.getAsJsonObject();
			if (inWindow(p) && (str(p, "IdCEC").isEmpty() || str(p, "IdCEC").equals(idCec)))
				out.add(without(p, "IdCEC"));
		}
		return out;
	}

	private JsonArray recommendedApps(String idCec, String os) {
		JsonArray out = new JsonArray();
		for (JsonElement e : listing("RecommendedApps", idCec))
			if (str(e.getAsJsonObject(), "OS").equals(os))
				out.add(e);
		return out;
	}

	private JsonArray services() {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("Services")) {
			if (!inWindow(e.getAsJsonObject()))
				continue;
			JsonObject s = without(e.getAsJsonObject(), "StoreIds");
			JsonArray descriptions = new JsonArray();
			for (JsonElement d : s.getAsJsonArray("ServicesDescriptionsList"))
				if (inWindow(d.getAsJsonObject()))
					descriptions.add(d);
			s.add("ServicesDescriptionsList", descriptions);
			JsonArray stores = new JsonArray();
			for (JsonElement id : e.getAsJsonObject().getAsJsonArray("StoreIds"))
				stores.add(find("Stores", "Id", id.getAsInt()));
			s.add("ServicesStoreList", stores);
			out.add(s);
		}
		return out;
	}

	/** Sorted by Order, which the profession spinner takes as the position. */
	private JsonArray professions() {
		List<JsonElement> list = new ArrayList<>(data.getAsJsonArray("Professions").asList());
		list.sort(Comparator.comparingInt(p -> p.getAsJsonObject().get("Order").getAsInt()));
		JsonArray out = new JsonArray();
		list.forEach(out::add);
		return out;
	}

	/** All texts without a type argument; with one, the texts of exactly that type ("" matches none). */
	private JsonArray staticTexts(Map<String, String> q) {
		JsonArray out = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("StaticTexts"))
			if (!q.containsKey("type") || str(e.getAsJsonObject(), "Type").equals(q.get("type")))
				out.add(e);
		return out;
	}

	private Reply product(String ean) {
		for (JsonElement e : data.getAsJsonArray("Products"))
			if (str(e.getAsJsonObject(), "Ean13").equals(ean))
				return ok(e);
		return reply(-1, "PRODUCT_NOT_FOUND", null);
	}

	/** Keyed by MachineKey. A device of a customer needs that customer's session; a guest's needs none. */
	private Reply register(JsonObject b, String token) {
		String idCec = str(b, "IdCEC");
		if (!idCec.isEmpty())
			authorised(token, idCec);
		if (str(b, "MachineKey").isEmpty())
			return reply(-1, "MachineKey em falta", null);
		JsonObject r = new JsonObject();
		r.addProperty("OS", str(b, "OS"));
		r.addProperty("IdCEC", idCec);
		r.addProperty("LastSeen", LocalDateTime.now().format(DATE));
		pushRegistrations.put(str(b, "MachineKey"), r);
		return reply(0, "", new JsonPrimitive(""));
	}

	// ---------------------------------------------------------------------------------- helpers

	private JsonObject envelope(int status, String message, JsonElement d) {
		JsonObject o = new JsonObject();
		o.addProperty("Status", status);
		o.addProperty("Message", message);
		o.add("Data", d);
		return o;
	}

	private Reply reply(int status, String message, JsonElement d) {
		return new Reply(200, envelope(status, message, d));
	}

	private Reply ok(JsonElement d) {
		return reply(0, "", d);
	}

	private JsonObject find(String table, String key, int id) {
		for (JsonElement e : data.getAsJsonArray(table))
			if (e.getAsJsonObject().get(key).getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	/** True if now is inside [StartDate, EndDate]; a blank date leaves that side open. */
	private static boolean inWindow(JsonObject o) {
		LocalDateTime now = LocalDateTime.now();
		String start = str(o, "StartDate");
		String end = str(o, "EndDate");
		return (start.isEmpty() || !now.isBefore(LocalDateTime.parse(start, DATE)))
				&& (end.isEmpty() || !now.isAfter(LocalDateTime.parse(end, DATE)));
	}

	private static JsonObject without(JsonObject o, String... keys) {
		JsonObject copy = o.deepCopy();
		for (String k : keys)
			copy.remove(k);
		return copy;
	}

	/** The string value of a field, "" when absent or null. */
	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String pad(String s, int size) {
		s = s.trim();
		while (s.length() < size)
			s = "0" + s;
		return s;
	}

	private static String money(double value) {
		return String.format(new Locale("pt", "PT"), "%.2f", value);
	}

	private static String hash(String idCec, String password) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((idCec + ":" + password).getBytes(StandardCharsets.UTF_8));
			StringBuilder s = new StringBuilder();
			for (byte x : d)
				s.append(String.format("%02x", x));
			return s.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}
}
