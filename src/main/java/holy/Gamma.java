/*
 * A Reversi player that drives the MinMax search through the GameBoard interface. The constructor
 * sends System.out into an OutputBastard. initialize reads the captured text to name the opponent,
 * loads the static tables, and benchmarks search speed to set the time margins. nextMove finds the
 * opponent's new stone by checking occupied squares against isVoid, replays it into minMax,
 * searches, and returns its own move. Square 1 stands for a pass, and the return of
 * doThisMoveReally marks the game's end.
 */
package holy;

import java.io.PrintStream;

import reversi.Coordinates;
import reversi.GameBoard;
import reversi.OutOfBoundsException;
import reversi.ReversiPlayer;

public class Gamma implements ReversiPlayer, Constants{

    private MinMax minMax;
    
	/**
	 * Indexed by 9*x+y for x and y from 1 to 8, and true while no stone has been seen there.
	 * initialize clears the four start squares 40, 41, 49 and 50.
	 */
	private boolean[] isVoid= new boolean[91];
	/**
	 * Set for RED, so the first nextMove skips the search for an opponent move.
	 */
	private boolean doFirst=false;

    private boolean gameIsFinished;
    
    private OutputBastard ob;
    private String oppClassStr;

    private SplashScreen ss;
	
    private long timeLimit;
    private static final long WAIT_INTRO=7500;
    private static final long TIME_SAFETY_MIN=10;
    /**
     * initialize resets both margins from the benchmark, and nextMove adapts them after
     * timeout-protected searches.
     */
    private long timeSafetyMin=15;
    private long timeSafety=32;
    
	public Gamma(){
		// umleiten der ausgabe !!

		System.out.println("Starting Thread #09:F9:11:02:9D:74:E3:5B:D8:41:56:C5:63:56:88:C0");
		
        ob = new OutputBastard(System.out);
        System.setOut(new PrintStream(ob));
	}
    public void initialize( int color, long timeLimit){

        this.timeLimit=timeLimit;
		String output = ob.kill();
        ob=null;

		if ( color == GameBoard.RED ){

			doFirst=true;
            // The name runs from "green=" to the next newline here, and from "red=" to the next
            // space below. If the key is absent, indexOf gives -1, so a becomes 5 or 3.
            int a = output.indexOf("green=")+6;
            oppClassStr = output.substring(a, output.indexOf("\n", a));
            System.out.println("holy.Gamma is RED and battles "+oppClassStr);
            ss = new SplashScreen(oppClassStr, true);
		}
		else{
            int a = output.indexOf("red=")+4;
            oppClassStr = output.substring(a, output.indexOf(" ", a));
            System.out.println("holy.Gamma is GREEN and battles "+oppClassStr);
            ss = new SplashScreen(oppClassStr, false);
	}
        long t0 = System.currentTimeMillis();
		//Creating Databases
		System.out.println("Initialising \u0393...");
		System.out.print("Opening Database");
        // Creating these objects loads their static tables here rather than during a move.
        new ZugListe();
		new Book();
		System.out.println("\t[DONE]");

		System.out.print("Value Database");
		new Feldbewertung();
        new ProbCut();
        new EndCut();

        for ( int f=0; f<91; f++){ isVoid[f]=true; }
            isVoid[40]=false; isVoid[41]=false; isVoid[49]=false; isVoid[50]=false;

		System.out.println("\t\t[DONE]");
        System.out.print("Benchmarking ");
        // A fixed sequence of 21 moves played into a throwaway MinMax to give the benchmark a
        // position.
        int[] posArr = {59, 31, 30, 51, 58, 39, 48, 29, 21, 57, 22, 47, 38, 37, 60, 32, 56, 14, 13, 12, 55  };
        MinMax mM = new MinMax();
        for ( int m=0; m<posArr.length; m++) mM.doThisMoveReally( (byte) posArr[m]);

        long nodes=0;
        long maxOT=0;
        long temp=0;
        // Twenty runs of timeLimit/20 each. maxOT keeps the most negative budget-minus-elapsed: a
        // 50 ms slice taking 53 ms gives -3, which is later negated to 3.
        for ( int h=0; h<20; h++){
            temp=System.currentTimeMillis();
            nodes += mM.benchmarkNodes(timeLimit/20);
            temp = (timeLimit/20) - (System.currentTimeMillis()-temp);
            if ( temp < maxOT) maxOT = temp;
        }
        // temp is reused as nodes per millisecond over the whole timeLimit.
        temp =nodes/(timeLimit);
        maxOT *= -1;
        System.out.println("MaxOvertime:"+maxOT+", nodes/ms:"+temp);
        // With maxOT 3, timeSafetyMin becomes 15 and timeSafety 25.
        timeSafetyMin = TIME_SAFETY_MIN+maxOT+2;
        timeSafety = TIME_SAFETY_MIN + 10 + maxOT +2;
        mM=null;
        System.gc();   

        System.out.print("Board");

    	minMax = new MinMax();
        System.out.println("\t\t\t[DONE]");
        
        try{
            StringBuffer sb = new StringBuffer("\tCurrent system:");
            sb.append("\n\tOS:        \t").append(System.getProperty("os.name")).append(" ").append(System.getProperty("sun.os.patch.level"));
            sb.append("\n\tCPU:       \t");
            String z = System.getProperty("sun.cpu.isalist");

            if (  z == null || z.length()<2) z="unknown";

            sb.append(z).append(" ").append(System.getProperty("os.arch")).append(" ");
            sb.append(System.getProperty("sun.arch.data.model")).append("bit");
            sb.append("\n\tVM-Version:\t").append(System.getProperty("java.vm.version"));
            sb.append("\n\tPC-Sponsor:\t").append(System.getProperty("user.name"));
            
            System.out.println(sb.toString());
        } catch ( Exception e){}
        // Sleeps so that about WAIT_INTRO ms pass from t0 before the splash closes.
        long timeDiff = (t0 - System.currentTimeMillis())+WAIT_INTRO;
        if (  timeDiff>0)try{
            Thread.sleep(timeDiff);
        } catch ( InterruptedException ie){}

        ss.dispose();
        ss=null;
        System.gc();
    }
    
