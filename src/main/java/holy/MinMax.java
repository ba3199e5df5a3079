/*
 * Chooses a move for the side to move on one shared BoardPattered, using the opening book, then
 * iterative-deepening NegaScout with aspiration windows, then an endgame MTD(f) search that climbs
 * selectivity levels up to the exact level 5. getBestmove drives it: startCalc lists the root
 * moves, midgameStart deepens two plies at a time through negaScoutInit and negaScoutMain, and
 * endgameStart follows unless time ran out. The searches change the one board with
 * doMove/undoMove, borrow move lists from ZugListe.pop, and share one HashTable keyed by board key
 * and lock. The recursive searches other than mtdf_full_6 compare the clock with endTime and set
 * isTimeout, which makes their callers stop and discard partial values; ±32767 is both the open
 * window edge and the timeout return.
 */
package holy;


final class MinMax implements Constants {

    /**
     * Set when the clock passes endTime, or when midgameStart decides to stop deepening.
     * getBestmove clears it first, and the searches check it after child calls so that cut-short
     * values are thrown away.
     */
    private boolean isTimeout;
    /**
     * Copy of isTimeout taken at the end of getBestmove, so callers can tell whether the last
     * search was cut short, including by the decisive-score stop in midgameStart.
     */
    protected boolean isTimeoutProt;
    /**
     * Duration of the last deepening iteration in milliseconds; midgameStart multiplies it by
     * timeMultiplicator to predict whether another iteration fits before endTime.
     */
    private long lastCycleTime;
    /**
     * Time getBestmove began; printed times count from it, and the first deepening iteration is
     * measured from it.
     */
    private long globalStartTime;
    private long startTime;
    /**
     * Absolute deadline: globalStartTime plus the budget passed to getBestmove.
     */
    private long endTime;
    /**
     * Factor on the last iteration time in the deepening check. startCalc copies
     * timeMultiplicatorMidgame into it, and endgameStart sets it to 0.
     */
    private int timeMultiplicator;
    /**
     * benchmarkNodes sets this to 0, so deepening only stops at the deadline itself, and
     * afterwards sets it to 1.
     */
    protected int timeMultiplicatorMidgame = 1;
    /**
     * Gates the status lines; getBestmove sets it to true before it searches.
     */
    private boolean doPrinting;
    /**
     * Move chosen by the search, with 1 meaning pass. negaScoutMain sets it before searching the
     * first root move, so a search that is cut short still leaves a playable move here.
     */
    private byte globalBestId;
    /**
     * startCalc runs midgame deepening only while the board has more empties than this.
     */
    private int endGameTiefeForce = 8;
    private BoardPattered boardPattered;
    private HashTable hashTable;
    /**
     * Suffix for the final printed message, naming how the move was found: pass, forced,
     * calculated, MTDf or opening book.
     */
    private String gameAbschnittStr;
    /**
     * mtdf_selective18 solves children exactly with mtdf_full at this many empties or fewer.
     * endgameStart sets it to 11 plus the level, and the initial 16 equals the level-5 value.
     */
    private static int noSelectivityM = 16;
    /**
     * mtdf_long and mtdfMain use mtdf_full for children with fewer empties than this. endgameStart
     * sets it to 12 plus the level, which is 17 at level 5. Both thresholds are static, so all
     * instances share them.
     */
    private static int noSelectivity = 17;

    /**
     * Each instance owns its board and hash table; the deepening time factor starts at the midgame
     * value of 1.
     */
    MinMax() {
        timeMultiplicator = timeMultiplicatorMidgame;
        boardPattered = new BoardPattered();
        hashTable = new HashTable();
    }

    /**
     * Plays a move on the shared board outside the search. Id 1 is a pass: if the board reports
     * isPassed after that pass, it passes once more, prints [finished] and returns true, and
     * otherwise it returns false. For any other id, the move is built with generateMoveWithHash,
     * its pattern is generated, and it is applied through pattered.doMove, and the method returns
     * false.
     */
    protected boolean doThisMoveReally(byte givenId) {
        if (givenId == 1) {
            boardPattered.board.doPass();
            if (boardPattered.board.isPassed()) {
                boardPattered.board.doPass();
                System.out.println("[finished]");
                return true;
            }
            return false;
        }
        ZugListe myMoveList = new ZugListe();
        boardPattered.board.generateMoveWithHash(givenId, myMoveList);
        boardPattered.generatePattern(myMoveList);
        boardPattered.doMove(myMoveList);
        return false;
    }

    /**
     * Runs one full getBestmove with the given budget and returns the board's node counter.
     * Raising endGameTiefeForce to 64 means startCalc deepens in midgame only when more than 64
     * empties remain. The midgame time factor is zeroed. Both are set back afterwards, the factor
     * to 1. midgameStart and endgameStart reset n_nodes at each iteration or level, so the count
     * mostly reflects the last one run.
     */
    protected long benchmarkNodes(long time) {
        int oldEndGameTiefeForce = endGameTiefeForce;
        endGameTiefeForce = 64;
        timeMultiplicatorMidgame = 0;
        getBestmove(time);
        timeMultiplicatorMidgame = 1;
        endGameTiefeForce = oldEndGameTiefeForce;
        return boardPattered.board.n_nodes;
    }

    /**
     * Returns the square id to play within time milliseconds, or 1 for a pass. It returns 1 at
     * once when the board already reports isPassed. It asks the book only while 60 minus n_Empties
     * is below Book.MAX_BOOK. A bookId of 0 means there is no book move, and startCalc then
     * searches. isTimeout is cleared before any search, so a timeout from the previous move cannot
     * affect this one.
     */
    protected byte getBestmove(long time) {
        if (boardPattered.board.isPassed()) {
            return 1;
        }
        // The deadline is fixed before the book lookup, so the lookup's time counts against the
        // budget.
        globalStartTime = System.currentTimeMillis();
        endTime = globalStartTime + time;
        String mesg = "Finally playing ";
        isTimeout = false;
        byte bookId = 0;
        if (60-boardPattered.board.n_Empties < Book.MAX_BOOK) {
            bookId = Book.getBookId(boardPattered.board);
        }
        if (bookId == 0) {
            doPrinting = true;
            startCalc();
        } else {
            gameAbschnittStr = " <opening book>";
        }
        byte finalId;
        if (bookId != 0) {
            finalId = bookId;
        } else {
            finalId = globalBestId;
        }
        // With no legal move, startCalc leaves globalBestId at 1, which is reported as a pass.
        if (finalId != 1) {
            mesg = mesg + Board.index2Str(finalId) +  gameAbschnittStr;
        } else {
            mesg = "Need to pass :( ";
        }
        System.out.println(mesg);
        // Published after printing, so callers can tell a truncated search from a completed one.
        isTimeoutProt = isTimeout;
        return finalId;
    }

    /**
     * Lists the root moves and sets globalBestId. No move gives 1 (pass), and a single move is
     * taken as forced without search. With more moves, patterns are generated for each one, and a
     * root hash entry seeds the start depth and first guess. Midgame deepening then runs if enough
     * empties remain, and the endgame search follows unless time ran out.
     */
    private final void startCalc() {
        gameAbschnittStr = " <pass>";
        ZugListe moveList = ZugListe.pop();
        int n_moves = boardPattered.board.movesProducing(moveList);
        if (n_moves == 0) {
            globalBestId = 1;
        } else {
            gameAbschnittStr = " <forced>";
            // The first listed move is the fallback answer, and value 0 is the starting guess for
            // the aspiration window.
            globalBestId = moveList.next.turnedStones[0];
            moveList.next.value = 0;
            if (n_moves > 1) {

                gameAbschnittStr = " <calculated>";
                // The root entries keep these patterns for the whole search; negaScoutMain and
                // mtdfMain apply them with pattered.doMove without regenerating them.
                for (ZugListe p = moveList.next; p != null; p = p.next) {
                    boardPattered.generatePattern(p);
                }
                int startDepth = 2;
                // A stored root entry gives the move to try first and the depth to resume from.
                HashNode startValue  = hashTable.getInfo(boardPattered.board);
                if (startValue != null) {
                    int hashTiefe = startValue.depth;
                    globalBestId = startValue.bestId;
                    moveList.sort_bestmove(globalBestId);
                    // An exact entry seeds the window with its value. An even stored depth resumes
                    // two plies deeper and an odd one one ply deeper, so deepening stays on even
                    // depths; for example, 8 gives 10 and 9 gives 10. Endgame entries are stored
                    // at 64 plus the empties, so they give a start depth above n_Empties - 10 and
                    // skip the midgame.
                    if (startValue.upper == startValue.lower) {
                        moveList.next.value = startValue.upper;
                        if (hashTiefe%2 == 0) {
                            lastCycleTime /= 7;
                            printAlreadyCalculatedMove(boardPattered.board);
                            hashTiefe += 2;
                        } else {
                            hashTiefe += 1;
                            lastCycleTime /= 3;
                        }
                    } else {
                        // With only a bound, an odd depth is rounded down to even so that depth is
                        // searched again. The guess is the finite bound, or the midpoint when both
                        // bounds are finite; for example, lower 120 and upper 340 give 230.
                        if (hashTiefe%2 != 0) {
                            hashTiefe -= 1;
                        }
                        if (startValue.upper == 32767) {
                            moveList.next.value = startValue.lower;
                        } else if (startValue.lower == -32767) {
                            moveList.next.value = startValue.upper;
                        } else {
                            moveList.next.value = (startValue.upper + startValue.lower)/2;
                        }
                    }
                    // The start depth is at least 2, even when the stored depth is 0 or 1.
                    startDepth = Math.max(hashTiefe, 2);
                } else {
                    moveList.next.value = 0;
                }

                timeMultiplicator = timeMultiplicatorMidgame;
                // Deepening goes up to n_Empties - 10 plies; for example, 30 empties allow depths
                // up to 20. It runs only when empties exceed endGameTiefeForce and the start depth
                // is within that limit.
                if (boardPattered.board.n_Empties > endGameTiefeForce
                        && startDepth <= boardPattered.board.n_Empties - 10) {
                    midgameStart(boardPattered, moveList, startDepth,
                                 boardPattered.board.n_Empties - 10);
                }
                // This check also covers the decisive-score stop in midgameStart, which sets the
                // flag. The other early exits there leave it clear, so the endgame search still
                // runs.
                if (!isTimeout) {
                    endgameStart(boardPattered, moveList);

                }
            }
        }
        // This is the single exit of the method, so the borrowed root list goes back to the pool
        // on every path.
        ZugListe.push(moveList);
    }

