/*
 * Runs ImageLoader against a local HTTP server that serves one generated PNG. Listener callbacks
 * are recorded in events, and the bitmap passed to the constructor callback is recorded in posted.
 * Each test calls show, which starts a display and pumps the Robolectric main looper until the
 * expected number of events arrive. The test then checks the event order, the bitmap identity and
 * the server's download count.
 */
package com.syverio.sensity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syverio.sensity.HandsomeApplication;
import com.syverio.sensity.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	HttpServer server;
	/**
	 * Counts only successful requests for /a.png, so it shows whether a repeat display went to the
	 * network.
	 */
	AtomicInteger downloads = new AtomicInteger();
	List<String> events = new ArrayList<String>();
	Bitmap posted, completed;
	FailReason failed;
	ImageLoader loader;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, and url reads that port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/a.png");
			if (found) downloads.incrementAndGet();
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			if (found) exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		loader = new ImageLoader(HandsomeApplication.mContext, R.drawable.ic_launcher,
				bmp -> posted = bmp);
		loader.setOnLoadListtener(new ImageLoader.OnImageLoadingListener() {
			public void onLoadingStarted() { events.add("started"); }
			public void onLoadingFailed(FailReason failReason) { events.add("failed"); failed = failReason; }
			public void onLoadingComplete(Bitmap loadedImage) { events.add("complete"); completed = loadedImage; }
			public void onLoadingCancelled() { events.add("cancelled"); }
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
		loader.imageLoader.destroy();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * The default layout gives the view a fixed size of 40 by 30.
	 */
	ImageView show(String url, int events) throws InterruptedException {
		return show(url, events, new ViewGroup.LayoutParams(40, 30));
	}

	ImageView show(String url, int events, ViewGroup.LayoutParams params) throws InterruptedException {
		ImageView view = new ImageView(HandsomeApplication.mContext);
		if (params != null) view.setLayoutParams(params);
		loader.displayImage(url, view);
		// Polls at most 1000 times at 10 ms, about ten seconds in all, and idles the main looper
		// on each round so that callbacks posted to it run. On timeout it returns without error
		// and leaves the asserts to fail.
		for (int i = 0; i < 1000 && this.events.size() < events; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view;
	}

	@Test
	public void showsImageFromUrlAndCachesIt() throws Exception {
		ImageView view = show(url("/a.png"), 2);
		assertEquals(List.of("started", "complete"), events);
		assertNotNull(completed);
		assertSame(completed, posted);
		assertSame(completed, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// The download must also be written to the disc cache, keyed by the full URL.
		assertTrue(loader.imageLoader.getDiscCache().get(url("/a.png")).exists());

		posted = null;
		view = show(url("/a.png"), 4);
		assertEquals(List.of("started", "complete", "started", "complete"), events);
		assertSame(completed, posted);
		assertSame(completed, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// One download across two displays shows that the second display was served from a cache.
		assertEquals(1, downloads.get());
	}

	@Test
	public void postsCachedBitmapForViewWithoutFixedSize() throws Exception {
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the view has no fixed size.
		show(url("/a.png"), 2, new ViewGroup.LayoutParams(-1, -2));
		assertNotNull(completed);
		assertSame(completed, posted);

		events.clear();
		show("", 2, null);
		assertEquals(List.of("started", "complete"), events);
		// posted is not reset before this call, so this assert holds only if the callback was
		// invoked again with null for the empty URL.
		assertNull(posted);
	}

	@Test
	public void showsStubForEmptyUrlAndReportsFailedUrl() throws Exception {
		ImageView view = show("", 2);
		// An empty URL leaves the stub resource given to the constructor as the view's drawable.
		assertEquals(R.drawable.ic_launcher, shadowOf(view.getDrawable()).getCreatedFromResId());
		assertNull(posted);

		events.clear();
		show(url("/missing.png"), 2);
		assertEquals(List.of("started", "failed"), events);
		// A 404 response is reported as an IO_ERROR failure.
		assertEquals(FailReason.FailType.IO_ERROR, failed.getType());
	}
}
