// Stand-in for the game's config server (config.example), which can't be had here: on 127.0.0.1, it answers
// a GET with the file at the request's path under a folder, and 404 when there is none.
// Start: java -cp target/classes configserver.ConfigServer FOLDER PORT
package configserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer{

    public static HttpServer start(final File folder, int port) throws IOException{
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if(file.isFile()){
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
            }else{
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException{
        start(new File(args[0]), Integer.parseInt(args[1]));
    }
}
