/*
 * JUnit tests that drive a FourierFFT panel through its Swing controls, as a user would, and then
 * check its public arrays, fields and texts. A button click or combo choice changes state, and
 * run() waits for the calculation thread before anything is read. The helpers recompute the
 * expected values independently: bounded integer voice samples, a direct DFT, and an inverse that
 * keeps only low orders.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.Test;

/**
 *   FourierFFT の各機能を、利用者と同じく部品を操作して確かめる（Xvfb 上で実行）
*/
public class FourierFFTTest {

	/**
	 * JUnit 4 makes a new test-class instance for each test method, so every test starts from a
	 * freshly built panel.
	 */
	FourierFFT app = new FourierFFT("Win");

	// 計算開始ボタンを押し、計算スレッドの終了を待つ
	void run() throws InterruptedException {
		app.btnCalc.doClick();
		// Joining th2 ensures that Fr, Fi, f1 and the texts are read only after the calculation
		// thread has finished.
		app.th2.join();
	}

	// 音声データ：周期数 m, 包絡線 1 - i/N * dp の範囲の整数
	void assertVoice(int m, double dp) {
		for (int i = 0; i < app.N; i++) {
			double s = Math.sin(2 * Math.PI * i * m / app.N);
			double p = 1.0 - (double) i / app.N * dp;
			assertEquals(Math.rint(app.f0[i]), app.f0[i], 0);
			// Each sample is an integer with the sine's sign, bounded by 100·|sin|·envelope; with
			// dp=1 at i=N/2 the bound is 50·|sin|, and 1e-9 absorbs rounding.
			assertTrue("i=" + i, app.f0[i] * s >= 0 && Math.abs(app.f0[i]) <= Math.abs(100 * s * p) + 1e-9);
		}
	}

	// Fr, Fi が f0 の定義どおりの DFT であること
	void assertTransform() {
		int n = app.N;
		for (int k = 0; k < n; k++) {
			double re = 0, im = 0;
			for (int j = 0; j < n; j++) {
				re += app.f0[j] * Math.cos(2 * Math.PI * j * k / n);
				// This is the forward transform with a negative exponent, F_k = Σ f_j
				// e^(-2πijk/n), so the imaginary part subtracts the sine.
				im -= app.f0[j] * Math.sin(2 * Math.PI * j * k / n);
			}
			assertEquals(re, app.Fr[k], 1e-6);
			assertEquals(im, app.Fi[k], 1e-6);
		}
	}

	// f1 が次数 k <= M/2, k >= N-M/2 だけの逆変換であること
	void assertInverse() {
		int n = app.N, m2 = app.M / 2;
		for (int i = 0; i < n; i++) {
			double f = 0;
			for (int k = 0; k < n; k++) {
				// Keeps orders 0..M/2 and their mirror images n-M/2..n-1; for example, M=8 and
				// n=256 keeps k≤4 and k≥252, and M=n keeps every order.
				if (k <= m2 || k >= n - m2)
					f += app.Fr[k] * Math.cos(2 * Math.PI * i * k / n) - app.Fi[k] * Math.sin(2 * Math.PI * i * k / n);
			}
			// Division by n is the inverse-transform normalization.
			assertEquals(f / n, app.f1[i], 1e-6);
		}
	}