    /**
     * Iterative deepening in steps of two from startDepth to endDepth. Each iteration is an
     * aspiration search by negaScoutInit that leaves the best move at the front of moveList, with
     * its value in moveList.next.value for the next window. Between iterations it prints status.
     * It stops on a timeout; on a score of magnitude 26367 or more, also setting isTimeout; when
     * the next iteration is predicted to pass endTime; or at depth 18 or more with a score of
     * magnitude 3200 or more.
     */
    private final void midgameStart(BoardPattered pattered, ZugListe moveList,
                                    int startDepth, int endDepth) {
        // Each iteration is timed from the end of the previous one, and the first from
        // globalStartTime, so setup time before deepening counts toward the first cycle.
        long lastBeginTime = globalStartTime;
        int printDepth = 5;

        int depth = startDepth;
        do {
            // Reset so the printed node count is per iteration.
            pattered.board.n_nodes = 0;
            startTime = lastBeginTime;
            negaScoutInit(depth, pattered, moveList);
            lastBeginTime = System.currentTimeMillis();
            lastCycleTime = lastBeginTime - startTime;

            if (doPrinting) {
                HashNode p  = hashTable.getInfo(pattered.board);
                // Prints only when the root entry reflects at least this depth.
                if (p != null && p.depth >= depth) {
                    // 2: exact, 1: lower bound, -1: upper bound
                    int stat = 0;
                    int score = moveList.next.value;
                    // After a cut-short iteration the value may only be a bound. The stored entry
                    // decides whether it is exact, a lower bound (the value equals the stored
                    // lower, or no upper is known), or an upper bound, and the printed score
                    // becomes that bound. Completed iterations print with stat 0.
                    if (isTimeout) {
                        if (p.lower == p.upper) {
                            stat = 2;
                        } else if (moveList.next.value == p.lower
                                   || p.upper == 32767) {
                            score = p.lower;
                            stat = 1;
                        } else {
                            score = p.upper;
                            stat = -1;
                        }
                    }
                    printCurrentBoardStatus(pattered.board, depth, score, stat,
                                            printDepth,
                                            lastBeginTime-globalStartTime,
                                            lastCycleTime);
                }
            }
            if (isTimeout) {
                return;
            }
            // Setting isTimeout here also ends startCalc's work, so the endgame search is skipped
            // once a score of this size is seen.
            if (Math.abs(moveList.next.value) >= 26367) {
                isTimeout = true;
                return;
            }
            // Predicts that the next iteration costs timeMultiplicator times this one. For
            // example, with factor 1 and an 800 ms iteration ending with 600 ms left, 800 > 600,
            // so deepening stops and is marked as a timeout. With factor 0 it stops only once
            // endTime has passed.
            if (lastBeginTime + timeMultiplicator*lastCycleTime
                    > endTime) {
                isTimeout = true;
                return;
            }
            // Large but not decisive scores end deepening from depth 18 on without marking a
            // timeout, so the endgame search still runs.
            if (Math.abs(moveList.next.value) >= 3200
                    && depth >= 18) {
                return;
            }
            depth = depth + 2;
        } while (depth <= endDepth);
    }

    /**
     * Aspiration search for one depth. It starts with a window of ±100 around the previous value
     * and moves the window until a search lands strictly inside it, which gives an exact value. A
     * fail low makes the value the known upper bound and puts the window just above it; a fail
     * high does the mirror for the lower bound. For example, previous value 50 gives window (-50,
     * 150); a result of -80 sets upper to -80 and the next window to (-279, -79).
     */
    private final void negaScoutInit(int depth, BoardPattered pattered,
                                     ZugListe moveList) {
        int alpha = moveList.next.value-100;
        int beta = moveList.next.value+100;
        int lower = -32767;
        int upper = 32767;
        do {
            negaScoutMain(depth, pattered, alpha, beta, moveList);
            if (moveList.next.value <= alpha) {
                upper = moveList.next.value;
                beta = upper + 1;
                alpha = beta - 200;
            } else {
                if (moveList.next.value >= beta) {
                    lower = moveList.next.value;
                    alpha = lower - 1;
                    beta = alpha + 200;
                } else {
                    // A result inside the window is exact, which ends the loop.
                    lower = upper = moveList.next.value;
                }
            }
            if (isTimeout) {
                return;
            }

            // Search instability can make the found lower bound exceed the upper one; a
            // full-window search then settles the value directly.
            if (lower > upper) {
                negaScoutMain(depth, pattered, -32767,
                              32767, moveList);
                upper = lower = moveList.next.value;
            }
        } while (isTimeout == false && lower != upper);
    }

    /**
     * Root NegaScout over moveList for one depth. The first move is searched with the whole
     * window. The others get null windows around a, and those that land inside are searched again
     * with the returned value as the new lower edge. The best move is sorted to the front, which
     * is where negaScoutInit reads its value. The root result is stored with the original alpha
     * and beta, not the narrowed a.
     */
    private final void negaScoutMain(int depth, BoardPattered pattered, int alpha,
                                     int beta,
                                     ZugListe moveList) {

        int g;
        ZugListe currentNode;
        int a = alpha;
        int b = beta;
        currentNode = moveList.next;
        // Set before searching, so a timeout during the first move still leaves this move as the
        // answer.
        globalBestId = currentNode.turnedStones[0];
        pattered.doMove(currentNode);
        // Children are scored from the opponent's side, so both the window and the result are
        // negated.
        currentNode.value = -negaScoutSpread(depth-1, pattered, -b, -a, false);
        pattered.undoMove(currentNode);
        // A timeout skips the rest and the hash store; the callers check isTimeout.
        if (!isTimeout) {
            int best = currentNode.value;
            if (best > a) {
                a = best;
            }
            currentNode = currentNode.next;
            // Stops as soon as a reaches b; the remaining moves keep their old values.
            while (a < b && currentNode != null) {
                pattered.doMove(currentNode);
                // A null window of (a, a+1) only tells whether the move beats a.
                currentNode.value = -negaScoutSpread(depth-1, pattered, -a-1, -a, false);
                // The move beat a but not b, so the null-window value is a lower bound and becomes
                // the lower edge of the exact re-search.
                if ((a < currentNode.value) && (currentNode.value < b)) {
                    globalBestId = currentNode.turnedStones[0];
                    g = -negaScoutSpread(depth-1, pattered, -b, -currentNode.value, false);
                    if (!isTimeout) {
                        // A re-search cut short by the timeout keeps the null-window value.
                        currentNode.value = g;
                    }
                }
                pattered.undoMove(currentNode);
                if (isTimeout) {
                    break;
                }
                if (currentNode.value > best) {
                    best = currentNode.value;
                    if (best > a) {
                        a = best;
                        globalBestId = currentNode.turnedStones[0];
                    }
                }
                currentNode = currentNode.next;
            }
            // Moves the best move to the front, where the next iteration searches it first.
            moveList.sort_bestmove(globalBestId);
            hashTable.updateValue(pattered.board.key, pattered.board.lock, depth, 0, alpha, beta, best, globalBestId);
        }
    }

