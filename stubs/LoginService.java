// Stand-in for the company's login web service (app_login.asmx), which can't be had here: the JDK's
// HttpServer on 127.0.0.1 answering SOAP 1.1 posts of AllowLoginWithExtraDetailsForManagerNew from a
// small users file, with the refusal strings and the "~"-joined reply that Login reads.
// Start: java stubs/LoginService.java <port> <users file> <allowed app versions, comma-separated>
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class LoginService {
    static final String NAMESPACE = "http://www.soapservice.example/";
    static final String METHOD = "AllowLoginWithExtraDetailsForManagerNew";
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        // userName,password,empId,levelId,mobile,name,designation,group,active,registeredDevice
        List<String[]> users = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                users.add(line.split(",", -1));
            }
        }
        List<String> versions = Arrays.asList(args[2].split(","));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String body;
            try {
                if (!("\"" + NAMESPACE + METHOD + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
                    throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction");
                }
                String result = login(read(exchange.getRequestBody()), users, versions);
                body = "<" + METHOD + "Response xmlns=\"" + NAMESPACE + "\"><" + METHOD + "Result>" + escape(result)
                        + "</" + METHOD + "Result></" + METHOD + "Response>";
            } catch (Exception e) {
                status = 500;
                body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                        + "</faultstring></soap:Fault>";
            }
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                    + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("Login service on http://127.0.0.1:" + port + "/CrmApp/webservice/app_login.asmx");
    }

    /** The method element's children by name; any other method throws. */
    static Map<String, String> read(java.io.InputStream request) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Node body = factory.newDocumentBuilder().parse(request).getElementsByTagNameNS(ENV, "Body").item(0);
        Map<String, String> properties = new HashMap<>();
        for (Node method = body.getFirstChild(); method != null; method = method.getNextSibling()) {
            if (method instanceof Element) {
                if (!METHOD.equals(method.getLocalName()) || !NAMESPACE.equals(method.getNamespaceURI())) {
                    throw new IllegalArgumentException("Unknown method " + method.getLocalName());
                }
                for (Node property = method.getFirstChild(); property != null; property = property.getNextSibling()) {
                    if (property instanceof Element) {
                        properties.put(property.getLocalName(), property.getTextContent());
                    }
                }
                return properties;
            }
        }
        throw new IllegalArgumentException("No method in the request");
    }

    static String login(Map<String, String> request, List<String[]> users, List<String> versions) {
        for (String[] user : users) {
            if (!user[0].equals(request.get("userName"))) {
                continue;
            }
            if (!user[1].equals(request.get("Password"))) {
                break;
            }
            if (!Boolean.parseBoolean(user[8])) {
                return "notactive";
            }
            if (!user[9].isEmpty() && !user[9].equals(request.get("MacAddress"))) {
                return "DeviceAlreadyRegistered";
            }
            if (!versions.contains(request.get("AppVersion"))) {
                return "Application Version Not Allowed";
            }
            if (!user[6].equals("FLM") && !user[6].equals("RSM")) {
                return "ERROR_FLM_OR_RSM_LOGIN_ONLY";
            }
            String now = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date());
            return String.join("~", user[2], user[3], user[4], user[5], now, user[6], user[7]);
        }
        return "ERROR_WRONG_CREDENTIALS";
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