	@Test
	public void mainOpensTitledFrameInWindowMode() {
		FourierFFT.main(new String[0]);
		assertEquals(0, FourierFFT.appletMode);
		JFrame frame = null;
		// Searches every frame for a visible one with exactly this title.
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && "Fourier FFT: 高速Fourier変換/ 音声データ処理 [Ver 1.1]".equals(f.getTitle()))
				frame = (JFrame) f;
		assertNotNull(frame);
		assertTrue(((FourierFFT) frame.getContentPane().getComponent(0)).btnCalc.isShowing());
		frame.dispose();
	}

	@Test
	public void voiceDataFollowsChosenSample() {
		assertVoice(5, 1.0);
		app.rbD2.doClick();
		assertVoice(10, 0.5);
		app.rbD1.doClick();
		assertVoice(5, 1.0);
	}

	@Test
	public void dataCountRegeneratesDataForNewLength() {
		app.cb1.setSelectedItem("256");
		assertEquals(256, app.N);
		assertVoice(5, 1.0);
	}

	@Test
	public void inverseOrderZeroSkipsInverseAndAboveNIsCutToN() throws Exception {
		app.cb2.setSelectedIndex(0);
		// The NaN fill shows whether the run writes f1; inverse order 0 must leave it untouched.
		Arrays.fill(app.f1, Double.NaN);
		run();
		assertEquals(2, app.runFlag);
		assertEquals(0, app.M);
		for (int i = 0; i < app.N; i++) assertTrue(Double.isNaN(app.f1[i]));

		// 8192 exceeds N, so M is cut to N; every order is then kept and the inverse reproduces
		// f0.
		app.cb2.setSelectedItem("8192");
		run();
		assertEquals(app.N, app.M);
		for (int i = 0; i < app.N; i++) assertEquals(app.f0[i], app.f1[i], 1e-9);
	}

	@Test
	public void fftRunGivesSpectrumInverseTimeAndList() throws Exception {
		app.rbFFT.doClick();
		run();
		int n = app.N;
		assertEquals(2, app.runFlag);
		assertTransform();
		assertInverse();
		assertTrue(app.kmax < n / 2);
		for (int k = 0; k < n; k++) {
			assertEquals(Math.hypot(app.Fr[k], app.Fi[k]), app.Fa[k], 1e-9);
			if (k < n / 2) assertTrue(app.Fa[k] <= app.Fa[app.kmax]);
		}
		// The timing label must read as digits, a point, and three decimals.
		assertTrue(app.lab3v.getText(), app.lab3v.getText().strip().matches("\\d+\\.\\d{3}"));
		String[] lines = app.ta.getText().split("\n");
		// The list has one header line plus one line per order k.
		assertEquals(n + 1, lines.length);
		assertEquals("   k:      |F|       Fr       Fi", lines[0]);
		for (int k = 0; k < n; k++) assertTrue(lines[k + 1].matches(" *" + k + ":.*"));
	}

	@Test
	public void dftRunMatchesFftRun() throws Exception {
		run();
		int n = app.N;
		// Copies are needed because the DFT run overwrites the same arrays.
		double[] fr = Arrays.copyOf(app.Fr, n), fi = Arrays.copyOf(app.Fi, n), f1 = Arrays.copyOf(app.f1, n);
		app.rbDFT.doClick();
		run();
		assertEquals(2, app.runFlag);
		assertArrayEquals(fr, Arrays.copyOf(app.Fr, n), 1e-6);
		assertArrayEquals(fi, Arrays.copyOf(app.Fi, n), 1e-6);
		assertArrayEquals(f1, Arrays.copyOf(app.f1, n), 1e-6);
	}

	@Test(timeout = 60000)
	public void stopEndsLongRunWithoutResult() throws Exception {
		// 8192 samples with the direct DFT make the run long enough to stop while runFlag still
		// reads 1.
		app.cb1.setSelectedItem("8192");
		app.rbDFT.doClick();
		app.btnCalc.doClick();
		while (app.runFlag != 1) Thread.sleep(1);
		app.btnStop.doClick();
		app.th2.join();
		assertEquals(0, app.runFlag);
		// A stopped run writes no list and re-enables the controls.
		assertEquals("", app.ta.getText());
		assertTrue(app.btnCalc.isEnabled() && app.cb1.isEnabled() && app.cb2.isEnabled() && app.rbDFT.isEnabled());
	}

	@Test
	public void vectorHelpers() {
		double[] a = {1, 2, 3}, b = {4, 5, 6};
		// The cross product (1,2,3)×(4,5,6) gives (2·6−3·5, 3·4−1·6, 1·5−2·4) = (−3,6,−3), and the
		// dot product is 4+10+18 = 32.
		assertArrayEquals(new double[] {-3, 6, -3}, app.vepd(a, b), 0);
		assertEquals(32, app.vipd(a, b), 0);
		double[] v = {3, 4, 12};
		assertEquals(13, app.vlen(v), 0);
		// Distance from a to (4,6,15) is the length of (3,4,12), which is 13.
		assertEquals(13, app.vlen(a, new double[] {4, 6, 15}), 0);
		// vnrm returns the length and scales the vector in place to unit length.
		assertEquals(13, app.vnrm(v), 0);
		assertArrayEquals(new double[] {3 / 13.0, 4 / 13.0, 12 / 13.0}, v, 1e-15);
		double[] zero = {0, 0, 0};
		// A zero vector returns 0 and stays all zeros instead of becoming NaN.
		assertEquals(0, app.vnrm(zero), 0);
		assertArrayEquals(new double[] {0, 0, 0}, zero, 0);
	}
}
