package videoservice;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMComment;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMCommentListRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMCommentListResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMGetUserCfgRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMGetUserCfgResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMLikeRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMLikeResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMPostCommentRequest;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.DMPostCommentResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.NACResponse;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.RequestCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseCommand;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ResponseHead;
import com.tencent.qqlive.mediaplayer.bullet.protocol.jce.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The danmaku server of the replacement: answers the danmaku module's POSTs (the unified frame
 * around JCE bodies) on port 80 of each address it is given; the first is the one the module's
 * domain names in stubs/server/hosts, and the NAC list it answers names them all. Comments come
 * from the media folder's danmaku/TARGETID.txt, a line each: seconds (into the video; for live,
 * after the server started), tab, text, tab, kind (normal, friend, op, scene; default normal),
 * optionally tab and praise count. Posted comments and likes are kept while it runs; a comment
 * is its poster's own (login account, else device guid) in the lists it answers.
 */
public class DanmakuServer {
	public static final String[] ADDRESSES = { "127.0.0.11", "127.0.0.12" };
	public static final int PORT = 80;
	private static final int CMD_LIST = 59560, CMD_LIVE_LIST = 59645, CMD_USER_CFG = 59563, CMD_POST = 59561,
			CMD_LIKE = 59562, CMD_NAC = 59703;
	/** On demand: the comments from 5 s before the asked time to 15 s after; asked again after 10 s. */
	private static final int NEXT_TIME_DUR = 10;
	private static final int LIVE_LOOP_INTERVAL = 2;

	private final File folder;
	private final List<String> addresses;
	private final Map<String, HttpServer> servers = new LinkedHashMap<String, HttpServer>();
	private final long startSec = System.currentTimeMillis() / 1000;
	/** By content key ("targetid=ID&type=N"). */
	private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
	private final Map<String, Short> userStatus = new HashMap<String, Short>();
	private final List<String> requests = new ArrayList<String>();
	private long nextId = 1;
	private volatile boolean broken;

	public static final class Comment {
		public long id;
		public long time;
		public String text;
		public String kind;
		public int likes;
		public String guid = "";
	}

	private DanmakuServer(File folder, String... addresses) {
		this.folder = new File(folder, "danmaku");
		this.addresses = Arrays.asList(addresses);
	}

