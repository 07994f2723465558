// Stand-in for the print channel of a networked multifunction printer (MFC): a raw TCP receiver on
// port 9100 of a given address. It decodes the page description stream of each connection (JPEG
// command and BRJPC, monochrome PCL raster, PostScript DCT images) into page images and records
// the copies, duplex sides, paper size, trays and the job end it carries. One connection is one job.
package com.obvovan.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MfcPrintReceiver {
    public static final int PORT = 9100;
    private static final byte[] UEL = "\u001b%-12345X".getBytes(StandardCharsets.US_ASCII);

    /** One printed page. */
    public static class Page {
        public Bitmap image;
        /** JPEG command paper-size code ('s'), -1 when the stream sends none. */
        public int sizeCode = -1;
        /** JPEG command duplex side ('2R'): 1 front, 2 back, 0 when not sent. */
        public int side;
    }

    /** What one connection delivered. */
    public static class Job {
        /** JPEG (JPEG command without PJL), or the PJL language: BRJPC, PCL, POSTSCRIPT. */
        public String language = "JPEG";
        public final List<Page> pages = new ArrayList<>();
        /** Highest PJL COPY/COPIES value seen. */
        public int copies = 1;
        /** PJL DUPLEX: OFF, or the BINDING (LONGEDGE, SHORTEDGE) when ON. */
        public String duplex = "OFF";
        public String paper, sourceTray, outputBin;
        /** The stream closed its job: PJL EOJ, a job separator after job-in, or %%EOF. */
        public boolean ended;
        public String error;
    }

    private final String address;
    private final LinkedList<Job> jobs = new LinkedList<>();
    private ServerSocket server;

    public MfcPrintReceiver(String address) {
        this.address = address;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(address), PORT));
        Thread t = new Thread(this::serve, "mfc-9100-" + address);
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /** Waits up to timeoutMs for the next finished job; null when none came. */
    public synchronized Job nextJob(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (jobs.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return jobs.poll();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                in.transferTo(all);
                Job job = new Job();
                try {
                    new Decoder(all.toByteArray(), job).run();
                } catch (RuntimeException e) {
                    job.error = e.toString();
                }
                synchronized (this) {
                    jobs.add(job);
                    notifyAll();
                }
            } catch (IOException e) {
                // closed by stop(), or the client went away
            }
        }
    }

    private static class Decoder {
        final byte[] d;
        final Job job;
        int i;
        boolean jobIn;
        Page page = new Page();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<byte[]> rows = new ArrayList<>();
        int rasterWidth;

        Decoder(byte[] d, Job job) {
            this.d = d;
            this.job = job;
        }

        void run() {
            while (i < d.length) {
                if (at(UEL)) {
                    i += UEL.length;
                    jobIn = false;
                    pjl();
                } else if ("PCL".equals(job.language)) {
                    pcl();
                } else if ("POSTSCRIPT".equals(job.language)) {
                    postScript();
                } else {
                    jpegCommand();
                }
            }
        }

        boolean at(byte[] s) {
            if (i + s.length > d.length) return false;
            for (int k = 0; k < s.length; k++) if (d[i + k] != s[k]) return false;
            return true;
        }

        int u(int k) {
            return d[k] & 0xFF;
        }

        /** PJL lines up to ENTER LANGUAGE, or up to the first byte that starts no PJL line. */
        void pjl() {
            while (i < d.length) {
                if (d[i] == '\r' || d[i] == '\n') {
                    i++;
                    continue;
                }
                if (!at("@PJL".getBytes(StandardCharsets.US_ASCII))) return;
                int e = i;
                while (e < d.length && d[e] != '\n') e++;
                String line = new String(d, i, e - i, StandardCharsets.US_ASCII).trim();
                i = Math.min(d.length, e + 1);
                String v = line.substring(line.indexOf('=') + 1).trim();
                if (line.startsWith("@PJL ENTER LANGUAGE=")) {
                    job.language = v;
                    return;
                } else if (line.startsWith("@PJL EOJ")) {
                    job.ended = true;
                } else if (line.startsWith("@PJL SET COPY=") || line.startsWith("@PJL SET COPIES=")) {
                    job.copies = Math.max(job.copies, Integer.parseInt(v));
                } else if (line.startsWith("@PJL SET DUPLEX=")) {
                    job.duplex = v;
                } else if (line.startsWith("@PJL SET BINDING=") && !"OFF".equals(job.duplex)) {
                    job.duplex = v;
                } else if (line.startsWith("@PJL SET PAPER=")) {
                    job.paper = v;
                } else if (line.startsWith("@PJL SET SOURCETRAY=")) {
                    job.sourceTray = v;
                } else if (line.startsWith("@PJL SET OUTBIN=")) {
                    job.outputBin = v;
                }
            }
        }

        /** JPEG command stream, up to the next UEL. Command lengths follow the builder's templates. */
        void jpegCommand() {
            while (i < d.length) {
                int c = u(i);
                if (c == 0x00) {
                    int z = i;
                    while (i < d.length && d[i] == 0) i++;
                    // a job separator after job-in closes the job
                    if (i - z >= 4096 && jobIn) {
                        job.ended = true;
                        jobIn = false;
                    }
                    continue;
                }
                if (c == 0x1B) {
                    int n = u(i + 1);
                    if (n == '%') return;
                    if (n == 0x40) {
                        i += 2;
                    } else if (n == 0x7C) {
                        jobIn = true;
                        i += 5;
                    } else {
                        throw new IllegalStateException("escape " + n + " at " + i);
                    }
                    continue;
                }
                switch (c) {
                    case 'G': {
                        int len = u(i + 1) | (u(i + 2) << 8);
                        if (len == 0 && u(i + 3) == 0xFF) {
                            byte[] jpeg = data.toByteArray();
                            page.image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                            job.pages.add(page);
                            page = new Page();
                            data.reset();
                        } else {
                            data.write(d, i + 4, len);
                        }
                        i += 4 + len;
                        break;
                    }
                    case 's':
                        page.sizeCode = u(i + 1);
                        i += 2;
                        break;
                    case '2':
                        if (d[i + 1] == 'R') page.side = u(i + 2);
                        i += 3;
                        break;
                    case 'I': case 'D': case 'T': case 'h': case 'y':
                        i += 2;
                        break;
                    case 'R': case 'q': case 'N': case 'Y': case 'X':
                        i += 3;
                        break;
                    case 'p':
                        i += 5;
                        break;
                    case 'U':
                        i += 8;
                        break;
                    case 'S':
                        i += 9;
                        break;
                    default:
                        throw new IllegalStateException("command " + c + " at " + i);
                }
            }
        }

        /** PCL: reset, raster resolution/width, ESC*b#W rows (1 bit a pixel, 1 black), form feed. */
        void pcl() {
            while (i < d.length) {
                if (d[i] == 0x0C) {
                    Bitmap b = Bitmap.createBitmap(Math.max(1, rasterWidth), Math.max(1, rows.size()), Bitmap.Config.ARGB_8888);
                    int[] line = new int[b.getWidth()];
                    for (int y = 0; y < rows.size(); y++) {
                        byte[] r = rows.get(y);
                        for (int x = 0; x < line.length; x++) {
                            boolean black = x / 8 < r.length && (r[x / 8] & (0x80 >> (x % 8))) != 0;
                            line[x] = black ? 0xFF000000 : 0xFFFFFFFF;
                        }
                        b.setPixels(line, 0, line.length, 0, y, line.length, 1);
                    }
                    page.image = b;
                    job.pages.add(page);
                    page = new Page();
                    rows.clear();
                    i++;
                    continue;
                }
                if (d[i] != 0x1B) {
                    i++;
                    continue;
                }
                char n = (char) d[i + 1];
                if (n == '%') return;
                // ESC E here only skips its two bytes and keeps the collected rows and raster
                // width, whereas a PCL printer resets on it and prints any partial page.
                if (n == 'E') {
                    i += 2;
                    continue;
                }
                char group = (char) d[i + 2];
                i += 3;
                while (true) {
                    int s = i;
                    while (Character.isDigit(d[i]) || d[i] == '-' || d[i] == '.') i++;
                    int v = i > s ? (int) Double.parseDouble(new String(d, s, i - s, StandardCharsets.US_ASCII)) : 0;
                    char term = (char) d[i++];
                    String key = "" + n + group + Character.toUpperCase(term);
                    // Only raster width (*r#S) and row transfer (*b#W) take effect; the
                    // compression mode *b#M and every other parameter are skipped, so each row is
                    // read as plain bits, where a PCL printer decodes rows by the compression mode
                    // set.
                    if (key.equals("*rS")) {
                        rasterWidth = v;
                    } else if (key.equals("*bW")) {
                        byte[] r = new byte[v];
                        System.arraycopy(d, i, r, 0, v);
                        rows.add(r);
                        i += v;
                    }
                    if (Character.isUpperCase(term)) break;
                }
            }
        }

        /** PostScript as the builder writes it: setpagedevice, then per page a hex DCT image. */
        void postScript() {
            // None of the PostScript is run: only the hex after each "/DCTDecode filter" and its
            // next "image", up to '>', is decoded as a JPEG page, while a PostScript printer would
            // execute the program.
            int e = i;
            while (e < d.length && !(d[e] == 0x1B && e + 1 < d.length && d[e + 1] == '%')) e++;
            String ps = new String(d, i, e - i, StandardCharsets.ISO_8859_1);
            i = e;
            int p = 0;
            while ((p = ps.indexOf("/DCTDecode filter", p)) >= 0) {
                int s = ps.indexOf("image", p) + "image".length();
                int end = ps.indexOf('>', s);
                String hex = ps.substring(s, end).replaceAll("\\s", "");
                byte[] jpeg = new byte[hex.length() / 2];
                for (int k = 0; k < jpeg.length; k++) {
                    jpeg[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
                }
                Page pg = new Page();
                pg.image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                job.pages.add(pg);
                p = end;
            }
            if (ps.contains("%%EOF")) job.ended = true;
        }
    }
}
