/*
 * An interactive session with the app under Robolectric: starts the stand-in server and broker, launches
 * ui/home/APPStartup with the app's own Application class (the bikes' Bluetooth locks in range), prints each screen
 * and takes a person's commands.
 */
package io.selrerix.standin.launcher;

import com.chanven.lib.cptr.PtrFrameLayout;

import io.selrerix.bike.service.BLEService;
import io.selrerix.bike.ui.home.APPStartup;
import io.selrerix.standin.StandInServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSession {
    private static final String HELP = "commands: show | click <id> | press <text> | type <id> <text> | back | wait <s>"
            + " | scan <text> | marker <n> | maptap | pan <lat,lng> | pull | more | page <js method> | sms <phone>"
            + " | lock <bike number> | open <activity>"
            + " | elsewhere <phone> | help | quit";

    /** The phone's servers are up before the app's process starts (Robolectric creates the application next). */
    @BeforeClass
    public static void startServers() {
        StandInServer.start();
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        AppDriver driver = new AppDriver();
        driver.bindable(BLEService.class);
        BluetoothLock.placeAll(driver.app);
        driver.start(APPStartup.class, null);
        driver.run(2500);
        String last = driver.screen();
        System.out.print(last);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            try {
                switch (w[0]) {
                    case "": case "show": last = ""; break;
                    case "click": driver.click(w[1]); break;
                    case "press": System.out.println(driver.press(line.trim().substring(6)) ? "" : "no such text"); break;
                    case "type": driver.type(w[1], w.length > 2 ? w[2] : ""); break;
                    case "back": driver.back(); break;
                    case "wait": driver.run((long) (Double.parseDouble(w[1]) * 1000)); break;
                    case "scan": ((cn.bingoogolapple.qrcode.zbar.ZBarView) driver.find("zbarview")).scan(line.trim().substring(5)); break;
                    case "marker": driver.map().performMarkerClick(driver.markers().get(Integer.parseInt(w[1]))); break;
                    case "maptap": driver.map().performMapClick(driver.map().getMapStatus().target); break;
                    case "pan": driver.pan(w[1]); break;
                    case "pull": driver.first(PtrFrameLayout.class).pullToRefresh(); break;
                    case "more": driver.first(PtrFrameLayout.class).loadMore(); break;
                    case "page": driver.pageCalls("wbv_popup", w[1]); break;
                    case "sms": System.out.println("SMS code: " + server.lastSms(w[1])); break;
                    case "lock": System.out.println(server.closeLock(w[1]) ? "lock closed" : "no open ride on that bike"); break;
                    case "open": driver.start(Class.forName(w[1].contains(".") ? w[1] : "io.selrerix.bike.ui." + w[1])
                            .asSubclass(android.app.Activity.class), null); break;
                    case "elsewhere": OtherPhone.logIn(server, w[1]); System.out.println("logged in on another phone"); break;
                    case "help": System.out.println(HELP); break;
                    case "quit": return;
                    default: System.out.println("? " + HELP);
                }
            } catch (RuntimeException | ReflectiveOperationException | java.io.IOException e) {
                System.out.println("! " + e);
            }
            driver.run(1500);
            String now = driver.screen();
            if (!now.equals(last)) {
                System.out.print(now);
                last = now;
            }
        }
    }
}
