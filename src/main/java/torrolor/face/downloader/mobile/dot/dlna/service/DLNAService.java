package torrolor.face.downloader.mobile.dot.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.dot.dlna.control.DlnaManager;
import torrolor.face.downloader.support.http.HeaderMap;
import torrolor.face.downloader.support.upnp.ServerInfo;
import torrolor.face.downloader.support.upnp.UpnpDevice;

/**
 * While it runs, searches for media renderers by SSDP every minute (and whenever
 * DlnaManager.initialize() asks) and adds each one answering to DlnaManager's devices. The SSDP
 * address is the setting "dlna.ssdp" (system property, else preference "dlna_ssdp"), host:port,
 * by default the standard multicast group.
 */
public class DLNAService extends Service {
    private static final String TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final int MX = 2;
    private static final long INTERVAL = 60000;

    private volatile boolean running;
    private Thread worker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String ssdp = System.getProperty("dlna.ssdp",
                AppPrefs.getString(this, "dlna_ssdp", "239.255.255.250:1900"));
        final String host = ssdp.substring(0, ssdp.lastIndexOf(':'));
        final int port = Integer.parseInt(ssdp.substring(ssdp.lastIndexOf(':') + 1));
        running = true;
        worker = new Thread("dlna-search") {
            @Override
            public void run() {
                DlnaManager manager = DlnaManager.getInstance();
                while (running) {
                    search(host, port);
                    if (!running) {
                        return; // stopped while searching: a search asked for is left to a running service
                    }
                    try {
                        manager.awaitSearch(INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        worker.interrupt();
        super.onDestroy();
    }

    /**
     * Sends one M-SEARCH and, for MX seconds and a little more, reads each answer's LOCATION
     * description into a device.
     */
    private void search(String host, int port) {
        String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port
                + "\r\nMAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: " + TARGET
                + "\r\nUSER-AGENT: " + ServerInfo.getName() + "\r\n\r\n";
        byte[] data = request.getBytes(StandardCharsets.ISO_8859_1);
        long end = System.currentTimeMillis() + MX * 1000 + 500;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            byte[] buffer = new byte[4096];
            while (running && System.currentTimeMillis() < end) {
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                String head = new String(buffer, 0, answer.getLength(), StandardCharsets.ISO_8859_1);
                add(HeaderMap.parse(head).getHeaderValue("LOCATION"));
            }
        } catch (IOException e) {
            // the answer window closed, or there is no network: the next round tries again
        }
    }

    private void add(String location) {
        if (location.isEmpty()) {
            return;
        }
        DlnaManager manager = DlnaManager.getInstance();
        for (UpnpDevice known : manager.devices) {
            if (known.getLocation().equals(location)) {
                return;
            }
        }
        try {
            UpnpDevice device = UpnpDevice.load(location);
            if (device != null) {
                manager.devices.add(device);
            }
        } catch (Exception e) {
            // an unreadable description: the device is skipped
        }
    }
}