    /**
     * Interior midgame node: returns the score for the side to move, searched depth plies with
     * window (alpha, beta). Wide windows below 16 empties go to switchToMtdf. Otherwise the hash
     * table narrows the window and supplies a first move, child entries may cut at once, and the
     * moves are ordered by a shallow search or by pattern values. Principal-variation search then
     * follows, using null-window tests by negaScout_end, mtdf_depthLimit or itself depending on
     * depth.
     */
    private final int negaScoutSpread(int depth, BoardPattered pattered, int alpha,
                                      int beta,
                                      boolean passed) {
        int g;
        // The timeout value carries no score; callers check isTimeout before using it.
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        // Only windows wider than a null window switch to the endgame search; null-window tests
        // near the end stay in this search.
        if (pattered.board.n_Empties < 16 && alpha != (beta - 1)) {
            return switchToMtdf(pattered, alpha, beta, passed);
        }
        int a = alpha;
        int b = beta;

        byte inHashId = 0;
        Board board = pattered.board;
        HashNode p  = hashTable.getInfo(board);
        if (p != null) {
            // Entries of at least this depth narrow the window, and a crossed window returns that
            // bound at once. A shallower entry still supplies its move for ordering.
            if (p.depth >= depth) {
                if (p.lower > a) {
                    a = p.lower;
                    if (a >= b) {
                        return a;
                    }
                }
                if (p.upper < b) {
                    b = p.upper;
                    if (b <= a) {
                        return b;
                    }
                }
            }
            inHashId = p.bestId;
        }
        byte inHashBestId = inHashId;
        ZugListe moveList = ZugListe.pop();
        ZugListe moveListCurrent = moveList;

        int nextNodes = 0;
        // A stored move of 1 means pass, so no moves are generated and the pass branch below runs.
        if (inHashId != 1) {
            if (inHashId != 0) {
                board.n_nodes ++;
                moveListCurrent.next = board.generateZugListe(inHashId);
                moveListCurrent = moveListCurrent.next;
                // XOR of the board's key and lock with the move's gives the child position's
                // entry. The child's upper bound, negated, is a lower bound here, so at depth - 1
                // or deeper it can cut; for example, a child upper of -150 with b = 120 returns
                // 150.
                HashNode pc = hashTable.getInfo(board.key^moveListCurrent.key, board.lock^moveListCurrent.lock);
                if (pc != null) {
                    if (pc.depth >= depth-1 && -pc.upper >= b) {
                        ZugListe.push(moveList);
                        return -pc.upper;
                    }
                }
                nextNodes ++;
            }
            // Walks the candidate squares, a list that ends at a node with id 0, skipping the hash
            // move. A null from generateZugListe skips the square.
            ZugNode p2 = board.rootZugNode.next;
            while (p2.id != 0) {
                if (inHashId != p2.id) {
                    moveListCurrent.next = board.generateZugListe(p2.id);
                    if (moveListCurrent.next != null) {
                        board.n_nodes ++;
                        moveListCurrent = moveListCurrent.next;

                        HashNode pc = hashTable.getInfo(board.key^moveListCurrent.key, board.lock^moveListCurrent.lock);
                        if (pc != null) {
                            if (pc.depth >= depth-1 && -pc.upper >= b) {
                                ZugListe.push(moveList);
                                return -pc.upper;
                            }
                        }
                        nextNodes ++;
                    }
                }
                p2 = p2.next;
            }
        }
        int best = -32767;
        if (nextNodes == 0) {
            // With passed set, n_nodes is lowered to cancel the count taken for the pass that led
            // here. alpha and beta are widened to the full range, so the final store receives the
            // final score with no move.
            if (passed)	{
                // both sides had to pass: the game is over
                board.n_nodes --;
                alpha = -32767;
                beta = 32767;
                inHashBestId = 0;
                best = pattered.finalScore();
            } else {
                // On a pass the opponent moves again with passed set, through negaScout_end near
                // the horizon. The second doPass restores the side to move.
                board.n_nodes ++;
                board.doPass();

                if (depth < 5) { best = -negaScout_end(depth-1, pattered, -b, -a, true); }	else { best = -negaScoutSpread(depth-1, pattered, -b, -a, true); }
                board.doPass();
                inHashBestId = 1;
            }
        } else {



            // Ordering pays only with more than two moves, or with exactly two when neither came
            // from the table; otherwise patterns are generated for each move and nothing more.
            if (nextNodes > 2 || (nextNodes == 2 && inHashId == 0)) {
                moveListCurrent = moveList.next;
                // the hash move stays in front
                if (moveListCurrent.turnedStones[0] == inHashId) {
                    pattered.generatePattern(moveListCurrent);
                    // The ordering values below stay on the opponent's side, so a low value means
                    // a good move for the side to move; -32767 ranks the hash move above all
                    // others.
                    moveListCurrent.value = -32767;
                    moveListCurrent = moveListCurrent.next;
                }
                while (moveListCurrent != null) {

                    pattered.generatePattern(moveListCurrent);
                    // Deep nodes are ordered by a shallow negaScout_end of min(6, depth - 12)
                    // plies: depth 16 uses 4, and depth 18 and up use 6. Shallower nodes use the
                    // static pattern value.
                    if (depth > 12) {
                        pattered.doMove(moveListCurrent);
                        moveListCurrent.value = negaScout_end(Math.min(6, depth-12), pattered,
                                                              -32767,
                                                              32767,
                                                              false);
                        pattered.undoMove(moveListCurrent);
                        // A timeout during ordering hands the list back and returns at once.
                        if (isTimeout) { ZugListe.push(moveList); return -32767; }
                    } else {
                        moveListCurrent.value =
                            Feldbewertung.patternBewertung(moveListCurrent.pattern,
                                                           board.n_Empties-1,
                                                           board.opponent);
                    }
                    moveListCurrent = moveListCurrent.next;
                }
                moveList.sort_byScore();
            } else {
                for (moveListCurrent = moveList.next; moveListCurrent != null; moveListCurrent = moveListCurrent.next) {
                    pattered.generatePattern(moveListCurrent);
                }
            }

            moveListCurrent = moveList.next;
            while (moveListCurrent != null) {
                pattered.doMove(moveListCurrent);
                // Below depth 5 every test uses negaScout_end. The first move, while best is still
                // -32767, gets the full window; later moves get a null window, plus a re-search
                // when they land between a and b.
                if (depth < 5) {
                    if (best == -32767) {
                        g = -negaScout_end(depth-1, pattered, -b, -a, false);
                    } else {
                        g = -negaScout_end(depth-1, pattered, -a-1, -a, false);
                        if ((a < g) && (g < b)) {
                            g = -negaScout_end(depth-1, pattered, -b, -g, false);
                        }
                    }
                } else {

                    if (best == -32767) {
                        g = -negaScoutSpread(depth-1, pattered,
                                             -b, -a, false);
                    } else {
                        // From depth 5 to 10 the null-window test is mtdf_depthLimit with
                        // threshold -a-1: a child above -a-1 means this move is at most a. Deeper
                        // nodes use a null-window negaScoutSpread.
                        if (depth <= 10) {
                            g = -mtdf_depthLimit(depth-1, pattered, -a-1, false);
                        } else {
                            g = -negaScoutSpread(depth-1, pattered, -a-1, -a, false);
                        }
                        if ((a < g) && (g < b)) {
                            g = -negaScoutSpread(depth-1, pattered,
                                                 -b, -g, false);
                        }
                    }

                }
                pattered.undoMove(moveListCurrent);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (g > best) {
                    best = g;
                    // Beta cutoff: the result is stored with this move and returned at once.
                    if (best >= b) {
                        hashTable.updateValue(board.key, board.lock, depth, 0, alpha, beta, best, moveListCurrent.turnedStones[0]);
                        ZugListe.push(moveList);
                        return best;
                    }
                    if (best > a) {
                        a = best;
                    }
                    // The best move so far; it is stored at the end to order the next visit.
                    inHashBestId = moveListCurrent.turnedStones[0];
                }
                moveListCurrent = moveListCurrent.next;
            }
        }
        ZugListe.push(moveList);
        if (isTimeout) {
            return -32767;
        }
        // inHashBestId is 1 after a pass, 0 at game end, and otherwise the best move found.
        hashTable.updateValue(board.key, board.lock, depth, 0, alpha, beta, best, inHashBestId);
        return best;
    }

    /**
     * Scores the position with MTD(f) over mtdf_long at level 5 instead of a wide-window search.
     * The window is widened to multiples of 100 and clamped to ±6400, and the first guess comes
     * from its middle. Null-window tests then move the bounds together until they meet. For
     * example, window (-130, 270) gives lower round(-1.8)·100 = -200, upper round(3.2)·100 = 300,
     * and guess round(0.5)·100 = 100.
     */
    private int switchToMtdf(BoardPattered pattered, int lower, int upper, boolean passed) {
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        lower = Math.max(-6400, (int) Math.round((lower - 50.0)/100.0) * 100);
        upper = Math.min(6400, (int) Math.round((upper + 50.0)/100.0) * 100);
        int g = (int) Math.round((upper + lower)/200.0) * 100;
        int beta;
        do {
            // When g sits on lower, the test goes one step up so that it can still move a bound.
            beta = ( g == lower ? g + 100 : g);
            // mtdf_long tests against beta - 100. A result below beta lowers upper to that result;
            // any other result raises lower to it.
            g = mtdf_long(pattered, 5, beta - 100, passed);
            // On timeout the lower bound proven so far is returned; callers check isTimeout.
            if (isTimeout) {
                return lower;
            }
            if (g < beta) {
                upper = g;
            } else {
                lower = g;
            }
        } while (lower < upper);
        return g;
    }


