// Stand-in for the map service's reverse geocoder, which these machines can't reach. It answers
// GET /ws/geocoder/v1/?location=LAT,LON... with the POIs of its own small table that lie within RADIUS metres
// of the location, nearest first, in the service's JSON shape; poi_count 0 where none is near.
// Start: java -Dfile.encoding=UTF-8 stubs/geocoder/ReverseGeocoder.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReverseGeocoder {
    static final double RADIUS = 1000;

    record Poi(String title, String address, double latitude, double longitude) {}

    static final Poi[] POIS = {
        new Poi("天安门", "北京市东城区东长安街", 39.915, 116.4039),
        new Poi("北京站", "北京市东城区毛家湾胡同甲13号", 39.9085, 116.4335),
        new Poi("中山公园", "北京市东城区中华路4号", 39.9131, 116.3962),
    };

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/ws/geocoder/v1/", exchange -> {
            // Only the location parameter is read and any other, a key included, is ignored,
            // whereas the real service refuses requests without a valid key.
            String[] location = exchange.getRequestURI().getQuery().replaceAll(".*location=([^&]*).*", "$1").split(",");
            double latitude = Double.parseDouble(location[0]), longitude = Double.parseDouble(location[1]);
            List<String> near = Arrays.stream(POIS)
                    .map(poi -> Map.entry(distance(latitude, longitude, poi.latitude(), poi.longitude()), poi))
                    .filter(entry -> entry.getKey() <= RADIUS)
                    .sorted(Map.Entry.comparingByKey())
                    .map(entry -> String.format("{\"title\":\"%s\",\"address\":\"%s\",\"_distance\":%.1f}",
                            entry.getValue().title(), entry.getValue().address(), entry.getKey()))
                    .toList();
            byte[] body = String.format("{\"status\":0,\"result\":{\"poi_count\":%d,\"pois\":[%s]}}",
                    near.size(), String.join(",", near)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Great-circle distance in metres. */
    static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1), dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