	/** others answers what is no danmaku request: the domain's GETs. */
	public static DanmakuServer start(File mediaFolder, HttpHandler others, String... addresses) throws IOException {
		DanmakuServer danmaku = new DanmakuServer(mediaFolder, addresses.length == 0 ? ADDRESSES : addresses);
		for (String address : danmaku.addresses) {
			HttpServer server = HttpServer.create(new InetSocketAddress(address, PORT), 0);
			server.createContext("/", exchange -> {
				if (exchange.getRequestMethod().equals("GET")) {
					others.handle(exchange);
				} else {
					danmaku.handle(exchange, address);
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			danmaku.servers.put(address, server);
		}
		return danmaku;
	}

	/** Stops listening on one address (a server going down), or on all with none given. */
	public void stop(String... addresses) {
		for (String address : addresses.length == 0 ? new ArrayList<String>(servers.keySet()) : Arrays.asList(addresses)) {
			HttpServer server = servers.remove(address);
			if (server != null) {
				server.stop(0);
			}
		}
	}

	/** From now on answers with frames the client's decoder rejects. */
	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	/** Each request as "ADDRESS COMMAND-ID CONTENT-KEY VALUE". */
	public synchronized List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	/** The comments of a content key, with those posted. */
	public synchronized List<Comment> getComments(String key) throws IOException {
		List<Comment> list = comments.get(key);
		if (list == null) {
			list = new ArrayList<Comment>();
			String target = key.replaceAll("^targetid=([^&]*).*$", "$1");
			File file = new File(folder, target + ".txt");
			boolean live = key.endsWith("type=1");
			for (String line : file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
				String[] parts = line.split("\t");
				if (parts.length < 2 || !parts[0].trim().matches("\\d+")) {
					continue;
				}
				Comment c = new Comment();
				c.id = nextId++;
				c.time = Long.parseLong(parts[0].trim()) + (live ? startSec : 0);
				c.text = parts[1];
				c.kind = parts.length > 2 ? parts[2].trim() : "normal";
				c.likes = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 0;
				list.add(c);
			}
			comments.put(key, list);
		}
		return list;
	}

	private void handle(HttpExchange exchange, String address) throws IOException {
		byte[] answer;
		try {
			byte[] frame = exchange.getRequestBody().readAllBytes();
			ByteBuffer in = ByteBuffer.wrap(frame);
			int cmdId = in.getShort(9) & 0xFFFF;
			long requestId = in.getLong(13);
			int dataLength = in.getInt(85); // then the data: a 16-byte fixed head, the JCE command, its end mark
			byte[] jce = Arrays.copyOfRange(frame, 89 + 16, 89 + dataLength - 1);
			JceInputStream input = new JceInputStream(jce);
			RequestCommand command = new RequestCommand();
			command.readFrom(input);
			// the user: the account of the first login token, else the device
			String user = command.head.token != null && !command.head.token.isEmpty() ? "uin:" + command.head.token.get(0).TokenUin
					: command.head.guid;
			JceStruct body = answer(address, cmdId, user, command.body);
			JceOutputStream output = new JceOutputStream();
			new ResponseCommand(new ResponseHead(command.head.requestId, cmdId, 0, ""), bytes(body)).writeTo(output);
			answer = frame(requestId, output.toByteArray());
		} catch (RuntimeException e) {
			e.printStackTrace();
			answer = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static byte[] bytes(JceStruct struct) {
		JceOutputStream output = new JceOutputStream();
		struct.writeTo(output);
		return output.toByteArray();
	}

	private static <T extends JceStruct> T read(T struct, byte[] body) {
		struct.readFrom(new JceInputStream(body));
		return struct;
	}

	private synchronized JceStruct answer(String address, int cmdId, String guid, byte[] body) throws IOException {
		long now = System.currentTimeMillis() / 1000;
		switch (cmdId) {
		case CMD_LIST:
		case CMD_LIVE_LIST: {
			DMCommentListRequest request = read(new DMCommentListRequest(), body);
			requests.add(address + " " + cmdId + " " + request.DMContentKey + " " + request.dwStartTime);
			ArrayList<DMComment> list = new ArrayList<DMComment>();
			long from = cmdId == CMD_LIST ? request.dwStartTime - 5 : Math.max(request.dwStartTime, now - 10) + 1;
			long to = cmdId == CMD_LIST ? request.dwStartTime + 15 : now;
			for (Comment c : getComments(request.DMContentKey)) {
				if (c.time >= from && c.time < to + (cmdId == CMD_LIST ? 0 : 1)) {
					list.add(dm(c, guid));
				}
			}
			return new DMCommentListResponse(0, NEXT_TIME_DUR, list, now, LIVE_LOOP_INTERVAL, 0);
		}
		case CMD_USER_CFG: {
			DMGetUserCfgRequest request = read(new DMGetUserCfgRequest(), body);
			requests.add(address + " " + cmdId + " " + request.DMContentKey + " " + request.optionType);
			if (request.optionType == 1) {
				userStatus.put(guid, (short) request.userStaus);
			}
			Short status = userStatus.get(guid);
			return new DMGetUserCfgResponse(0, status == null ? 1 : status);
		}
		case CMD_POST: {
			DMPostCommentRequest request = read(new DMPostCommentRequest(), body);
			requests.add(address + " " + cmdId + " " + request.DMContentKey + " " + request.dwTimePoint);
			Comment c = new Comment();
			c.id = nextId++;
			c.time = request.dwTimePoint;
			c.text = request.sContent;
			c.kind = "normal";
			c.guid = guid;
			List<Comment> list = getComments(request.DMContentKey);
			int at = 0;
			while (at < list.size() && list.get(at).time <= c.time) {
				at++;
			}
			list.add(at, c);
			return new DMPostCommentResponse(0, dm(c, guid));
		}
		case CMD_LIKE: {
			DMLikeRequest request = read(new DMLikeRequest(), body);
			requests.add(address + " " + cmdId + " " + request.DMContentKey + " " + request.ddwCommentId);
			for (Comment c : getComments(request.DMContentKey)) {
				if (c.id == request.ddwCommentId) {
					c.likes++;
					return new DMLikeResponse(0, dm(c, guid));
				}
			}
			return new DMLikeResponse(404, new DMComment());
		}
		case CMD_NAC: {
			requests.add(address + " " + cmdId);
			ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();
			for (String a : addresses) {
				ServerInfo info = new ServerInfo();
				info.ip = a;
				list.add(info);
			}
			NACResponse response = new NACResponse();
			response.serverList = list;
			return response;
		}
		default:
			throw new IllegalArgumentException("unknown command " + cmdId);
		}
	}

	private static DMComment dm(Comment c, String guid) {
		int op = c.kind.equals("op") ? 1 : c.kind.equals("scene") ? 4 : 0;
		return new DMComment(c.id, 0, c.text, 0, c.kind.equals("friend") ? 1 : 0, op,
				!c.guid.isEmpty() && c.guid.equals(guid) ? 1 : 0, (int) c.time, c.likes, c.time,
				op == 1 ? "op" : "", "", "", "", 0);
	}

	/** The unified answer frame around the payload; a broken server gets the magic wrong. */
	private byte[] frame(long requestId, byte[] payload) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(broken ? 0x14 : 0x13);
		out.writeInt(0); // length, below
		out.writeShort(1);
		out.writeShort(0xFF01);
		out.writeShort(0); // sequence
		out.writeShort(0); // result
		out.writeLong(requestId);
		out.writeInt(0x200);
		out.writeInt(10012);
		out.writeLong(0); // uin
		out.write(new byte[32]); // guid
		out.writeByte(1); // platform
		out.write(new byte[10]);
		out.writeByte(0); // agent type
		out.writeShort(0); // no success points
		out.writeShort(0); // no failure points
		out.writeInt(16 + payload.length + 2);
		out.write(new byte[16]); // fixed head
		out.write(payload);
		out.writeByte(0x28);
		out.writeByte(0x03);
		byte[] frame = bytes.toByteArray();
		ByteBuffer.wrap(frame).putInt(1, frame.length);
		return frame;
	}
}
