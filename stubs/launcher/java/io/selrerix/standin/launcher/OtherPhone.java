/*
 * Stand-in for a second phone with the app on it: it logs the same number in through the stand-in server's public
 * endpoints (request_captcha, the code from the SMS stand-in, check_captcha), so the server hands out a new token and
 * no longer knows the first phone's one. Used by the launcher's "elsewhere" command and the job tests.
 */
package io.selrerix.standin.launcher;

import static java.nio.charset.StandardCharsets.UTF_8;

import io.selrerix.standin.StandInServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class OtherPhone {
    private OtherPhone() {
    }

    public static void logIn(StandInServer server, String phone) throws IOException {
        post("request_captcha", "{\"phone\":\"" + phone + "\"}");
        post("check_captcha", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + server.lastSms(phone) + "\"}");
    }

    private static void post(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.server.example:4145/" + path).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new IOException(path + " answered HTTP " + c.getResponseCode());
            }
        } finally {
            c.disconnect();
        }
    }
}
