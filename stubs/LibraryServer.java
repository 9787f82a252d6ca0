// Stand-in for the digital library's server, which can't be reached from here. The program reaches
// it as an HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so the host in each URL
// is ignored. Books are folders: <books>/<barcode>/PTIFF/00000001.tif, 00000002.tif, ...
// Start: java stubs/LibraryServer.java <port> <books folder>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class LibraryServer {

    static File books;

    public static void main(String[] args) throws IOException {
        books = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/cgi-bin/DBscripts/allmetainfo.cgi", LibraryServer::lookup);
        server.createContext("/", LibraryServer::file);
        server.start();
    }

    // The page holds what the program reads: "&last=<pages>&barcode", then "Online" and, 142
    // characters after its start, "/scripts...?path1=/<barcode>" followed by "&first".
    static void lookup(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String barcode = query == null ? "" : query.substring(query.indexOf("barcode=") + 8);
        String page = "<html><body>No such book</body></html>";
        if (!barcode.isEmpty() && new File(books, barcode).isDirectory()) {
            String[] pages = new File(books, barcode + "/PTIFF").list();
            int last = pages == null ? 0 : pages.length;
            page = "<html><body>&last=" + last + "&barcode=" + barcode + "<br>Online" + " ".repeat(136)
                    + "/scripts/FullindexDefault.htm?path1=/" + barcode + "&first=1</body></html>";
        }
        send(exchange, 200, page.getBytes("ISO-8859-1"));
    }

    static void file(HttpExchange exchange) throws IOException {
        File file = new File(books, exchange.getRequestURI().getPath());
        if (file.isFile()) send(exchange, 200, Files.readAllBytes(file.toPath()));
        else send(exchange, 404, "Not found".getBytes("ISO-8859-1"));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
