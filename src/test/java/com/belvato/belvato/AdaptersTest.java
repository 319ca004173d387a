/*
 * Robolectric tests that drive two list adapters by hand and read back the text each row shows.
 * The order-list adapter gets two Shop items whose image URL points at a local HTTP server, and
 * the test runs the main looper until the downloaded picture lands in the first row. The earning
 * adapter gets two Income months, bound through a new view holder per position. Both expect
 * amounts shown as the rupee sign, a space, the number and "/-".
 */
package com.belvato.belvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void shopAdapterShowsItemsWithTheirImage() throws Exception {
        // A real 4x4 PNG, so the image loader has something to decode into a drawable.
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free loopback port, read back below for the URL; every
        // path answers with the same PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // Android creates the providers that the manifest declares, Picasso's among them; Robolectric on first use.
            context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + ".com.squareup.picasso"),
                    null, null, null, null);
            String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/tea.png";
            CustomOrderlistListViewAdapter adapter = new CustomOrderlistListViewAdapter(context,
                    new ArrayList<>(Arrays.asList(new Shop("Tea", "120", "250 g", image), new Shop("Rice", "60", "1 kg", image))));
            assertEquals(2, adapter.getCount());
            // A null convertView asks each call for a newly inflated row.
            View first = adapter.getView(0, null, new ListView(context));
            View second = adapter.getView(1, null, new ListView(context));
            assertEquals("Tea", text(first, R.id.ttitle));
            assertEquals("\u20b9 120/-", text(first, R.id.tprice));
            assertEquals("250 g", text(first, R.id.tvqty1));
            assertEquals("Rice", text(second, R.id.ttitle));
            assertEquals("\u20b9 60/-", text(second, R.id.tprice));
            assertEquals("1 kg", text(second, R.id.tvqty1));

            ImageView imageView = first.findViewById(R.id.iimage);
            // The image arrives through other threads and is posted back to the main looper, so
            // each pass sleeps, then runs the looper forward; 100 passes of 50 ms sleep cap the
            // wait near 5 seconds.
            for (int i = 0; i < 100 && imageView.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            }
            assertNotNull(imageView.getDrawable());
        } finally {
            // Stopped with no delay even after a failed assertion, so the port is let go.
            server.stop(0);
        }
    }

    @Test
    public void earningAdapterShowsMonths() {
        EarningRecyclerViewAdapter adapter = new EarningRecyclerViewAdapter(context,
                new ArrayList<>(Arrays.asList(new Income("January", "1500"), new Income("February", "2250"))));
        assertEquals(2, adapter.getItemCount());
        String[][] rows = {{"January", "\u20b9 1500/-"}, {"February", "\u20b9 2250/-"}};
        for (int position = 0; position < rows.length; position++) {
            // A new holder per position on a throwaway parent, so no row reuses views bound
            // earlier.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, position);
            assertEquals(rows[position][0], text(holder.itemView, R.id.tvmonth));
            assertEquals(rows[position][1], text(holder.itemView, R.id.tvincome));
        }
    }

    /**
     * Looks up the id in the row and returns its text; an id that isn't there, or isn't a
     * TextView, throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
