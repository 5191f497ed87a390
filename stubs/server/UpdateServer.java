/*
 * Stand-in for the content update server: a small HTTP server for local runs, not the real service.
 * POST answers an update in the format UpdateTask reads (short 0, short 201, the kept record ids,
 * then the records of the content file); HEAD and GET answer 200. It logs what the client sends.
 * Usage: java -cp target/classes server.UpdateServer PORT CONTENT_FILE (CONTENT_FILE is a layout
 * file; it is re-read on every request).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.PropertyMap;
import unnamed.StateStore;

public final class UpdateServer implements HttpHandler {

    private final String contentFile;

    public UpdateServer(String contentFile) {
        this.contentFile = contentFile;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Update server on http://127.0.0.1:" + args[0] + "/nemo");
    }

    public static HttpServer start(int port, String contentFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new UpdateServer(contentFile));
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().entrySet());
        byte[] body = new byte[0];
        if ("POST".equals(exchange.getRequestMethod())) {
            PropertyMap request = new StateStore(null).parseRecord(new DataInputStream(exchange.getRequestBody()));
            System.out.println("request: " + request);
            body = update((Integer[]) request.getValue((short) 2));
        }
        exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Builds the update: the client's ids that the content file does not replace, then its records. */
    private byte[] update(Integer[] clientIds) throws IOException {
        DataInputStream in = new DataInputStream(new FileInputStream(contentFile));
        in.readShort();
        in.readShort();
        for (int i = in.readInt(); i > 0; i--) {
            in.readInt();
        }
        Hashtable records = new Hashtable();
        Vector order = new Vector();
        for (int i = in.readInt(); i > 0; i--) {
            Integer id = new Integer(in.readInt());
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            records.put(id, data);
            order.addElement(id);
        }
        in.close();
        Vector kept = new Vector();
        for (int i = 0; clientIds != null && i < clientIds.length; i++) {
            if (!records.containsKey(clientIds[i])) {
                kept.addElement(clientIds[i]);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(201);
        out.writeInt(kept.size());
        for (int i = 0; i < kept.size(); i++) {
            out.writeInt(((Integer) kept.elementAt(i)).intValue());
        }
        out.writeInt(order.size());
        for (int i = 0; i < order.size(); i++) {
            byte[] data = (byte[]) records.get(order.elementAt(i));
            out.writeInt(((Integer) order.elementAt(i)).intValue());
            out.writeInt(data.length);
            out.write(data);
        }
        return bytes.toByteArray();
    }
}
