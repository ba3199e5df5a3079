/*
 * Holds the position of a disk-flipping game on an 8x8 board and makes, undoes and scores moves on
 * it. The board is a 91-entry array with 9 entries per row, so a square's index is 9*row+column
 * for rows and columns 1..8 (A1 = 10, H8 = 80); the rest is border. Alongside it the class keeps
 * the side to move, disk counts per color, an XOR hash split into a 17-bit key and a 32-bit lock,
 * one parity bit per quadrant, and a doubly linked list of empty squares. generateZugListe or
 * generateMoveWithHash fill a ZugListe with the placed square, the flipped squares and the hash
 * delta; doMove applies that record and undoMove reverts it, in reverse order of the doMove calls.
 * With one or two empties left, the final-score methods flip disks in place or only count them,
 * and restore the board before they return. countMobility and getCornerStability give the counts
 * an evaluation can use.
 */
package holy;

import java.util.Random;

/**
 * PRESORTED_SQUARES and QUADRANT_ID are used unqualified, and no static import is shown, so they
 * come from the Constants interface.
 */
final class Board implements Constants {

  /**
   * Richtungen für die Suche nach den Steinen, die bei einem Zug zu drehen sind.
   * fromDir/toDir wählen je Feld den passenden Ausschnitt.
   */
  private final static byte[] testDir = { 9, 8, -1, -10, -9, -8, 1, 10, 9, 8, -1 };