    public Coordinates nextMove(GameBoard GB){
        if (  gameIsFinished) return null;
        long timeSignal = System.currentTimeMillis();
        byte bestmove;


            if (  !doFirst){
                boolean opponentPassed=true;
                // Rows are scanned for the first occupied square still marked void. Flipped stones
                // were occupied before, so only the newly placed stone matches.
                loop:for ( int x=1; x<9; x++){
                    for ( int y=1; y<9; y++){

                        try{
                            if (  GB.getOccupation(new Coordinates(x,y))!=GameBoard.EMPTY){
                                if (  isVoid[9*x+y]==true){
                                    isVoid[9*x+y]=false;
                                    minMax.doThisMoveReally((byte) (9*x+y));
                                    opponentPassed=false;
                                    break loop;
                                }
                            }
                        } catch ( OutOfBoundsException e){}
                    }
                }
                if (  opponentPassed){

                    // no new stone on the board: the opponent passed
                    if (  minMax.doThisMoveReally((byte) 1)) return null;
                }
            }
            else{ doFirst=false; }

            // The budget subtracts twice the time already spent in this call, plus timeSafety.
            long s2e = timeLimit-2*(System.currentTimeMillis()-timeSignal) - timeSafety;
            bestmove = minMax.getBestmove(s2e);


            gameIsFinished = minMax.doThisMoveReally(bestmove);
            // Clearing our own square keeps the next scan from taking it for the opponent's move.
            isVoid[bestmove] = false;

            if ( minMax.isTimeoutProt ){
                long timeLeft = timeLimit - (System.currentTimeMillis() - timeSignal);
                // With under 10 ms left, each margin grows by at least 10: timeSafety 25 with 4 ms
                // left becomes 46. Otherwise timeSafety drops by 5, but not below timeSafetyMin.
                if ( timeLeft < 10 ){
                    timeSafetyMin += Math.max(10, timeSafetyMin-timeLeft);
                    timeSafety += Math.max(10, timeSafety-timeLeft);
                }
                else
                    timeSafety = Math.max(timeSafety-5, timeSafetyMin);
            }
        return byte2Coo(bestmove);
    }
    /**
     * Decodes 9*x+y: 67 gives x 7 and y 4, and 1 maps to null as a pass.
     */
    private static final Coordinates byte2Coo(byte y){
        if ( y == 1) return null;
        return new Coordinates((y-(y%9))/9,(y%9));
    }
}
