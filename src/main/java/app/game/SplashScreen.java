/*
 * A Canvas that shows the start-up logo frames and a loading picture by drawing sprites through a
 * shared GraphicObjectManager into an off-screen ExtendedImage, then blitting that image to the
 * display. The two-argument constructor stores the manager and image in static fields and loads
 * both sprites from JAR resources, so it must run before playLogo, showLoading or paint. hideLogo
 * drops the logo sprite, so playLogo cannot run after it.
 */
package app.game;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.GraphicObjectManager;
import com.siemens.mp.game.Sprite;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class SplashScreen extends Canvas {
	/**
	 * These fields are static, so an instance made with the no-argument constructor paints with
	 * the manager and image set by an earlier two-argument construction.
	 */
	private static ExtendedImage screenImage = null;

	private static GraphicObjectManager objectManager;

	private static Sprite logoSprite;

	private static Sprite loadingSprite;

	public SplashScreen() {
	}

	public SplashScreen(GraphicObjectManager objectManager,
			ExtendedImage screenImage) {
		SplashScreen.objectManager = objectManager;
		SplashScreen.screenImage = screenImage;

		System.gc();

		loadSprites();

		System.gc();
	}

	// /////////////////////////////////////////// LOADING SPRITES FROM FILE
	private final void loadSprites() {
		try {

			// logo sprite contains 4 frames
			byte[] data = readResource("logos.dat");
			byte[] mask = new byte[data.length];
			// Create a fully "opaque" mask for the image
			for (int i = 0; i < data.length; i++) {
				mask[i] = (byte) 255;
			}
			logoSprite = new Sprite(data, 0, 96, 64, mask, 0, 4);

			data = readResource("loadinglevel.dat");
			mask = new byte[data.length];
			// Create a fully "opaque" mask for the image
			for (int i = 0; i < data.length; i++) {
				mask[i] = (byte) 255;
			}
			loadingSprite = new Sprite(data, 0, 96, 64, mask, 0, 1);

			data = null;
			mask = null;

			System.gc();
		} catch (Exception ex) {
			// A missing resource makes readResource return null; the data.length access then
			// throws into this catch, and the sprite stays unset.
			System.out.println("Error reading logos/loading screen");
		}
	}

	public final void playLogo() {
		logoSprite.setPosition(0, 0);
		logoSprite.setVisible(true);
		objectManager.addObject(logoSprite);
		sleep(100);
		for (int i = 0; i < 4; i++) {
			logoSprite.setFrame(i);
			objectManager.paint(screenImage, 0, 0);
			screenImage.blitToScreen(0, 0);
			// Each of the four frames stays up for 3 seconds, so the call blocks for about 12.1
			// seconds including the first 100 ms.
			sleep(3000);
		}
	}

	public final void hideLogo() {
		objectManager.deleteObject(logoSprite);
		logoSprite = null;
		System.gc();
	}

	public final void showLoading() {
		loadingSprite.setPosition(0, 0);
		loadingSprite.setFrame(0);
		objectManager.addObject(loadingSprite);
		sleep(100);
		objectManager.paint(screenImage, 0, 0);
		screenImage.blitToScreen(0, 0);
		// The sprite leaves the manager right after one blit, so the loading picture stays visible
		// only until the next paint.
		objectManager.deleteObject(loadingSprite);
	}

	private final static void sleep(long time) {
		final long goal = System.currentTimeMillis() + time;
		// This busy-waits, yielding on each pass, instead of sleeping the thread.
		while (true) {
			if (System.currentTimeMillis() >= goal) {
				break;
			}
			Thread.yield();
		}
	}

	// Canvas requires paint() to be implemented
	public final void paint(Graphics g) {
		// Don't use the screen's graphics object, rather blit another object
		objectManager.paint(screenImage, 0, 0);
		screenImage.blitToScreen(0, 0);
	}

	// ///////////////////////////////////////////////// READ RESOURCES FROM JAR
	public final byte[] readResource(String resourceName) throws IOException {
		System.gc();
		byte[] result = null;
		InputStream is = getClass().getResourceAsStream(resourceName);
		if (is != null) {
			// first 2 bytes of .dat files contain file-length (int)
			int b1 = is.read();
			int b2 = is.read();
			// The length is little-endian: bytes 0x40 then 0x01 give 64 + 256 = 320 bytes.
			int len = (b1 + (b2 << 8));
			result = new byte[len];
			// readFully fills the whole buffer, whereas a single read may return fewer bytes.
			new DataInputStream(is).readFully(result);
			is.close();
			is = null;
		}
		return result;
	}
}
