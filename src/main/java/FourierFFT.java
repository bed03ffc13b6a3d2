/*
 * Generates a random sine-shaped test signal of N samples and computes its discrete Fourier
 * transform, either with a radix-2 FFT or with a direct O(N²) sum. It can then rebuild the signal
 * from only the lowest M frequency terms and plot the original signal, the rebuilt signal and the
 * spectrum (real, imaginary and amplitude), with a text table of all coefficients. The Calc button
 * starts a fresh thread whose path is run2, then calc, then setFourier, while a second thread
 * loops forever, showing the elapsed time and repainting. The threads and the painters share the
 * arrays f0, Fr, Fi, Fa and f1 and the flags runFlag and stopFlag. runFlag is 0 when idle, 1 while
 * computing and 2 when results are ready; the stop button sets stopFlag, which every transform
 * loop polls.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 *   高速Fourier変換 : Fast Fourier Transformer（FFT）
*/
public class FourierFFT extends JApplet implements Runnable{
	
	static String version = "[Ver 1.1]";
    	/**
    	 * main sets this to 0 before it builds the component inside a JFrame.
    	 */
    	static int    appletMode = 1; // 0=Frame窓 / 1=Applet
	/**
	 * Inside the anonymous listeners `this` is the listener, so pf is the handle to this object,
	 * used as the Runnable for both threads and as the dialog parent.
	 */
	FourierFFT pf = this;
	// スレッドを動かす
	Thread th1 = null, th2 = null;
	/**
	 * Set to 1 before th1 starts and to 2 before each th2 starts; run() reads it to pick the timer
	 * loop or the calculation.
	 */
	int    thNo = 1;
    JPanel p1 = new JPanel();
	JLabel lab1 = new JLabel("データ数 N", JLabel.CENTER);
	/**
	 * All choices are powers of two, as the FFT's halving needs, and the largest equals NMAX, so
	 * the shared arrays fit every choice.
	 */
	Object item1[] = {"128", "256", "512", "1024", "2048", "4096", "8192"};
	JComboBox cb1 = new JComboBox(item1);
	JLabel lab2 = new JLabel("逆変換次数 M", JLabel.CENTER);
	/**
	 * Index 0 maps to M=0, which skips the inverse transform; other entries are parsed as the
	 * number of kept terms.
	 */
	Object item2[] = {"0（逆変換なし）", "20", "128", "256", "512", "1024", "2048", "4096", "8192"};
	JComboBox cb2 = new JComboBox(item2);
	JButton btnCalc = new JButton("計算開始");
	JButton btnStop = new JButton("計算中止");
	JRadioButton rbD1 	= new JRadioButton("音声ﾃﾞｰﾀ１", true);
	JRadioButton rbD2 	= new JRadioButton("音声ﾃﾞｰﾀ２" );
	JRadioButton rbFFT  = new JRadioButton("高速ﾌｰﾘｴ変換", true);
	JRadioButton rbDFT  = new JRadioButton("通常ﾌｰﾘｴ変換");
	JLabel lab3h = new JLabel("処理時間（sec）", JLabel.CENTER);
	JLabel lab3v = new JLabel("0.000", JLabel.CENTER);
	JPanel p2  = new JPanel();
	JPanel p21 = new JPanel();
	JPanel p22 = new JPanel();
	JPanel p3    		 = new JPanel();
	JLabel lab41 = new JLabel("スペクトル F(k)", JLabel.CENTER);
	JTextArea ta = new JTextArea(10, 20);
	/**
	 * Start time in ms of the current run; run1 reads it to show the elapsed time live.
	 */
	long   t0 ;
	int NMAX   = 8192;
	int N  	   = 128, M = 20;	// データ数 N / 逆変換次数 M
	double f0[]= new double[NMAX];		// 元データ
	/**
	 * Never written, so it stays zero and serves as the imaginary part of the real input signal
	 * for the FFT.
	 */
	double fi[]= new double[NMAX];		// 複素数の虚数部=0
	double f1[]= new double[NMAX];		// 逆変換データ
	double Fr[]= new double[NMAX];		// フーリエ係数（実数部）
	double Fi[]= new double[NMAX];		// フーリエ係数（虚数部）
	double Fa[]= new double[NMAX];		// フーリエ係数（振幅）
	/**
	 * fmax scales the signal plot and Fmax scales the spectrum plot; kmax is the index of Fmax.
	 */
	double fmax = 1, Fmax = 1;
	int    kmax = 0;
	int runFlag  = 0, stopFlag = 0;
    /**
     * Layout values shared by both panels; each panel's paint sets w2 and h2 to its own size just
     * before it draws.
     */
    int w2,h2,x0,y0,dx,dy,w,h;
	Color cc[]   = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE};
	DecimalFormat df1 = new DecimalFormat("0.0");
	DecimalFormat df2 = new DecimalFormat("0.00");
	DecimalFormat df3 = new DecimalFormat("0.000");
	DecimalFormat df6 = new DecimalFormat("0.000000 ");
    Border border1;
	Border border2;

	public static void main(String[] args){ 
		appletMode = 0;
		JFrame frame = new JFrame("Fourier FFT: 高速Fourier変換/ 音声データ処理 "+version);
		frame.getContentPane().add( new FourierFFT("Win") );
		frame.setSize(700, 500);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	 }

	public FourierFFT(){}
	public FourierFFT(String x){ 	
		init();
	 }
	public void init() {
		if(appletMode==1){
		}
		// 部品配置
		Container cp = getContentPane();
		cp.setLayout( new BorderLayout() );

		// --- p1 ---
		border1 = BorderFactory.createLineBorder(Color.GREEN, 1);
		border2 = BorderFactory.createLineBorder(Color.ORANGE, 2);
		// The 2x6 grid fills row by row, so each control added in the second row sits under the
		// matching item of the first row.
		p1.setLayout(new GridLayout(2, 6));
		p1.add(lab1); setBF1(lab1);
		p1.add(lab2); setBF1(lab2);
		p1.add(rbD1); rbD1.setBackground(new Color(0xffcccc));
		p1.add(rbFFT);rbFFT.setBackground(new Color(0xccffcc));
		p1.add(btnCalc);   btnCalc.setBackground(Color.GREEN); 
		p1.add(lab3h);setBF1(lab3h);
		p1.add(cb1);
		p1.add(cb2);cb2.setEditable(true);
		p1.add(rbD2); rbD2.setBackground(new Color(0xffcccc));
		p1.add(rbDFT);rbDFT.setBackground(new Color(0xccffcc));
		p1.add(btnStop);   btnStop.setForeground(Color.RED); 
		p1.add(lab3v);setBF1(lab3v);
		// ラジオボタン（グループ）
		ButtonGroup ch1 = new ButtonGroup();
		ch1.add(rbD1); ch1.add(rbD2);
		ButtonGroup ch2 = new ButtonGroup();
		ch2.add(rbFFT); ch2.add(rbDFT); 
		cp.add(p1, BorderLayout.NORTH);
		p1.setBorder(border2);
		// --- p2 ---
		p2.setLayout(new GridLayout(2,1));
		// Captures this panel's size into w2/h2 before paint21 lays out its frame from them.
		p21 = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				w2 = getWidth();
				h2 = getHeight();
				paint21(g);
			}
		};
		p2.add(p21);
		p21.setBorder(border2);
		p22 = new JPanel(){
			public void paint(Graphics g){
				super.paint(g);
				w2 = getWidth();
				h2 = getHeight();
				paint22(g);
			}
		};
		p2.add(p22);
		p22.setBorder(border2);
		cp.add(p2);
		// --- p3 ---
		p3.setLayout(new BorderLayout());
		p3.add(lab41, BorderLayout.NORTH); setBF1(lab41);
		// 計算結果欄
		ta.setFont(new Font("Monospaced", Font.PLAIN, 15));
		ta.setBackground(new Color(0xffffcc));
		JScrollPane sp = new JScrollPane( ta );
		p3.add(sp);
		cp.add(p3, BorderLayout.EAST);

		// 各ボタン押下時//各ラジオボタン選択時
		ActionListener listener1 = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Object target = e.getSource();
				// Any action hides the old results until a new run finishes; the DFT/FFT radio
				// buttons only do this.
				runFlag = 0;
				if( target == btnCalc ){				// 動作開始ボタン押下時
					// Each click makes a new thread; calc disables btnCalc while it runs, so one
					// run goes at a time.
					thNo = 2;
					th2 = new Thread( pf );
					th2.start();
				}
				else if( target == btnStop ){		// 計算中止ボタン押下時
					stopFlag=1;
				}
				else if( target == rbD1 || target == rbD2 ){
					dataIN();
				}
				
			}
		};
		btnCalc.addActionListener(listener1);
		btnStop.addActionListener(listener1);
		rbD1.addActionListener(listener1);
		rbD2.addActionListener(listener1);
		rbDFT.addActionListener(listener1);
		rbFFT.addActionListener(listener1);
		// 各コンボボックス選択時
		ItemListener listener2 = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A combo box change also fires a DESELECTED event for the old item; skipping it
				// handles each change once.
				if(e.getStateChange() == ItemEvent.DESELECTED){
					return;
				}
				Object target = e.getSource();
				if( target == cb1 ){
					N = Integer.parseInt( (String)cb1.getSelectedItem() );
					// The signal is regenerated because its length changed.
					dataIN();
				}
				else if( target == cb2 ){
					if(cb2.getSelectedIndex() ==0){
						M=0;}
					else{
							M = Integer.parseInt( (String)cb2.getSelectedItem() );
						}
					}
				runFlag = 0;
				repaint();
			}
		};
		cb1.addItemListener(listener2);
		cb2.addItemListener(listener2);
		// The listeners are already attached, so this fires listener2 and sets M to 20 to match
		// the shown entry.
		cb2.setSelectedIndex(1);
		
		thNo = 1;
		th1 = new Thread( pf );
		th1.start();
		dataIN();
		repaint();
	}

	// 関数fのフーリェ変換を計算する
	public void  calc() {
		// Disables the inputs for the whole run and caps M at N; e.g. N=128 with M=1024 becomes
		// M=128, which keeps every term.
		setEnable(false);
		if(M>N){M=N;}
		if( rbDFT.isSelected() ){	// **** 通常のフーリエ変換 ****
			// フーリェ変換
			dft(N, f0, Fr, Fi);
			// 逆変換
			if(M > 0) 
				idft(N, M, f1, Fr, Fi);
        }
		else{						// **********高速フーリェ変換**********
			double R[]   	= new double[N];
			double Im[]  	= new double[N];
			double fi1[]  = new double[N];
			// フーリェ変換
			int n=N,aa=0;
			// aa = log2(N), the number of butterfly stages; e.g. N=1024 gives 10.
			while(n!=1){
				n=n/2;
				aa++;
			}
			// With m=N the band filter in bit_reverse removes nothing, so this only reorders f0
			// (and the zero imaginary part) into bit-reversed positions, as fft's in-place stages
			// expect.
			bit_reverse(N,N,aa,f0,fi,R,Im);

			fft(N,aa,R,Im,Fr,Fi);

			// 逆変換
			if(M > 0) {
				// Reuses R/Im: the spectrum is bit-reversed and terms outside the M band are
				// zeroed before the inverse; fi1 takes the imaginary part, which is not shown.
				bit_reverse(N,M,aa,Fr,Fi,R,Im);

				ifft(N,aa,R,Im,f1,fi1);
			}

		}

		// The peak is searched only for k<N/2, because a real signal's spectrum mirrors itself in
		// the upper half.
		Fmax = 0; kmax = 0;
		for(int k=0; k<N; k++){
			Fa[k] = Math.sqrt( Fr[k]*Fr[k] + Fi[k]*Fi[k] );
			if( k<N/2 && Fa[k]>Fmax ){Fmax = Fa[k]; kmax = k;}
		}
		setEnable(true);
		System.out.println("fmax="+fmax+"  Fmax="+Fmax);
	}
	
	// データの読み込み（ランダムに配列f[i]に値を代入）
	public void  dataIN() {
		System.out.println("+++dataIN+++ N ="+N);
		Random random = new Random();
		// Seeding with the current time gives a different signal on each call.
		random.setSeed(new Date().getTime());
		// Signal 1 has 5 sine cycles with an envelope p falling from 1 toward 0; signal 2 has 10
		// cycles falling to 0.5. E.g. N=128, i=64, signal 1: p=0.5.
		int m = 5;
		if( rbD2.isSelected() ){ m=10; }
		double dp = 1;
		if( rbD2.isSelected() ){ dp=0.5; }
		for(int i=0; i<N; i++){
			double p = 1.0 - (double)i/N * dp;
			f0[i] = (int)( 100 * Math.sin( 2*Math.PI*i*m/N ) * random.nextDouble()* p );
		}
		// Each sample lies within ±100, so 100 is a fixed bound for the signal plot.
		fmax = 100;
		repaint();
	 }	
	
	// エラーメッセージ表示
	public void  errMes(String m){
		JOptionPane.showMessageDialog(pf,m,"error",JOptionPane.ERROR_MESSAGE);
	}
	/**
	 * Works on copies of R/Im, so the inputs are unchanged; at stage k the pair span is r=2^k and
	 * the twiddle step is n/(2r). It returns 1 on stop, leaving real/img zeroed, and 0 after
	 * copying the result.
	 */
	public int fft(int n,int aa,double R[],double Im[],double real[],double img[]){
		double costheta[]=new double[n];
		double sintheta[]=new double[n];
		double Rn[]=new double[n];
		double Imn[]=new double[n];
		double a=2*Math.PI;
		int _2r_i = n/2,r =1;
		System.out.println("+++ fft +++");
		for(int i=0;i<n;i++){
			real[i]=0;
			img[i]=0;
		}
		// 高速フーリエ変換アルゴリズム
		for(int i=0;i<n;i++){
			Rn[i]=R[i];
			Imn[i]=Im[i];
		}
		for(int k=0;k<aa;k++){
			for(int i=0;i<r;i++){
				costheta[i]=Math.cos(a/n*i*_2r_i);
				sintheta[i]=Math.sin(a/n*i*_2r_i);
			}
			// n回R[i]とIm[i]にバタフライ演算をする。
			for(int j=0,t=0;t<n;){
				// j counts the r butterflies in a block and pairs t with t+r, then t skips r to
				// the next block. For n=8, r=2 the pairs are (0,2),(1,3),(4,6),(5,7), and f=t%r
				// picks the twiddle.
				int f = t%r;
				// rの通りに分けた区間間の演算を行う。
				if(j<r){
					// Multiplies the pair's upper element by e^{-iθ}: (a+ib)(cosθ−i·sinθ) gives
					// real a·cosθ+b·sinθ and imaginary b·cosθ−a·sinθ.
					double tr = Rn[t+r]*costheta[f] + Imn[t+r]*sintheta[f];
					double ti = Imn[t+r]*costheta[f] - Rn[t+r]*sintheta[f];
					Rn[t+r]  = Rn[t]-tr;
					Rn[t]	 = Rn[t]+tr;
					Imn[t+r] = Imn[t]-ti;
					Imn[t]	 = Imn[t]+ti;
					j++;
					t++;
				}else{
					t=t+r;
					j=0;
				}
				if( stopFlag==1 ) return 1;
			}
			// 縮める度合いをRに合わせて変化させている。
			_2r_i = _2r_i/2;
			// 毎回使用する長さが変わるの倍増させる。
			r = r*2;
		}
	// 今回使用したRnとImnを実数部と虚数部に代入する。
	for(int i=0;i<n;i++){
		real[i]=Rn[i];
		img[i]=Imn[i];
	}
	System.out.println("--- fft ---");
	return 0;
	}

	/**
	 * Same butterflies as fft, with the sine negated so the twiddle is e^{+iθ}.
	 */
	public int ifft(int n,int aa,double R[],double Im[],double real[],double img[]){
		double costheta[]=new double[n];
		double sintheta[]=new double[n];
		double Rn[]=new double[n];
		double Imn[]=new double[n];
		double a=2*Math.PI;
		int _2r_i = n/2,r =1;
		System.out.println("+++ ifft +++");
		for(int i=0;i<n;i++){
			real[i]=0;
			img[i]=0;
		}

		// 高速フーリエ変換アルゴリズム
		for(int i=0;i<n;i++){
			Rn[i]=R[i];
			Imn[i]=Im[i];
		}
		for(int k=0;k<aa;k++){
			for(int i=0;i<r;i++){
				costheta[i]=Math.cos(a/n*i*_2r_i);
				sintheta[i]=-Math.sin(a/n*i*_2r_i);
			}
			// n回R[i]とIm[i]にバタフライ演算をする。
			for(int j=0,t=0;t<n;){
				int f = t%r;
				// rの通りに分けた区間間の演算を行う。
				if(j<r){
					double tr = Rn[t+r]*costheta[f] + Imn[t+r]*sintheta[f];
					double ti = Imn[t+r]*costheta[f] - Rn[t+r]*sintheta[f];
					Rn[t+r]  = Rn[t]-tr;
					Rn[t]	 = Rn[t]+tr;
					Imn[t+r] = Imn[t]-ti;
					Imn[t]	 = Imn[t]+ti;
					j++;
					t++;
				}else{
					t=t+r;
					j=0;
				}
				if( stopFlag==1 ) return 1;
			}
			// 縮める度合いをRに合わせて変化させている。
			_2r_i = _2r_i/2;
			// 毎回使用する長さが変わるの倍増させる。
			r = r*2;
		}
	// 今回使用したRnとImnを実数部と虚数部に代入する。
	for(int i=0;i<n;i++){
		// Dividing by n makes ifft undo fft.
		real[i]=Rn[i]/n;
		img[i]=Imn[i]/n;
	}
	System.out.println("--- ifft ---");
	return 0;
	}

	/**
	 * Writes element i of R/Im to the aa-bit reverse of i, keeping only indices 0..m/2 and
	 * n−m/2..n−1 and zeroing the rest. E.g. n=128, m=20 keeps 0..10 and 118..127.
	 */
	public int bit_reverse(int n,int m,int aa,double R[],double Im[],double real[],double img[]){
		int num=0;
		// 0 1 2…n-1に対して２進数にして反転させるもの。
		for(int i=0;i<n;i++){
			int j=i;
			for(int k=0;k<aa;k++){
				// Takes the bits of i from lowest to highest and feeds them into num from the top;
				// e.g. aa=3, i=6 (110) gives 3 (011).
				int k_k = j%2;
				j=j/2;
				if(k==0){
					num=k_k;
				}else{
					num=num*2+k_k;
				}
			}
			// 次数mの範囲外の成分は0にする
			if(i>m/2 && i<n-m/2){
					real[num]=0;
					img[num]=0;
					continue;}
			else{
				real[num]=R[i];
				img[num]=Im[i];
			}
		}
		return 0;
	}

	// 通常のフーリェ変換プログラム
	public void  dft(int N, double in[], double real[], double imag[]) {
		//Fourier変換
		
		System.out.println("+++ dft +++");
		// Direct sum of in[j]·e^{-i2πij/N}, O(N²); a stop returns early and leaves the later
		// coefficients as they were.
		for(int i=0; i<N;i++){
			double real0=0;
			double imag0=0;
			double t=2*Math.PI*i/N;
			for(int j=0;j<N;j++){
				real0 = real0 + in[j] * Math.cos(t*j);
				imag0 = imag0 + (-in[j] * Math.sin(t*j));
			}
			real[i]=real0;
			imag[i]=imag0;
			if( stopFlag==1 ) return;
		}
		System.out.println("--- dft ---");
	}
	
	// フーリェ逆変換
	public void  idft(int N, int M, double out[], double real[], double imag[]) {
		System.out.println("+++ idft +++ N="+N+"  M="+M);
		// Only the real part is rebuilt, since the input signal is real.
		for(int i=0; i<N; i++){
			double real0=0;
			double t=2*Math.PI*i/N;
			for (int j=0; j<N; j++){
				int M2 = M/2;
				// Keeps the same band as bit_reverse; e.g. N=128, M=20 keeps j=0..10 and 118..127.
				if( j<=M2 || j>=N-M2 )
				real0 += real[j] * Math.cos( t * j ) - imag[j] * Math.sin( t * j );
			}
			out[i] = real0/N;
			if( stopFlag==1 ) return;
		}
		System.out.println("--- idft ---");
	} 

	// データの描画 ---------------------------------------------------
	public void  paint21(Graphics g) {
		int ox=0, oy=0;
		//座標枠
		dx = w2/15;
		dy = h2/10;
		w  = w2 - 2*dx;

		// X軸
		x0 = dx;
		h  = (h2 - 2*dy)/2;
		y0 = h2/2;
		int dvx = 16;
		for(int tx=0; tx<=dvx; tx++){		
			int xx = x0 + w * tx / dvx;
			g.setColor(new Color(0xcccccc));
			g.drawLine(xx,dy,xx,h2-dy);
			// X labels appear only at tx=0, 8 and 16, i.e. 0, N/2 and N.
			if( tx%(dvx/2)==0 ){
				g.setColor(Color.BLACK);
				g.drawLine(xx,y0,xx,y0+3);
				g.drawString(""+ (N*tx/dvx), xx,y0+15);
			}
		} 
		for(int ty=-2;ty<=2;ty++){
			int yy = y0 -h * ty/2;
			g.setColor(new Color(0xcccccc));
			g.drawLine(x0, yy, x0+w, yy);
			// 目盛
			g.setColor(Color.BLACK);
			g.drawLine(x0, yy, x0-3, yy);
			// With fmax=100 the labels read −100, −50, 0, 50, 100.
			g.drawString(""+str4( (int)(fmax*ty /2.0) ), x0-25, yy+3);
		}
		// 座標軸
		g.setColor(Color.BLACK);
		// Y軸
		g.drawLine(x0, dy, x0, h2-dy);
		// X軸
		g.drawLine(x0, y0, w2-dx, y0);
		g.setColor(Color.RED);
		g.drawRect( w2/2, dy-7, 20, 1);
		g.drawString("元データ", w2/2+25, dy-2 );
		g.drawString("fmax = "+ df1.format(fmax), 2*dx,h2-5);
		for(int i=0; i<N; i++){
			int x = x0 + w * i / N;
			int y = y0 - (int)( h * f0[i] / fmax);
			if(i>0)	g.drawLine(ox, oy, x, y);
			ox = x;
			oy = y;
		}
		g.setColor(Color.BLUE);
		g.drawRect( w2*3/4, dy-7, 20, 1);
		g.drawString("逆変換データ", w2*3/4+25, dy-2 );
		// The rebuilt curve appears only after a run that finished, and only if an inverse was
		// done.
		if(runFlag==2 && M!=0){
			for(int i=0; i<N; i++){
				int x = x0 + w * i / N;
				int y = y0 - (int)( h * f1[i] / fmax);
				if(i>0)	g.drawLine(ox, oy, x, y);
				ox = x;
				oy = y;
			}
		}
	} 
	
	// データの描画 ---------------------------------------------------
	public void  paint22(Graphics g) {
		int ox=0, oy=0;
		//座標枠
		dx = w2/15;
		dy = h2/10;
		w  = w2 - 2*dx;

		// X軸
		x0 = dx;
		h  = (h2 - 2*dy)/2;
		y0 = h2/2;
		int dvx = 16;
		for(int tx=0; tx<=dvx; tx++){
			int xx = x0 + w * tx / dvx;
			g.setColor(new Color(0xcccccc));
			g.drawLine(xx,dy,xx,h2-dy);
			if( tx%(dvx/2)==0 ){
				g.setColor(Color.BLACK);
				g.drawLine(xx,y0,xx,y0+3);
				g.drawString(""+ (N*tx/dvx), xx,y0+15);
			}
		} 
		for(int ty=-2;ty<=2;ty++){
			int yy = y0 -h * ty/2;
			g.setColor(new Color(0xcccccc));
			g.drawLine(x0, yy, x0+w, yy);
			// 目盛
			g.setColor(Color.BLACK);
			g.drawLine(x0, yy, x0-3, yy);
			g.drawString(""+str4( (int)(fmax*ty /2.0) ), x0-25, yy+3);
		}
		// 座標軸
		g.setColor(Color.BLACK);
		// Y軸
		g.drawLine(x0, dy, x0, h2-dy);
		// X軸
		g.drawLine(x0, y0, w2-dx, y0);
		g.setColor(Color.RED);
		g.drawRect( w2*3/6, dy-7, 20, 1);
		g.drawString("振幅ｽﾍﾟｸﾄﾙ", w2*3/6+25, dy-2 );
		g.setColor(Color.BLUE);
		g.drawRect( w2*4/6, dy-7, 20, 1);
		g.drawString("実数部", w2*4/6+25, dy-2 );
		g.setColor(Color.GREEN);
		g.drawRect( w2*5/6, dy-7, 20, 1);
		g.drawString("虚数部", w2*5/6+25, dy-2 );
		// Only the frame and legend are drawn until results exist.
		if(runFlag!=2)return;
		g.setColor(new Color(0x6600ff));
		// Marks the kept band at both ends, w·M/2/N pixels wide; e.g. w=600, M=20, N=128 gives 46.
		g.fillRect( x0, h2-dy, w*M/2/N, 4);
		g.fillRect( w2-dx-w*M/2/N, h2-dy, w*M/2/N, 4);
		g.setColor(Color.BLUE);
		for(int k=0; k<N; k++){
			int   x   = x0 + w * k / N;
			int   y   = y0 - (int)( h * Fr[k] / Fmax);
			if(k>0)	g.drawLine(ox, oy, x, y);
			ox = x;
			oy = y;
		}
		g.setColor(Color.GREEN);
		for(int k=0; k<N; k++){
			int   x   = x0 + w * k / N;
			int   y   = y0 - (int)( h * Fi[k] / Fmax);
			if(k>0)	g.drawLine(ox, oy, x, y);
			ox = x;
			oy = y;
		}
		g.setColor(Color.RED);
		g.drawString("Fmax = "+ df1.format(Fmax)+"  at  k = "+kmax, 2*dx,h2-5);
		for(int k=0; k<N; k++){
			int     x   = x0 + w * k / N;
			int     y   = y0 - (int)( h * Fa[k] / Fmax);
			if(k>0)	g.drawLine(ox, oy, x, y);
			ox = x;
			oy = y;
		}
	} 
	
	// 処理時間監視用スレッド ---------------------------------------------------
	public void  run() {
		if( thNo == 1 ) run1();
		else            run2();
	 }
	 public void  run1() {
		// 定期的に処理時間を表示する。
		while(true){
			// Ticks every 100 ms, updates the elapsed time only while running, and repaints on
			// every tick.
			try { th1.sleep(100); } catch(InterruptedException e){};
			if(runFlag==1){
				long t1 = new Date().getTime();
				lab3v.setText("　"+df3.format( (double)(t1-t0)/1000));
			}
			repaint();
		}
	}
	public void  run2() {
		// 実行ボタンが押されたときの処理。
		stopFlag = 0;
		runFlag  = 1;
		// **** 計算処理 ****
		t0 = new Date().getTime();
		// calc re-enables the inputs even when stopped, since it ignores the transforms' early
		// returns.
		calc();
		if( stopFlag==0 ){ 
			runFlag = 2;
			long t1 = new Date().getTime();
			lab3v.setText("　"+df3.format( (double)(t1-t0)/1000));
			setFourier();
		}
		else			runFlag = 0;
		repaint();
	 }
	
	public void  setFourier() {
		ta.setText("");
		ta.append("   k:      |F|       Fr       Fi\n");
		for(int i=0; i<N; i++){
			ta.append(str4(i)+":"
				+str9d(Fa[i])
				+ str9d(Fr[i])	+ str9d(Fi[i])
				+"\n");
		}
		ta.setCaretPosition(0);        // TextArea最上部へ
	}
	// 整列数値変換
	String str4(int i){
		// Right-aligns in 4 characters; e.g. 7 gives "   7", and the largest index, 8191, fits.
		String s="    "+i; return s.substring(s.length()-4);
	}
	String str9d(double a){
		String s="      "+df1.format(a); 
		// Formats to one decimal and right-aligns in 9 characters; e.g. 12.345 gives "     12.3".
		// Longer text keeps only its last 9 characters.
		return s.substring(s.length()-9);
	}
	
	public void  setBF1(JLabel l){
		l.setBorder(border1);
		l.setForeground(Color.BLUE);
	}
	// 動作中はfalse, 待機中はtrue
	public void setEnable(boolean tf){
		// btnStop is left out so a run can still be stopped.
		btnCalc.setEnabled(tf);
		cb1.setEnabled(tf);
		cb2.setEnabled(tf);
		rbD1.setEnabled(tf);
		rbD2.setEnabled(tf);
		rbDFT.setEnabled(tf);
		rbFFT.setEnabled(tf);
	}
	
	// ベクトル演算 --------------------------------------------------------------
	public double[]  vepd(double v1[], double v2[]){	// 外積
		// Cross product of two 3-vectors.
		double v[] = new double[3];
		v[0] = v1[1]*v2[2] - v1[2]*v2[1];
		v[1] = v1[2]*v2[0] - v1[0]*v2[2];
		v[2] = v1[0]*v2[1] - v1[1]*v2[0];
		return v;
	}
	/**
	 * Dot product of two 3-vectors.
	 */
	public double  vipd(double v1[], double v2[]){	// 内積
		return  (v1[0]*v2[0]+v1[1]*v2[1]+v1[2]*v2[2]);
	}
	public double  vlen(double v[]){
		return  Math.sqrt( v[0]*v[0]+v[1]*v[1]+v[2]*v[2] );
	}
	public double  vlen(double v1[], double v2[]){
		// Euclidean distance between two 3-vectors.
		return  Math.sqrt( (v1[0]-v2[0])*(v1[0]-v2[0])
						  +(v1[1]-v2[1])*(v1[1]-v2[1])
						  +(v1[2]-v2[2])*(v1[2]-v2[2]) );
	}
	/**
	 * Scales v to unit length in place and returns its former length; a zero vector is left
	 * unchanged.
	 */
	public double  vnrm(double v[]){
		double r = Math.sqrt( v[0]*v[0]+v[1]*v[1]+v[2]*v[2] );
		if( r>0 ){
			for(int i=0; i<3; i++) v[i] /= r;
		}
		return  r;
	}
}
