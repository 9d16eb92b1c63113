/*
 * 城市公共服务 App（com.cn.talvelor.pu）后台的替身服务器。
 *
 * 真正的后台（固定地址上的 ASP.NET .ashx 处理程序）无法获得，这里用 JDK 自带的
 * com.sun.net.httpserver.HttpServer 在 127.0.0.1 上提供 App 调用的全部处理程序：
 * 启动时把种子数据（stubs/server/seed.json）读进内存，之后注册、登录、列表、详情、
 * 身份核验、上传、在线申请、提醒、反馈、版本检查等都在这份内存数据上真正地查询和修改，
 * 静态文件取自 stubs/server/files/**。App 的四个主机（主后台、反馈主机、第二服务网点主机、
 * 升级主机）都指向同一个替身，所以一个服务器回答全部请求。
 *
 * 替身目录由系统属性 pu.stub.dir 给出，默认 "stubs/server"（从项目根目录运行）。
 * 只依赖 JDK 与 fastjson 1.2.83。
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

	/** 所有 JSON 应答的 Content-Type（App 有的地方不带字符集解码，必须写明 utf-8） */
	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	/** ASP.NET 会话 Cookie 的名字 */
	private static final String SESSION_COOKIE = "ASP.NET_SessionId";
	/** 会话令牌用的字符（与 ASP.NET 的会话号同样只有小写字母和 0-5） */
	private static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz012345";
	/** 城市所在时区：日志时间、业务号、上传文件名都按它书写 */
	private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");
	/** App 的街道宫格只有 16 格，多一条就崩溃 */
	private static final int MAX_STREETS = 16;
	/** 在线申请没有选中受理中心时的受理单位名 */
	private static final String DEFAULT_CENTRE = "网上办事大厅";

	/** DicInfo.ashx?DicType=0 的 12 个代码表，顺序即输出顺序 */
	private static final String[] DIC_KEYS = {"C014", "C026", "C028", "C029", "C036", "C159",
			"Y003", "Y004", "Y005", "Y0053", "Y006", "Y0098"};
	/** 服务网点行的 16 个键（org.json 逐个 getString，少一个就中断整个循环） */
	private static final String[] CENTRE_KEYS = {"Id", "Name", "Tel", "Address", "Street", "StreetName",
			"Dm", "Ln", "waitNum", "QNum", "QDNum", "Qtime", "Timeup", "Timedown", "Ctime", "ImgInfo"};

	// 处理程序路径（一律小写，匹配时不分大小写）
	private static final String P_REGISTER = "/ajax/user/add.ashx";
	private static final String P_LOGIN = "/ajax/user/login.ashx";
	private static final String P_INFOTABLE = "/ajax/infotable.ashx";
	private static final String P_SINFO = "/ajax/sinfo.ashx";
	private static final String P_CKUSER = "/ajax/client/ckuser.ashx";
	private static final String P_DICINFO = "/ajax/client/dicinfo.ashx";
	private static final String P_UPLOAD = "/ajax/client/uploadclient.ashx";
	private static final String P_JKSL = "/ajax/client/yl/jksl.ashx";
	private static final String P_DYHC = "/ajax/client/sb/dyhc.ashx";
	private static final String P_SYSQ = "/ajax/client/js/sysq.ashx";
	private static final String P_REMIND = "/ajax/bus/getremind.ashx";
	private static final String P_NOTE = "/api/apknoteadd.ashx";
	private static final String P_UPDATE = "/app/up.json";

	private final HttpServer http;
	private final ExecutorService pool;
	private final File filesDir;
	private final String baseUrl;
	private final CountDownLatch stopped = new CountDownLatch(1);
	private volatile boolean available = true;
	private volatile String version;

	/** 所有内存数据都在这把锁下读写 */
	private final Object lock = new Object();
	private String seedVersion;
	private String updateDes;
	private final List<JSONObject> streets = new ArrayList<JSONObject>();
	private final List<JSONObject> centres = new ArrayList<JSONObject>();
	private final List<JSONObject> guides = new ArrayList<JSONObject>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final List<JSONObject> users = new ArrayList<JSONObject>();
	private final List<JSONObject> business = new ArrayList<JSONObject>();
	private final Map<String, JSONArray> dic = new LinkedHashMap<String, JSONArray>();
	private final JSONArray places = new JSONArray();
	/** 会话令牌 → 用户 */
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** 已经核验过的身份（证件号大写 + "|" + 姓名） */
	private final Set<String> checkedIdentities = new HashSet<String>();
	private final List<String> notes = new ArrayList<String>();
	private final List<Map<String, String>> applications = new ArrayList<Map<String, String>>();
	/** 上传的文件：小写相对路径 → 内容 */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int uploadSeq;
	private int businessSeq;
	private int nextUserId = 1;
	private int nextBusinessId = 1;
	private final SecureRandom random = new SecureRandom();

	// ------------------------------------------------------------------ 启停与公开接口

	/**
	 * 读入种子数据，在 127.0.0.1:port 上启动（port 为 0 时任选空闲端口）并返回服务器。
	 */
	public static BackendServer start(int port) {
		File dir = new File(System.getProperty("pu.stub.dir", "stubs/server"));
		BackendServer server = new BackendServer(dir, port);
		server.http.start();
		return server;
	}

	private BackendServer(File dir, int port) {
		this.filesDir = new File(dir, "files");
		File seed = new File(dir, "seed.json");
		try {
			loadSeed(seed);
		} catch (IOException e) {
			throw new IllegalStateException("无法读取种子数据 " + seed.getAbsolutePath(), e);
		}
		HttpServer created;
		try {
			created = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
		} catch (IOException e) {
			throw new IllegalStateException("无法监听 127.0.0.1:" + port, e);
		}
		this.http = created;
		final AtomicInteger threadNo = new AtomicInteger();
		this.pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-backend-" + threadNo.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** 停止服务器并释放端口 */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		try {
			pool.awaitTermination(2, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		stopped.countDown();
	}

	/** false：每个请求都回 503 空应答（App 看到的是不应答的服务器）；true：恢复正常 */
	public void setAvailable(boolean available) {
		this.available = available;
	}

	/** up.json 回答的版本号；null 恢复为种子里的版本 */
	public void setVersion(String version) {
		this.version = version;
	}

	/** APKNoteAdd.ashx 收到的反馈文字（副本） */
	public List<String> getNotes() {
		synchronized (lock) {
			return new ArrayList<String>(notes);
		}
	}

	/** 所有提交过的在线申请的表单字段（副本），另有键 "_handler" 记处理程序路径 */
	public List<Map<String, String>> getApplications() {
		synchronized (lock) {
			List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
			for (Map<String, String> app : applications) {
				copy.add(new LinkedHashMap<String, String>(app));
			}
			return copy;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 0;
		BackendServer server = start(port);
		System.out.println("stand-in backend: " + server.getBaseUrl());
		System.out.flush();
		server.stopped.await();
	}

	// ------------------------------------------------------------------ 种子数据

	private void loadSeed(File file) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), UTF8);
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		JSONObject root = JSON.parseObject(text);
		if (root == null) {
			throw new IOException("种子文件为空: " + file);
		}
		long now = System.currentTimeMillis();
		seedVersion = str(root.get("version"));
		if (seedVersion.length() == 0) {
			seedVersion = "1.0";
		}
		updateDes = str(root.get("updateDes"));
		if (updateDes.length() == 0) {
			updateDes = "修复若干问题";
		}

		// 街道
		for (JSONObject s : objects(root, "streets")) {
			if (streets.size() >= MAX_STREETS) {
				System.err.println("种子里的街道超过 " + MAX_STREETS + " 条，多出的不用");
				break;
			}
			JSONObject row = new JSONObject(true);
			row.put("Id", str(s.get("Id")));
			row.put("Street", str(s.get("Street")));
			streets.add(row);
		}

		// 服务网点：16 个键全是字符串
		for (JSONObject c : objects(root, "centres")) {
			JSONObject row = new JSONObject(true);
			for (String key : CENTRE_KEYS) {
				row.put(key, str(c.get(key)));
			}
			if (row.getString("StreetName").length() == 0) {
				JSONObject street = findById(streets, row.getString("Street"));
				row.put("StreetName", street == null ? "" : street.getString("Street"));
			}
			row.put("Ctime", aspDate(toMillis(c.get("Ctime"), now)));
			try {
				Double.parseDouble(row.getString("Dm"));
				Double.parseDouble(row.getString("Ln"));
			} catch (NumberFormatException e) {
				throw new IOException("服务网点 " + row.getString("Id") + " 的经纬度不是数字");
			}
			for (String pic : row.getString("ImgInfo").split(",")) {
				if (pic.trim().length() > 0 && findFile(pic.trim()) == null) {
					System.err.println("服务网点图片不存在: " + pic);
				}
			}
			centres.add(row);
		}

		// 办事指南：GuideInfoItem 的全部键，五段正文绝不为 null
		for (JSONObject g : objects(root, "guides")) {
			JSONObject row = new JSONObject(true);
			int id = intOf(g.get("Id"), 0);
			long ctime = toMillis(g.get("Ctime"), now);
			row.put("Id", id);
			row.put("GuideNum", str(g.get("GuideNum")));
			row.put("Title", str(g.get("Title")));
			row.put("CatePart", str(g.get("CatePart")));
			row.put("Cate", intOf(g.get("Cate"), 0));
			row.put("IsLaunch", intOf(g.get("IsLaunch"), 1));
			row.put("Ctime", aspDate(ctime));
			row.put("Contents", str(g.get("Contents")));
			row.put("Author", str(g.get("Author")));
			row.put("Utime", aspDate(g.get("Utime") == null ? ctime : toMillis(g.get("Utime"), ctime)));
			row.put("IsView", intOf(g.get("IsView"), 0));
			row.put("IsDel", intOf(g.get("IsDel"), 0));
			row.put("Law", str(g.get("Law")));
			row.put("Policy", str(g.get("Policy")));
			row.put("Condition", str(g.get("Condition")));
			row.put("FileDoc", str(g.get("FileDoc")));
			String guideId = str(g.get("GuideId"));
			row.put("GuideId", guideId.length() == 0 ? String.valueOf(id) : guideId);
			row.put("synfile", "");
			guides.add(row);
		}

		// 公告通知（PolicyTB）
		for (JSONObject n : objects(root, "notices")) {
			JSONObject row = new JSONObject(true);
			row.put("Id", intOf(n.get("Id"), 0));
			row.put("Title", str(n.get("Title")));
			row.put("Cate", intOf(n.get("Cate"), 0));
			row.put("HeadPic", str(n.get("HeadPic")));
			row.put("Contents", str(n.get("Contents")));
			row.put("Ctime", aspDate(toMillis(n.get("Ctime"), now)));
			row.put("Author", str(n.get("Author")));
			row.put("IsDel", intOf(n.get("IsDel"), 0));
			notices.add(row);
		}

		// 用户（内部记录，含密码；对外一律经 userRow 输出）
		for (JSONObject u : objects(root, "users")) {
			JSONObject row = new JSONObject(true);
			String id = str(u.get("Id"));
			if (id.length() == 0) {
				id = String.valueOf(nextUserId);
			}
			row.put("Id", id);
			row.put("UUser", str(u.get("UUser")));
			row.put("UPd", str(u.get("UPd")));
			row.put("UName", str(u.get("UName")));
			row.put("UNum", str(u.get("UNum")));
			row.put("UTel", str(u.get("UTel")));
			row.put("UEmail", str(u.get("UEmail")));
			row.put("UCreate", aspDate(toMillis(u.get("UCreate"), now)));
			row.put("UCate", intOf(u.get("UCate"), 0));
			row.put("UType", intOf(u.get("UType"), 0));
			row.put("IsDel", intOf(u.get("IsDel"), 0));
			users.add(row);
			nextUserId = Math.max(nextUserId, intOf(id, 0) + 1);
		}

		// 业务办理记录（BusinessQueryItem）
		for (JSONObject b : objects(root, "business")) {
			long ctime = toMillis(b.get("Ctime"), now);
			JSONObject row = new JSONObject(true);
			String id = str(b.get("Id"));
			if (id.length() == 0) {
				id = String.valueOf(nextBusinessId);
			}
			row.put("Id", id);
			row.put("DName", str(b.get("DName")));
			row.put("IDCard", str(b.get("IDCard")));
			row.put("DNumber", str(b.get("DNumber")));
			row.put("Types", str(b.get("Types")));
			row.put("Logs", str(b.get("Logs")));
			row.put("TName", str(b.get("TName")));
			row.put("IsView", intOf(b.get("IsView"), 0));
			row.put("IsDel", intOf(b.get("IsDel"), 0));
			row.put("Ctime", aspDate(ctime));
			row.put("Utime", aspDate(b.get("Utime") == null ? ctime : toMillis(b.get("Utime"), ctime)));
			business.add(row);
			nextBusinessId = Math.max(nextBusinessId, intOf(id, 0) + 1);
		}

		// 代码表：12 个都必须有且非空；C028 的 id 是字符串，其余是整数
		JSONObject dicSeed = root.getJSONObject("dic");
		for (String key : DIC_KEYS) {
			JSONArray list = dicSeed == null ? null : dicSeed.getJSONArray(key);
			if (list == null || list.isEmpty()) {
				throw new IOException("种子里缺少代码表 " + key);
			}
			JSONArray out = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				JSONObject item = list.getJSONObject(i);
				JSONObject row = new JSONObject(true);
				if ("C028".equals(key)) {
					row.put("id", str(item.get("id")));
				} else {
					row.put("id", intOf(item.get("id"), 0));
				}
				row.put("text", str(item.get("text")));
				out.add(row);
			}
			dic.put(key, out);
		}

		// 户籍地 / 现居地
		for (JSONObject p : objects(root, "places")) {
			JSONObject row = new JSONObject(true);
			row.put("CName", str(p.get("CName")));
			row.put("CCode", str(p.get("CCode")));
			places.add(row);
		}
	}

	/** 取种子里某个数组的全部对象；缺少时为空表 */
	private static List<JSONObject> objects(JSONObject root, String key) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = root.getJSONArray(key);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				list.add(array.getJSONObject(i));
			}
		}
		return list;
	}

	// ------------------------------------------------------------------ 请求分发

	/** 一个已解析的请求：参数来自查询串和 urlencoded 表单体，名字不分大小写 */
	private static final class Request {
		String method;
		String path;
		String lowerPath;
		Headers headers;
		byte[] body;
		String contentType;
		/** 按名字查参数（不分大小写，先查询串后表单，先到的为准） */
		final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		/** 原样的字段名和值，按出现顺序 */
		final Map<String, String> fields = new LinkedHashMap<String, String>();

		/** 参数值（去掉首尾空白），没有时为 "" */
		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		/** 参数原值，没有时为 null */
		String raw(String name) {
			return params.get(name);
		}

		void add(String name, String value) {
			if (name.length() == 0) {
				return;
			}
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
			if (!fields.containsKey(name)) {
				fields.put(name, value);
			}
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readBody(exchange.getRequestBody());
			if (!available) {
				send(exchange, 503, null, null);
				return;
			}
			Request req = parseRequest(exchange, body);
			if (!route(exchange, req)) {
				serveStatic(exchange, req);
			}
		} catch (Exception e) {
			System.err.println("处理请求出错: " + exchange.getRequestURI());
			e.printStackTrace();
			try {
				send(exchange, 500, null, null);
			} catch (IOException ignored) {
				// 应答头已经发出，只能放弃
			}
		} finally {
			exchange.close();
		}
	}

	private Request parseRequest(HttpExchange exchange, byte[] body) {
		Request req = new Request();
		req.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
		String path = exchange.getRequestURI().getPath();
		if (path == null || path.length() == 0) {
			path = "/";
		}
		// App 拼接地址时可能多出斜杠
		path = path.replaceAll("/{2,}", "/");
		req.path = path;
		req.lowerPath = path.toLowerCase(Locale.ROOT);
		req.headers = exchange.getRequestHeaders();
		req.body = body;
		String ct = req.headers.getFirst("Content-Type");
		req.contentType = ct == null ? "" : ct;
		parseForm(exchange.getRequestURI().getRawQuery(), req);
		String lowerCt = req.contentType.toLowerCase(Locale.ROOT);
		boolean form = lowerCt.contains("application/x-www-form-urlencoded")
				|| (lowerCt.length() == 0 && !"GET".equals(req.method));
		if (form && body.length > 0) {
			parseForm(new String(body, LATIN1), req);
		}
		return req;
	}

	/** 返回 true 表示是已知的处理程序并已应答 */
	private boolean route(HttpExchange exchange, Request req) throws IOException {
		String p = req.lowerPath;
		String json;
		if (P_UPLOAD.equals(p)) {
			json = upload(req);
		} else {
			synchronized (lock) {
				if (P_REGISTER.equals(p)) {
					json = register(req);
				} else if (P_LOGIN.equals(p)) {
					json = login(req, exchange);
				} else if (P_INFOTABLE.equals(p)) {
					json = infotable(req);
				} else if (P_SINFO.equals(p)) {
					json = sinfo(req);
				} else if (P_CKUSER.equals(p)) {
					json = checkUser(req);
				} else if (P_DICINFO.equals(p)) {
					json = dicInfo(req);
				} else if (P_JKSL.equals(p)) {
					json = submit(req, P_JKSL, "养老服务金卡");
				} else if (P_DYHC.equals(p)) {
					json = submit(req, P_DYHC, "社保待遇核查");
				} else if (P_SYSQ.equals(p)) {
					json = submit(req, P_SYSQ, "生育服务办证");
				} else if (P_REMIND.equals(p)) {
					json = remind(req);
				} else if (P_NOTE.equals(p)) {
					json = note(req);
				} else if (P_UPDATE.equals(p)) {
					json = update();
				} else {
					return false;
				}
			}
		}
		exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		send(exchange, 200, JSON_TYPE, json.getBytes(UTF8));
		return true;
	}

	// ------------------------------------------------------------------ 账号

	/** 注册：账号已存在则失败 */
	private String register(Request req) {
		String account = req.get("UUser");
		String password = req.get("UPd");
		JSONObject out = new JSONObject(true);
		if (account.length() == 0 || password.length() == 0) {
			out.put("Result", 0);
			out.put("ResultInfo", "用户名和密码不能为空");
			return out.toJSONString();
		}
		if (findUser(account) != null) {
			out.put("Result", 0);
			out.put("ResultInfo", "用户已存在");
			return out.toJSONString();
		}
		String name = req.get("UName");
		JSONObject user = new JSONObject(true);
		user.put("Id", String.valueOf(nextUserId++));
		user.put("UUser", account);
		user.put("UPd", password);
		user.put("UName", name.length() == 0 ? account : name);
		user.put("UNum", req.get("UNum"));
		user.put("UTel", req.get("UTel"));
		user.put("UEmail", req.get("UEmail"));
		user.put("UCreate", aspDate(System.currentTimeMillis()));
		user.put("UCate", 0);
		user.put("UType", intOf(req.get("UType"), 0));
		user.put("IsDel", 0);
		users.add(user);
		out.put("Result", 1);
		out.put("ResultInfo", "注册成功");
		return out.toJSONString();
	}

	/** 登录：成功时发出会话 Cookie 并记住令牌 → 用户 */
	private String login(Request req, HttpExchange exchange) {
		String account = req.get("UUser1");
		if (account.length() == 0) {
			account = req.get("UUser");
		}
		String password = req.get("UPd");
		JSONObject user = account.length() == 0 ? null : findUser(account);
		JSONObject out = new JSONObject(true);
		JSONArray list = new JSONArray();
		if (user != null && password.length() > 0 && password.equals(user.getString("UPd"))) {
			String token = newToken();
			sessions.put(token, user);
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; path=/; HttpOnly");
			list.add(userRow(user));
			out.put("Result", 1);
			out.put("ResultInfo", "登录成功");
			out.put("Totals", 1);
		} else {
			out.put("Result", 0);
			out.put("ResultInfo", "用户名或密码错误");
			out.put("Totals", 0);
		}
		out.put("luser", list);
		return out.toJSONString();
	}

	/** 对外的 UserTB（不带密码） */
	private static JSONObject userRow(JSONObject user) {
		JSONObject row = new JSONObject(true);
		row.put("Id", user.getString("Id"));
		row.put("UUser", user.getString("UUser"));
		row.put("UName", user.getString("UName"));
		row.put("UNum", user.getString("UNum"));
		row.put("UTel", user.getString("UTel"));
		row.put("UEmail", user.getString("UEmail"));
		row.put("UPd", "");
		row.put("UCreate", user.getString("UCreate"));
		row.put("UCate", user.getIntValue("UCate"));
		row.put("UType", user.getIntValue("UType"));
		row.put("IsDel", user.getIntValue("IsDel"));
		return row;
	}

	/** 按账号找未删除的用户（账号不分大小写，同 SQL Server 的默认排序规则） */
	private JSONObject findUser(String account) {
		for (JSONObject u : users) {
			if (u.getIntValue("IsDel") == 0 && u.getString("UUser").equalsIgnoreCase(account)) {
				return u;
			}
		}
		return null;
	}

	private String newToken() {
		StringBuilder sb = new StringBuilder();
		do {
			sb.setLength(0);
			for (int i = 0; i < 24; i++) {
				sb.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
			}
		} while (sessions.containsKey(sb.toString()));
		return sb.toString();
	}

	/** 从 Cookie 头里找出已登录的用户；没有或不认识时为 null */
	private JSONObject sessionUser(Request req) {
		List<String> headers = req.headers.get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			if (header == null) {
				continue;
			}
			for (String part : header.split("[;,]")) {
				int eq = part.indexOf('=');
				if (eq < 0 || !SESSION_COOKIE.equalsIgnoreCase(part.substring(0, eq).trim())) {
					continue;
				}
				String token = part.substring(eq + 1).trim();
				if (token.length() >= 2 && token.startsWith("\"") && token.endsWith("\"")) {
					token = token.substring(1, token.length() - 1);
				}
				JSONObject user = sessions.get(token);
				if (user != null && user.getIntValue("IsDel") == 0) {
					return user;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ 列表 Infotable.ashx

	private String infotable(Request req) {
		String cate = req.get("SearchCate");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String result = "success";
		if ("8".equals(cate)) {
			for (JSONObject s : streets) {
				rows.add(s);
			}
		} else if ("4".equals(cate)) {
			String ss = req.get("ss");
			boolean all = ss.length() == 0 || "0".equals(ss) || "-1".equals(ss);
			for (JSONObject c : centres) {
				if (all || ss.equals(c.getString("Street"))) {
					rows.add(c);
				}
			}
		} else if ("3".equals(cate)) {
			String tcate = req.get("TCate");
			String text = req.get("SearchText").toLowerCase(Locale.ROOT);
			for (JSONObject g : guides) {
				if (g.getIntValue("IsDel") != 0 || !cateMatches(tcate, g.getIntValue("Cate"))) {
					continue;
				}
				if (text.length() > 0 && !g.getString("Title").toLowerCase(Locale.ROOT).contains(text)) {
					continue;
				}
				JSONObject row = new JSONObject(true);
				row.putAll(g);
				// 列表里的 Id 按 GuidePolicyItem 发字符串
				row.put("Id", String.valueOf(g.getIntValue("Id")));
				rows.add(row);
			}
		} else if ("2".equals(cate)) {
			String tcate = req.get("TCate");
			for (JSONObject n : notices) {
				if (n.getIntValue("IsDel") == 0 && cateMatches(tcate, n.getIntValue("Cate"))) {
					rows.add(n);
				}
			}
		} else if ("7".equals(cate)) {
			for (JSONObject b : findBusiness(req)) {
				rows.add(businessRow(b));
			}
		} else {
			result = "fail";
		}
		return page(rows, req, result);
	}

	/** TCate 为空或 -1 表示全部，否则按分类代码比较 */
	private static boolean cateMatches(String tcate, int cate) {
		if (tcate.length() == 0 || "-1".equals(tcate)) {
			return true;
		}
		try {
			return Integer.parseInt(tcate) == cate;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 按 SPage（从 1 起）与 SCount（每页条数，缺省为全部）分页；counts 是分页前的总数 */
	private static String page(List<JSONObject> rows, Request req, String result) {
		int total = rows.size();
		int size = intOf(req.get("SCount"), 0);
		int pageNo = intOf(req.get("SPage"), 1);
		if (pageNo < 1) {
			pageNo = 1;
		}
		int from = 0;
		int to = total;
		if (size > 0) {
			from = (int) Math.min((long) (pageNo - 1) * size, total);
			to = (int) Math.min((long) from + size, total);
		}
		JSONArray table = new JSONArray();
		for (int i = from; i < to; i++) {
			table.add(rows.get(i));
		}
		JSONObject out = new JSONObject(true);
		out.put("result", result);
		out.put("counts", total);
		out.put("table", table);
		return out.toJSONString();
	}

	/** SearchCate=7 的查找：我的业务（My=1）或公开的进度查询（My=0），新的在前 */
	private List<JSONObject> findBusiness(Request req) {
		String text = req.get("SearchText");
		String tcate = req.get("TCate");
		boolean mine = "1".equals(req.get("My"));
		JSONObject user = mine ? sessionUser(req) : null;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : business) {
			if (b.getIntValue("IsDel") != 0) {
				continue;
			}
			if (tcate.length() > 0 && !"0".equals(tcate) && !"-1".equals(tcate) && !tcate.equals(b.getString("Types"))) {
				continue;
			}
			boolean ok;
			if (user != null) {
				ok = sameIdNumber(b.getString("IDCard"), user.getString("UNum"))
						&& (text.length() == 0 || keywordMatches(b, text, true));
			} else {
				ok = text.length() > 0 && keywordMatches(b, text, mine);
			}
			if (ok) {
				found.add(b);
			}
		}
		sortNewestFirst(found);
		return found;
	}

	/** 关键字：业务号或证件号完全相同，或姓名包含它；在“我的业务”里业务号也可部分匹配 */
	private static boolean keywordMatches(JSONObject b, String text, boolean looseNumber) {
		String number = b.getString("DNumber");
		if (number.equalsIgnoreCase(text)) {
			return true;
		}
		if (looseNumber && number.toUpperCase(Locale.ROOT).contains(text.toUpperCase(Locale.ROOT))) {
			return true;
		}
		if (sameIdNumber(b.getString("IDCard"), text)) {
			return true;
		}
		return b.getString("DName").contains(text);
	}

	/** 身份证号比较（末位 x 不分大小写） */
	private static boolean sameIdNumber(String a, String b) {
		return a.length() > 0 && a.trim().equalsIgnoreCase(b.trim());
	}

	private static void sortNewestFirst(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				long a = millisOf(x.getString("Ctime"));
				long b = millisOf(y.getString("Ctime"));
				return a < b ? 1 : (a > b ? -1 : 0);
			}
		});
	}

	/** 对外的 BusinessQueryItem */
	private static JSONObject businessRow(JSONObject b) {
		JSONObject row = new JSONObject(true);
		row.putAll(b);
		return row;
	}

	// ------------------------------------------------------------------ 详情 SInfo.ashx

	private String sinfo(Request req) {
		String cate = req.get("SearchCate");
		String id = req.get("Id");
		JSONObject out = new JSONObject(true);
		if ("2".equals(cate)) {
			JSONObject n = findByIntId(notices, id);
			if (n != null) {
				out.put("result", "success");
				out.put("Info", n);
				return out.toJSONString();
			}
		} else if ("3".equals(cate)) {
			JSONObject g = findByIntId(guides, id);
			if (g != null) {
				out.put("result", "success");
				out.put("Info", g);
				out.put("synfile", new JSONArray());
				return out.toJSONString();
			}
		} else if ("7".equals(cate)) {
			// 参数名叫 Id，带的却是业务号 DNumber
			for (JSONObject b : business) {
				if (b.getIntValue("IsDel") == 0 && id.length() > 0 && b.getString("DNumber").equalsIgnoreCase(id)) {
					out.put("result", "success");
					out.put("info", businessRow(b));
					return out.toJSONString();
				}
			}
		}
		// fastjson 默认不输出 null，这里手写
		return "{\"result\":\"fail\",\"Info\":null,\"info\":null}";
	}

	private static JSONObject findByIntId(List<JSONObject> list, String id) {
		int wanted;
		try {
			wanted = Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		for (JSONObject o : list) {
			if (o.getIntValue("Id") == wanted && o.getIntValue("IsDel") == 0) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject findById(List<JSONObject> list, String id) {
		for (JSONObject o : list) {
			if (o.getString("Id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ 身份核验、代码表

	/** CKUser：0 首次核验通过，1 已核验过，2 姓名与证件号不符 */
	private String checkUser(Request req) {
		String name = req.get("Name");
		String number = req.get("CardNo");
		int info = 2;
		if (name.length() > 0 && number.length() > 0) {
			for (JSONObject u : users) {
				if (u.getIntValue("IsDel") == 0 && sameIdNumber(u.getString("UNum"), number)
						&& name.equals(u.getString("UName"))) {
					String key = number.toUpperCase(Locale.ROOT) + "|" + name;
					if (checkedIdentities.contains(key)) {
						info = 1;
					} else {
						checkedIdentities.add(key);
						info = 0;
					}
					break;
				}
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("Result", 1);
		out.put("ResultInfo", info);
		return out.toJSONString();
	}

	/** DicInfo：0 代码表，1 受理中心，2 户籍地/现居地 */
	private String dicInfo(Request req) {
		String type = req.get("DicType");
		JSONObject out = new JSONObject(true);
		if (type.length() == 0 || "0".equals(type)) {
			JSONObject lists = new JSONObject(true);
			for (Map.Entry<String, JSONArray> e : dic.entrySet()) {
				lists.put(e.getKey(), e.getValue());
			}
			out.put("Result", 1);
			out.put("ResultInfo", lists);
		} else if ("1".equals(type)) {
			JSONArray list = new JSONArray();
			for (JSONObject c : centres) {
				JSONObject row = new JSONObject(true);
				row.put("id", c.getString("Id"));
				row.put("value", c.getString("Name"));
				list.add(row);
			}
			out.put("Result", 1);
			out.put("ResultInfo", list);
		} else if ("2".equals(type)) {
			out.put("Result", 1);
			out.put("ResultInfo", places);
		} else {
			out.put("Result", 0);
			out.put("ResultInfo", new JSONArray());
		}
		return out.toJSONString();
	}

	// ------------------------------------------------------------------ 上传

	/** uploadClient：取 multipart 里名为 photos 的文件（没有就取第一个文件），存进内存 */
	private String upload(Request req) {
		byte[] data = null;
		String filename = "";
		List<Part> parts = parseMultipart(req.contentType, req.body);
		for (Part part : parts) {
			if (part.filename != null && "photos".equals(part.name)) {
				data = part.data;
				filename = part.filename;
				break;
			}
		}
		if (data == null) {
			for (Part part : parts) {
				if (part.filename != null) {
					data = part.data;
					filename = part.filename;
					break;
				}
			}
		}
		JSONObject out = new JSONObject(true);
		if (data == null || data.length == 0) {
			out.put("Result", 0);
			out.put("ResultInfo", "");
			out.put("filelist", "");
			return out.toJSONString();
		}
		String ext = "jpg";
		int dot = filename.lastIndexOf('.');
		if (dot >= 0) {
			String e = filename.substring(dot + 1).toLowerCase(Locale.ROOT);
			if ("jpg".equals(e) || "jpeg".equals(e) || "png".equals(e) || "gif".equals(e)) {
				ext = e;
			}
		}
		String path;
		synchronized (lock) {
			uploadSeq++;
			path = "upload/client/" + format("yyyyMMddHHmmss", System.currentTimeMillis()) + "_" + uploadSeq + "." + ext;
			uploads.put(path.toLowerCase(Locale.ROOT), data);
		}
		out.put("Result", 1);
		out.put("ResultInfo", path);
		out.put("filelist", "");
		return out.toJSONString();
	}

	/** multipart 的一个部分 */
	private static final class Part {
		String name;
		String filename;
		byte[] data;
	}

	private static List<Part> parseMultipart(String contentType, byte[] body) {
		List<Part> parts = new ArrayList<Part>();
		String boundary = headerParam(contentType, "boundary");
		if (boundary == null || boundary.length() == 0 || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
			return parts;
		}
		byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
		byte[] crlfDelimiter = ("\r\n--" + boundary).getBytes(LATIN1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			pos += delimiter.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break;
			}
			// 跳过分隔行的行尾
			while (pos < body.length && body[pos] != '\n') {
				pos++;
			}
			pos++;
			if (pos >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), pos);
			int dataStart;
			if (headerEnd < 0) {
				headerEnd = indexOf(body, "\n\n".getBytes(LATIN1), pos);
				if (headerEnd < 0) {
					break;
				}
				dataStart = headerEnd + 2;
			} else {
				dataStart = headerEnd + 4;
			}
			String headerText = new String(body, pos, headerEnd - pos, UTF8);
			int next = indexOf(body, crlfDelimiter, dataStart);
			int dataEnd;
			if (next < 0) {
				next = indexOf(body, delimiter, dataStart);
				if (next < 0) {
					break;
				}
				dataEnd = next;
				if (dataEnd > dataStart && body[dataEnd - 1] == '\n') {
					dataEnd--;
				}
			} else {
				dataEnd = next;
				next += 2;
			}
			Part part = new Part();
			for (String line : headerText.split("\r?\n")) {
				int colon = line.indexOf(':');
				if (colon > 0 && "content-disposition".equalsIgnoreCase(line.substring(0, colon).trim())) {
					String value = line.substring(colon + 1);
					part.name = headerParam(value, "name");
					part.filename = headerParam(value, "filename");
				}
			}
			part.data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, part.data, 0, part.data.length);
			if (part.name != null) {
				parts.add(part);
			}
			pos = next;
		}
		return parts;
	}

	/** 从形如 a; name="x"; filename="y" 的头部值里取一个参数 */
	private static String headerParam(String header, String param) {
		if (header == null) {
			return null;
		}
		for (String piece : header.split(";")) {
			int eq = piece.indexOf('=');
			if (eq < 0 || !piece.substring(0, eq).trim().equalsIgnoreCase(param)) {
				continue;
			}
			String value = piece.substring(eq + 1).trim();
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			return value;
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ 在线申请、提醒、反馈、升级

	/** 保存申请表单并生成一条等待处理的业务记录 */
	private String submit(Request req, String handler, String service) {
		Map<String, String> app = new LinkedHashMap<String, String>(req.fields);
		app.put("_handler", handler);
		applications.add(app);

		String centre = req.get("StreetName");
		if (centre.length() == 0) {
			JSONObject c = findById(centres, req.get("DoCenter"));
			centre = c == null ? DEFAULT_CENTRE : c.getString("Name");
		}
		long now = System.currentTimeMillis();
		JSONObject b = new JSONObject(true);
		b.put("Id", String.valueOf(nextBusinessId++));
		b.put("DName", req.get("Name"));
		b.put("IDCard", req.get("CardNo"));
		b.put("DNumber", newBusinessNumber(now));
		b.put("Types", "2");
		b.put("Logs", "[" + format("yyyy-MM-dd HH:mm", now) + "]qiantai已提交" + service + "申请");
		b.put("TName", centre);
		b.put("IsView", 0);
		b.put("IsDel", 0);
		b.put("Ctime", aspDate(now));
		b.put("Utime", aspDate(now));
		business.add(b);

		JSONObject out = new JSONObject(true);
		out.put("Result", 1);
		out.put("ResultInfo", "提交成功");
		return out.toJSONString();
	}

	/** 业务号："YW" + 日期 + 4 位序号，保证不与已有的重复 */
	private String newBusinessNumber(long now) {
		String day = format("yyyyMMdd", now);
		String number;
		boolean taken;
		do {
			businessSeq++;
			number = "YW" + day + String.format(Locale.ROOT, "%04d", businessSeq);
			taken = false;
			for (JSONObject b : business) {
				if (b.getString("DNumber").equalsIgnoreCase(number)) {
					taken = true;
					break;
				}
			}
		} while (taken);
		return number;
	}

	/** GetRemind：当前用户未查看（IsView 0）的业务数 */
	private String remind(Request req) {
		JSONObject user = sessionUser(req);
		int count = 0;
		if (user != null) {
			for (JSONObject b : business) {
				if (b.getIntValue("IsDel") == 0 && b.getIntValue("IsView") == 0
						&& sameIdNumber(b.getString("IDCard"), user.getString("UNum"))) {
					count++;
				}
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("Result", 1);
		out.put("Count", count);
		out.put("ResultInfo", "");
		return out.toJSONString();
	}

	/** APKNoteAdd：保存反馈文字 */
	private String note(Request req) {
		String text = req.raw("tInfo");
		JSONObject out = new JSONObject(true);
		if (text == null || text.trim().length() == 0) {
			out.put("Status", "0");
		} else {
			notes.add(text);
			out.put("Status", "1");
		}
		return out.toJSONString();
	}

	/** up.json：平铺的对象（App 只取第一个 { 到第一个 } 之间的文字） */
	private String update() {
		String v = version;
		JSONObject out = new JSONObject(true);
		out.put("vision", v == null ? seedVersion : v);
		out.put("url", baseUrl + "/JJPublic.apk");
		out.put("des", updateDes);
		out.put("web", "");
		return out.toJSONString();
	}

	// ------------------------------------------------------------------ 静态文件

	private void serveStatic(HttpExchange exchange, Request req) throws IOException {
		String rel = req.path.substring(1);
		byte[] data;
		synchronized (lock) {
			data = uploads.get(rel.toLowerCase(Locale.ROOT));
		}
		if (data == null) {
			File file = findFile(rel);
			if (file == null) {
				send(exchange, 404, null, null);
				return;
			}
			data = Files.readAllBytes(file.toPath());
		}
		send(exchange, 200, contentTypeOf(rel), data);
	}

	/** 在 files/ 下逐段不分大小写地找文件（IIS 不分大小写） */
	private File findFile(String rel) {
		File current = filesDir;
		for (String seg : rel.split("/")) {
			File next = null;
			String[] names = current.list();
			if (names != null) {
				for (String name : names) {
					if (name.equalsIgnoreCase(seg)) {
						next = new File(current, name);
						break;
					}
				}
			}
			if (next == null) {
				return null;
			}
			current = next;
		}
		return current.isFile() ? current : null;
	}

	private static String contentTypeOf(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		if (lower.endsWith(".png")) {
			return "image/png";
		}
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	// ------------------------------------------------------------------ 工具

	/** 发出应答；body 为空时不带正文 */
	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		if (body == null || body.length == 0) {
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.flush();
	}

	private static byte[] readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** 解析 a=1&b=2 形式的文字（UTF-8 百分号编码，+ 为空格；只有键时值为 ""） */
	private static void parseForm(String text, Request req) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			req.add(decode(name).trim(), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(Object value) {
		return value == null ? "" : value.toString();
	}

	private static int intOf(Object value, int fallback) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return fallback;
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** ASP.NET JavaScriptSerializer 的日期形式 */
	private static String aspDate(long millis) {
		return "/Date(" + millis + ")/";
	}

	/** 取 "/Date(ms)/" 里的毫秒数，取不到为 0 */
	private static long millisOf(String aspDate) {
		if (aspDate == null) {
			return 0;
		}
		int open = aspDate.indexOf('(');
		if (open < 0) {
			return 0;
		}
		int end = open + 1;
		if (end < aspDate.length() && aspDate.charAt(end) == '-') {
			end++;
		}
		while (end < aspDate.length() && Character.isDigit(aspDate.charAt(end))) {
			end++;
		}
		try {
			return Long.parseLong(aspDate.substring(open + 1, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 种子里的时间：毫秒数、"/Date(ms)/" 或 "yyyy-MM-dd[ HH:mm[:ss]]"（东八区）；缺省用 fallback */
	private static long toMillis(Object value, long fallback) throws IOException {
		if (value == null || value.toString().trim().length() == 0) {
			return fallback;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String text = value.toString().trim();
		if (text.startsWith("/Date(")) {
			return millisOf(text);
		}
		if (text.matches("\\d+")) {
			return Long.parseLong(text);
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
			f.setTimeZone(ZONE);
			f.setLenient(false);
			try {
				Date d = f.parse(text);
				if (f.format(d).equals(text)) {
					return d.getTime();
				}
			} catch (ParseException e) {
				// 试下一个格式
			}
		}
		throw new IOException("种子里的时间看不懂: " + text);
	}

	private static String format(String pattern, long millis) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
		f.setTimeZone(ZONE);
		return f.format(new Date(millis));
	}
}