  /**
   * index: Position des zu setzenden Feldes
   * wert: Erster Eintrag aus testDir, den es anzuscannen lohnt
   */
  private final static int[] fromDir = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      6, 6, 6, 6, 6, 6, 8, 8, 0, 
      6, 6, 6, 6, 6, 6, 8, 8, 0,
      4, 4, 2, 2, 2, 2, 0, 0, 0,
      4, 4, 2, 2, 2, 2, 0, 0, 0,
      4, 4, 2, 2, 2, 2, 0, 0, 0,
      4, 4, 2, 2, 2, 2, 0, 0, 0,
      4, 4, 2, 2, 2, 2, 2, 2, 0,
      4, 4, 2, 2, 2, 2, 2, 2 };
  /**
   *
   * index: Position des zu setzenden Feldes
   * wert: Erster Eintrag NICHT aus testDir, den es anzuscannen lohnt
   */
  private final static int[] toDir = {
      0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      9, 9, 11, 11, 11, 11, 11, 11, 0, 
      9, 9, 11, 11, 11, 11, 11, 11, 0,
      9, 9, 10, 10, 10, 10, 5, 5, 0,
      9, 9, 10, 10, 10, 10, 5, 5, 0,
      9, 9, 10, 10, 10, 10, 5, 5, 0,
      9, 9, 10, 10, 10, 10, 5, 5, 0,
      7, 7, 7, 7, 7, 7, 5, 5, 0,
      7, 7, 7, 7, 7, 7, 5, 5 };

  /**
   * Hashing: Schlüssel und lock. 1. Dimension ist Stein(BLACK/WHITE), 2. Dimension
   * ist Feldnummer
   */
  private final static int[][] HASH_DISK_KEY = new int[2][91];
  /**
   * The mask in the static block limits every key to 17 bits, a range of 0..131071, while the lock
   * keeps all 32 bits as a second check value for the same position.
   */
  protected final static int[][] HASH_DISK_LOCK = new int[2][91];

  /**
   * Alternativer (keyxor/lockxor)-key/lock, um flipping zu optimieren
   */
  private final static int[] HASH_DISK_KEY_XOR = new int[91], HASH_DISK_LOCK_XOR = new int[91];

  /**
   * Nur bei einer Passsituation anzuwendender key/lock
   */
  private final static int HASH_PASS_KEY, HASH_PASS_LOCK;
  static {
    // A fixed seed gives identical tables on every run, so the hash of a given position is the
    // same each time the program starts.
    final Random zZahl = new Random(123456789);

    // The pass key gets the same 17-bit mask so that XOR never lifts key above 17 bits.
    HASH_PASS_KEY = (zZahl.nextInt() & 0x1FFFF);
    HASH_PASS_LOCK = zZahl.nextInt();
    for (int i = 0; i < 91; i++) {
      HASH_DISK_KEY[0][i] = (zZahl.nextInt() & 0x1FFFF);
      HASH_DISK_LOCK[0][i] = zZahl.nextInt();
      HASH_DISK_KEY[1][i] = (zZahl.nextInt() & 0x1FFFF);
      HASH_DISK_LOCK[1][i] = zZahl.nextInt();
      // XOR beider Farben, um einen Stein umzudrehen
      HASH_DISK_KEY_XOR[i] = HASH_DISK_KEY[0][i] ^ HASH_DISK_KEY[1][i];
      // XOR is its own inverse, so one XOR with these values turns a disk from either color to the
      // other in the hash.
      HASH_DISK_LOCK_XOR[i] = HASH_DISK_LOCK[0][i] ^ HASH_DISK_LOCK[1][i];
      // Der Spielerwechsel (Pass-Schlüssel) ist in jedem Stein-Schlüssel bereits enthalten
      HASH_DISK_KEY[0][i] ^= HASH_PASS_KEY;
      // Each move adds exactly one disk, and flips use the XOR tables, which carry no pass part.
      // So every move toggles the side-to-move component exactly once, just as doPass does.
      HASH_DISK_LOCK[0][i] ^= HASH_PASS_LOCK;
      HASH_DISK_KEY[1][i] ^= HASH_PASS_KEY;
      HASH_DISK_LOCK[1][i] ^= HASH_PASS_LOCK;
    }
  }

  // 0/1: Steine der beiden Farben, 2: leeres Feld, 3: Rand
  protected byte[] square = {
      3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
      2, 2, 2, 2, 2, 2, 2, 2, 3,
      2, 2, 2, 2, 2, 2, 2, 2, 3,
      2, 2, 2, 2, 2, 2, 2, 2, 3,
      2, 2, 2, 1, 1, 2, 2, 2, 3,
      2, 2, 2, 0, 0, 2, 2, 2, 3,
      2, 2, 2, 2, 2, 2, 2, 2, 3,
      2, 2, 2, 2, 2, 2, 2, 2, 3,
      2, 2, 2, 2, 2, 2, 2, 2, 3,
      3, 3, 3, 3, 3, 3, 3, 3, 3 };
  /**
   * Colors are 0 and 1, and player and opponent are always each other's complement, so XOR with 1
   * swaps them.
   */
  protected byte player, opponent;
  /**
   * Disk count per color, indexed by 0/1 like square; doMove and undoMove keep it current, while
   * doFlips leaves it alone.
   */
  protected int[] n_Stones = { 2, 2 };
  protected byte n_Empties = 60;
  /**
   * Hash of the current position. The constructor sets it, and doMove, undoMove and doPass change
   * it only by XOR.
   */
  protected int key = 0, lock = 0;
  /**
   * One bit per quadrant, indexed by QUADRANT_ID. doMove and undoMove flip the bit of the placed
   * square's quadrant, so it tells whether an odd number of squares there have been filled since
   * construction.
   */
  protected byte[] parity = { 0, 0, 0, 0 };

  /**
   * Head sentinel of the list of empty squares; every scan starts at rootZugNode.next.
   */
  final ZugNode rootZugNode = new ZugNode();
  public final ZugNode lastZugNode;
  /**
   * Maps a square index to its list node, so doMove and undoMove can unlink and relink the placed
   * square without searching.
   */
  protected final ZugNode[] playableID = new ZugNode[91];

  /**
   * Move counter. doMove, doFlips and the final-score methods raise it, and finalScore_2 lowers it
   * once in the double-pass case.
   */
  protected long n_nodes = 0;

  Board() {

    // Color 1 moves first; its start disks sit on 40 and 41 (D4, E4), and color 0's sit on 49 and
    // 50 (D5, E5).
    player = 1;
    opponent = 0;
    // Startstellung in den Hash einrechnen
    key ^= HASH_DISK_KEY[1][40];
    key ^= HASH_DISK_KEY[1][41];
    key ^= HASH_DISK_KEY[0][49];
    key ^= HASH_DISK_KEY[0][50];
    // Each disk key already contains the pass key. Four disks XOR it in an even number of times,
    // so the start hash carries no pass component.
    lock ^= HASH_DISK_LOCK[1][40];
    lock ^= HASH_DISK_LOCK[1][41];
    lock ^= HASH_DISK_LOCK[0][49];
    lock ^= HASH_DISK_LOCK[0][50];
    ZugNode last = rootZugNode;
    // Builds the empty-square list in PRESORTED_SQUARES order by handing each new node its
    // predecessor; squares already occupied are left out.
    for (byte i = 0; i < 60; i++) {
      if (square[PRESORTED_SQUARES[i]] == 2) {
        last = new ZugNode(PRESORTED_SQUARES[i], last);
        playableID[PRESORTED_SQUARES[i]] = last;
      }
    }
    // The tail node has id 0, an index that is always border, so every list walk stops when it
    // reads id 0.
    lastZugNode = new ZugNode((byte) 0, last);
  }

  /**
   * Erzeugt finale Exaktbewertung des Endbretts
   * 
   * @return Score
   */
  protected final int finalScoreEnd() {
    // Disk difference from the view of the side to move. Remaining empties go to the leader.
    // Example: 30 to 28 with 6 empties gives 2+6 = 8, returned as 800; a draw stays 0.
    int score = n_Stones[player] - n_Stones[opponent];

    if (score < 0) {
      score -= n_Empties;
    } else if (score > 0) {
      score += n_Empties;
    }
    return 100 * score;
  }

  /**
   * Erzeugt finale Exaktbewertung des vorletzen Bretts. (n_Empties==1)
   * 
   * @return Score
   */
  protected final int finalScore_1() {
    // With one empty left, the first node after the head is that square; the method only counts
    // flips and never changes the board.
    final int last_Square = rootZugNode.next.id;

    int n;
    int score = n_Stones[player] - n_Stones[opponent];

    // Placing one disk and turning n disks moves the difference by 2n+1. Example: difference -1
    // with 3 flips gives -1+7 = 6, returned as 600.
    if ((n = getStonesWillBeTurned(last_Square, player, opponent)) > 0) {
      score += 1 + (n << 1);
      ++n_nodes;
    } else if ((n = getStonesWillBeTurned(last_Square, opponent, player)) > 0) {
      score -= 1 + (n << 1);
      ++n_nodes;
    } else if (score < 0) {
      --score;
    } else if (score > 0) {
      ++score;
    }

    return 100 * score;
  }

  /**
   * Finale Exaktbewertung des drittletzten Bretts. (n_Empties==2)
   * 
   * @return Score
   */
  protected final int finalScore_2(int alpha, boolean pass) {
    // The two remaining empties, taken in list order; n_Empties is expected to be 2.
    final int last_Square = rootZugNode.next.id;
    final int penultimate_Square = rootZugNode.next.next.id;

    // -32767 marks "no legal move yet". It lies below any real result, since a score can reach at
    // most 64*100.
    int score = -32767;
    // The pool comes from ZugListe.pop and serves both tries. The single push near the end returns
    // it on every path.
    final ZugListe pool = ZugListe.pop();
    final byte[] turnedStones = pool.turnedStones;

    int n;
    // doFlips changes only square, not n_Stones, so this base difference stays valid for both
    // tries and for the pass case.
    int newscore = n_Stones[player] - n_Stones[opponent];

    if (doFlips(last_Square, pool)) {
      if ((n = getStonesWillBeTurned(penultimate_Square, opponent, player)) > 0) {
        // The side's move adds 2a+1, where a is anzTurnedStones, and the reply subtracts 2n+1, a
        // net of 2(a-n). Example: base 0, a = 2, n = 1 gives 2, returned as 200.
        newscore += (pool.anzTurnedStones - n) << 1;
        ++n_nodes;
      } else if ((n = getStonesWillBeTurned(penultimate_Square, player, opponent)) > 0) {
        // The opponent cannot answer, so the side to move takes the last square as well: 2a+1 plus
        // 2n+1.
        newscore += ((pool.anzTurnedStones + n) << 1) + 2;
        ++n_nodes;
      } else {
        // After 2a+1, nobody can take the last square, so it goes to the leader as one more disk.
        newscore += (pool.anzTurnedStones << 1) + 1;
        if (newscore > 0) {
          newscore++;
        } else if (newscore < 0) {
          newscore--;
        }
      }

      score = 100 * newscore;

      // Undo in place before the second try, because doFlips and getStonesWillBeTurned read the
      // board. The fall-through gives entries anzTurnedStones..1 back to the opponent and empties
      // entry 0, the placed square.
      switch (pool.anzTurnedStones) {
        case 18:
          square[turnedStones[18]] = opponent;
        case 17:
          square[turnedStones[17]] = opponent;
        case 16:
          square[turnedStones[16]] = opponent;
        case 15:
          square[turnedStones[15]] = opponent;
        case 14:
          square[turnedStones[14]] = opponent;
        case 13:
          square[turnedStones[13]] = opponent;
        case 12:
          square[turnedStones[12]] = opponent;
        case 11:
          square[turnedStones[11]] = opponent;
        case 10:
          square[turnedStones[10]] = opponent;
        case 9:
          square[turnedStones[9]] = opponent;
        case 8:
          square[turnedStones[8]] = opponent;
        case 7:
          square[turnedStones[7]] = opponent;
        case 6:
          square[turnedStones[6]] = opponent;
        case 5:
          square[turnedStones[5]] = opponent;
        case 4:
          square[turnedStones[4]] = opponent;
        case 3:
          square[turnedStones[3]] = opponent;
        case 2:
          square[turnedStones[2]] = opponent;
        case 1:
          square[turnedStones[1]] = opponent;
        case 0:
          square[turnedStones[0]] = 2;
      }
    }
    {
      // A first result above alpha is returned without trying the other square. The -32767 left by
      // an illegal first try passes this test for any alpha of -32767 or more.
      if (score <= alpha) {
        if (doFlips(penultimate_Square, pool)) {
          int newscore2 = n_Stones[player] - n_Stones[opponent];

          // The same three cases as above, with the roles of the two squares swapped.
          if ((n = getStonesWillBeTurned(last_Square, opponent, player)) > 0) {
            newscore2 += (pool.anzTurnedStones - n) << 1;
            ++n_nodes;
          } else if ((n = getStonesWillBeTurned(last_Square, player, opponent)) > 0) {
            newscore2 += ((pool.anzTurnedStones + n) << 1) + 2;
            ++n_nodes;
          } else {
            newscore2 += (pool.anzTurnedStones << 1) + 1;
            if (newscore2 > 0) {
              newscore2++;
            } else if (newscore2 < 0) {
              newscore2--;
            }
          }
          newscore2 *= 100;

          switch (pool.anzTurnedStones) {
            case 18:
              square[turnedStones[18]] = opponent;
            case 17:
              square[turnedStones[17]] = opponent;
            case 16:
              square[turnedStones[16]] = opponent;
            case 15:
              square[turnedStones[15]] = opponent;
            case 14:
              square[turnedStones[14]] = opponent;
            case 13:
              square[turnedStones[13]] = opponent;
            case 12:
              square[turnedStones[12]] = opponent;
            case 11:
              square[turnedStones[11]] = opponent;
            case 10:
              square[turnedStones[10]] = opponent;
            case 9:
              square[turnedStones[9]] = opponent;
            case 8:
              square[turnedStones[8]] = opponent;
            case 7:
              square[turnedStones[7]] = opponent;
            case 6:
              square[turnedStones[6]] = opponent;
            case 5:
              square[turnedStones[5]] = opponent;
            case 4:
              square[turnedStones[4]] = opponent;
            case 3:
              square[turnedStones[3]] = opponent;
            case 2:
              square[turnedStones[2]] = opponent;
            case 1:
              square[turnedStones[1]] = opponent;
            case 0:
              square[turnedStones[0]] = 2;
          }
          // Keeps the better of the two moves for the side to move.
          if (newscore2 > score) {
            score = newscore2;
          }
        }
      }
    }

    // Still -32767 means neither square was legal for the side to move.
    if (score == -32767) {
      // Es konnte überhaupt nicht geflippt werden => Pass
      if (pass) {
        // passe nochmals
        --n_nodes; // Sonst wird das in finalScore_2() nochmals dazugezählt!
        // Both sides have passed, so the game ends: both empties go to the leader. Example:
        // difference 3 gives 5, returned as 500; 0 stays 0.
        score = newscore;
        score = 100 * (score > 0 ? score + 2 : (score < 0 ? score - 2 : score));
      } else {
        // The opponent plays both squares in negamax form. Its score is negated, and its bound is
        // alpha mirrored and shifted by 100, one disk in score units. The true flag marks that a
        // pass has already happened.
        player ^= 1;
        opponent ^= 1;
        ++n_nodes;
        score = -finalScore_2(-alpha - 100, true);
        // Swap back so the caller sees its own side to move. key and lock were never touched, so
        // they need no restore.
        player ^= 1;
        opponent ^= 1;
      }
    }

    ZugListe.push(pool);
    return score;
  }

  /**
   * <b>checkMove</b> prüft für eine potentielle Position, ob Steine gedreht werden.
   * 
   * @param p
   *          Zu prüfendes Feld
   * @return <b>true</b> wenn der Zug legal wäre.<br>
   *         <b>false</b> wenn er nicht legal wäre.
   */
  protected final boolean checkMove(final int p) {
    int j, s, t, i;

    // An occupied square is illegal at once.
    if (square[p] == 2) {
      // testDir lists the eight offsets in cyclic order: down, down-left, left, up-left, up,
      // up-right, right, down-right, then the first three again. Each square's useful directions
      // are therefore one slice [fromDir[p], toDir[p]). Directions with fewer than two squares
      // before the border are left out, because a flip needs an opponent disk and then an own
      // disk. Example: A1 (10) gets slice 6..9, which is right, down-right and down; C3 (30) gets
      // 2..10, all eight.
      for (j = fromDir[p], i = toDir[p]; j < i; j++) {
        s = p + testDir[j];
        if (square[s] == opponent) {
          t = s + testDir[j];
          // Up to six opponent disks in a row may follow; the first own disk makes the line legal.
          // An empty or border cell (2 or 3) matches neither color and ends the line, so the scan
          // never runs past the border ring.
          if ((square[t] == player) ||
              ((square[t] == opponent) &&
                  ((square[t = t + testDir[j]] == player) ||
                      ((square[t] == opponent) &&
                          ((square[t = t + testDir[j]] == player) ||
                              ((square[t] == opponent) &&
                                  ((square[t = t + testDir[j]] == player) ||
                                      ((square[t] == opponent) &&
                                          ((square[t = t + testDir[j]] == player) ||
                                          ((square[t] == opponent) && (square[t + testDir[j]] == player))))))))))) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * <b>isPassed</b> überprüft, ob der Spieler am Zug passen muss.
   * 
   * @return <b>true</b> wenn kein legaler Zug möglich ist.<br>
   *         <b>false</b> wenn man noch ziehen kann
   */
  protected final boolean isPassed() {
    // Stops at the first legal empty square, so a position with moves is usually decided early.
    ZugNode activeID = rootZugNode.next;
    while (activeID.id != 0) {
      if (checkMove(activeID.id)) { return false; }
      activeID = activeID.next;
    }
    return true;
  }

  /**
   * doPass führt einen Pass aus: wechselt den Spieler am Zug und passt den Hash an.
   */
  protected final void doPass() {
    // Only the pass component and the side to move change; the board, counts and list stay as they
    // are.
    key ^= HASH_PASS_KEY;
    lock ^= HASH_PASS_LOCK;
    player ^= 1;
    opponent ^= 1;
  }

  /**
   * doMove macht einen Zug mit den in liste gespeicherten turnedStones.
   * 
   * @param pool
   *          Daten über den Zug, der gemacht werden soll
   */
  protected final void doMove(final ZugListe pool) {
    // pool must have been filled for the current player by generateZugListe or
    // generateMoveWithHash; entry 0 is the placed square.
    final byte[] turnedStones = pool.turnedStones;

    // The fall-through sets entries anzTurnedStones down to 0 to the mover; the cases cover counts
    // 0..18.
    switch (pool.anzTurnedStones) {
      case 18:
        square[turnedStones[18]] = player;
      case 17:
        square[turnedStones[17]] = player;
      case 16:
        square[turnedStones[16]] = player;
      case 15:
        square[turnedStones[15]] = player;
      case 14:
        square[turnedStones[14]] = player;
      case 13:
        square[turnedStones[13]] = player;
      case 12:
        square[turnedStones[12]] = player;
      case 11:
        square[turnedStones[11]] = player;
      case 10:
        square[turnedStones[10]] = player;
      case 9:
        square[turnedStones[9]] = player;
      case 8:
        square[turnedStones[8]] = player;
      case 7:
        square[turnedStones[7]] = player;
      case 6:
        square[turnedStones[6]] = player;
      case 5:
        square[turnedStones[5]] = player;
      case 4:
        square[turnedStones[4]] = player;
      case 3:
        square[turnedStones[3]] = player;
      case 2:
        square[turnedStones[2]] = player;
      case 1:
        square[turnedStones[1]] = player;
      case 0:
        square[turnedStones[0]] = player;
    }
    // The mover gains the placed disk plus every flipped one, and the opponent loses only the
    // flipped ones.
    n_Stones[player] += pool.anzTurnedStones + 1;
    n_Stones[opponent] -= pool.anzTurnedStones;
    n_Empties--;
    // pool.key already contains the placed disk with its pass part and every flip delta, so one
    // XOR moves the hash to the new position.
    key ^= pool.key;
    lock ^= pool.lock;
    parity[QUADRANT_ID[pool.turnedStones[0]]] ^= 1;
    // After the swap, player is the side that replies.
    player ^= 1;
    opponent ^= 1;

    // Unlinks the placed square from the empty list. The node keeps its own last and next, which
    // undoMove uses to put it back.
    ZugNode activeID = playableID[pool.turnedStones[0]];
    activeID.last.next = activeID.next;
    activeID.next.last = activeID.last;

    ++n_nodes;
  }

  /**
   * undoMove macht einen Zug mit den in liste gespeicherten turnedStones rückgängig.
   * 
   * @param pool
   *          zu stornierender Zug
   */
  protected final void undoMove(final ZugListe pool) {
    ZugNode activeID;

    // Relinking restores the old neighbors only if moves are undone in reverse order of their
    // doMove calls.
    activeID = playableID[pool.turnedStones[0]];
    activeID.last.next = activeID;
    activeID.next.last = activeID;
    // Swap first, so player is again the side that made the move and the count updates below
    // mirror doMove.
    player ^= 1;
    opponent ^= 1;
    parity[QUADRANT_ID[pool.turnedStones[0]]] ^= 1;
    // XOR with the same pool values removes exactly what doMove added.
    key ^= pool.key;
    lock ^= pool.lock;
    n_Stones[player] -= pool.anzTurnedStones + 1;
    n_Stones[opponent] += pool.anzTurnedStones;
    n_Empties++;
    final byte[] turnedStones = pool.turnedStones;

    // Flipped disks go back to the opponent, and entry 0 becomes empty again.
    switch (pool.anzTurnedStones) {
      case 18:
        square[turnedStones[18]] = opponent;
      case 17:
        square[turnedStones[17]] = opponent;
      case 16:
        square[turnedStones[16]] = opponent;
      case 15:
        square[turnedStones[15]] = opponent;
      case 14:
        square[turnedStones[14]] = opponent;
      case 13:
        square[turnedStones[13]] = opponent;
      case 12:
        square[turnedStones[12]] = opponent;
      case 11:
        square[turnedStones[11]] = opponent;
      case 10:
        square[turnedStones[10]] = opponent;
      case 9:
        square[turnedStones[9]] = opponent;
      case 8:
        square[turnedStones[8]] = opponent;
      case 7:
        square[turnedStones[7]] = opponent;
      case 6:
        square[turnedStones[6]] = opponent;
      case 5:
        square[turnedStones[5]] = opponent;
      case 4:
        square[turnedStones[4]] = opponent;
      case 3:
        square[turnedStones[3]] = opponent;
      case 2:
        square[turnedStones[2]] = opponent;
      case 1:
        square[turnedStones[1]] = opponent;
      case 0:
        square[turnedStones[0]] = 2;
    }
  }

  /**
   * movesProducing hängt alle legalen Züge als verkettete ZugListen an liste an.
   * 
   * @param liste
   *          Startadresse zur Ablage der Daten
   * @return Anzahl der möglichen Züge
   */
  protected final int movesProducing(ZugListe liste) {
    // liste is the head. Each legal move is hung on the previous record's next, and only legal
    // moves are counted.
    int activeIDcount = 0;
    ZugNode activeID = rootZugNode.next;

    while (activeID.id != 0) {
      if ((liste.next = generateZugListe(activeID.id)) != null) {
        activeIDcount++;
        liste = liste.next;
      }
      activeID = activeID.next;
    }
    return activeIDcount;
  }

  /**
   * generateZugListe ermittelt für ein Feld alle Steine, die zu drehen sind.<br>
   * generateZugListe muss für doMove vorbereiten.
   * 
   * @param p
   *          diese Position soll auf legal geprüft werden
   * @return die Zugdaten, oder <b>null</b> wenn der Zug nicht legal ist
   */
  protected final ZugListe generateZugListe(final int p) {
    int j, s, t, u, v, i;
    ZugListe liste = null;

    // Same direction slice and line scan as checkMove. The caller passes empty squares, and
    // square[p] itself is not tested here.
    for (j = fromDir[p], i = toDir[p]; j < i; j++) {
      s = p + testDir[j];
      if (square[s] == opponent) {
        t = s + testDir[j];
        if ((square[t] == player) ||
            ((square[t] == opponent) &&
                ((square[t = t + testDir[j]] == player) ||
                    ((square[t] == opponent) &&
                        ((square[t = t + testDir[j]] == player) ||
                            ((square[t] == opponent) &&
                                ((square[t = t + testDir[j]] == player) ||
                                    ((square[t] == opponent) &&
                                        ((square[t = t + testDir[j]] == player) ||
                                        ((square[t] == opponent) && (square[t = t + testDir[j]] == player))))))))))) {
          // A pool record is taken only on the first legal direction, so an illegal square returns
          // null without using the pool.
          if (liste == null) {
            liste = ZugListe.pop();
            liste.turnedStones[0] = (byte) p;
            liste.anzTurnedStones = 0;
            // The start hash places the mover's disk on p, including the pass toggle; each flipped
            // disk then adds its color-swap delta.
            liste.key = HASH_DISK_KEY[player][p];
            liste.lock = HASH_DISK_LOCK[player][p];
          }
          // t is the own disk that closes the line; the walk goes back from t - d toward p,
          // recording each opponent disk until it reaches p. Example at the start: color 1 plays
          // 58 (D6), going up, 49 is the opponent and 40 is its own, so 49 is recorded, the next
          // step reaches 58 and the walk stops, with anzTurnedStones = 1.
          liste.turnedStones[++liste.anzTurnedStones] = (byte) (u = t - testDir[j]);
          liste.key ^= HASH_DISK_KEY_XOR[u];
          liste.lock ^= HASH_DISK_LOCK_XOR[u];
          if ((v = u - testDir[j]) != p) {
            liste.turnedStones[++liste.anzTurnedStones] = (byte) v;
            liste.key ^= HASH_DISK_KEY_XOR[v];
            liste.lock ^= HASH_DISK_LOCK_XOR[v];
            if ((u = v - testDir[j]) != p) {
              liste.turnedStones[++liste.anzTurnedStones] = (byte) u;
              liste.key ^= HASH_DISK_KEY_XOR[u];
              liste.lock ^= HASH_DISK_LOCK_XOR[u];
              if ((v = u - testDir[j]) != p) {
                liste.turnedStones[++liste.anzTurnedStones] = (byte) v;
                liste.key ^= HASH_DISK_KEY_XOR[v];
                liste.lock ^= HASH_DISK_LOCK_XOR[v];
                if ((u = v - testDir[j]) != p) {
                  liste.turnedStones[++liste.anzTurnedStones] = (byte) u;
                  liste.key ^= HASH_DISK_KEY_XOR[u];
                  liste.lock ^= HASH_DISK_LOCK_XOR[u];
                  if ((v = u - testDir[j]) != p) {
                    liste.turnedStones[++liste.anzTurnedStones] = (byte) v;
                    liste.key ^= HASH_DISK_KEY_XOR[v];
                    liste.lock ^= HASH_DISK_LOCK_XOR[v];
                  }
                }
              }
            }
          }
        }
      }
    }

    return liste;
  }

  /**
   * generateMoveWithHash ermittelt für ein Feld alle Steine, die zu drehen sind.<br>
   * generateMoveWithHash muss für doMove vorbereiten.
   * 
   * @param p
   *          diese Position soll auf legal geprüft werden
   * @param pool
   *          in liste werden die Informationen über den Zug abgelegt
   * @return <b>true</b> wenn das Feld besetzt werden kann<br>
   *         <b>false</b> wenn nicht
   */
  protected final boolean generateMoveWithHash(final int p, final ZugListe pool) {
    int j, s, t, u, v, i;
    boolean tested = false;

    for (j = fromDir[p], i = toDir[p]; j < i; j++) {
      s = p + testDir[j];
      if (square[s] == opponent) {
        t = s + testDir[j];
        if ((square[t] == player) ||
            ((square[t] == opponent) &&
                ((square[t = t + testDir[j]] == player) ||
                    ((square[t] == opponent) &&
                        ((square[t = t + testDir[j]] == player) ||
                            ((square[t] == opponent) &&
                                ((square[t = t + testDir[j]] == player) ||
                                    ((square[t] == opponent) &&
                                        ((square[t = t + testDir[j]] == player) ||
                                        ((square[t] == opponent) && (square[t = t + testDir[j]] == player))))))))))) {
          // Fills the caller's pool instead of taking one. On an illegal square pool is left as it
          // was and false is returned.
          if (!tested) {
            tested = true;
            pool.turnedStones[0] = (byte) p;
            pool.anzTurnedStones = 0;
            pool.key = HASH_DISK_KEY[player][p];
            pool.lock = HASH_DISK_LOCK[player][p];
          }
          pool.turnedStones[++pool.anzTurnedStones] = (byte) (u = t - testDir[j]);
          pool.key ^= HASH_DISK_KEY_XOR[u];
          pool.lock ^= HASH_DISK_LOCK_XOR[u];
          if ((v = u - testDir[j]) != p) {
            pool.turnedStones[++pool.anzTurnedStones] = (byte) v;
            pool.key ^= HASH_DISK_KEY_XOR[v];
            pool.lock ^= HASH_DISK_LOCK_XOR[v];
            if ((u = v - testDir[j]) != p) {
              pool.turnedStones[++pool.anzTurnedStones] = (byte) u;
              pool.key ^= HASH_DISK_KEY_XOR[u];
              pool.lock ^= HASH_DISK_LOCK_XOR[u];
              if ((v = u - testDir[j]) != p) {
                pool.turnedStones[++pool.anzTurnedStones] = (byte) v;
                pool.key ^= HASH_DISK_KEY_XOR[v];
                pool.lock ^= HASH_DISK_LOCK_XOR[v];
                if ((u = v - testDir[j]) != p) {
                  pool.turnedStones[++pool.anzTurnedStones] = (byte) u;
                  pool.key ^= HASH_DISK_KEY_XOR[u];
                  pool.lock ^= HASH_DISK_LOCK_XOR[u];
                  if ((v = u - testDir[j]) != p) {
                    pool.turnedStones[++pool.anzTurnedStones] = (byte) v;
                    pool.key ^= HASH_DISK_KEY_XOR[v];
                    pool.lock ^= HASH_DISK_LOCK_XOR[v];
                  }
                }
              }
            }
          }
        }
      }
    }

    return tested;
  }

  /**
   * <b>doFlips</b> startet auch die Suche nach den zu drehenden Steinen und dreht diese.
   * 
   * @param p
   *          diese Position soll besetzt werden und Steine drehen
   * @param pool
   *          in liste werden die Informationen über den Zug abgelegt
   * @return <b>true</b> wenn das Feld besetzt werden konnte<br>
   *         <b>false</b> wenn nicht
   */
  protected final boolean doFlips(final int p, final ZugListe pool) {
    int j, s, t, u, v, i;
    boolean tested = false;

    for (j = fromDir[p], i = toDir[p]; j < i; j++) {
      s = p + testDir[j];
      if (square[s] == opponent) {
        t = s + testDir[j];
        if ((square[t] == player) ||
            ((square[t] == opponent) &&
                ((square[t = t + testDir[j]] == player) ||
                    ((square[t] == opponent) &&
                        ((square[t = t + testDir[j]] == player) ||
                            ((square[t] == opponent) &&
                                ((square[t = t + testDir[j]] == player) ||
                                    ((square[t] == opponent) &&
                                        ((square[t = t + testDir[j]] == player) ||
                                        ((square[t] == opponent) && (square[t = t + testDir[j]] == player))))))))))) {
          if (!tested) {
            tested = true;
            pool.turnedStones[0] = (byte) p;
            pool.anzTurnedStones = 0;
            // Writes the board at once but leaves counts, hash, parity and the empty list
            // unchanged. The caller must restore square from turnedStones, as finalScore_2 does.
            square[p] = player;
            // Counted once per legal move, not once per direction.
            ++n_nodes;
          }
          pool.turnedStones[++pool.anzTurnedStones] = (byte) (u = t - testDir[j]);
          square[u] = player;
          if ((v = u - testDir[j]) != p) {
            pool.turnedStones[++pool.anzTurnedStones] = (byte) v;
            square[v] = player;
            if ((u = v - testDir[j]) != p) {
              pool.turnedStones[++pool.anzTurnedStones] = (byte) u;
              square[u] = player;
              if ((v = u - testDir[j]) != p) {
                pool.turnedStones[++pool.anzTurnedStones] = (byte) v;
                square[v] = player;
                if ((u = v - testDir[j]) != p) {
                  pool.turnedStones[++pool.anzTurnedStones] = (byte) u;
                  square[u] = player;
                  if ((v = u - testDir[j]) != p) {
                    pool.turnedStones[++pool.anzTurnedStones] = (byte) v;
                    square[v] = player;
                  }
                }
              }
            }
          }
        }
      }
    }

    return tested;
  }

  /**
   * <b>getStonesWillBeTurned</b> gibt an, wieviele Steine des Gegners bei einem Zug übernommen werden.
   * 
   * @param p
   *          die betrachtete Position
   * @return die Anzahl der Steine eines Mitspielers, die das Feld p nehmen würde
   */
  private final int getStonesWillBeTurned(final int p, final byte playerStone, final byte opponentStone) {
    int t, n = 0;

    // Read-only. The colors are parameters, so either side's move can be counted without swapping
    // the fields. Example: for the start position, 58 counted for color 1 gives 1.
    for (int s, i = fromDir[p], u = toDir[p]; i < u; i++) {
      if (square[(s = (p + testDir[i]))] == opponentStone) {
        if (square[(t = (s + testDir[i]))] == playerStone) {
          n++;
        } else if (square[t] == opponentStone) {
          if (square[(t = (t + testDir[i]))] == playerStone) {
            n += 2;
          } else if (square[t] == opponentStone) {
            if (square[(t = (t + testDir[i]))] == playerStone) {
              n += 3;
            } else if (square[t] == opponentStone) {
              if (square[(t = (t + testDir[i]))] == playerStone) {
                n += 4;
              } else if (square[t] == opponentStone) {
                if (square[(t = (t + testDir[i]))] == playerStone) {
                  n += 5;
                } else if (square[t] == opponentStone) {
                  if (square[(t + testDir[i])] == playerStone) {
                    n += 6;
                  }
                }
              }
            }
          }
        }
      }
    }
    return n;
  }

  /**
   * countMobility zählt die legalen Züge der Farbe player.
   */
  protected final int countMobility(byte player) {
    // The parameter shadows the field, so the count can be taken for either color without changing
    // the side to move.
    byte opponent = (byte) (player ^ 1);
    int j, s, t, i, k = 0;
    ZugNode activeID;

    activeID = rootZugNode.next;
    while (activeID.id != 0) {
      // Only empty squares count, and the board is not modified.
      if (square[activeID.id] == 2) {
        j = fromDir[activeID.id];
        i = toDir[activeID.id];
        // do-while runs the first direction before testing, which relies on every playable
        // square's slice being non-empty, as it is for 10..80 in the tables.
        do {
          s = activeID.id + testDir[j];
          if (square[s] == opponent) {
            t = s + testDir[j];
            if ((square[t] == player) ||
                ((square[t] == opponent) &&
                    ((square[t = t + testDir[j]] == player) ||
                        ((square[t] == opponent) &&
                            ((square[t = t + testDir[j]] == player) ||
                                ((square[t] == opponent) &&
                                    ((square[t = t + testDir[j]] == player) ||
                                        ((square[t] == opponent) &&
                                            ((square[t = t + testDir[j]] == player) ||
                                            ((square[t] == opponent) && (square[t + testDir[j]] == player))))))))))) {
              k++;
              // One legal line is enough, so each square counts at most once whatever its number
              // of lines.
              break;
            }
          }
        } while (++j < i);
      }
      activeID = activeID.next;
    }
    return k;
  }

  /**
   * getCornerStability zählt die Ecksteine der Farbe player und die von dort
   * lückenlos anschließenden Randsteine.
   */
  protected final int getCornerStability(int player) {
    int c = 0;

    // A1 (10). The run goes along row 1 to B1 and C1 (11, 12) and down column A to A2 and A3 (19,
    // 28), stopping at the first square not owned. Example: A1, B1, A2 and A3 owned but C1 not
    // gives 4.
    if (square[10] == player) {
      c++;
      if (square[11] == player) {
        c++;
        if (square[12] == player) {
          c++;
        }
      }
      if (square[19] == player) {
        c++;
        if (square[28] == player) {
          c++;
        }
      }
    }
    // A8 (73), with B8 and C8 (74, 75) and A7 and A6 (64, 55).
    if (square[73] == player) {
      c++;
      if (square[74] == player) {
        c++;
        if (square[75] == player) {
          c++;
        }
      }
      if (square[64] == player) {
        c++;
        if (square[55] == player) {
          c++;
        }
      }
    }
    // H1 (17), with G1 and F1 (16, 15) and H2 and H3 (26, 35).
    if (square[17] == player) {
      c++;
      if (square[16] == player) {
        c++;
        if (square[15] == player) {
          c++;
        }
      }
      if (square[26] == player) {
        c++;
        if (square[35] == player) {
          c++;
        }
      }
    }
    // H8 (80), with G8 and F8 (79, 78) and H7 and H6 (71, 62). The total is at most 4*5 = 20.
    if (square[80] == player) {
      c++;
      if (square[79] == player) {
        c++;
        if (square[78] == player) {
          c++;
        }
      }
      if (square[71] == player) {
        c++;
        if (square[62] == player) {
          c++;
        }
      }
    }
    return c;
  }

  protected static String index2Str(int index) {
    // Index 1 is printed as pass.
    if (index == 1) { return "PA"; }

    int column = index % 9;
    StringBuffer str = new StringBuffer();

    // The column selects the letter and the remainder gives the row. Example: 58 % 9 = 4 gives
    // 'D', and (58-4)/9 = 6, so the result is "D6".
    str.append(" ABCDEFGH".charAt(column)).append((index - column) / 9);

    return str.toString();
  }

}