    /**
     * Endgame MTD(f) at the root, level by level up to 5, with each level's result seeding the
     * next. The starting level depends on the empties: 15 or fewer start at 5, and up to 17, 19,
     * 21 and 23 start at 4, 3, 2 and 1; more start at 0. Each completed level stores the root as
     * an endgame entry (depth 64 plus empties, selectivity equal to the level), copies the head
     * move to globalBestId and prints it.
     */
    private void endgameStart(BoardPattered pattered,
                              ZugListe moveList) {
        System.out.println("MTDf (I try an end analysis)");
        startTime = System.currentTimeMillis();
        // The first guess is the midgame value rounded to a multiple of 100 and clamped to ±6400;
        // for example, 237 becomes 200 and 9000 becomes 6400.
        int guess = Math.max( -6400, Math.min(6400 , (int) Math.round(moveList.next.value/100F) * 100));
        int startLevel = 0;
        if (pattered.board.n_Empties <= 15) {
            startLevel = 5;
        } else if (pattered.board.n_Empties <= 17) {
            startLevel = 4;
        } else if (pattered.board.n_Empties <= 19) {
            startLevel = 3;
        } else if (pattered.board.n_Empties <= 21) {
            startLevel = 2;
        } else if (pattered.board.n_Empties <= 23) {
            startLevel = 1;
        }
        for (int level = startLevel; level <= 5; level++) {
            pattered.board.n_nodes = 0;
            // Higher levels raise both thresholds, so exact solving begins with more empties:
            // level 0 uses 11 and 12, and level 5 uses 16 and 17.
            noSelectivityM =  11+level;
            noSelectivity =  12+level;

            int lower = -6400;
            int upper = 6400;
            do {
                // Same bound-stepping as switchToMtdf, applied to the root list through mtdfMain.
                int beta = ( guess == lower ? guess + 100 : guess);
                guess = mtdfMain(pattered, level, beta - 100, moveList);
                // A timeout keeps globalBestId from the last completed level, or from the midgame.
                if (isTimeout) { 
                    return;
                }
                if (guess < beta) {
                    upper = guess;
                } else {
                    lower = guess;
                }
            } while (lower < upper);

            // Set only after a level completes, so a timeout in the first level keeps the earlier
            // label.
            gameAbschnittStr = " <MTDf>";

            // mtdfMain leaves the best move at the front of moveList.
            globalBestId = moveList.next.turnedStones[0];
            hashTable.updateValue(pattered.board.key, pattered.board.lock, 64+pattered.board.n_Empties, level, -32767, 32767, moveList.next.value, globalBestId);
            long lastEndTime = System.currentTimeMillis();
            if (doPrinting) {
                printCurrentBoardStatus(pattered.board, pattered.board.n_Empties, moveList.next.value, 0, level,
                                        lastEndTime-globalStartTime,
                                        lastEndTime-startTime);
            }
            // With the factor at 0, the check reduces to whether endTime has already passed.
            timeMultiplicator = 0;
            if (lastEndTime + timeMultiplicator*(lastEndTime - startTime) > endTime) {
                return;
            }
            // The next level's time is measured from here.
            startTime = lastEndTime;
        }
    }

    /**
     * Root endgame test: scores each move until one exceeds beta, returns the highest score seen,
     * and moves the best move to the front. Positions with one empty use finalScore_1, those under
     * noSelectivity empties the exact mtdf_full, and the rest mtdf_long at the level. The child
     * threshold -beta - 100 mirrors this test in steps of 100: with beta 200, a move scores above
     * 200 only when its child scores -300 or less, which fails the child's test.
     */
    private final int mtdfMain(BoardPattered pattered, int level, int beta,
                               ZugListe moveList) {
        int best = -32767;
        byte ihBestId = 0;
        for (ZugListe p = moveList.next; p != null; p = p.next) {
            pattered.doMove(p);
            if (pattered.board.n_Empties == 1) {
                p.value = -pattered.board.finalScore_1();
            } else {
                if (pattered.board.n_Empties < noSelectivity) {
                    p.value = -mtdf_full(pattered.board, -beta - 100, false);
                } else {
                    p.value = -mtdf_long(pattered, level, -beta - 100, false);
                }
            }
            pattered.undoMove(p);
            if (isTimeout) { return -32767; }
            if (p.value > best) {
                best = p.value;
                ihBestId = p.turnedStones[0];
                if (p.value > beta) {
                    break;
                }
            }
        }
        // Reorders only when the best move is not already the head.
        if (moveList.next.turnedStones[0] != ihBestId) {
            moveList.sort_bestmove(ihBestId);
        }
        return best;
    }


