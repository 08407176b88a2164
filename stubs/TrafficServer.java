// Stand-in for Jaldador's traffic server, for runs and tests on this machine (JDK classes only).
// It answers /data with the map image that it is given as the app's data: a zlib stream of the
// 1024x768 pixels, 4 bytes each (A, R, G, B), deflated with src/main/res/raw/zipdic as preset
// dictionary, then one marker byte, 'A' when it was given a news page, 'N' when not; /news serves
// that page. It listens where the app's server setting points: localhost, port 8080.
// Usage, from the project's root: java stubs/TrafficServer.java <map.png> [news.html]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.Deflater;
import javax.imageio.ImageIO;

public class TrafficServer {

  public static void main(String[] args) throws IOException {
    byte[] zipdic = Files.readAllBytes(Paths.get("src/main/res/raw/zipdic"));
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
    server.createContext("/data", exchange -> {
      System.out.println(exchange.getRequestURI());
      BufferedImage map = ImageIO.read(new File(args[0]));
      ByteArrayOutputStream pixels = new ByteArrayOutputStream();
      for (int y = 0; y < 768; y++)
        for (int x = 0; x < 1024; x++) {
          int c = map.getRGB(x, y);
          pixels.write(new byte[] {(byte) (c >>> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
        }
      Deflater deflater = new Deflater();
      deflater.setDictionary(zipdic);
      deflater.setInput(pixels.toByteArray());
      deflater.finish();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      byte[] b = new byte[65536];
      while (!deflater.finished())
        body.write(b, 0, deflater.deflate(b));
      body.write(args.length > 1 ? 'A' : 'N');
      send(exchange, body.toByteArray());
    });
    if (args.length > 1)
      server.createContext("/news", exchange -> send(exchange, Files.readAllBytes(Paths.get(args[1]))));
    server.start();
  }

  static void send(HttpExchange exchange, byte[] body) throws IOException {
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }
}
