/*
 * Drives the Go engine through the same AppActivity methods the script calls. It starts a board,
 * plays moves, reads the board back and waits for the engine's asynchronous answers, which arrive
 * as evaluated script calls. Board reads answer 0 for an empty point and otherwise the color
 * number passed to move, 1 or 2. The helpers from the base test count those scripts by prefix, so
 * each wait picks the answer that belongs to the request just made rather than an earlier one.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GoEngineTest extends AppTest {

    /**
     * Counts the move answers already recorded first, so the wait only returns a move answer that
     * arrives after this call.
     */
    private static String move(int color, int x, int y, int token) throws InterruptedException {
        int before = scripts("onMakemoveCall(").size();
        AppActivity.js_moveToByColor(color, x, y, 3, token);
        return awaitScript("onMakemoveCall(", before);
    }

    @Test
    public void playsMovesCapturesAndAnswersTheBoard() throws Exception {
        AppActivity.js_initkatago(9, 1, 1, 0);
        // The move's token comes back as the last field and its color as the second: move(2, 2, 3,
        // 2) gives "…,2,2,3,3,2)".
        assertEquals("onMakemoveCall(1,1,2,2,3,1)", move(1, 2, 2, 1));
        assertEquals("onMakemoveCall(1,2,2,3,3,2)", move(2, 2, 3, 2));
        assertEquals(1, AppActivity.js_getBoard(2, 2));
        assertEquals(2, AppActivity.js_getBoard(2, 3));
        // Black now holds (1,3), (3,3) and (2,2). The next move at (2,4) closes the last liberty
        // of the white stone at (2,3).
        move(1, 1, 3, 3);
        move(1, 3, 3, 4);
        // The capturing move reports its flag inverted: 0.
        assertEquals("onMakemoveCall(0,1,2,4,3,5)", move(1, 2, 4, 5));
        assertEquals(0, AppActivity.js_getBoard(2, 3));
        // Black's capture count is one, for the single white stone taken.
        assertEquals(1, AppActivity.js_getNumCaptures(1));
        assertEquals(1, AppActivity.js_isLastMove(2, 4));
        assertEquals(0, AppActivity.js_isLastMove(2, 2));
        // The captured check answers asynchronously, echoing the token it was given.
        AppActivity.getIsCaptured(5);
        assertEquals("onMakeMoveCanCaptured(5)", awaitScript("onMakeMoveCanCaptured("));
    }

    @Test
    public void bestMoveIsFollowedByOwnershipPolicyAndWinRate() throws Exception {
        // On a device whose locale writes decimal commas the numbers still have points.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        AppActivity.js_initkatago(9, 1, 1, 0);
        move(1, 4, 4, 1);
        // One best-move request is expected to produce four answers in this order: best move,
        // ownership, policy and win rate. Waiting for the win rate therefore means all four have
        // arrived.
        AppActivity.js_getBastMove(2);
        awaitScript("onGetWinRate(");
        // With the move answers removed from the full script record, the four answers of this
        // request are left at the front.
        java.util.List<String> answers = new java.util.ArrayList<>(org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated);
        answers.removeIf(s -> s.startsWith("onMakemoveCall"));
        assertTrue(answers.get(0).startsWith("onGetBastMoveCall("));
        // Removing every non-digit leaves the move's location number, which must map to an empty
        // point on the 9 board.
        int loc = Integer.parseInt(answers.get(0).replaceAll("\\D", ""));
        assertEquals(0, AppActivity.js_getBoard(activity.LocgetX(loc, 9), activity.LocgetY(loc, 9)));
        // One two-decimal value and a comma a point.
        assertTrue(answers.get(1).matches("onGetOwnerShip\\(\"(-?\\d\\.\\d\\d,){81}\"\\)"));
        assertTrue(answers.get(2).matches("onGetPolicy\\(\"(\\d\\.\\d\\d,){81}\"\\)"));
        assertTrue(answers.get(3).matches("onGetWinRate\\(\"currentPlayer=W,winrate=\\d\\.\\d{4},scoreLead=-?\\d+\\.\\d{4},"
                + "scoreSelfplay=-?\\d+\\.\\d{4},scoreStdev=\\d+\\.\\d{4},utility=-?\\d\\.\\d{4},visits=80\\.0000\"\\)"));
        // A later ownership-and-win-rate request adds a second win-rate answer within 100 ms.
        AppActivity.js_getOwerShipAndWinrate(1);
        EngineThread.waitMs(100);
        assertEquals(2, scripts("onGetWinRate(").size());
        java.util.Locale.setDefault(java.util.Locale.US);
    }

    @Test
    public void bestMoveListDecodesPointsAndLeavesOutZeroValues() throws Exception {
        // A 3 board with one stone: eight empty points, then the stone's point at value 0.
        AppActivity.js_initkatago(3, 1, 1, 0);
        move(1, 0, 0, 1);
        AppActivity.js_getBastMoveList(2, 3);
        String list = awaitScript("onGetBastMoveListCall(");
        // The text between the first quote and the last comma drops the trailing comma. Each entry
        // reads value-x-y, and the first one is expected to be the centre point (1,1).
        String[] entries = list.substring(list.indexOf('"') + 1, list.lastIndexOf(',')).split(",");
        assertEquals(8, entries.length);
        assertTrue(entries[0].matches("0\\.\\d{4}-1-1"));
        for (String entry : entries) {
            String[] parts = entry.split("-");
            assertEquals(0, AppActivity.js_getBoard(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        // These expected values fit x = (loc − 21) % 20 and y = (loc − 21) / 20 on a 19 board: 65
        // − 21 = 44 gives x 4, y 2.
        assertEquals(activity.LocgetX(42, 19), 1);
        assertEquals(activity.LocgetY(42, 19), 1);
        assertEquals(activity.LocgetX(65, 19), 4);
        assertEquals(activity.LocgetY(65, 19), 2);
    }

    @Test
    public void loadsABoardCountsTerritoryAndScores() throws Exception {
        AppActivity.js_initkatago(9, 1, 1, 0);
        // Black walls off the corner's four points; the rest is shared with white.
        AppActivity.js_initBoard(";B[ca];B[cb];B[cc];B[bc];W[ee];B[ac]");
        AppActivity.js_getWeiKongShuZi();
        assertEquals("onWeiKongGetShuZiNew(\"4,0\")", awaitScript("onWeiKongGetShuZiNew("));
        assertEquals(1, AppActivity.js_getBoard(0, 2));
        assertEquals(1, AppActivity.js_isLastMove(0, 2));
        // The engine's first-ranked move must be an empty point.
        int best = AppActivity.js_getBestMoveByIndex(0);
        assertEquals(0, AppActivity.js_getBoard(activity.LocgetX(best, 9), activity.LocgetY(best, 9)));
        // No assertion follows; the call and 50 ms of follow-up work only have to run without an
        // exception.
        AppActivity.js_endAndScoreGameNow();
        EngineThread.waitMs(50);
    }
}
