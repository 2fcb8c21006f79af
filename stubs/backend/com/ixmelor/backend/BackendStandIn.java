// Stand-in for the app's own HTTP backend, which can't be had here: users, daily sign-in, team,
// wallet, app updates and the APK, plus the AI and media services behind them. It keeps its data in
// memory and answers from the requests it got. Where the real backend calls an AI model or another
// company's service (chat, image making, photo tools, video watermark removal, share-link parsing,
// PPT outlines), it answers plainly instead: each such handler says what it does.
//
// Alone: BackendStandIn <port> [latestVersionCode] [apk file]; tests start it in-process on port 0.
package com.ixmelor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFSlideMaster;
import org.jcodec.api.awt.AWTSequenceEncoder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStandIn {

  /** Sign-in reward per day, and the coins one yuan costs (the app's tiers: 300 coins = 0.3 yuan). */
  static final int SIGN_IN_POINTS = 20;
  static final int COINS_PER_YUAN = 1000;
  /** Free AI chat messages per user per day; no user is a paying member here. */
  public static final int DEFAULT_CHAT_QUOTA = 10;

  private static final Map<String, Integer> TIERS = Map.of("new03", 300, "t1", 1000, "t5", 6000, "t30", 40000);
  private static final Map<String, Double> TIER_YUAN = Map.of("new03", 0.3, "t1", 1.0, "t5", 5.0, "t30", 30.0);
  private static final Pattern URL = Pattern.compile("https?://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
  private static final Pattern TOOL = Pattern.compile(
      "APP内的([^。，,\\s]+?)(?:智能|写作|办公|编程|视频创作|音乐创作)?(?:助手|。)");

  private final HttpServer server;
  private final ExecutorService executor;
  private final long latestVersionCode;
  private final byte[] apk;
  private final int chatQuota;

  private final Map<String, User> users = new LinkedHashMap<>();
  /** Remote address → device id of the inviter whose link that address fetched the APK with. */
  private final Map<String, String> pendingReferrals = new HashMap<>();
  private final Map<String, Integer> chatsToday = new HashMap<>();
  private final Map<String, byte[]> files = new LinkedHashMap<>();
  private final List<String> requests = new ArrayList<>();
  private byte[] lastUpload;

  private static final class User {
    final String userId;
    String deviceId;
    String nickname;
    String inviter;
    int coins;
    int adWatchedCount;
    final long createdAt = System.currentTimeMillis();
    long lastActive;
    LocalDate lastSignIn;
    JSONObject bound;
    boolean usedNewcomerTier;
    final List<JSONObject> records = new ArrayList<>();

    User(String userId) {
      this.userId = userId;
    }
  }

  public BackendStandIn(int port, long latestVersionCode, byte[] apk, int chatQuota) throws IOException {
    this.latestVersionCode = latestVersionCode;
    this.apk = apk;
    this.chatQuota = chatQuota;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    executor = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "backend-stand-in");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.createContext("/", this::handle);
    server.start();
  }

  public static void main(String[] args) throws IOException {
    int port = Integer.parseInt(args[0]);
    long version = args.length > 1 ? Long.parseLong(args[1]) : 1;
    byte[] apk = args.length > 2 ? Files.readAllBytes(Path.of(args[2])) : new byte[0];
    BackendStandIn standIn = new BackendStandIn(port, version, apk, DEFAULT_CHAT_QUOTA);
    System.out.println("Backend stand-in on " + standIn.baseUrl() + " (latest versionCode " + version + ")");
    try {
      Thread.currentThread().join();
    } catch (InterruptedException e) {
      standIn.stop();
    }
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  /** Method and path of every request so far, in order. */
  public synchronized List<String> requests() {
    return new ArrayList<>(requests);
  }

  /** The bytes of the last file uploaded to a media endpoint. */
  public synchronized byte[] lastUpload() {
    return lastUpload;
  }

  /** Credits coins the way watched ads do; the app itself has no such call. */
  public synchronized void rewardAd(String userId, int coins) {
    User user = users.get(userId);
    user.adWatchedCount++;
    user.coins += coins;
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    synchronized (this) {
      requests.add(ex.getRequestMethod() + " " + path);
    }
    try {
      if (path.startsWith("/files/")) {
        byte[] file;
        synchronized (this) {
          file = files.get(path.substring("/files/".length()));
        }
        if (file == null) {
          sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
          sendBytes(ex, 200, contentType(path), file);
        }
        return;
      }
      if (path.startsWith("/api/picwish/")) {
        send(ex, picwish(ex, path.substring("/api/picwish/".length())));
        return;
      }
      switch (path) {
        case "/api/user/init": send(ex, initUser(ex, readJson(ex))); break;
        case "/apk/latest.apk": downloadApk(ex); break;
        case "/api/user/sign-in": send(ex, signIn(readForm(ex).get("userId"))); break;
        case "/api/user/team": send(ex, team(query(ex).get("userId"))); break;
        case "/api/wallet/info": send(ex, walletInfo(query(ex).get("userId"))); break;
        case "/api/wallet/bind": send(ex, bind(readJson(ex))); break;
        case "/api/wallet/withdraw": send(ex, withdraw(readJson(ex))); break;
        case "/api/app/version": send(ex, version(ex)); break;
        case "/api/chat": send(ex, chat(readJson(ex))); break;
        case "/api/image": send(ex, image(ex, readJson(ex))); break;
        case "/api/watermark/remove-video": send(ex, removeVideoWatermark(ex)); break;
        case "/api/watermark/parse-link": send(ex, parseLink(ex, readJson(ex))); break;
        case "/api/ppt/outline": send(ex, pptOutline(readJson(ex))); break;
        case "/api/ppt/generate": send(ex, pptGenerate(ex)); break;
        default: sendBytes(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
      }
    } catch (Exception e) {
      send(ex, 500, error(e.toString()));
    }
  }

  // ---- users, sign-in, team ----

  private synchronized JSONObject initUser(HttpExchange ex, JSONObject body) throws JSONException {
    String userId = body.optString("userId");
    if (userId.isEmpty()) {
      return error("缺少用户ID");
    }
    User user = users.get(userId);
    if (user == null) {
      user = new User(userId);
      users.put(userId, user);
      // Referral by download: the new user joins the team of whoever's link this address used.
      String inviterDevice = pendingReferrals.remove(address(ex));
      for (User other : users.values()) {
        if (other != user && other.deviceId != null && other.deviceId.equals(inviterDevice)) {
          user.inviter = other.userId;
        }
      }
    }
    user.deviceId = body.optString("deviceId", user.deviceId);
    user.nickname = body.optString("nickname", userId);
    return new JSONObject().put("success", true);
  }

  private void downloadApk(HttpExchange ex) throws IOException {
    String ref = query(ex).get("ref");
    if (ref != null && !ref.isEmpty()) {
      synchronized (this) {
        pendingReferrals.put(address(ex), ref);
      }
    }
    sendBytes(ex, 200, "application/vnd.android.package-archive", apk);
  }

  private synchronized JSONObject signIn(String userId) throws JSONException {
    User user = userId == null ? null : users.get(userId);
    if (user == null) {
      return new JSONObject().put("success", false).put("message", "用户不存在，请重新登录");
    }
    LocalDate today = LocalDate.now();
    if (today.equals(user.lastSignIn)) {
      return new JSONObject().put("success", false).put("message", "今日已签到，明天再来吧");
    }
    user.lastSignIn = today;
    user.lastActive = System.currentTimeMillis();
    user.coins += SIGN_IN_POINTS;
    return new JSONObject().put("success", true).put("points", SIGN_IN_POINTS).put("message", "签到成功");
  }

  private synchronized JSONObject team(String userId) throws JSONException {
    JSONArray members = new JSONArray();
    int earnings = 0;
    for (User member : users.values()) {
      if (userId != null && userId.equals(member.inviter)) {
        earnings += member.coins;
        members.put(new JSONObject()
            .put("userId", member.userId)
            .put("nickname", member.nickname)
            .put("adWatchedCount", member.adWatchedCount)
            .put("createdAt", member.createdAt)
            .put("lastActive", member.lastActive));
      }
    }
    return new JSONObject().put("success", true).put("totalInvited", members.length())
        .put("totalEarnings", earnings).put("teamMembers", members);
  }

  // ---- wallet ----

  private synchronized JSONObject walletInfo(String userId) throws JSONException {
    User user = userId == null ? null : users.get(userId);
    JSONObject info = new JSONObject().put("success", true).put("rate", COINS_PER_YUAN)
        .put("coins", user == null ? 0 : user.coins);
    JSONArray records = new JSONArray();
    if (user != null) {
      info.putOpt("bound", user.bound);
      for (int i = user.records.size() - 1; i >= 0; i--) {
        records.put(user.records.get(i));
      }
    }
    return info.put("records", records);
  }

  private synchronized JSONObject bind(JSONObject body) throws JSONException {
    User user = users.get(body.optString("userId"));
    String channel = body.optString("channel");
    String realName = body.optString("realName").trim();
    String account = body.optString("account").trim();
    if (user == null) {
      return error("用户不存在");
    }
    if (!channel.equals("wechat") && !channel.equals("alipay")) {
      return error("不支持的收款方式");
    }
    if (realName.isEmpty() || account.length() < 5) {
      return error("请填写真实姓名和正确的收款账号");
    }
    user.bound = new JSONObject().put("channel", channel).put("realName", realName).put("account", account);
    return new JSONObject().put("success", true);
  }

  private synchronized JSONObject withdraw(JSONObject body) throws JSONException {
    User user = users.get(body.optString("userId"));
    String tierId = body.optString("tierId");
    Integer cost = TIERS.get(tierId);
    if (user == null) {
      return error("用户不存在");
    }
    if (cost == null) {
      return error("提现档位不存在");
    }
    if (user.bound == null) {
      return error("请先绑定收款账号");
    }
    if (tierId.equals("new03") && user.usedNewcomerTier) {
      return error("新人专享档位仅可提现一次");
    }
    if (user.coins < cost) {
      return error("积分不足，还差 " + (cost - user.coins) + " 积分");
    }
    user.coins -= cost;
    user.usedNewcomerTier |= tierId.equals("new03");
    user.records.add(new JSONObject().put("yuan", TIER_YUAN.get(tierId)).put("status", "pending")
        .put("createdAt", System.currentTimeMillis()));
    return new JSONObject().put("success", true);
  }

  // ---- updates ----

  private JSONObject version(HttpExchange ex) throws JSONException {
    String name = "1.0." + latestVersionCode;
    return new JSONObject()
        .put("versionCode", latestVersionCode)
        .put("versionName", name)
        .put("updateTitle", "发现新版本 v" + name)
        .put("updateContent", "版本 v" + name + " 已发布（versionCode " + latestVersionCode + "）")
        .put("fileSize", apk.length)
        .put("forceUpdate", false)
        .put("downloadUrl", origin(ex) + "/apk/latest.apk");
  }

  // ---- AI chat and image ----

  /** Stands in for a chat model: the reply names the tool from the system prompt and quotes the user. */
  private synchronized JSONObject chat(JSONObject body) throws JSONException {
    String userId = body.optString("userId");
    String key = userId + "|" + LocalDate.now();
    int used = chatsToday.getOrDefault(key, 0);
    if (used >= chatQuota) {
      return error("今日免费次数已用完").put("needVip", true);
    }
    JSONArray messages = body.getJSONArray("messages");
    String tool = "AI";
    String last = "";
    int round = 0;
    for (int i = 0; i < messages.length(); i++) {
      JSONObject message = messages.getJSONObject(i);
      String content = message.optString("content");
      if (message.optString("role").equals("system")) {
        Matcher m = TOOL.matcher(content);
        if (m.find()) {
          tool = m.group(1);
        }
      } else if (message.optString("role").equals("user")) {
        last = content;
        round++;
      }
    }
    if (round == 0) {
      return error("没有收到你的消息");
    }
    chatsToday.put(key, used + 1);
    String reply = "【" + tool + "】收到你的第" + round + "个问题：“" + last + "”。";
    JSONObject choice = new JSONObject().put("message", new JSONObject().put("role", "assistant").put("content", reply));
    return new JSONObject().put("success", true)
        .put("data", new JSONObject().put("choices", new JSONArray().put(choice)))
        .put("remaining", chatQuota - used - 1);
  }

  /** Stands in for an image model: a picture whose colours and shapes come from the prompt. */
  private JSONObject image(HttpExchange ex, JSONObject body) throws Exception {
    String prompt = body.optString("prompt").trim();
    if (prompt.isEmpty()) {
      return error("图片描述不能为空");
    }
    int hash = prompt.hashCode();
    BufferedImage img = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.35f, 0.95f));
    g.fillRect(0, 0, 512, 512);
    for (int i = 0; i < prompt.length() && i < 24; i++) {
      int c = prompt.charAt(i);
      g.setColor(Color.getHSBColor(((c * 37 + hash) & 0xff) / 255f, 0.7f, 0.8f));
      int size = 40 + c % 120;
      g.fillOval((c * 53 + i * 97) % 472, (c * 29 + i * 61) % 472, size, size);
    }
    g.dispose();
    String url = serve(ex, "png", encode(img, "png"));
    JSONObject item = new JSONObject().put("url", url).put("revised_prompt", prompt);
    return new JSONObject().put("success", true)
        .put("data", new JSONObject().put("data", new JSONArray().put(item)));
  }

  // ---- photo tools, video and link watermark ----

  /** Stands in for the photo-processing service: a plain image operation fitting each tool's name. */
  private JSONObject picwish(HttpExchange ex, String tool) throws Exception {
    FileItem part = uploadedPart(ex, "image");
    BufferedImage src = part == null ? null : ImageIO.read(new ByteArrayInputStream(part.get()));
    if (src == null) {
      return error("上传的文件不是图片");
    }
    BufferedImage out;
    switch (tool) {
      case "watermark-remove": out = blurCorner(src); break;
      case "colorization": out = tint(src); break;
      case "scale": out = scale(src, 2); break;
      case "restoration-old-photo": out = stretchLevels(src); break;
      case "segmentation": out = cutBackground(src); break;
      case "inpaint": out = median(src); break;
      default: return error("未知的处理类型: " + tool);
    }
    boolean transparent = out.getColorModel().hasAlpha();
    String url = serve(ex, transparent ? "png" : "jpg", encode(out, transparent ? "png" : "jpg"));
    return new JSONObject().put("success", true).put("url", url);
  }

  /** Stands in for video watermark removal: the uploaded video is kept and served back as is. */
  private JSONObject removeVideoWatermark(HttpExchange ex) throws Exception {
    FileItem part = uploadedPart(ex, "video");
    if (part == null || part.getSize() == 0) {
      return error("没有收到视频");
    }
    return new JSONObject().put("success", true).put("videoUrl", serve(ex, "mp4", part.get()));
  }

  /**
   * Stands in for the video platforms behind share links: the first URL in the text gets a short
   * MP4 made for it, in a colour taken from the URL.
   */
  private JSONObject parseLink(HttpExchange ex, JSONObject body) throws Exception {
    Matcher m = URL.matcher(body.optString("text"));
    if (!m.find()) {
      return error("没有找到分享链接");
    }
    String link = m.group();
    File tmp = File.createTempFile("link", ".mp4");
    try {
      AWTSequenceEncoder encoder = AWTSequenceEncoder.createSequenceEncoder(tmp, 10);
      for (int frame = 0; frame < 10; frame++) {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((link.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.fillRect(frame * 15, 50, 20, 20);
        g.dispose();
        encoder.encodeImage(img);
      }
      encoder.finish();
      return new JSONObject().put("success", true).put("link", link)
          .put("videoUrl", serve(ex, "mp4", Files.readAllBytes(tmp.toPath())));
    } finally {
      tmp.delete();
    }
  }

  // ---- PPT ----

  /** Stands in for the outline model: one page per requested count, titled from the topic. */
  private JSONObject pptOutline(JSONObject body) throws JSONException {
    String topic = body.optString("topic").trim();
    int count = body.optInt("pages");
    if (topic.isEmpty()) {
      return error("请输入PPT主题");
    }
    if (count < 1 || count > 20) {
      return error("页数需在1到20之间");
    }
    String[] aspects = {"背景与现状", "核心问题", "解决思路", "实施计划", "预期成果", "风险与对策", "案例分析", "数据支撑"};
    JSONArray pages = new JSONArray();
    for (int i = 0; i < count; i++) {
      String title = i == 0 ? topic : i == count - 1 ? "总结与展望" : aspects[(i - 1) % aspects.length];
      pages.put(new JSONObject().put("title", title).put("content", "「" + topic + "」：" + title + "要点"));
    }
    return new JSONObject().put("success", true).put("pages", pages);
  }

  /** Builds a real .pptx from the edited pages, with the optional background behind each slide. */
  private JSONObject pptGenerate(HttpExchange ex) throws Exception {
    Map<String, FileItem> parts = multipart(ex);
    JSONArray pages = new JSONArray(parts.containsKey("pages") ? parts.get("pages").getString("UTF-8") : "[]");
    if (pages.length() == 0) {
      return error("没有可生成的页面");
    }
    try (XMLSlideShow ppt = new XMLSlideShow()) {
      XSLFSlideMaster master = ppt.getSlideMasters().get(0);
      FileItem background = parts.get("background");
      if (background != null) {
        // On the master, the picture lies behind every slide's own text.
        XSLFPictureData picture = ppt.addPicture(background.get(), PictureData.PictureType.JPEG);
        master.createPicture(picture).setAnchor(new Rectangle(ppt.getPageSize()));
      }
      XSLFSlideLayout layout = master.getLayout(SlideLayout.TITLE_AND_CONTENT);
      for (int i = 0; i < pages.length(); i++) {
        JSONObject page = pages.getJSONObject(i);
        XSLFSlide slide = ppt.createSlide(layout);
        slide.getPlaceholder(0).setText(page.optString("title"));
        slide.getPlaceholder(1).setText(page.optString("content"));
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ppt.write(out);
      return new JSONObject().put("success", true).put("url", serve(ex, "pptx", out.toByteArray()));
    }
  }

  // ---- image operations ----

  private static BufferedImage copy(BufferedImage src, int type) {
    BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), type);
    Graphics2D g = out.createGraphics();
    g.drawImage(src, 0, 0, null);
    g.dispose();
    return out;
  }

  private static int clamp(double v) {
    return (int) Math.max(0, Math.min(255, Math.round(v)));
  }

  /** Box-blurs the bottom-right corner, where watermarks usually sit. */
  private static BufferedImage blurCorner(BufferedImage src) {
    BufferedImage out = copy(src, BufferedImage.TYPE_INT_RGB);
    int w = src.getWidth();
    int h = src.getHeight();
    for (int y = h - Math.max(1, h / 6); y < h; y++) {
      for (int x = w - Math.max(1, w / 3); x < w; x++) {
        out.setRGB(x, y, average(src, x, y, 6));
      }
    }
    return out;
  }

  private static int average(BufferedImage src, int cx, int cy, int radius) {
    long r = 0;
    long g = 0;
    long b = 0;
    int n = 0;
    for (int y = Math.max(0, cy - radius); y <= Math.min(src.getHeight() - 1, cy + radius); y++) {
      for (int x = Math.max(0, cx - radius); x <= Math.min(src.getWidth() - 1, cx + radius); x++) {
        int rgb = src.getRGB(x, y);
        r += (rgb >> 16) & 0xff;
        g += (rgb >> 8) & 0xff;
        b += rgb & 0xff;
        n++;
      }
    }
    return (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
  }

  /** Maps each pixel's grey level to a warm tint. */
  private static BufferedImage tint(BufferedImage src) {
    BufferedImage out = copy(src, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < out.getHeight(); y++) {
      for (int x = 0; x < out.getWidth(); x++) {
        int rgb = out.getRGB(x, y);
        double l = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
        out.setRGB(x, y, clamp(l * 1.08 + 25) << 16 | clamp(l * 0.9 + 12) << 8 | clamp(l * 0.7));
      }
    }
    return out;
  }

  private static BufferedImage scale(BufferedImage src, int factor) {
    BufferedImage out = new BufferedImage(src.getWidth() * factor, src.getHeight() * factor, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = out.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    g.drawImage(src, 0, 0, out.getWidth(), out.getHeight(), null);
    g.dispose();
    return out;
  }

  /** Stretches each channel so that its darkest value becomes 0 and its brightest 255. */
  private static BufferedImage stretchLevels(BufferedImage src) {
    BufferedImage out = copy(src, BufferedImage.TYPE_INT_RGB);
    int[] min = {255, 255, 255};
    int[] max = {0, 0, 0};
    for (int y = 0; y < out.getHeight(); y++) {
      for (int x = 0; x < out.getWidth(); x++) {
        int rgb = out.getRGB(x, y);
        for (int c = 0; c < 3; c++) {
          int v = (rgb >> (16 - 8 * c)) & 0xff;
          min[c] = Math.min(min[c], v);
          max[c] = Math.max(max[c], v);
        }
      }
    }
    for (int y = 0; y < out.getHeight(); y++) {
      for (int x = 0; x < out.getWidth(); x++) {
        int rgb = out.getRGB(x, y);
        int result = 0;
        for (int c = 0; c < 3; c++) {
          int v = (rgb >> (16 - 8 * c)) & 0xff;
          int range = Math.max(1, max[c] - min[c]);
          result |= clamp((v - min[c]) * 255.0 / range) << (16 - 8 * c);
        }
        out.setRGB(x, y, result);
      }
    }
    return out;
  }

  /** Makes the pixels close to the top-left corner's colour transparent. */
  private static BufferedImage cutBackground(BufferedImage src) {
    BufferedImage out = copy(src, BufferedImage.TYPE_INT_ARGB);
    int bg = src.getRGB(0, 0);
    for (int y = 0; y < out.getHeight(); y++) {
      for (int x = 0; x < out.getWidth(); x++) {
        int rgb = out.getRGB(x, y);
        int d = Math.abs(((rgb >> 16) & 0xff) - ((bg >> 16) & 0xff))
            + Math.abs(((rgb >> 8) & 0xff) - ((bg >> 8) & 0xff)) + Math.abs((rgb & 0xff) - (bg & 0xff));
        if (d < 60) {
          out.setRGB(x, y, rgb & 0x00ffffff);
        }
      }
    }
    return out;
  }

  /** A 3×3 median filter, which erases specks and thin strokes. */
  private static BufferedImage median(BufferedImage src) {
    BufferedImage out = copy(src, BufferedImage.TYPE_INT_RGB);
    int[][] window = new int[3][9];
    for (int y = 0; y < src.getHeight(); y++) {
      for (int x = 0; x < src.getWidth(); x++) {
        int n = 0;
        for (int dy = -1; dy <= 1; dy++) {
          for (int dx = -1; dx <= 1; dx++) {
            int rgb = src.getRGB(Math.max(0, Math.min(src.getWidth() - 1, x + dx)),
                Math.max(0, Math.min(src.getHeight() - 1, y + dy)));
            window[0][n] = (rgb >> 16) & 0xff;
            window[1][n] = (rgb >> 8) & 0xff;
            window[2][n] = rgb & 0xff;
            n++;
          }
        }
        for (int[] channel : window) {
          Arrays.sort(channel);
        }
        out.setRGB(x, y, window[0][4] << 16 | window[1][4] << 8 | window[2][4]);
      }
    }
    return out;
  }

  private static byte[] encode(BufferedImage img, String format) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, format, out);
    return out.toByteArray();
  }

  // ---- HTTP plumbing ----

  private synchronized String serve(HttpExchange ex, String extension, byte[] bytes) {
    String name = (files.size() + 1) + "." + extension;
    files.put(name, bytes);
    return origin(ex) + "/files/" + name;
  }

  private static String origin(HttpExchange ex) {
    return "http://" + ex.getRequestHeaders().getFirst("Host");
  }

  private static String address(HttpExchange ex) {
    return ex.getRemoteAddress().getAddress().getHostAddress();
  }

  private static String contentType(String path) {
    if (path.endsWith(".png")) return "image/png";
    if (path.endsWith(".jpg")) return "image/jpeg";
    if (path.endsWith(".mp4")) return "video/mp4";
    if (path.endsWith(".pptx")) return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    return "application/octet-stream";
  }

  private static JSONObject error(String message) {
    try {
      return new JSONObject().put("success", false).put("error", message);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] body(HttpExchange ex) throws IOException {
    try (InputStream in = ex.getRequestBody()) {
      return in.readAllBytes();
    }
  }

  private static JSONObject readJson(HttpExchange ex) throws IOException, JSONException {
    return new JSONObject(new String(body(ex), StandardCharsets.UTF_8));
  }

  private static Map<String, String> readForm(HttpExchange ex) throws IOException {
    return decode(new String(body(ex), StandardCharsets.UTF_8));
  }

  private static Map<String, String> query(HttpExchange ex) {
    String raw = ex.getRequestURI().getRawQuery();
    return raw == null ? Map.of() : decode(raw);
  }

  private static Map<String, String> decode(String form) {
    Map<String, String> values = new HashMap<>();
    for (String pair : form.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return values;
  }

  private Map<String, FileItem> multipart(HttpExchange ex) throws Exception {
    byte[] bytes = body(ex);
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    Map<String, List<FileItem>> items = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
      @Override public String getCharacterEncoding() { return "UTF-8"; }
      @Override public String getContentType() { return type; }
      @Override @Deprecated public int getContentLength() { return bytes.length; }
      @Override public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
    });
    Map<String, FileItem> parts = new HashMap<>();
    items.forEach((field, values) -> parts.put(field, values.get(0)));
    return parts;
  }

  private FileItem uploadedPart(HttpExchange ex, String field) throws Exception {
    FileItem part = multipart(ex).get(field);
    if (part != null) {
      synchronized (this) {
        lastUpload = part.get();
      }
    }
    return part;
  }

  private static void send(HttpExchange ex, JSONObject json) throws IOException {
    send(ex, 200, json);
  }

  private static void send(HttpExchange ex, int status, JSONObject json) throws IOException {
    sendBytes(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
  }

  private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
