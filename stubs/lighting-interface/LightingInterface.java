/*
 * Stand-in for a lighting interface (not a real device): a small program that lets the app and the
 * remote SDK run and be tested without hardware. It listens on a loopback address (default
 * 127.0.0.2) and
 *  - answers the UDP discovery polls (port 2430) as a TCP stream device (default Dina__1A, with its
 *    name, serial, firmware and TCP port) and, with --udp-device, as a Stick_U1 packet device;
 *  - on TCP: answers salt and login (HMAC-SHA256 over the frame, keyed with the UTF-8 password it
 *    is started with: status 0 when it matches, 100 otherwise), alive, master version, READ_FILE
 *    with a small Show1/show_map.xml (a few scenes and zones) and scene status; after each scene
 *    trigger it sends that scene's status, as a device reports changes;
 *  - prints every frame it receives (opcode, scene, command, value, bytes).
 * Written from the SDK's callers and the protocol notes. Frame: 8-byte ASCII id, 2-byte
 * little-endian opcode, payload.
 *
 * Start: java stubs/lighting-interface/LightingInterface.java [--address 127.0.0.2]
 *        [--udp-port 2430] [--tcp-port 2431] [--password 1234] [--type Dina__1A] [--name Stand-in]
 *        [--serial 123456] [--firmware 200] [--udp-device]
 */

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LightingInterface {

    static final String ALL = "LSAG_ALL";
    static final String STICK_U1 = "Stick_U1";
    static final String SHOW_MAP = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n <Scenes>\n"
            + "  <item index=\"0\"><Scene name=\"Warm\" affectedZone=\"0\"/></item>\n"
            + "  <item index=\"1\"><Scene name=\"Cold\" affectedZone=\"0\"/></item>\n"
            + "  <item index=\"2\"><Scene name=\"Blue\" affectedZone=\"0\"/></item>\n"
            + "  <item index=\"3\"><Scene name=\"Party\" affectedZone=\"1\"/></item>\n"
            + "  <item index=\"4\"><Scene name=\"Chill\" affectedZone=\"1\"/></item>\n"
            + " </Scenes>\n <Zones>\n"
            + "  <item index=\"0\"><Zone name=\"Stage\"/></item>\n"
            + "  <item index=\"1\"><Zone name=\"Bar\"/></item>\n"
            + " </Zones>\n</root>\n";
    static final int[] SCENE_ZONE = {0, 0, 0, 1, 1};
    static final String[] COMMANDS = {"STOP", "START", "PAUSE_OFF", "PAUSE_ON", "RESET", "DIMMER", "SPEED", "COLOR"};

    final Map<String, String> options = new HashMap<>();
    final String type;
    final byte[] id;
    final String password;
    InetAddress address;
    int udpPort;
    int tcpPort;

    // scene state, by scene index: running, dimmer 0..FFFF, speed, red, green, blue
    final boolean[] running = new boolean[SCENE_ZONE.length];
    final int[][] values = new int[SCENE_ZONE.length][];

    LightingInterface(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--udp-device")) options.put("udp-device", "true");
            else if (args[i].startsWith("--") && i + 1 < args.length) options.put(args[i].substring(2), args[++i]);
        }
        type = options.getOrDefault("type", "Dina__1A");
        id = Arrays.copyOf(type.getBytes(StandardCharsets.US_ASCII), 8);
        password = options.getOrDefault("password", "1234");
        address = InetAddress.getByName(options.getOrDefault("address", "127.0.0.2"));
        udpPort = Integer.parseInt(options.getOrDefault("udp-port", "2430"));
        tcpPort = Integer.parseInt(options.getOrDefault("tcp-port", "2431"));
        for (int i = 0; i < values.length; i++) values[i] = new int[]{0xFFFF, 3000, 0xFFFF, 0xFFFF, 0xFFFF};
    }

    public static void main(String[] args) throws Exception {
        new LightingInterface(args).run();
    }

    void run() throws Exception {
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, udpPort));
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, tcpPort));
        Thread udpThread = new Thread(() -> serveUdp(udp));
        udpThread.setDaemon(true);
        udpThread.start();
        log("READY " + type + " on " + address.getHostAddress() + " udp " + udpPort + " tcp " + tcpPort);
        while (true) {
            Socket client = server.accept();
            log("TCP connection from " + client.getRemoteSocketAddress());
            Thread t = new Thread(() -> serveTcp(client));
            t.setDaemon(true);
            t.start();
        }
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static String hex(byte[] data, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(i > from ? " " : "").append(String.format("%02X", data[i]));
        return sb.toString();
    }

    static int le(byte[] data, int from, int size) {
        int value = 0;
        for (int i = size - 1; i >= 0; i--) value = (value << 8) | (data[from + i] & 0xFF);
        return value;
    }

    static ByteBuffer frame(byte[] id, int opCode, int size) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(id).putShort((short) opCode);
        return b;
    }

    // ---------------------------------------------------------------- UDP: discovery, Stick_U1
    void serveUdp(DatagramSocket udp) {
        byte[] buffer = new byte[1024];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length < 10) continue;
                String target = new String(data, 0, 8, StandardCharsets.US_ASCII);
                int opCode = le(data, 8, 2);
                byte[] reply = null;
                if (opCode == 0 && data.length == 14) {
                    if (target.equals(ALL) || target.equals(type)) reply = pollReply();
                    else if (target.equals(STICK_U1) && options.containsKey("udp-device")) reply = stickPollReply();
                    if (reply != null) log("UDP poll " + target + " from " + packet.getAddress().getHostAddress());
                } else if (target.equals(STICK_U1) && options.containsKey("udp-device")) {
                    reply = stickFrame(data);
                } else {
                    log("UDP frame " + target + " op=0x" + String.format("%02X", data[8]) + " bytes=" + hex(data, 0, data.length));
                }
                if (reply != null) udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                log("UDP error " + e);
            }
        }
    }

    // POLL_REPLY of a stream device: name 10-20, firmware x100 at 30, serial at 36, state at 50,
    // TCP port at 56
    byte[] pollReply() {
        ByteBuffer b = frame(id, 0x00C9, 58);
        byte[] name = options.getOrDefault("name", "Stand-in").getBytes(StandardCharsets.US_ASCII);
        b.put(10, Arrays.copyOf(name, 11));
        b.putShort(30, (short) Integer.parseInt(options.getOrDefault("firmware", "200")));
        b.putInt(36, Integer.parseInt(options.getOrDefault("serial", "123456")));
        b.put(50, (byte) 1);
        b.putShort(56, (short) tcpPort);
        return b.array();
    }

    // Stick_U1 poll reply: name 10-19, password 20-29, serial at 32
    byte[] stickPollReply() {
        ByteBuffer b = frame(STICK_U1.getBytes(StandardCharsets.US_ASCII), 0x0001, 34);
        b.put(10, Arrays.copyOf("Stick".getBytes(StandardCharsets.US_ASCII), 10));
        b.putShort(32, (short) Integer.parseInt(options.getOrDefault("stick-serial", "31234")));
        return b.array();
    }

    // Stick_U1 frames: 6C init, 06 quick trigger (scene + 8 x zone), 65 button/slider; the reply
    // reports the scene (67, bit mask at 12)
    byte[] stickFrame(byte[] data) {
        int op = data[8] & 0xFF;
        if (op == 0x06 && data.length >= 12) {
            int value = le(data, 10, 2);
            log("UDP Stick_U1 op=0x06 TRIGGER scene=" + (value % 8) + " zone=" + (value / 8) + " bytes=" + hex(data, 0, data.length));
            ByteBuffer b = frame(STICK_U1.getBytes(StandardCharsets.US_ASCII), 0x67, 14);
            b.putShort(12, (short) (1 << Math.max(0, value % 8 - 1)));
            return b.array();
        }
        if (op == 0x65 && data.length >= 13) {
            log("UDP Stick_U1 op=0x65 BUTTON button=" + data[11] + " value=" + (data[12] & 0xFF) + " bytes=" + hex(data, 0, data.length));
            return null;
        }
        log("UDP Stick_U1 op=0x" + String.format("%02X", op) + " bytes=" + hex(data, 0, data.length));
        return frame(STICK_U1.getBytes(StandardCharsets.US_ASCII), 0x69, 13).array();
    }

    // ---------------------------------------------------------------- TCP: stream device
    void serveTcp(Socket client) {
        Session session = new Session();
        try (client; InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
            byte[] chunk = new byte[2048];
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            int read;
            while ((read = in.read(chunk)) > 0) {
                pending.write(chunk, 0, read);
                byte[] data = pending.toByteArray();
                int used = 0;
                while (true) {
                    int start = findId(data, used);
                    if (start < 0 || data.length - start < 10) break;
                    int size = frameSize(data, start);
                    if (size < 0 || data.length - start < size) break;
                    byte[] reply = handle(Arrays.copyOfRange(data, start, start + size), session);
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                    used = start + size;
                }
                pending.reset();
                pending.write(data, used, data.length - used);
            }
        } catch (Exception e) {
            log("TCP error " + e);
        }
        log("TCP connection closed");
    }

    int findId(byte[] data, int from) {
        for (int i = from; i + 8 <= data.length; i++) {
            if (Arrays.equals(data, i, i + 8, id, 0, 8)
                    || Arrays.equals(data, i, i + 8, ALL.getBytes(StandardCharsets.US_ASCII), 0, 8)) return i;
        }
        return -1;
    }

    // Frame sizes of what the app sends; -1 = not all of it has arrived
    static int frameSize(byte[] data, int start) {
        switch (le(data, start + 8, 2)) {
            case 0x47: case 0x12: return 18;
            case 0x48: return 114;
            case 0x1F: return 560;
            case 0x09: return 14;
            case 0x25: return 20;
            case 0x65: return 14;
            case 0x6D: return 24;
            case 0x10B: return 24;
            case 0x10A: return data.length - start > 20 ? data[start + 20] & 0xFF : -1;
            default: return 10;
        }
    }

    static class Session {
        byte[] salt;
        boolean authenticated;
        int fileOffset;
    }

    byte[] handle(byte[] f, Session session) throws Exception {
        int opCode = le(f, 8, 2);
        String op = String.format("0x%04X", opCode);
        switch (opCode) {
            case 0x47: {
                session.salt = new byte[32];
                new SecureRandom().nextBytes(session.salt);
                log("TCP <- " + op + " GET_SALT");
                ByteBuffer b = frame(id, 0x47, 54);
                b.put(10, f, 10, 8).putInt(18, 0).put(22, session.salt);
                return b.array();
            }
            case 0x48: {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                byte[] expected = mac.doFinal(Arrays.copyOf(f, 82));
                boolean ok = session.salt != null && Arrays.equals(f, 50, 82, session.salt, 0, 32)
                        && MessageDigest.isEqual(expected, Arrays.copyOfRange(f, 82, 114));
                session.authenticated = ok;
                session.salt = null;
                String login = new String(f, 18, 32, StandardCharsets.US_ASCII).trim();
                log("TCP <- " + op + " AUTHENTICATE login=" + login + " result=" + (ok ? "0 OK" : "100 INVALID_LOGIN_PASSWORD"));
                ByteBuffer b = frame(id, 0x48, 22);
                b.put(10, f, 10, 8).putInt(18, ok ? 0 : 100);
                return b.array();
            }
            case 0x12: {
                log("TCP <- " + op + " ALIVE");
                return f.clone();
            }
            default:
                break;
        }
        if (!session.authenticated) {
            log("TCP <- " + op + " refused, not logged in, bytes=" + hex(f, 0, f.length));
            return null;
        }
        switch (opCode) {
            case 0x09:
                log("TCP <- " + op + " MASTER_VERSION");
                return Arrays.copyOf(f, 10);
            case 0x1F:
                return fileData(f, session);
            case 0x10B: {
                int scene = le(f, 22, 2);
                log("TCP <- " + op + " SCENE_STATUS scene=" + scene);
                return sceneStatus(scene);
            }
            case 0x10A:
                return trigger(f);
            default:
                log("TCP <- " + op + " bytes=" + hex(f, 0, f.length));
                return null;
        }
    }

    // READ_FILE: path(32) first-request flag(1) unused(1) size(2) unused(2) data; reply FILE_DATA
    // path(32) end(1, 0 = last) unused(1) size(2) unused(2) data(512)
    byte[] fileData(byte[] f, Session session) {
        String path = new String(f, 10, 32, StandardCharsets.US_ASCII).replace("\0", "");
        if (f[42] == 0) session.fileOffset = 0;
        log("TCP <- 0x001F READ_FILE path=" + path + (f[42] == 0 ? " first" : " next"));
        byte[] file = path.equals("Show1/show_map.xml") ? SHOW_MAP.getBytes(StandardCharsets.UTF_8) : new byte[0];
        int size = Math.min(512, file.length - session.fileOffset);
        ByteBuffer b = frame(id, 0x20, 560);
        b.put(10, Arrays.copyOf(path.getBytes(StandardCharsets.US_ASCII), 32));
        b.put(42, (byte) (session.fileOffset + size < file.length ? 1 : 0));
        b.putShort(44, (short) size);
        b.put(48, file, session.fileOffset, size);
        session.fileOffset += size;
        return b.array();
    }

    // SCENE_TRIGGER: stamp(8) version(2) size(1) 00 command(1) n(1) params(n); params start with
    // the scene index (2); dimmer/speed: 00 value(2); colour: 00 and three 2-byte values
    byte[] trigger(byte[] f) {
        int command = f[22] & 0xFF;
        int n = f[23] & 0xFF;
        int scene = n >= 2 ? le(f, 24, 2) : -1;
        String name = command < COMMANDS.length ? COMMANDS[command] : "?";
        String value = "";
        if (scene < 0 || scene >= SCENE_ZONE.length) {
            log("TCP <- 0x010A TRIGGER unknown scene=" + scene + " bytes=" + hex(f, 0, f.length));
            return null;
        }
        switch (command) {
            case 1:
                for (int s = 0; s < SCENE_ZONE.length; s++) if (SCENE_ZONE[s] == SCENE_ZONE[scene]) running[s] = false;
                running[scene] = true;
                break;
            case 0: running[scene] = false; break;
            case 4: values[scene] = new int[]{0xFFFF, 3000, 0xFFFF, 0xFFFF, 0xFFFF}; break;
            case 5: case 6:
                if (n >= 5) values[scene][command - 5] = le(f, 27, 2);
                value = " value=" + values[scene][command - 5];
                break;
            case 7:
                if (n >= 9) for (int c = 0; c < 3; c++) values[scene][2 + c] = le(f, 27 + 2 * c, 2);
                value = " value=" + le(f, 27, 2) + "," + le(f, 29, 2) + "," + le(f, 31, 2);
                break;
            default: break;
        }
        log("TCP <- 0x010A TRIGGER scene=" + scene + " zone=" + SCENE_ZONE[scene] + " command=" + command + " " + name
                + value + " params=" + hex(f, 24, 24 + n) + " bytes=" + hex(f, 0, f.length));
        return sceneStatus(scene);
    }

    // SCENE_STATUS reply: stamp(8) version(2) size(2) scene(2) count(1), then entries: 0 state
    // (1 running, 2 stopped), 1 dimmer(2), 2 speed(2), 3 red, green, blue (2 each)
    byte[] sceneStatus(int scene) {
        if (scene < 0 || scene >= SCENE_ZONE.length) return null;
        ByteBuffer b = frame(id, 0x10B, 40);
        b.putShort(18, (short) 1).putShort(20, (short) 40).putShort(22, (short) scene).put(24, (byte) 4);
        b.put(25, (byte) 0).put(26, (byte) (running[scene] ? 1 : 2));
        b.put(27, (byte) 1).putShort(28, (short) values[scene][0]);
        b.put(30, (byte) 2).putShort(31, (short) values[scene][1]);
        b.put(33, (byte) 3).putShort(34, (short) values[scene][2]).putShort(36, (short) values[scene][3]).putShort(38, (short) values[scene][4]);
        return b.array();
    }
}