    /**
     * Selective endgame null-window test: returns a value above beta when the position scores more
     * than beta, and otherwise a value of at most beta. Children under noSelectivity empties are
     * solved exactly by mtdf_full. Below level 5, children with 18 or fewer empties go to
     * mtdf_selective18, and the rest go to mtdf_long. The hash move, or the first move when there
     * is none, never goes through mtdf_selective18.
     */
    private final int mtdf_long(BoardPattered pattered, int level, int beta, boolean passed) {
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        byte bestId = 0;
        int g;
        Board board = pattered.board;
        HashNode p  = hashTable.getInfo(board);
        if (p != null) {
            // A stored endgame result at this selectivity or higher answers the test directly when
            // its bounds fall on one side of beta.
            if (p.selectivity >= level && p.depth >= 64) {
                if (p.lower > beta) {
                    return p.lower;
                } else if (p.upper <= beta) {
                    return p.upper;
                }
            }
            // The move is kept even from entries that cannot cut.
            bestId = p.bestId;
        }


        ZugListe moveList = ZugListe.pop();
        g = -32767;

        ZugListe currentNode;
        currentNode = moveList;
        int nextNodes = 0;

        if (bestId != 1) {
            if (bestId != 0) {
                currentNode.next = board.generateZugListe(bestId);
                currentNode = currentNode.next;
                board.n_nodes ++;
                HashNode childHashNode = hashTable.getInfo(board.key^currentNode.key, board.lock^currentNode.lock);
                if (childHashNode != null) {
                    // The child's negated upper bound is a lower bound here; above beta, it proves
                    // the test.
                    if (childHashNode.selectivity >= level && childHashNode.depth >= 64 && -childHashNode.upper > beta) {
                        ZugListe.push(moveList);
                        return -childHashNode.upper;
                    }
                }
                nextNodes ++;
            }
            ZugNode p2 = board.rootZugNode.next;
            while (p2.id != 0) {
                if (bestId != p2.id) {
                    currentNode.next = board.generateZugListe(p2.id);
                    if (currentNode.next != null) {
                        currentNode = currentNode.next;
                        board.n_nodes ++;
                        HashNode childHashNode = hashTable.getInfo(board.key^currentNode.key, board.lock^currentNode.lock);
                        if (childHashNode != null) {
                            if (childHashNode.selectivity >= level && childHashNode.depth >= 64 && -childHashNode.upper > beta) {
                                ZugListe.push(moveList);
                                return -childHashNode.upper;
                            }
                        }
                        nextNodes ++;
                    }
                }
                p2 = p2.next;
            }
        }

        if (nextNodes == 0) {
            // Both sides passed, so the final score is exact and is stored with selectivity 5,
            // which every level accepts.
            if (passed)	{
                board.n_nodes --;

                int count = board.finalScoreEnd();
                ZugListe.push(moveList);
                hashTable.updateValue(board.key, board.lock, 64+board.n_Empties, 5, -32767, 32767, count, (byte) 0);
                return count;
            } else {
                board.doPass();
                board.n_nodes ++;
                // On a pass the opponent moves again, with the threshold mirrored.
                g = -mtdf_long(pattered, level, -beta - 100, true);
                board.doPass();
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return g;
                }
                bestId = 1;
            }

        } else {
            currentNode = moveList;
            // try the hash move first
            if (bestId != 0) {
                currentNode = currentNode.next;
                // The hash move is searched before the rest are ordered, so a cutoff from it saves
                // the ordering work.
                pattered.generatePattern(currentNode);
                pattered.doMove(currentNode);
                // n_Empties is the child's count after doMove; children under noSelectivity
                // empties are solved exactly.
                if (board.n_Empties < noSelectivity) {
                    g = -mtdf_full(board, -beta - 100, false);
                } else {
                    g = -mtdf_long(pattered, level, -beta - 100, false);
                }
                pattered.undoMove(currentNode);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (g > beta) {
                    // After undoMove, n_Empties is this node's count, one more than the child's,
                    // so n_Empties <= noSelectivity matches the child having used mtdf_full, and
                    // the bound is stored as selectivity 5. For example, with noSelectivity 17, a
                    // node at 17 empties had a child at 16 that was solved exactly.
                    if (board.n_Empties <= noSelectivity) {
                        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, 5, beta, g, bestId);
                    } else {
                        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, level, beta, g, bestId);
                    }
                    ZugListe.push(moveList);
                    return g;
                }
                nextNodes --;
            }

            // Above 18 empties, the remaining moves are ordered by a shallow negaScout_end of
            // min(5, n_Empties - 17) plies, so 20 empties give 3; otherwise by the pattern value.
            // Values stay on the opponent's side. The sort starts after currentNode, so the hash
            // move keeps first place.
            if (nextNodes > 1) {
                for (ZugListe nextNode = currentNode.next; nextNode != null; nextNode = nextNode.next) {
                    pattered.generatePattern(nextNode);
                    if (board.n_Empties > 18) {
                        pattered.doMove(nextNode);
                        nextNode.value = negaScout_end(
                            Math.min(5, board.n_Empties-17), pattered,
                            -32767, 32767, false);
                        pattered.undoMove(nextNode);
                    } else {
                        nextNode.value =
                            Feldbewertung.patternBewertung(
                                nextNode.pattern, board.n_Empties-1,
                                board.opponent);
                    }
                }
                currentNode.sort_byScore();
            }
            // A single remaining move still needs its pattern before pattered.doMove.
            if (nextNodes == 1) {
                pattered.generatePattern(currentNode.next);
            }
            ZugListe nextNode = currentNode.next;
            // With no hash move, the first ordered move is searched on its own; it sets bestId and
            // g and can end the node with a cutoff.
            if (nextNode == moveList.next) {
                bestId = nextNode.turnedStones[0];
                pattered.doMove(nextNode);
                if (board.n_Empties < noSelectivity) {
                    g = -mtdf_full(board, -beta - 100, false);
                } else {
                    g = -mtdf_long(pattered, level, -beta - 100, false);
                }
                pattered.undoMove(nextNode);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (g > beta) {
                    if (board.n_Empties <= noSelectivity) {
                        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, 5, beta, g, bestId);
                    } else {
                        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, level, beta, g, bestId);
                    }
                    ZugListe.push(moveList);
                    return g;
                }
                nextNode = nextNode.next;
            }
            while (nextNode != null) {
                pattered.doMove(nextNode);
                // Below level 5, children with 18 or fewer empties go to mtdf_selective18, which
                // may prune on static values; at level 5 they use mtdf_full or mtdf_long.
                if (level != 5 && board.n_Empties <= 18) {
                    nextNode.value = -mtdf_selective18(pattered, level, -beta - 100, false);
                } else if (board.n_Empties < noSelectivity) {
                    nextNode.value = -mtdf_full(board, -beta - 100, false);
                } else {
                    nextNode.value = -mtdf_long(pattered, level, -beta - 100, false);
                }
                pattered.undoMove(nextNode);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                // The first value above beta ends the node, and g keeps the highest value seen.
                if (nextNode.value > g) {
                    g = nextNode.value;
                    bestId = nextNode.turnedStones[0];
                    if (g > beta) {
                        break;
                    }
                }
                nextNode = nextNode.next;
            }
        }
        ZugListe.push(moveList);
        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, level, beta, g, bestId);
        return g;
    }


    /**
     * Endgame null-window test with static cuts. The pattern value of each move is compared with
     * the bounds EndCut.getBounds gives for this empties count, level and beta. A static best at
     * or above win[1] answers "above beta" with beta + 100, and one at or below win[0] answers
     * "not above" with beta, without searching. Static bests are stored as depth-1 entries, which
     * a later visit reads before generating moves.
     */
    private final int mtdf_selective18(BoardPattered pattered, int level, int beta, boolean passed) {
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        byte bestId = 0;
        int g;
        Board board = pattered.board;
        HashNode p  = hashTable.getInfo(board);
        if (p != null) {
            if (p.selectivity >= level && p.depth >= 64) {
                if (p.lower > beta) {
                    return p.lower;
                } else if (p.upper <= beta) {
                    return p.upper;
                }
            }
            bestId = p.bestId;
        }

        // cut off early if the static evaluation is clearly outside the window
        int[] win = EndCut.getBounds(pattered.board.n_Empties, level, beta);
        // A depth-1 entry holds the static best from an earlier visit, so its bounds decide the
        // cut without generating moves.
        if (p != null && p.depth == 1) {
            if (p.lower >= win[1]) {
                // Any value above beta signals the cut; beta + 100 is the next step up.
                return beta + 100;
            } else if (p.upper <= win[0]) {
                return beta;
            }
        }
        ZugListe moveList = ZugListe.pop();
        g = -32767;

        ZugListe currentNode;
        currentNode = moveList;
        int n_nextNodes = 0;
        byte staticBestId = 0;
        int staticBest = -32767;
        int testValue;
        if (bestId != 1) {
            if (bestId != 0) {
                currentNode.next = board.generateZugListe(bestId);
                currentNode = currentNode.next;
                n_nextNodes ++;
                board.n_nodes ++;
                HashNode childHashNode = hashTable.getInfo(board.key^currentNode.key,
                                                          board.lock^currentNode.lock);
                if (childHashNode != null) {
                    if (childHashNode.selectivity >= level
                            && childHashNode.depth >= 64
                            && -childHashNode.upper > beta) {
                        ZugListe.push(moveList);
                        return -childHashNode.upper;
                    }
                }

                // Static value of the hash move for the side to move, negated from the
                // opponent-side pattern value.
                pattered.generatePattern(currentNode);
                staticBest =
                    -Feldbewertung.patternBewertung(currentNode.pattern,
                                                    board.n_Empties-1,
                                                    board.opponent);
                staticBestId = bestId;

                // The static best is stored as a depth-1 entry, and the node reports above beta.
                if (staticBest >= win[1]) {
                    hashTable.updateValue(board.key, board.lock, 1, 0, -32767, 32767, staticBest, bestId);
                    ZugListe.push(moveList);
                    return beta + 100;
                }
            }
            ZugNode p2 = board.rootZugNode.next;
            while (p2.id != 0) {
                if (bestId != p2.id) {
                    currentNode.next = board.generateZugListe(p2.id);
                    if (currentNode.next != null) {

                        currentNode = currentNode.next;
                        n_nextNodes ++;
                        board.n_nodes ++;
                        HashNode childHashNode = hashTable.getInfo(board.key^currentNode.key,
                                                                  board.lock^currentNode.lock);
                        if (childHashNode != null) {
                            if (childHashNode.selectivity >= level
                                    && childHashNode.depth >= 64
                                    && -childHashNode.upper > beta) {
                                ZugListe.push(moveList);
                                return -childHashNode.upper;
                            }
                        }

                        pattered.generatePattern(currentNode);
                        testValue =
                            -Feldbewertung.patternBewertung(currentNode.pattern,
                                                            board.n_Empties-1,
                                                            board.opponent);
                        if (testValue > staticBest) {
                            if (testValue >= win[1]) {
                                hashTable.updateValue(board.key, board.lock, 1, 0, -32767, 32767, testValue, p2.id);
                                ZugListe.push(moveList);
                                return beta + 100;
                            } else {
                                staticBestId = p2.id;
                                staticBest = testValue;
                            }
                        }
                        // The list keeps the opponent-side pattern value, like the ordering values
                        // in the other searches.
                        currentNode.value = -testValue;
                    }
                }
                p2 = p2.next;
            }
            // With at least one move, the static best is recorded at depth 1, and the node cuts if
            // even that best is at or below win[0].
            if (staticBest != -32767) {
                hashTable.updateValue(board.key, board.lock, 1, 0, -32767, 32767, staticBest, staticBestId);
                if (staticBest <= win[0]) {
                    ZugListe.push(moveList);
                    return beta;
                }
            }
        }

        currentNode = moveList;
        if (n_nextNodes == 0) {
            if (passed)	{
                board.n_nodes --;
                int count = board.finalScoreEnd();
                ZugListe.push(moveList);
                hashTable.updateValue(board.key, board.lock, 64+board.n_Empties, 5, -32767, 32767, count, (byte) 0);
                return count;
            } else {
                board.doPass();
                board.n_nodes ++;
                g = -mtdf_selective18(pattered, level, -beta - 100, true);
                board.doPass();
                bestId = 1;
            }
        } else {
            // try the hash move first
            if (bestId != 0) {
                currentNode = moveList.next;
                // At noSelectivityM empties or fewer, the child is solved exactly through
                // board.doMove and mtdf_full; otherwise through pattered moves and a recursive
                // mtdf_selective18.
                if (board.n_Empties <= noSelectivityM)	{
                    board.doMove(currentNode);
                    g = -mtdf_full(board, -beta - 100, false);
                    board.undoMove(currentNode);
                } else {
                    pattered.doMove(currentNode);
                    g = -mtdf_selective18(pattered, level, -beta - 100, false);
                    pattered.undoMove(currentNode);
                }
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (g > beta) {
                    // Solved exactly, so the bound is stored as selectivity 5 rather than the
                    // level; for example, at level 2 noSelectivityM is 13, so a node at 13 empties
                    // stores 5.
                    if (board.n_Empties <= noSelectivityM)	{
                        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, 5, beta, g, bestId);
                    } else {
                        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, level, beta, g, bestId);
                    }
                    ZugListe.push(moveList);
                    return g;
                }
                n_nextNodes --;
            }

            // Orders the moves after the hash move, or all moves when there is none, by the static
            // values set above.
            if (n_nextNodes > 1) {
                currentNode.sort_byScore();
            }
            currentNode = currentNode.next;

            while (currentNode != null) {
                if (board.n_Empties <= noSelectivityM)	{
                    board.doMove(currentNode);
                    currentNode.value = -mtdf_full(board, -beta - 100, false);
                    board.undoMove(currentNode);
                } else {

                    pattered.doMove(currentNode);
                    currentNode.value = -mtdf_selective18(pattered, level, -beta - 100, false);
                    pattered.undoMove(currentNode);
                }
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (currentNode.value > g) {
                    g = currentNode.value;
                    bestId = currentNode.turnedStones[0];
                    if (g > beta) {
                        break;
                    }
                }
                currentNode = currentNode.next;
            }
        }
        ZugListe.push(moveList);
        // A timeout from the pass branch is caught here, before the store.
        if (isTimeout) {
            return -32767;
        }

        if (board.n_Empties <= noSelectivityM)	{
            hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, 5, beta, g, bestId);
        } else {
            hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, level, beta, g, bestId);
        }
        return g;
    }


    /**
     * Exact endgame null-window test: returns a value above beta when the final score exceeds
     * beta, and otherwise a value of at most beta. Above 9 empties, moves come in hash order with
     * child-entry cutoffs; at 9 or fewer, movesProducing fills the list without probes. The
     * remaining moves are ordered by opponent mobility, and children with fewer than 7 empties go
     * to mtdf_full_6.
     */
    private final int mtdf_full(Board board, int beta, boolean passed) {
        ZugListe p;
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        byte bestId = 0;
        int g;
        HashNode p0  = hashTable.getInfo(board);
        if (p0 != null) {
            // Only exact results (selectivity 5 at endgame depth) are trusted here.
            if (p0.selectivity == 5 && p0.depth >= 64) {
                if (p0.lower > beta)    {
                    return p0.lower;
                } else if (p0.upper <= beta)	{
                    return p0.upper;
                }
            }
            bestId = p0.bestId;
        }

        ZugListe currentNode;
        ZugListe moveList = ZugListe.pop();
        g = -32767;
        currentNode = moveList;
        int n_nextNodes = 0;
        if (bestId != 1) {
            if (board.n_Empties > 9) {
                if (bestId != 0) {
                    board.n_nodes ++;
                    currentNode.next = board.generateZugListe(bestId);
                    currentNode = currentNode.next;
                    HashNode pc = hashTable.getInfo(board.key^currentNode.key,
                                                    board.lock^currentNode.lock);
                    if (pc != null) {
                        if (pc.selectivity == 5 && pc.depth >= 64 && -pc.upper > beta) {
                            ZugListe.push(moveList);
                            return -pc.upper;
                        }
                    }
                    ++n_nextNodes;
                }
                ZugNode p2 = board.rootZugNode.next;
                while (p2.id != 0) {
                    if (bestId != p2.id) {
                        currentNode.next = board.generateZugListe(p2.id);
                        if (currentNode.next != null) {
                            currentNode = currentNode.next;
                            board.n_nodes ++;
                            HashNode pc = hashTable.getInfo(board.key^currentNode.key,
                                                            board.lock^currentNode.lock);
                            if (pc != null) {
                                if (pc.selectivity == 5 && pc.depth >= 64 && -pc.upper > beta) {
                                    ZugListe.push(moveList);
                                    return -pc.upper;
                                }
                            }
                            ++n_nextNodes;
                        }
                    }
                    p2 = p2.next;
                }
            } else {
                n_nextNodes = board.movesProducing(moveList);
            }
        }

        if (n_nextNodes == 0) {
            // Game over: the exact score is stored with selectivity 5.
            if (passed) {
                board.n_nodes --;
                int count = board.finalScoreEnd();

                ZugListe.push(moveList);
                hashTable.updateValue(board.key, board.lock, 64+board.n_Empties, 5, -32767, 32767, count, (byte) 0);
                return count;
            }

            board.doPass();

            board.n_nodes ++;
            // On a pass the opponent moves again, with the threshold mirrored.
            g = -mtdf_full(board, -beta-100, true);

            board.doPass();
            if (isTimeout) {
                ZugListe.push(moveList);
                return g;
            }
            bestId = 1;
        } else {
            currentNode = moveList;
            // try the hash move first
            if (bestId != 0) {
                currentNode = moveList.next;
                board.doMove(currentNode);
                // n_Empties is now the child's count; 6 or fewer go to the parity solver.
                if (board.n_Empties < 7) {
                    g = -mtdf_full_6(board, -beta - 100, false);
                } else {
                    g = -mtdf_full(board, -beta - 100, false);
                }
                board.undoMove(currentNode);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (g > beta) {
                    hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, 5, beta, g, bestId);
                    ZugListe.push(moveList);
                    return g;
                }
                --n_nextNodes;
            }
            if (n_nextNodes > 1) {
                // insertion sort of the remaining moves by opponent mobility
                ZugListe last = currentNode;
                while ((p = last.next) != null) {
                    // Applies the move on the squares alone: turnedStones[0] is the played square
                    // and the rest are flipped stones, all set to the mover, without changing
                    // side, counts or empties.
                    for (int idx = 0; idx <= p.anzTurnedStones; idx++) {
                        board.square[p.turnedStones[idx]] =
                            board.player;
                    }
                    board.n_nodes++;
                    // Ordering key is opponent mobility times 16 minus the mover's corner
                    // stability, with lower values first; for example, 5 replies and stability 3
                    // give 77.
                    p.value =
                        (board.countMobility(board.opponent)<<4)
                        - board.getCornerStability(board.player);
                    // Undoes the temporary move: the played square goes back to 2, the same value
                    // mtdf_full_6 writes when unmaking a move, and the flipped squares go back to
                    // the opponent.
                    board.square[p.turnedStones[0]] = 2;
                    for (int idx = 1;
                            idx <= p.anzTurnedStones;
                            idx++) {
                        board.square[p.turnedStones[idx]] =
                            board.opponent;
                    }

                    boolean inserted = false;
                    ZugListe currentNode0 = currentNode;
                    // The list from currentNode up to last is already sorted. p goes before the
                    // first entry with a larger value, so equal values keep their order; if none
                    // is larger, p stays in place and last advances.
                    while (currentNode0.next != p) {
                        if (p.value >= currentNode0.next.value) {
                            currentNode0 = currentNode0.next;
                        } else {
                            inserted = true;
                            last.next = p.next;
                            p.next = currentNode0.next;
                            currentNode0.next = p;
                            break;
                        }
                    }
                    if (!inserted) {
                        last = last.next;
                    }
                }

            }
            currentNode = currentNode.next;
            while (currentNode != null) {
                board.doMove(currentNode);
                if (board.n_Empties < 7) {
                    currentNode.value = -mtdf_full_6(board, -beta - 100, false);
                } else {
                    currentNode.value = -mtdf_full(board, -beta - 100, false);
                }
                board.undoMove(currentNode);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (currentNode.value > g) {
                    g = currentNode.value;
                    bestId = currentNode.turnedStones[0];
                    // The first value above beta proves the test.
                    if (g > beta) {
                        break;
                    }
                }
                currentNode = currentNode.next;
            }
        }
        ZugListe.push(moveList);
        // Stored with selectivity 5, since this search uses no static cuts.
        hashTable.updateBounds(board.key, board.lock, 64+board.n_Empties, 5, beta, g, bestId);
        return g;
    }


    // Solver for the last few empties: moves in odd quadrants first, no hash table.
    private final int mtdf_full_6(Board board, int beta, boolean passed) {
        byte anzParity;
        int g;
        int best = -32767;
        // One list entry is the flip buffer for every move here. Recursive calls pop their own
        // entry, so these flips survive the call and are there for the undo.
        ZugListe moveList = ZugListe.pop();
        // Each move toggles the parity of its quadrant and restores it afterwards, so each pass
        // reads the parity of the current position.
        for (anzParity = 1; anzParity >= 0; anzParity --) {
            for (ZugNode zugNode = board.rootZugNode.next;
                    zugNode.id != 0;
                    zugNode = zugNode.next) {
                // For a legal square, moveList then holds the played square and the flips used
                // below.
                if (board.parity[Constants.QUADRANT_ID[zugNode.id]]
                        == anzParity
                        && board.doFlips(zugNode.id, moveList)) {

                    // The mover gains the played stone and the flips, and the opponent loses the
                    // flips; for example, 3 flips give +4 and -3.
                    board.n_Stones[board.player] += moveList.anzTurnedStones + 1;
                    board.n_Stones[board.opponent] -= moveList.anzTurnedStones;
                    board.n_Empties--;
                    board.player ^= 1;
                    board.opponent ^= 1;

                    board.parity[Constants.QUADRANT_ID[moveList.turnedStones[0]]] ^= 1;
                    // Unlinks the square from the empties list so deeper levels skip it. The node
                    // keeps its own links, so the two assignments after the call relink it.
                    zugNode.last.next = zugNode.next;
                    zugNode.next.last = zugNode.last;

                    // At two empties, the board's finalScore_2 finishes the count.
                    if (board.n_Empties == 2) {
                        g = -board.finalScore_2(-beta-100, false);
                    } else {
                        g = -mtdf_full_6(board, -beta-100, false);
                    }

                    zugNode.last.next = zugNode;
                    zugNode.next.last = zugNode;


                    board.parity[Constants.QUADRANT_ID[moveList.turnedStones[0]]] ^= 1;


                    // Restored in the reverse order of the move, so board.opponent is again the
                    // side whose stones were flipped.
                    board.player ^= 1;
                    board.opponent ^= 1;
                    board.n_Stones[board.player] -= moveList.anzTurnedStones + 1;
                    board.n_Stones[board.opponent] += moveList.anzTurnedStones;
                    ++board.n_Empties;

                    byte wer = board.opponent;

                    // undo the flips
                    switch (moveList.anzTurnedStones) {
                        // Falls through from the flip count down to case 0; for example, 3 flips
                        // restore indices 3, 2 and 1 to the opponent and then empty the played
                        // square.
                        case 18:
                            board.square[moveList.turnedStones[18]] = wer;
                        case 17:
                            board.square[moveList.turnedStones[17]] = wer;
                        case 16:
                            board.square[moveList.turnedStones[16]] = wer;
                        case 15:
                            board.square[moveList.turnedStones[15]] = wer;
                        case 14:
                            board.square[moveList.turnedStones[14]] = wer;
                        case 13:
                            board.square[moveList.turnedStones[13]] = wer;
                        case 12:
                            board.square[moveList.turnedStones[12]] = wer;
                        case 11:
                            board.square[moveList.turnedStones[11]] = wer;
                        case 10:
                            board.square[moveList.turnedStones[10]] = wer;
                        case 9:
                            board.square[moveList.turnedStones[9]] = wer;
                        case 8:
                            board.square[moveList.turnedStones[8]] = wer;
                        case 7:
                            board.square[moveList.turnedStones[7]] = wer;
                        case 6:
                            board.square[moveList.turnedStones[6]] = wer;
                        case 5:
                            board.square[moveList.turnedStones[5]] = wer;
                        case 4:
                            board.square[moveList.turnedStones[4]] = wer;
                        case 3:
                            board.square[moveList.turnedStones[3]] = wer;
                        case 2:
                            board.square[moveList.turnedStones[2]] = wer;
                        case 1:
                            board.square[moveList.turnedStones[1]] = wer;
                        case 0:
                            board.square[moveList.turnedStones[0]] = 2;
                    }


                    // Cutoff on the first value above beta.
                    if (g > best) {
                        best = g;
                        if (g > beta) {
                            ZugListe.push(moveList);
                            return g;
                        }
                    }
                }
            }
        }
        // best still at -32767 means no legal move. The game is over if the previous side passed;
        // otherwise the opponent moves again, by swapping sides alone.
        if (best == -32767) {
            if (passed) {
                board.n_nodes --;
                best = board.finalScoreEnd();
            } else {
                board.player ^= 1;
                board.opponent ^= 1;
                board.n_nodes ++;
                best = -mtdf_full_6(board, -beta-100, true);
                board.player ^= 1;
                board.opponent ^= 1;
            }
        }
        ZugListe.push(moveList);
        return best;
    }


    /**
     * Midgame null-window test to a fixed depth with ProbCut: returns a value above beta when the
     * score for the side to move exceeds beta, and otherwise a value of at most beta. Deep-enough
     * hash bounds answer directly. Static pattern values, compared with the bounds from
     * ProbCut.getBounds, answer when clearly outside. Otherwise moves are ordered by static value
     * and tested recursively with threshold -beta - 1; for example, beta 40 needs a child score of
     * -41 or less.
     */
    private final int mtdf_depthLimit(int depth, BoardPattered pattered, int beta, boolean passed) {
        int g;
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        byte bestId = 0;
        Board board = pattered.board;
        HashNode p  = hashTable.getInfo(board);
        if (p != null) {
            if (p.depth >= depth) {
                if (p.lower > beta) {
                    return p.lower;
                } else if (p.upper <= beta)	{
                    return p.upper;
                }
            }
            bestId = p.bestId;
        }

        // ProbCut: cut off if the static evaluation is clearly outside the window
        float[] win = ProbCut.getBounds(board.n_Empties, depth, beta);
        // Depth-1 entries hold the static best from an earlier visit; beta + 1 is the least value
        // that reads as above beta.
        if (p != null && p.depth == 1) {
            if (p.lower >= win[1]) {
                return beta+1;
            } else if (p.upper <= win[0]) {
                return beta;
            }
        }
        ZugListe moveList = ZugListe.pop();
        int nextNodes = 0;
        ZugListe currentNode;
        currentNode = moveList;

        if (bestId != 1) {
            byte staticBestId = 0;
            int staticBest = -32767;
            if (bestId != 0) {
                board.n_nodes ++;
                currentNode.next = board.generateZugListe(bestId);
                currentNode = currentNode.next;
                HashNode childHashNode;
                // Child-entry probes run only above depth 6; shallower nodes skip those lookups.
                if (depth>6) {
                    childHashNode = hashTable.getInfo(board.key^currentNode.key, board.lock^currentNode.lock);
                    if (childHashNode != null) {
                        if (childHashNode.depth >= depth-1 && -childHashNode.upper > beta) {
                            ZugListe.push(moveList);
                            return -childHashNode.upper;
                        }
                    }
                }
                pattered.generatePattern(currentNode);
                staticBest =
                    -Feldbewertung.patternBewertung(currentNode.pattern,
                                                    board.n_Empties-1,
                                                    board.opponent);
                // The hash move's static value alone can reach win[1]; that result is stored as a
                // depth-1 bound.
                if (staticBest >= win[1]) {
                    hashTable.updateBounds(board.key, board.lock, 1, 0, beta, staticBest, bestId);
                    ZugListe.push(moveList);
                    return beta+1;
                }
                staticBestId = bestId;
                ++nextNodes;
            }
            ZugNode p2 = board.rootZugNode.next;
            while (p2.id != 0) {
                if (bestId != p2.id) {
                    currentNode.next = board.generateZugListe(p2.id);
                    if (currentNode.next != null) {
                        currentNode = currentNode.next;
                        board.n_nodes ++;
                        if (depth>6) {
                            HashNode childHashNode = hashTable.getInfo(board.key^currentNode.key, board.lock^currentNode.lock);
                            if (childHashNode != null) {
                                if (childHashNode.depth >= depth-1 && -childHashNode.upper > beta)
                                {
                                    ZugListe.push(moveList);
                                    return -childHashNode.upper;
                                }
                            }
                        }
                        pattered.generatePattern(currentNode);
                        currentNode.value =
                            Feldbewertung.patternBewertung(
                                currentNode.pattern, board.n_Empties-1,
                                board.opponent);
                        g = -currentNode.value;
                        if (g > staticBest) {
                            if (g >= win[1]) {
                                hashTable.updateBounds(board.key, board.lock, 1, 0, beta, g, p2.id);
                                ZugListe.push(moveList);
                                return beta+1;
                            }
                            staticBestId = p2.id;
                            staticBest = g;
                        }
                        ++nextNodes;
                    }
                }
                p2 = p2.next;
            }
            // With moves present, the static best is recorded at depth 1, and the node stops if
            // even that best is at or below win[0].
            if (nextNodes != 0) {
                hashTable.updateBounds(board.key, board.lock, 1, 0, beta, staticBest, staticBestId);
                if (staticBest <= win[0]) {
                    ZugListe.push(moveList);
                    return beta;
                }
            }
        }


        // Starts at -32767, so the first move's value replaces it.
        g = -32767;
        if (nextNodes == 0) {
            if (passed) {
                board.n_nodes --;
                // Game over: the exact score is stored over the full window.
                int count = pattered.finalScore();
                hashTable.updateValue(board.key, board.lock, depth, 0, -32767, 32767, count, (byte) 0);
                ZugListe.push(moveList);
                return count;
            } else {
                board.n_nodes ++;
                board.doPass();
                if (depth > 3) {
                    // On a pass the same depth rule applies as for moves, with passed set.
                    g = -mtdf_depthLimit(depth-1, pattered, -beta-1, true);
                } else {
                    g = -negaScout_end(depth-1, pattered, -beta-1, -beta, true);
                }
                board.doPass();
                bestId = 1;
            }
        } else {
            if (nextNodes > 1) {
                // Sorted by the static values just computed, which are on the opponent's side.
                moveList.sort_byScore();
            }
            currentNode = moveList.next;
            while (currentNode != null) {
                pattered.doMove(currentNode);
                if (depth > 3) {
                    currentNode.value =
                        -mtdf_depthLimit(depth-1, pattered, -beta-1, false);
                } else {
                    currentNode.value =
                        -negaScout_end(depth-1, pattered, -beta-1, -beta, false);
                }
                pattered.undoMove(currentNode);
                if (isTimeout) {
                    ZugListe.push(moveList);
                    return -32767;
                }
                if (currentNode.value > g) {
                    // Cutoff: the value is stored with this move and returned.
                    if (currentNode.value > beta) {
                        hashTable.updateBounds(board.key, board.lock, depth, 0, beta, currentNode.value, currentNode.turnedStones[0]);
                        ZugListe.push(moveList);
                        return currentNode.value;
                    }
                    g = currentNode.value;
                    bestId = currentNode.turnedStones[0];
                }
                currentNode = currentNode.next;
            }
        }
        ZugListe.push(moveList);
        if (isTimeout) {
            return -32767;
        }
        // g is at most beta here and is stored against beta with the best move found.
        hashTable.updateBounds(board.key, board.lock, depth, 0, beta, g, bestId);
        return g;
    }

    // Depth-limited NegaScout near the leaves; depth 0 is the pattern evaluation.
    private final int negaScout_end(int depth, BoardPattered pattered, int alpha, int beta, boolean passed) {
        int g;
        if (System.currentTimeMillis() > endTime) {
            isTimeout = true;
            return -32767;
        }
        // As in negaScoutSpread, wide windows under 16 empties go to switchToMtdf.
        if (pattered.board.n_Empties < 16 && alpha != (beta - 1)) {
            return switchToMtdf(pattered, alpha, beta, passed);
        }
        Board board = pattered.board;
        byte bestId = 0;
        int b = beta;
        int a = alpha;
        HashNode p  = hashTable.getInfo(board);
        if (p != null) {
            // Same window narrowing by deep-enough entries as negaScoutSpread. The probe comes
            // before the depth-0 return, so a leaf can also be answered from the table.
            if (p.depth >= depth) {
                if (p.lower > a) {
                    a = p.lower;
                    if (a >= b) {
                        return a;
                    }
                }
                if (p.upper < b) {
                    b = p.upper;
                    if (b <= a) {
                        return b;
                    }
                }
            }
            bestId = p.bestId;
        }
        if (depth == 0) {
            // Scored for board.player, the side to move.
            return Feldbewertung.patternBewertung(pattered.pattern, pattered.board.n_Empties, pattered.board.player);
        }
        int best = -32767;
        // One list entry is reused for every move: generateMoveWithHash overwrites it, and
        // recursive calls pop their own entry.
        ZugListe moveList = ZugListe.pop();
        if (bestId != 1) {
            if (bestId != 0) {
                board.generateMoveWithHash(bestId, moveList);
                pattered.generatePattern(moveList);
                // At depth 1 the child is scored by its pattern value, negated, without applying
                // the move.
                if (depth == 1) {
                    board.n_nodes ++;
                    best = -Feldbewertung.patternBewertung(moveList.pattern, board.n_Empties-1, board.opponent);
                } else {
                    pattered.doMove(moveList);
                    best = -negaScout_end(depth-1, pattered, -b, -a, false);
                    pattered.undoMove(moveList);
                    if (isTimeout) {
                        ZugListe.push(moveList);
                        return -32767;
                    }
                }
                if (best > a) {
                    if (best >= b) {
                        hashTable.updateValue(board.key, board.lock, depth, 0, alpha, beta, best, bestId);
                        ZugListe.push(moveList);
                        return best;
                    }
                    a = best;
                }
            }
            for (ZugNode p2 = board.rootZugNode.next; p2.id != 0; p2 = p2.next) {
                // Squares for which generateMoveWithHash returns false are skipped.
                if (p2.id != bestId && board.generateMoveWithHash(p2.id, moveList)) {
                    pattered.generatePattern(moveList);
                    if (depth == 1) {
                        board.n_nodes ++;
                        g = -Feldbewertung.patternBewertung(moveList.pattern, board.n_Empties-1, board.opponent);
                        if (isTimeout) {
                            return -32767;
                        }
                    } else {
                        pattered.doMove(moveList);
                        // The first searched move gets the full window; later ones get a null
                        // window, plus a re-search when they land inside.
                        if (best == -32767) {
                            g = -negaScout_end(depth-1, pattered, -b, -a, false);
                        } else {
                            g = -negaScout_end(depth-1, pattered, -a-1, -a, false);
                            if (!isTimeout && (a < g) && (g < b)) {
                                g = -negaScout_end(depth-1, pattered, -b, -g, false);
                            }
                        }
                        pattered.undoMove(moveList);
                        if (isTimeout) {
                            ZugListe.push(moveList);
                            return -32767;
                        }
                    }
                    if (g > best) {
                        if (g > a) {
                            if (g >= b) {
                                hashTable.updateValue(board.key, board.lock, depth, 0, alpha, beta, g, moveList.turnedStones[0]);
                                ZugListe.push(moveList);
                                return g;
                            }
                            a = g;
                        }
                        bestId = moveList.turnedStones[0];
                        best = g;
                    }
                }
            }
        }
        // No legal move: the same game-end and pass handling as in negaScoutSpread.
        if (best == -32767) {
            if (passed) {
                // both sides had to pass: the game is over
                board.n_nodes --;
                alpha = -32767;
                beta = 32767;
                bestId = 0;
                best = pattered.finalScore();
            } else {
                board.n_nodes ++;
                board.doPass();
                best = -negaScout_end(depth-1, pattered, -b, -a, true);
                board.doPass();
                bestId = 1;
            }
        }
        ZugListe.push(moveList);
        // A cut-short result is returned without being stored.
        if (isTimeout) {
            return best;
        }
        hashTable.updateValue(board.key, board.lock, depth, 0, alpha, beta, best, bestId);
        return best;
    }

    /**
     * Prints one status line from the root hash entry, and only when that entry is at least depth
     * deep; the move shown is the entry's best move. Midgame entries (depth under 64) print the
     * value divided by 100 and rounded, with a sign for boundType: ≤ for -1, ≥ for 1, ± for 2 and
     * none for 0. Endgame entries print the stone difference, with a verdict when selectivity is 5
     * and "~value@level" otherwise.
     */
    private final void printCurrentBoardStatus(Board board, int depth, int actualBest, int boundType, int selectivity, long globalEndTime, long lastCycleTime) {
        HashNode p  = hashTable.getInfo(board);
        if (p != null && p.depth >= depth) {
            StringBuffer strbuf = new StringBuffer("New best move:  ");
            strbuf.append(Board.index2Str(p.bestId)).append(" [");
            strbuf.append(depth);
            if (p.depth < 64) {
                // Values beyond ±26367 are shifted back by 26367 before printing; for example,
                // 26567 prints as 2 and -26667 as -3.
                if (actualBest >= 26367) {
                    actualBest -= 26367;
                } else if (actualBest <= -26367) {
                    actualBest += 26367;
                }
                strbuf.append("]  Value:");
                switch (boundType) {
                case -1 :
                    strbuf.append("\u2264");
                    break;
                case 1 :
                    strbuf.append("\u2265");
                    break;
                case 2 :
                    strbuf.append("\u00b1");
                    break;
                }
                strbuf.append(Math.round(actualBest/100F));

            } else {
                strbuf.append("=END] ");
                // Math.round rounds halves up, so 1250 prints 13 and -1250 prints -12.
                int stoneDiffend = Math.round(actualBest/100F);
                if (selectivity == 5) {
                    if (stoneDiffend == 0) {
                        strbuf.append("[It's a draw] ");
                    } else if (stoneDiffend > 0) {
                        strbuf.append("[I win] ");
                    } else {
                        strbuf.append("[looks bad] ");
                    }
                    strbuf.append("StoneDiff: ").append(stoneDiffend);
                } else {
                    strbuf.append("StoneDiff: ");
                    strbuf.append("~").append(stoneDiffend);
                    strbuf.append("@").append(selectivity);
                }

            }

            // Elapsed milliseconds are printed as seconds with three millisecond digits, taking
            // seconds modulo 60; for example, 65045 gives 5.045s and 1005 gives 1.005s.
            int mSecs = ((int) globalEndTime)%1000;
            int seconds = (int) ((globalEndTime - mSecs)/1000L) % 60;
            strbuf.append("  ").append(seconds);
            if (mSecs > 99) {
                strbuf.append(".");
            } else if (mSecs > 9) {
                strbuf.append(".0");
            } else {
                strbuf.append(".00");
            }
            strbuf.append(mSecs + "s ");
            if (isTimeout) {
                strbuf.append("[Time over] ");
            }
            strbuf.append(" Nodes: ");
            strbuf.append(board.n_nodes+"\n");
            System.out.print(strbuf.toString());

        }
    }

    private final void printAlreadyCalculatedMove(Board board) {
        HashNode n  = hashTable.getInfo(board);
        if (n != null) {
            StringBuffer strbuf = new StringBuffer("I allready know:");
            strbuf.append(Board.index2Str(n.bestId)).append(" [");
            if (n.depth < 64) {
                strbuf.append(n.depth);
            } else {
                strbuf.append(board.n_Empties);
            }
            int actualBest = n.upper;
            if (n.depth < 64) {
                if (actualBest >= 26367) {
                    actualBest -= 26367;
                } else if (actualBest <= -26367) {
                    actualBest += 26367;
                }
                strbuf.append("]  Value:");
            } else {
                strbuf.append("=END]  Stones: ");
            }
            strbuf.append(Math.round(actualBest/100F));
            if (n.depth >= 64) {
                if (n.selectivity != 5) {
                    strbuf.append("@");
                    strbuf.append(n.selectivity);
                }
            }
            strbuf.append("  ").append("0.0s\n");
            System.out.print(strbuf.toString());
        }
    }
}
